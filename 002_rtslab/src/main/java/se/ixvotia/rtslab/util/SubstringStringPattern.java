/*
 * Matches any line containing the pattern verbatim. setPattern stores the text untrimmed, although
 * instantiate trims it before passing it in.
 */
package se.ixvotia.rtslab.util;

public class SubstringStringPattern extends StringPattern {

    String pattern;

    public void setPattern(String pattern) throws Exception {
        this.pattern = pattern;
    }

    public String getPattern() throws Exception {
        return pattern;
    }

    public boolean match(String line) throws Exception {
        return line.indexOf(pattern) != -1;
    }

    public String toStringRepresentation() throws Exception {
        return getClass().getName() + "," + pattern;
    }
}

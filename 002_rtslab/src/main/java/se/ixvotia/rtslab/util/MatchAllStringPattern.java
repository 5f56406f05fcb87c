/*
 * A StringPattern that accepts every line. The pattern text is ignored and getPattern gives null.
 * The string form is the bare class name, which StringPattern.instantiate reads back with an empty
 * initializer.
 */
package se.ixvotia.rtslab.util;

public class MatchAllStringPattern extends StringPattern {

    public void setPattern(String pattern) throws Exception {
    }

    public String getPattern() throws Exception {
        return null;
    }

    public boolean match(String textString) throws Exception {
        return true;
    }

    public String toStringRepresentation() throws Exception {
        return getClass().getName();
    }

    public static void main(String[] args) throws Exception {
        MatchAllStringPattern e0 = new MatchAllStringPattern();
        System.out.println(e0.toStringRepresentation());
    }
}

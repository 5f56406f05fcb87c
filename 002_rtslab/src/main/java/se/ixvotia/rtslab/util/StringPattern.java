/*
 * Base for line matchers that can be built from text. instantiate splits a spec at its first comma
 * into a class name and an initializer, loads that class reflectively and passes it the
 * initializer through setPattern. instantiateFromFile does this for each line of a file, skipping
 * blank and comment lines. Subclasses' toStringRepresentation gives a spec in the same layout.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Basic pattern matching of Strings.
 */
public abstract class StringPattern {

    /**
     * @param s has format [classname,pattern-initializer-string]
     * @return a StringPattern instance
     * @throws Exception
     */
    public static StringPattern instantiate(String s) throws Exception {
        s = s.trim();
        String className = null;
        String initString = "";
        // Only the first comma splits, so the initializer may hold commas: a.B,x,y gives class a.B
        // and initializer x,y. With no comma the initializer is empty.
        int firstcomma = s.indexOf(',');
        if (firstcomma == -1) {
            className = s.trim();
        } else {
            initString = s.substring(firstcomma + 1, s.length()).trim();
            className = s.substring(0, firstcomma).trim();
        }
        // The named class must be a StringPattern with a public no-argument constructor, or this
        // throws.
        StringPattern sp = (StringPattern) Class.forName(className).newInstance();
        sp.setPattern(initString);
        return sp;
    }

    /**
     * @param s each line has format [classname,pattern-initializer-string]
     * @return a Vector of StringPattern instances
     * @throws Exception
     */
    public static Vector instantiateFromFile(String s) throws Exception {
        Vector v = new Vector();
        BufferedReader br = new BufferedReader(new FileReader(s));
        String line = br.readLine();
        while (line != null) {
            // Only lines that are exactly empty are skipped, so a line of spaces reaches
            // instantiate and fails as an empty class name.
            if (!Util.isComment(line) && !line.equals("")) {
                // The reader is closed before the rethrow, so a bad line does not leave the file
                // open.
                try { v.add(instantiate(line)); } catch (Exception e) { br.close(); throw e; }
            }
            line = br.readLine();
        }
        br.close();
        return v;
    }

    public abstract void setPattern(String s) throws Exception;

    public abstract String getPattern() throws Exception;

    public abstract boolean match(String s) throws Exception;

    public abstract String toStringRepresentation() throws Exception;


}

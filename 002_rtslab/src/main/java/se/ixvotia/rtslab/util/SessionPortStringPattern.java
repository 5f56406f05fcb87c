/*
 * Matches comma-separated records whose fifth or seventh field, after trimming, contains the
 * pattern. The pattern is trimmed when set. The string form is the class name, a comma and the
 * pattern, the layout instantiate parses.
 */
package se.ixvotia.rtslab.util;

public class SessionPortStringPattern extends StringPattern {

    String pattern;

    public void setPattern(String pattern) throws Exception {
        this.pattern = pattern.trim();
    }

    public String getPattern() throws Exception {
        return pattern;
    }

    public boolean match(String line) throws Exception {
        // Indexes 4 and 6 are zero-based. A line with fewer than seven comma fields throws
        // ArrayIndexOutOfBoundsException rather than returning false.
        String[] s = line.trim().split("\\,");
        // This tests containment, not equality: pattern 53 also matches 5353 or 153.
        return s[4].trim().indexOf(pattern) != -1 || s[6].trim().indexOf(pattern) != -1;
    }

    public String toStringRepresentation() throws Exception {
        return getClass().getName() + "," + pattern;
    }

    public static void main(String[] args) throws Exception {
        SessionPortStringPattern e0 = (SessionPortStringPattern) StringPattern.instantiate("se.ixvotia.rtslab.util.SessionPortStringPattern");
        String line0 = "2004-02-10 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.202.2,49127,192.168.201.5,53,70,0,0";
        String line1 =
                "2004-04-29 09:48:21.601\t" +
                        "2004-03-18 00:27:07.068957\t" +
                        "2004-03-18 00:27:07.757346\t" +
                        "tcp\t" +
                        "192.168.202.186\t" +
                        "49127\t" +
                        "203.0.113.24\t" +
                        "53\t" +
                        "1.0\t" +
                        "{2004-03-18 00:27:07.068957, 2004-03-18 00:27:07.757346, 1, 192.168.202.186, 49127, 203.0.113.24, 53, 355, 389, 1}\t" +
                        "Anomaly at time 2004-04-29 09:48:21.601 : srcport, distances: {1.0, 0.0689, 1.0, 2.0, 439.0, 0.0, 0.5, 490.0, 58.99999999999999, 0.0315, 0.0389, 1.0}";
        // line0's fifth field is 49127, so the first match prints true.
        e0.setPattern("49127");
        System.out.println(e0.match(line0));
        // line1 is tab-separated, but the commas inside its braced record still split it; piece 4
        // trims to 49127, so this prints true.
        System.out.println(e0.match(line1));
        e0.setPattern("53");
        // Field 4 of line0 is 49127, which lacks 53, but field 6 is 53, so this prints true; line1
        // also prints true through its piece 6.
        System.out.println(e0.match(line0));
        System.out.println(e0.match(line1));

    }
}

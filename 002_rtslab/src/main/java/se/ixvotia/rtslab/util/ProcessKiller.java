/*
 * Runs ps and splits each output line on whitespace. Where the given 1-based column equals the
 * match string exactly, it runs kill with the line's first field as the process id, printing the
 * command before running it.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ProcessKiller {

    public ProcessKiller() {
    }

    public static void main(String args[]) throws Exception {

        if (args.length != 2) {
            System.out.println("USAGE: java ProcessKiller <COLUMN> <MATCH_STRING>");
            System.out.println("Lists processes with ps. match column <COLUMN> of process info with <MATCH_STRING>. If match, kills process.");
            return;
        }

        // A non-numeric column makes parseInt throw before ps is started.
        int column = Integer.parseInt(args[0]);
        String match = args[1];

        Process p = Runtime.getRuntime().exec("ps");
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

        try {
        String line = br.readLine();
        while (line != null) {
            String[] s = parse(line);
            // parse never returns null, so this check covers every line, the ps header included. A
            // line with fewer fields than the column, a blank one among them, stops the scan with
            // an exception. A column of 0 or less passes here and fails on the index below.
            if (s != null && s.length < column) {
                throw new Exception("Column number need to be in interval [1," + s.length + "]");
            }
            // The comparison is exact and case-sensitive, so a substring of the field does not
            // match.
            if (s != null && s[column - 1].equals(match)) {
                String cmd = "kill " + getPid(s);
                System.out.println(cmd);
                Runtime.getRuntime().exec(cmd);
            }
            line = br.readLine();
        }
        } finally {
        // The reader is closed and ps destroyed even when the column check throws.
        br.close();
        p.destroy();
        }
    }

    /**
     * The first field is taken as the pid, which relies on ps printing the id in its first column.
     */
    private static String getPid(String[] s) {
        return s[0];
    }

    private static String[] parse(String line) {
        StringTokenizer st = new StringTokenizer(line);
        String[] s = new String[st.countTokens()];
        for (int i = 0; i < s.length; i++) {
            s[i] = st.nextToken();
        }
        return s;
    }
}

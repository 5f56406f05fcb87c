/*
 * Builds one command line per row of a tab-separated experiment file and writes the lines to an
 * output file. The first row holds templates; in each later row, the cell in column i replaces
 * every <INSERT> in template i. The filled templates are joined by spaces between the given first
 * and last strings. collectStats must run before writeToFile, since it fills experimentStrings.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class TestRunner {
    String first;
    String last;
    String[] headers;
    Vector experimentSpecs = new Vector();
    Vector experimentStrings = new Vector();

    public void collectStats(String first, String last, String fileName) throws Exception {
        this.first = first;
        this.last = last;
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String line = br.readLine();
        int lc = 1;
        // An empty file leaves line null, and this call throws NullPointerException.
        headers = line.split("\t");
        line = br.readLine();
        while (line != null) {
            lc++;
            String[] s = line.split("\t");
            experimentSpecs.add(s);
            line = br.readLine();
        }
        br.close();
        Enumeration e = experimentSpecs.elements();
        String[] s;
        int lineNr = 1; // the header line
        while (e.hasMoreElements()) {
            s = (String[]) e.nextElement();
            lineNr++;
            if (s.length != headers.length) {
                throw new Exception("header length does not match exp spec length, linenumber " + lineNr);
            }
            String concat = first + " ";
            String tmp;
            for (int i = 0; i < headers.length; i++) {
                // The template -k <INSERT> with cell 5 gives -k 5. replaceAll reads the cell as a
                // replacement string, so a $ or backslash in it is interpreted, not copied.
                tmp = headers[i].replaceAll("<INSERT>", s[i]);
                concat += tmp + " ";
            }
            // With first java Main, last out.txt, templates -k <INSERT> and -m <INSERT>, and cells
            // 5 and x, the result is java Main -k 5 -m x out.txt.
            concat = concat + last;
            experimentStrings.add(concat);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.out.println("Usage: java se.ixvotia.rtslab.TestRunner <first string> <last string> <experiment file> <out file>");
            return;
        }
        TestRunner tr = new TestRunner();
        tr.collectStats(args[0], args[1], args[2]);
        tr.writeToFile(args[3]);
    }

    private void writeToFile(String fileName) throws Exception {
        PrintWriter pw = new PrintWriter(new FileWriter(fileName));
        Enumeration e = experimentStrings.elements();
        while (e.hasMoreElements()) {
            pw.println(((String) e.nextElement()));
        }
        pw.close();
    }

    public void runExperiments() {

    }
}

/*
 * Counts the lines read from standard input and prints the total to standard output. The prompt
 * goes to standard error, so only the number reaches standard output.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class LineCount {

    public static void main(String[] args) throws Exception {
        // input
        System.err.println("Read data from std in¨");
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        // output
        PrintWriter pw = new PrintWriter(System.out);
        String line = br.readLine();
        int count = 0;
        while (line != null) {
            count++;
            line = br.readLine();
        }
        br.close();
        pw.println(count);
        pw.close();
    }
}

/*
 * Formats parallel vectors of statistic names and values in several layouts: one entry per row to
 * a Logger, writer or stream, or all pairs on a single tab-separated line. Entries pair by index,
 * so each method taking both vectors throws before writing if their sizes differ. Writer and
 * stream rows, and the header from printNamesSingleLine, start with %, a prefix Util.isComment
 * treats as a comment.
 */
package se.ixvotia.rtslab.util;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

public class StatsUtils implements LogConstants {

    public static void printStatsMultipleLine(Logger log, Vector statNames, Vector stats) throws Exception {
        if (statNames.size() != stats.size()) {
            throw new Exception("Util.printStats(); size of statNames should be equal to stats");
        }
        for (int i = 0; i < statNames.size(); i++) {
            // A name rate with value 0.5 gives |rate|0.5|.
            String logEntry = "|" + statNames.get(i) + "|" + stats.get(i) + "|";
            log.log(new LogEntry(log, "", logEntry, "", INFO));
        }
    }

    public static void printStatsMultipleLine(PrintWriter out, Vector statNames, Vector stats) throws Exception {
        if (statNames.size() != stats.size()) {
            throw new Exception("Util.printStats(); size of statNames should be equal to stats");
        }
        for (int i = 0; i < statNames.size(); i++) {
            // Each row is %, tab, name, tab, value; empty vectors write nothing.
            out.print("%\t");
            out.print(statNames.get(i));
            out.print("\t");
            out.print(stats.get(i));
            out.println();
        }
    }

    /**
     * Same row layout as the PrintWriter variant, for a PrintStream such as System.out.
     */
    public static void printStatsMultipleLine(PrintStream out, Vector statNames, Vector stats) throws Exception {
        if (statNames.size() != stats.size()) {
            throw new Exception("Util.printStats(); size of statNames should be equal to stats");
        }
        for (int i = 0; i < statNames.size(); i++) {
            out.print("%\t");
            out.print(statNames.get(i));
            out.print("\t");
            out.print(stats.get(i));
            out.println();
        }
    }

    public static void printStatsSingleLine(PrintWriter out, Vector statNames, Vector stats) throws Exception {
        if (statNames.size() != stats.size()) {
            throw new Exception("Util.printStats(); size of statNames should be equal to stats");
        }
        // Every pair, the last included, is followed by a tab, so the line ends with a tab before
        // the newline.
        for (int i = 0; i < statNames.size(); i++) {
            out.print(statNames.get(i));
            out.print("\t");
            out.print(stats.get(i));
            out.print("\t");
        }
        out.println();
    }

    /**
     * The % runs straight into the first name with no tab between them; an empty vector prints
     * just %.
     */
    public static void printNamesSingleLine(PrintWriter out, Vector statNames) {
        out.print("%");
        for (int i = 0; i < statNames.size(); i++) {
            out.print(statNames.get(i));
            out.print("\t");
        }
        out.println();
    }


    /**
     * Values only, meant to line up under a header from printNamesSingleLine; an empty vector
     * prints a blank line.
     */
    public static void printStatsSingleLine(PrintWriter out, Vector stats) {
        for (int i = 0; i < stats.size(); i++) {
            out.print(stats.get(i));
            out.print("\t");
        }
        out.println();
    }
}

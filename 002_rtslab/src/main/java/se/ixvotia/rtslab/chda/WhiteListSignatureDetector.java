package se.ixvotia.rtslab.chda;

import com.renvevik.log.FileLogger;
import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.StatsUtils;
import se.ixvotia.rtslab.util.Util;

/**
 * Whitelist engine. detect() returns 0.0 when any signature matches an entry and 1.0 when none
 * does. It keeps call, match and failure counters for logStatistics() and logProgress().
 */
public class WhiteListSignatureDetector
    implements SignatureDetector, Module, LogConstants {

  private String _name = "WhiteListSigEng";
  ArrayList signatures = new ArrayList(); //Signatures are fields from many different dataPoints. The data is in these objects...

  //
  // Logger used to print messages and log data.
  //
  private Logger _log;

  // Statistics:
  private int _numDetectCalls = 0;
  private int _numWhite = 0; //detect returns white
  private int _numNotWhite = 0;
  private int _numFailedMatches = 0;
  private Timestamp _lastModelChange;
  /**
   * Holds one slot per signature, indexed like the signatures list. resetRuleStatistics()
   * reallocates it after each add, delete or load, so detect() can index it by signature position.
   */
  private int[] _numMatches = new int[0]; //Number of matches for each rule since last model update.

  //
  // Method to add a signature to the signature detection engine.
  //
  public void addSignature(Signature signature) throws Exception {
    signatures.add(signature);
    resetRuleStatistics(); //resets membership array after adding a rule
  }

  //
  // Method to delete a signature from the signature detection engine.
  //
  public void deleteSignature(Signature signature) throws Exception {
    // Lookup uses equals(). A signature that is not in the list gives -1, and remove(-1) then
    // throws IndexOutOfBoundsException before the statistics are reset.
    int indexOf = signatures.indexOf(signature);
    signatures.remove(indexOf);
    resetRuleStatistics(); //resets membership array after deleting a rule
  }

  /**
   * Returns the list itself, so the caller sees later changes to it.
   */
  public ArrayList getSignatures() throws Exception {
    return signatures;
  }

  public Signature getSignature(int index) throws Exception {
    return (Signature) signatures.get(index);
  }
  //-----------------------------------------------------------------------------

  /**
   * Method to apply the signatures of the detection engine to a single
   * data entry consisting of a set of fields.
   * param fields Array of strings that from one log entry.
   * return double Tells whether the data entry matched a signature.
   *               If a signature fully matched the data entry it is probably
   *               not an attack, meaning the method returns <b>0.0</b>. If no
   *               signature matched the method returns <b>1.0</b>.
   */
  public double detect(String[] fields) throws Exception {

    //
    // Check if the message matches any of the signatures in the engine.
    //
    double detectValue = 1.0;

    // An exception from any match() ends the scan. detectValue is still 1.0 at that point, so the
    // entry counts as both a failed match and not white.
    try {
      for (int sig = 0; sig < signatures.size(); sig++) {
        // Only the first matching signature is credited, so the order of the list decides which
        // rule's counter grows.
        if (getSignature(sig).match(fields)) {
          //
          // A match for the message was found. Break and return 0.0.
          //
          _numMatches[sig]++;
          detectValue = 0.0;
          break;
        }
      }
    } catch (Exception e) {
      _numFailedMatches++;
    }

    _numDetectCalls++;
    // Exact comparison is sound because detectValue is only ever assigned 0.0 or 1.0.
    if (detectValue == 0.0) {
      _numWhite++;
    } else {
      _numNotWhite++;
    }

    return detectValue;
  }

  //-----------------------------------------------------------------------------

  public void loadModel(File fileName) throws Exception {
    _log.log(new LogEntry(_log, "", "Loading White list Model from file " +
                          fileName.toString(), "", INFO));
    // The old signatures are dropped before reading, even if every line of the file then fails to
    // parse.
    signatures = new ArrayList();

    BufferedReader in = new BufferedReader(new FileReader(fileName));

    String line = in.readLine();
    while (line != null) {
      // Util.isComment() decides what a comment is. A line that fails to parse is logged at level
      // 8 and skipped, so one bad line does not abort the load.
      if (!Util.isComment(line) && !line.equals("")) {
        try {
          addSignature(instanciateSignature(line));
        } catch (Exception e) {
          _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
        }
      }
      line = in.readLine();
    }
    in.close();

    // Needed for an empty or all-failing file, which calls addSignature() zero times and would
    // otherwise leave the old counters and timestamp.
    resetRuleStatistics(); //reset membership vector (when loading)
  }

  public Signature instanciateSignature(String line) throws Exception {
    return Signature.getInstance(line);
  }

  //-----------------------------------------------------------------------------

  /**
   * Writes the signatures found in the Signature Engine to a file.
   *
   */
  public void saveModel(File fileName) throws Exception {
    PrintWriter out = new PrintWriter(new FileWriter(fileName));
    out.println("# Saved whitelist model file");
    Date now = new Date();
    out.println("# Date: " + Util.getDate(now) + " Time: " + Util.getTime(now));
    printSignatures(out);
    out.close();
  }

  //-----------------------------------------------------------------------------

  public void printSignatures(PrintWriter out) throws Exception {
    for (int sig = 0; sig < signatures.size(); sig++) {
      out.println(signatures.get(sig));
    }
  }

  //-----------------------------------------------------------------------------

  public void init(Properties properties, Logger log) throws Exception {
    _log = log;
    _numDetectCalls = 0;
    _numWhite = 0;
    _numNotWhite = 0;
    _numFailedMatches = 0;
  }

  //-----------------------------------------------------------------------------

  public void start() throws Exception {}

  //-----------------------------------------------------------------------------

  public void reconfigure(Properties properties, Logger log) throws Exception {
    _log = log;
  }

  //-----------------------------------------------------------------------------

  public void stop() throws Exception {}

  //-----------------------------------------------------------------------------

  public String toString() {
    String out = "";
    for (int i = 0; i < signatures.size(); i++) {
      out = out + signatures.get(i) + "\n";
    }
    return out;
  }

  //-----------------------------------------------------------------------------

  public void logStatistics(Logger logger) throws Exception {
    // A null logger falls back to the engine's own logger.
    Logger l = logger;
    if (l == null) {
      l = _log;
    }
    Vector names = new Vector();
    Vector values = new Vector();
    collectStats(names, values);
    StatsUtils.printStatsMultipleLine(l, names, values);
  }

  //-----------------------------------------------------------------------------

  public void collectStats(Vector names, Vector values) {
    // Every key embeds getName(), so setName() changes all statistic names.
    names.add("Whitlist_" + getName() + "#Rules");
    values.add(new Integer(signatures.size()));

    names.add("Whitlist_" + getName() + "#CallsToDetect");
    values.add(new Integer(_numDetectCalls));

    names.add("Whitlist_" + getName() + "#White");
    values.add(new Integer(_numWhite));

    names.add("Whitlist_" + getName() + "#NotWhite");
    values.add(new Integer(_numNotWhite));

    names.add("Whitlist_" + getName() + "#FailedMatches");
    values.add(new Integer(_numFailedMatches));

    names.add("Whitlist_" + getName() + "TimeOfLastModelChange");
    // _lastModelChange is set only by resetRuleStatistics(); it is "null" until a rule is added,
    // deleted or loaded.
    values.add(String.valueOf(_lastModelChange));

    names.add("Whitlist_" + getName() + "#ruleMatchesSinceModelUpdate");
    values.add(ArrayUtils.arrayToString(_numMatches));
  }

  //-----------------------------------------------------------------------------

  public void logProgress(Logger logger, long startInstance, long endInstance) {
    try {
      // Columns are end instance, period length, not white, white, failed matches and per-rule
      // matches, matching the trailing header text.
      logger.log(new LogEntry(logger, "", "Progress:\t" + getName() + "\t" +
                            endInstance + "\t" +
                            (endInstance - startInstance) + "\t" +
                            _numNotWhite + "\t" + _numWhite + "\t" +
                            _numFailedMatches + "\t" +
                            ArrayUtils.arrayToString(_numMatches) +
                            "\t(Time (ms), periodLength, #notWhite, #white, #FailedaMatches,#ruleMatchesSinceModelUpdate)",
                            "", INFO));
    } catch (Exception e) {
      // Errors are printed to stdout rather than thrown, so progress logging never interrupts the
      // caller.
      System.out.println("ERROR in Whitelist.logProgress() " + e.getMessage());
      e.printStackTrace(System.out);
    }
  }

  //-----------------------------------------------------------------------------

  /**
   * Applies the white list in <model> to each entry in
   * <infile> and prints the entries not explained by the whitelist to
   * <outfile>. Comment and empty lines are copied unchanged.
   */
  public static void main(String args[]) throws Exception {
    // Two arguments read stdin and write stdout. Four arguments name the input and output files.
    if (args.length != 4 && args.length != 2) {
      System.out.println(
          "Usage: java se.ixvotia.rtslab.chda.WhiteListSignatureDetector <modelFile> <logFile> < <infile> > <oufile>");
      System.out.println(
          "Data not considered white (matching no signature) is written to stdout");
      System.out.println("Or:: java se.ixvotia.rtslab.chda.WhiteListSignatureDetector <modelFile> <logFile> <infile> <oufile>");
      return;
    }
    File modelFile = new File(args[0]);
    File logFile = new File(args[1]);

    Logger log = new FileLogger(logFile, true, true);
    WhiteListSignatureDetector wlsd = new WhiteListSignatureDetector();
    wlsd.init(System.getProperties(), log);
    wlsd.loadModel(modelFile);

    BufferedReader in = null;
    PrintWriter out = null;
    if (args.length == 4) {
      in = new BufferedReader(new FileReader(new File(args[2])));
      out = new PrintWriter(new BufferedWriter(new FileWriter(args[3])));
    } else {
      in = new BufferedReader(new InputStreamReader(System.in));
      out = new PrintWriter(System.out);
    }
    String s = in.readLine();
    int numLinesRead = 0;
    while (s != null) {
      numLinesRead++;
      // Lines starting with '#' or '%', and empty lines, are echoed without calling detect(). They
      // count in numLinesRead but not in the detect statistics.
      if (s.startsWith("#") || s.startsWith("%") || s.equals("")) { //Comment line or empty
        out.println(s);
      } else {
        // String.split drops trailing empty fields, so "a,b,," yields two fields, not four.
        String[] line = s.split("\\,");

        // Only entries scoring 1.0 are written, which includes those whose matching threw.
        if (wlsd.detect(line) > 0.0) {
          out.println(s);
        }
      }
      s = in.readLine();
    }
    in.close();
    out.close();
    log.log(new LogEntry(log, "", "|NumLinesRead|" + numLinesRead + "|", "", INFO));
    wlsd.logStatistics(log);
    // Writes to tempWLmodel.txt in the working directory, overwriting any earlier file.
    wlsd.saveModel(new File("tempWLmodel.txt"));
  }

  //-----------------------------------------------------------------------------
  private void resetRuleStatistics() {
    // Marks the model change. The new array starts all zero with one slot per current signature.
    _lastModelChange = new Timestamp(System.currentTimeMillis());
    _numMatches = new int[signatures.size()];
    for (int i = 0; i < _numMatches.length; i++) {
      _numMatches[i] = 0;
    }
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

}

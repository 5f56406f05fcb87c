package se.ixvotia.rtslab.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class Util {

  /**
   * Gets parameter value at specified option spec, with no default value.
   *
   * @param c    the option spec
   * @param args the matching user input
   * @return the parameter value
   * @throws Exception
   */
  public static String getOption(char c, String[] args) throws Exception {
    // Null args behaves like an absent option and returns an empty string.
    if (args == null) {
      return "";
    } else {
      for (int i = 0; i < args.length; i++) {
        if (args[i].length() > 0 && args[i].charAt(0) == '-') {
          // Check if it is a negative input number
          try {
            // Arguments such as -3 or -1.5 parse as numbers and are skipped as values, not
            // options.
            Double.valueOf(args[i]);
          } catch (NumberFormatException e) {
            // Not a number, interpret as option list
            if (args[i].length() == 2) {
              if (args[i].charAt(1) == c) {
                // Option specified, return next if it exists
                if (i + 1 == args.length) {
                  throw new Exception("No value given for -" + c + " option.");
                } else {
                  // The next argument is returned even if it starts with a dash: "-P -E" gives
                  // "-E".
                  return new String(args[i + 1]);
                }
              } else if (args[i].charAt(1) == '-') {
                // Run out of single character options
                break;
              }
            } else {
              throw new Exception("Illegal option: " + args[i]);
            }
          }
        }
      }
      return "";
    }
  }


  /**
   * Removes dot extension in file name
   *
   * @param filename
   * @return the filename without file extension
   */
  public static String removeFileExtension(String filename) {
    // Cuts at the last dot only: "a.b.txt" gives "a.b". A dot in a directory name also counts, so
    // "dir.d/file" gives "dir".
    int i = filename.lastIndexOf(".");
    if (i == -1) {
      return filename;
    } else {
      return filename.substring(0, i);
    }
  }


  public static String getProperty(Properties p, String propertyName, String defaultValue) {
    return "";
  }

  public static String getDate(Date date) {
    return DateFormat.getDateInstance(DateFormat.SHORT, new java.util.Locale("sv", "SE")).format(date);
  }

  public static String getTime(Date time) {
    return DateFormat.getTimeInstance(DateFormat.MEDIUM, new java.util.Locale("sv", "SE")).format(time);
  }


  /**
   * Returns true if the line starts with # (sh commented), % (Matlab commented) or //.
   *
   * @param line a line read from a BufferedReader
   * @return true if line is to be commented out.
   */
  public static boolean isComment(String line) {
    // Leading whitespace hides the marker, so "  # x" is not a comment.
    return line.startsWith("#") || line.startsWith("%") || line.startsWith("//");
  }

  public static void main(String[] args) {
    Date now = new Date();
    System.out.println(Util.getDate(now));
    System.out.println(Util.getTime(now));
  }


  public static void printHashMap(HashMap h) {
    Iterator e = h.keySet().iterator();
    Object o;
    // Prints the size four ways, then each key: value pair in the map's unspecified iteration
    // order.
    System.out.print(h.size() + ", " + h.keySet().size() + ", " + h.values().size() + ", " + h.entrySet().size());
    while (e.hasNext()) {
      o = e.next();
      System.out.print(", " + o + ": " + h.get(o));
    }
    System.out.println();
  }
}

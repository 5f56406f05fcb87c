/*
 * Holds the field separator that BData writes and splits on.
 */
package se.ixvotia.rtslab.clusterers.birch;

public interface BConstants {
  public static char CHAR_SEP = '|';

}

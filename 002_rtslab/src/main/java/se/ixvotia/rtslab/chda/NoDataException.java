/*
 * Checked exception carrying only a message, with no fields of its own.
 */
package se.ixvotia.rtslab.chda;

public class NoDataException extends Exception {
  public NoDataException(String msg) {
    super(msg);
  }
}

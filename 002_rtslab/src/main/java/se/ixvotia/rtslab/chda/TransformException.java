/*
 * Checked exception carrying only a message. A wrapped exception contributes its message, not its
 * cause.
 */
package se.ixvotia.rtslab.chda;

public class TransformException extends Exception {
  public TransformException(String msg) {
    super(msg);
  }
  public TransformException(String msg, Exception e) {
    super(msg);
  }
  public TransformException(Exception e) {
    super(e.getMessage());
  }
}

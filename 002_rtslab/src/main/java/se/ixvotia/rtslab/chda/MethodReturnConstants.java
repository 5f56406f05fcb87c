package se.ixvotia.rtslab.chda;

/**
 * R_NOTSET marks a result not yet assigned; R_OK and R_ERROR are outcomes.
 */
public interface MethodReturnConstants {
  /* return codes from various methods */
  public final static int R_NOTSET = -1;
  public final static int R_OK = 0;
  public final static int R_ERROR = 1;
}

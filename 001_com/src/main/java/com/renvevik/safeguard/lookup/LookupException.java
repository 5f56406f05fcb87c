/*
 * Base of the lookup failures, optionally chaining the underlying cause.
 */
package com.renvevik.safeguard.lookup;

import com.renvevik.utils.ChainedException;

public class LookupException extends ChainedException {
  public LookupException(String msg) { super(msg); }
  public LookupException(String msg, Throwable cause) { super(msg, cause); }
}

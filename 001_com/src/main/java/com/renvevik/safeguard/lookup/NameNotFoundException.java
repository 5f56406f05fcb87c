/*
 * Raised when renewing, updating or unregistering a name that is not bound.
 */
package com.renvevik.safeguard.lookup;

public class NameNotFoundException extends LookupException {
  public NameNotFoundException(String msg) { super(msg); }
}

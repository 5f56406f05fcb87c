/*
 * Raised when registering a name that is already bound in the directory.
 */
package com.renvevik.safeguard.lookup;

public class NameBoundException extends LookupException {
  public NameBoundException(String msg) { super(msg); }
}

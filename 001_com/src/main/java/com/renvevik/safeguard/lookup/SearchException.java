/*
 * Declared by the directory search methods for a failed search.
 */
package com.renvevik.safeguard.lookup;

public class SearchException extends LookupException {
  public SearchException(String msg) { super(msg); }
}

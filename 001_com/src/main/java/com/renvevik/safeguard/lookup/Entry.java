package com.renvevik.safeguard.lookup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A named set of string attributes: the unit a leased directory stores, and the template it
 * searches with.
 */
public class Entry implements Serializable {
  private final String _name;
  private final Map _attributes = new HashMap();

  public Entry(String name) { _name = name; }

  public String getName() { return(_name); }

  public void setAttribute(String name, String value) { _attributes.put(name, value); }

  /**
   * @return The attribute's value, otherwise null
   */
  public String getAttribute(String name) { return((String)_attributes.get(name)); }

  public Iterator getAttributeNames() { return(_attributes.keySet().iterator()); }

  public String toString() {
    return(new StringBuffer("Entry [").append(_name).append(", ").append(_attributes).append("]").toString());
  }
}

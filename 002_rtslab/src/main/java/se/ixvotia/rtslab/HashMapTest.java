/*
 * Puts three Integer keys into a HashMap, then removes them again, printing the map after each
 * step. The second put of key 3 only replaces its value, so the size stays 3.
 */
package se.ixvotia.rtslab;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Test program to study HashMap
 */
public class HashMapTest {
  public static void main(String[] args) {
    HashMap map = new HashMap();
    map.put(new Integer(1), "ett");
    printHashMap(map);
    map.put(new Integer(2), "tv\u00e5");
    printHashMap(map);
    map.put(new Integer(3), "tre");
    printHashMap(map);
    map.put(new Integer(3), "tre");
    printHashMap(map);
    map.remove(new Integer(3));
    printHashMap(map);
    map.remove(new Integer(2));
    printHashMap(map);
    map.remove(new Integer(1));
    printHashMap(map);
  }

  public static void printHashMap(HashMap map) {
    Iterator iter = map.keySet().iterator();
    // Each line starts with the map size and the sizes of its key set, values and entry set, which
    // are equal for a HashMap, followed by each key and its value.
    System.out.print(new StringBuffer().append(map.size()).append(", ").append(map.keySet().size()).append(", ").
                     append(map.values().size()).append(", ").append(map.entrySet().size()).toString());
    Object key;
    while (iter.hasNext())
      System.out.print(new StringBuffer().append(", ").append(key = iter.next()).append(": ").append(map.get(key)).toString());
    System.out.println();
  }
}

/*
 * Times a single HashMap lookup of one random key in a map that setUp fills with random Integer
 * keys, each mapped to itself.
 */
package se.ixvotia.rtslab.util;

import java.util.HashMap;
import java.util.Random;

public class PerformanceTestHashMap implements PerformanceTest {

    HashMap map;
    int numInstances = 50000;
    Integer key;

    public void setUp(Object[] args) throws Exception {
        // args[0] overrides the 50000 default. Duplicate random numbers collapse into one entry,
        // so the map may hold fewer entries.
        numInstances = ((Integer) args[0]).intValue();
        map = new HashMap();
        Random r = new Random();
        int n = 0;
        for (int i = 0; i < numInstances; i++) {
            n = r.nextInt(Integer.MAX_VALUE);
            map.put(new Integer(n), new Integer(n));
        }
        // The key is drawn independently of the stored keys, so the lookup may hit or miss.
        key = new Integer(r.nextInt(Integer.MAX_VALUE));
    }

    public void tearDown() throws Exception {
        map = null;
    }

    public void runTest() throws Exception {
        map.get(key);
    }
}

/*
 * A workload that does nothing, so timing it gives only the cost of the timing loop and interface
 * calls.
 */
package se.ixvotia.rtslab.util;

public class PerformanceTestEmpty implements PerformanceTest {

    public void setUp(Object[] args) throws Exception {
    }

    public void tearDown() throws Exception {
    }

    public void runTest() throws Exception {
    }
}

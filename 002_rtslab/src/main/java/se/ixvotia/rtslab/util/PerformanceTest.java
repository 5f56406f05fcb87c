/*
 * Contract for a timed workload: setUp before each run, runTest called repeatedly, then tearDown.
 */
package se.ixvotia.rtslab.util;

public interface PerformanceTest {
    public void setUp(Object[] args) throws Exception;

    public void tearDown() throws Exception;

    public void runTest() throws Exception;
}

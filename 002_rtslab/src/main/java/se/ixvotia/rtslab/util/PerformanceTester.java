/*
 * Loads a PerformanceTest by class name. For each run it calls setUp, times a loop of runTest
 * calls with the wall clock, then calls tearDown, so setup and teardown fall outside the timed
 * span. It prints one comma-separated line: class name, first setup argument, mean milliseconds
 * per call, run count, iteration count, total milliseconds, then each run's time.
 */
package se.ixvotia.rtslab.util;

public class PerformanceTester {

    public static void main(String[] args) throws Exception {
        PerformanceTester t = new PerformanceTester();
        Object[] argsSetUp = new Object[1];
        argsSetUp[0] = new Integer(60);
        // Ten runs of one million calls each, on 60-dimensional vectors.
        t.run(10, 1000000, "se.ixvotia.rtslab.util.PerformanceTestEuklidianNoSqrt", argsSetUp);
    }

    public void run(int numRuns, int numIterations, String className, Object[] setUpArgs) throws Exception {

        PerformanceTest pt = (PerformanceTest) Class.forName(className).newInstance();
        long[] t0 = new long[numRuns];
        long[] t1 = new long[numRuns];
        long t;
        for (int i = 0; i < numRuns; i++) {
            pt.setUp(setUpArgs);
            t0[i] = System.currentTimeMillis();
            for (int j = 0; j < numIterations; j++) {
                pt.runTest();
            }
            t1[i] = System.currentTimeMillis();
            pt.tearDown();
        }
        t = 0;
        long[] tOrig = new long[numRuns];
        for (int i = 0; i < numRuns; i++) {
            tOrig[i] = (t1[i] - t0[i]);
            t += tOrig[i];
        }
        // The mean is per call: 10 runs of 1000000 iterations totalling 500 ms print 5.0E-5.
        System.out.print(className + "," + setUpArgs[0] + "," + ((t) / ((double) numIterations * (double) numRuns)) + "," + numRuns + "," + numIterations + "," + t);
        for (int i = 0; i < numRuns; i++) {
            System.out.print("," + tOrig[i]);
        }
    }

    public PerformanceTester() {
    }
}

/*
 * Times one Euclidean distance between two random vectors per runTest call. setUp must run first,
 * since it builds both vectors from a dimension count.
 */
package se.ixvotia.rtslab.util;

import java.util.Random;

public class PerformanceTestEuklidian implements PerformanceTest {

    double[] v1;
    double[] v2;
    int numDimensions;

    public void setUp(Object[] args) throws Exception {
        // args[0] must be an Integer. A negative count makes array creation throw; zero gives
        // empty vectors and a distance of 0.
        numDimensions = ((Integer) args[0]).intValue();
        Random r = new Random();
        v1 = new double[numDimensions];
        v2 = new double[numDimensions];
        for (int i = 0; i < numDimensions; i++) {
            v1[i] = r.nextDouble();
            v2[i] = r.nextDouble();
        }
    }

    public void tearDown() throws Exception {
    }

    public void runTest() throws Exception {
        euklideanDistance(v1, v2);
    }

    /**
     * Sums the squared coordinate differences over v1's length, then takes the root; for {0,0} and
     * {3,4} the sum is 25 and the result is 5.
     */
    private double euklideanDistance(double[] v1, double[] v2) {
        double distance = 0.0;
        double v;
        for (int i = 0; i < v1.length; i++) {
            v = v1[i] - v2[i];
            distance += (v * v);
        }
        return Math.sqrt(distance);
    }
}

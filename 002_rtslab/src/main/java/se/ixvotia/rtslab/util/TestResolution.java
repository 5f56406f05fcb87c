/*
 * Estimates the step size of System.currentTimeMillis by spinning until its value changes, then
 * printing five successive steps.
 */
package se.ixvotia.rtslab.util;

public class TestResolution {

  public static void main(String[] args) {

    // Warm-up calls before measuring.
    int i = 0;
    while (i < 3000) {
      System.currentTimeMillis();
      i++;
    }

    // print the first five clock deltas
    long t1, t2;
    t1 = System.currentTimeMillis();
    t2 = t1;

    i = 0;
    while (i < 5) {
      // Busy-waits until the clock moves, so each delta printed is one clock tick.
      while (t1 == t2) {
        t1 = System.currentTimeMillis();
      }
      System.out.println("delta = " + (t1 - t2) + " ms");
      t2 = t1;
      i++;
    }
  }
}

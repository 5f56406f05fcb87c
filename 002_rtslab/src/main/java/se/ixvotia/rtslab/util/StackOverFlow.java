/*
 * Recurses without end until the JVM throws StackOverflowError, then prints the error and the
 * depth reached, which the static field i counts.
 */
package se.ixvotia.rtslab.util;

/**
 * Creates stack overflow exception by infinite recursive calls
 */
public final class StackOverFlow {

    private static int i = 0;

    public static void main(final String[] args) {
        try {
            // i is reset, so the depth printed counts only this descent.
            i = 0;
            method();
        } catch (StackOverflowError e) {
            System.out.println(e);
        }
        System.out.println("depth: " + i);
    }

    public static void method() {
        i++;
        method();
    }
}

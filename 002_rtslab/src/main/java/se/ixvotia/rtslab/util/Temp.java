/*
 * Prints Math.ceil of a few whole numbers; ceil returns a double, so each value prints with a
 * decimal, such as 0.0, 1.0 or 2.0.
 */
package se.ixvotia.rtslab.util;

public class Temp {

    public static void main(String[] args) {

        System.out.println(Math.ceil(0d));
        System.out.println(Math.ceil(1d));
        System.out.println(Math.ceil(1d));
        System.out.println(Math.ceil(0d));
        System.out.println(Math.ceil(1d));
        System.out.println(Math.ceil(2d));
        System.out.println(Math.ceil(2d));
    }
}

/*
 * Checked exception holding only a message; only this package can construct it.
 */
package se.ixvotia.rtslab.clusterers.birch;

public class BirchRebuildConditionException extends Exception {
   BirchRebuildConditionException (String s) {
        super(s);
   }

}

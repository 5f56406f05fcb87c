package se.ixvotia.rtslab.clusterers.birchGridOld;

/** 
 * Class used to signal that the rebuild condition has been reached.
 */
public class BirchGridRebuildConditionException extends Exception {

    /**
     * The constructor is package-private, so only this package creates the exception.
     */
    BirchGridRebuildConditionException(String target) {
	super(target);
    }
}

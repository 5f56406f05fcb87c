package se.ixvotia.rtslab.clusterers.birchgrid;

/**
 * Used if we insert a BirchGridCF that does not belong into the given time slice
 */
public class BirchGridCFOutOfSliceException  extends Exception {
	/**
	 * The constructor is package-private, so only this package can throw it.
	 */
	BirchGridCFOutOfSliceException(String message) {
		super(message);
	}
}

/*
 * Thrown by leaf inserts when rebuildCondition() holds, requesting a tree rebuild.
 */
package se.ixvotia.rtslab.clusterers.birchgrid;

public class BirchGridRebuildConditionException extends Exception {
	BirchGridRebuildConditionException(String message) {
		super(message);
	}
}

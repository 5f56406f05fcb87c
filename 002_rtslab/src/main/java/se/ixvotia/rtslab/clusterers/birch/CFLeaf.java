/*
 * Extends CF with threshold tests for absorbing an instance or another leaf.
 */
package se.ixvotia.rtslab.clusterers.birch;

import weka.core.Instance;

public interface CFLeaf extends CF{

	
	public boolean checkAbsorbCondition(double T, Instance inst) throws Exception;
	
	public boolean checkAbsorbCondition(double T, CFLeaf otherCF) throws Exception;
}

/*
 * A non-leaf bubble summary whose constructors leave every field at its default.
 */
package se.ixvotia.rtslab.clusterers.birch;

import weka.core.Instance;

public class BubbleCFNonLeaf extends BubbleCF {

	private int ss = 0;
	
	private Instance[][] samples;
	
	BubbleCFNonLeaf(CF nullCF) {
	}

	BubbleCFNonLeaf(Instance inst) {
	}
}

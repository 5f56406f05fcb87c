package se.ixvotia.rtslab.clusterers.birchGridOld;

import java.io.BufferedReader;
import java.io.PrintWriter;

import se.ixvotia.rtslab.clusterers.birch.BirchCFFactory;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFFactory;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;

import weka.core.Instance;

/**
 * BGNode is a base class used in implementations of the BIRCH clustering algorithm.
 * BIRCH uses a tree structure of different types of nodes; a BGNode is a node in this
 * tree. 
 * <br>
 * The tree structure is defined as follows: only internal nodes or leaf children are allowed.
 * Internal nodes have internal nodes as children and leaf nodes are at the same "height" in the tree.
 * Leaf nodes in this tree may have only leaves as parents.
 * <br>
 * All nodes have a parent. The only exception is the root node of the tree which has null as its parent.
 * Leaf nodes have an array of {@link CF} or {@link CFLeaf} objects. Internal nodes have children or null pointers.
 * <br>
 * The class is generic and can therefore be used to implement many different versions of the BIRCH algorithm.
 */
public abstract class BGNode {
	
	/**
	 * Only the root has a null parent.
	 */
	BGNode 					_parent;	// parent in the Tree
	/**
	 * Each node covers an axis-aligned box with one min and one max per attribute. Children split
	 * it at the middle values.
	 */
	private double[] 		_minValues; // describes which ranges of values are in the node
	private double[] 		_middleValues;	// half way between min and max
	private double[] 		_maxValues;
	BirchCFFactory _bff;	// to be able to know how to create objects
	private BGData		_data;		// the parameter settings
	private BGStatistics		_statistics;	// to be able to keep track of things
	// TODO this should really be a reference to a container for BUtilities!
	// if a BUtilities object is needed it should be possible to instantiate from this class

	public void init( double[] minValues, double[] middleValues, double[] maxValues, BGNode parent, CFFactory bff, BGData data) throws Exception {

		// The arrays are stored by reference, not copied. Callers must not change them afterwards.
		_minValues = minValues;
		_middleValues = middleValues;
		_maxValues = maxValues;
		_parent = parent;
		// The factory must be a BirchCFFactory. Any other CFFactory fails here with
		// ClassCastException.
		_bff = (BirchCFFactory)bff;
		_data = data;
		// One statistics object for the tree: the root makes it, the other nodes share their parent's.
		_statistics = (parent == null) ? new BGStatistics() : parent.getStatistics();
	}


	public abstract BGNode update(Instance inst) throws Exception;
	
	
	public abstract BGNode update(CF cf) throws Exception;
		
	
	public abstract CFLeaf clusterInstance(Instance inst) throws Exception;
	
	
	public BGNode getParent() throws Exception {
		return _parent;
	}

	
	public abstract boolean isLeaf() throws Exception;

	
	public abstract int getNumClusters() throws Exception;

	
	public double[] getMinValues() throws Exception {
		return _minValues;
	}

	
	public double[] getMiddleValues() throws Exception {
		return _middleValues;
	}

	
	public double[] getMaxValues() throws Exception {
		return _maxValues;
	}

	
	public abstract void read(BufferedReader in) throws Exception;

	
	public abstract void write(PrintWriter out) throws Exception;


	/**
	 * Builds a grid key with one bit per attribute. The bit is 1 when the value is at or above the
	 * middle, 0 when below. The first attribute ends in the highest bit. For middle {5,5} and
	 * values {7,3}, the key is binary 10, which is 2. values must be at least as long as middle.
	 */
	public long computeKey( double[] values, double[] middle) throws Exception {
		
		long key = 0;
		for(int i=0; i < middle.length; i++) {
			// A long holds 64 bits. With more attributes, the bits of the earliest attributes are
			// shifted out.
			key = (key << 1) + ((values[i] < middle[i]) ? 0 : 1);
		}
		
		return key;
	}

	public CFFactory getFactory() {
		return _bff;
	}

	
	public BGData getData() {
		return _data;
	}

	
	public BGStatistics getStatistics() {
		return _statistics;
	}

	
	/**
	 * Returns true once the number of clusters reaches the maximum. Equality already triggers it.
	 */
	public boolean rebuildCondition() {
		
		// Throws NullPointerException if statistics or data have not been set.
		if( _statistics.m_numberOfClusters >= _data.m_maxNumClusters) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * computeMiddleValues takes two sets of values that represent the
	 * minimum and maximum values for certain attributes and returns a set
	 * of middle values that represent the middle of these value ranges.
	 * 
	 * @param minValues the values that represents the minimum values for
	 * 			a set of attributes
	 * @param maxValues the values that represents the maximum values for
	 * 			a set of attributes
	 * @return the middle values for the minimum and maximum values
	 */
	public double[] computeMiddleValues( double[] minValues, double[] maxValues) {

		// Both arrays must have the same length, otherwise the loop fails on the shorter one.
		double[] middleValues = new double[ minValues.length];
		for( int i = 0; i < middleValues.length; i++) {
			// This form takes half the difference instead of halving the sum, which keeps very
			// large opposite bounds from overflowing. For example, min 2 and max 10 give 6.
			middleValues[i] = minValues[i] + (maxValues[i] - minValues[i]) / 2;
		}

		return middleValues;
	}

	
	/**
	 * computeChildsMaxValues computes the max values for a child in a tree structure.
	 * The child's super node describes the value range by a set of max values
	 * and a set of middle values. The child uses a long number as an identifyer, the
	 * key, that is constructed from an Instance's attributes. The key gives the child 
	 * an identifyer that contains information about in which value ranges it is included.
	 * <br><br>
	 * The Child's value ranges are the half of the super node's value range that is included in 
	 * the child's key. If the key contains a 0 the child's max values does not include the middle of
	 * the super node's value ranges. If the key contains a 1, the child's max values does include the
	 * middle of the super node's value ranges. The key is constructed by concatenating ones and zeros.
	 * <br><br>
	 * The method is typically used to compute the max values of the value ranges for a new child.
	 * 
	 * @param key the child's key that contains information about which value half ranges that is included
	 * @param middleValues the middle values of the super node's value ranges
	 * @param maxValues the maximum values of the super node's value ranges
	 * @return the max values for the child
	 */
	public double[] computeChildsMaxValues(long key, double[] middleValues, double[] maxValues) {

		// Attribute i reads the bit that computeKey gives it, so attribute 0 the highest of the key's
		// bits. For key 1, middle {5,5} and max {10,10}, the child max is {5,10}.
		long mask = 1L << (middleValues.length - 1);
		double[] childsMaxValues = new double[ middleValues.length];
		for( int i = 0; i < childsMaxValues.length; i++) {
			// the childs max values are either half way between the parents max/min range or the parents max value
			childsMaxValues[i] = ((mask & key) > 0) ? maxValues[i] : middleValues[i];
			// Keys of more than 64 attributes lose their first bits in computeKey.
			mask = mask >>> 1;
		}
		return childsMaxValues;
	}

/**
 * computeChildsMinValues computes the min values for a child in a tree structure.
 * The child's super node describes the value range by a set of min values
 * and a set of middle values. The child uses a long number as an identifyer, the
 * key, that is constructed from an Instance's attributes. The key gives the child 
 * an identifyer that contains information about in which value ranges it is included.
 * <br><br>
 * The Child's value ranges are the half of the super node's value range that is included in 
 * the child's key. If the key contains a 0 the child's min values does not include the middle of
 * the super node's value ranges. If the key contains a 1, the child's min values does include the
 * middle of the super node's value ranges. The key is constructed by concatenating ones and zeros.
 * <br><br>
 * The method is typically used to compute the min values of the value ranges for a new child.
 * 
 * @param key the child's key that contains information about which value half ranges that is included
 * @param middleValues the middle values of the super node's value ranges
 * @param minValues the min values of the super node's value ranges
 * @return the min values for the child
 */
	public double[] computeChildsMinValues( long key, double[] minValues, double[] middleValues) {

		// This uses the same bit order as computeChildsMaxValues. For key 1, min {0,0} and middle
		// {5,5}, the child min is {0,5}.
		long mask = 1L << (minValues.length - 1);
		double[] childsMinValues = new double[ minValues.length];
		for( int i = 0; i < childsMinValues.length; i++) {
			// the childs min values are either the parents min value or half way between the parents min/max range
			childsMinValues[i] = ((mask & key) > 0) ? middleValues[i] : minValues[i];
			mask = mask >>> 1;
		}
		return childsMinValues;
	}
}

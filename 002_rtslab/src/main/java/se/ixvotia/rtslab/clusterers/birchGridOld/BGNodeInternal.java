package se.ixvotia.rtslab.clusterers.birchGridOld;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import se.ixvotia.rtslab.clusterers.birch.BirchCF;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;

import weka.core.Instance;

/**
 * BGNodeInternal is a class used in several different implementations of the BIRCH algorithm.
 * The class implements the functionality for an internal node in a tree structure. This node can 
 * have only internal nodes as children, the child CF-/BF-nodes are the same type of node as the 
 * parent node. 
 */
public class BGNodeInternal extends BGNode {
	
	/**
	 * Keys are Long grid keys from computeKey and values are BGNode subtrees. There is at most one
	 * child per half-box combination.
	 */
	HashMap				_children;	// sub trees
	
	
	/**
	 * The constructor creates a new internal node and makes room for the nodes children.
	 */
	public BGNodeInternal() {
		_children = new HashMap();
	}

	
	/**
	 * update takes an Instance and updates the sub-tree with this Instance.
	 */
	public BGNode update(Instance inst) throws Exception {

		// if not yet a leaf node we have to make sub nodes
		long key;

		// The child is chosen by which half of each attribute range the instance falls into,
		// measured against this node's middle values.
		key = computeKey( inst.toDoubleArray(), getMiddleValues());
		Long keyObject = new Long( key);
		BGNode child = getChild(keyObject);
		if( child != null) {

			BGNode updatedChild = child.update( inst);
			// update may return a different node than the child it was called on. The map entry is
			// replaced so that it points to the returned node.
			if( updatedChild != child) {
				// the leaf's CFs may have been moved from another leaf.
				// we have to make sure that the leaf still has the right references.
				_children.put( keyObject, updatedChild);
			}
		}
		else {
			// create a new leaf(!) on the half-box of this node that the key selects
			BGNode newChild = new BGNodeLeaf();
			double[] childsMinValues = computeChildsMinValues( key, getMinValues(), getMiddleValues());
			double[] childsMaxValues = computeChildsMaxValues( key, getMiddleValues(), getMaxValues());
			newChild.init( childsMinValues, computeMiddleValues( childsMinValues, childsMaxValues), childsMaxValues, this, getFactory(), getData());
			BGNode updatedChild = newChild.update( inst);
			_children.put( keyObject, updatedChild);
		}
		
		return this;
	}
	
	
	public BGNode update( CF cf) throws Exception {

		long key;

		// The CF is routed by its centroid, so it must be a BirchCF. Other CF types fail at the
		// cast.
		key = computeKey( ((BirchCF)cf).getCentroid(), getMiddleValues());
		Long keyObject = new Long( key);
		BGNode child = getChild( keyObject);
		if( child != null) {

			BGNode updatedChild = child.update( cf);
			if( updatedChild != child) {
				// the leaf's CFs may have been moved from another leaf.
				// we have to make sure that the leaf still has the right references.
				_children.put( keyObject, updatedChild);
			}
		}
		else {
			// create a new leaf(!)
			BGNode newChild = new BGNodeLeaf();

			// compute the child's ranges
			double[] childsMinValues = computeChildsMinValues( key, getMinValues(), getMiddleValues());
			// The child's box is the half of this node's box that each key bit selects. The middle
			// values are recomputed from the new bounds.
			double[] childsMaxValues = computeChildsMaxValues( key, getMiddleValues(), getMaxValues());
			double[] childsMiddleValues = computeMiddleValues( childsMinValues, childsMaxValues);
			
			newChild.init( childsMinValues, childsMiddleValues, childsMaxValues, this, getFactory(), getData());
			
			BGNode updatedChild = newChild.update( cf);
			_children.put( keyObject, updatedChild);
		}

		return this;
	}

	
	public CFLeaf clusterInstance( Instance inst) throws Exception {
		
		long key;

		key = computeKey( inst.toDoubleArray(), getMiddleValues());
		Long keyObject = new Long( key);

		getChild( keyObject);
		return null;
	}
	
	
	/**
	 * A null result means no child exists for this key. Callers create one in that case.
	 */
	public BGNode getChild(Long index) throws Exception {
		if( _children.containsKey(index)) {
			return (BGNode)_children.get(index); 
		} else {
			return null;
		}
	}

	
	/**
	 * isLeaf returns false, this is not a leaf node. An internal node can only have internal nodes as
	 * children.
	 */
	public boolean isLeaf() throws Exception {
		return false;
	}


	/**
	 * The total is summed recursively over all subtrees. A node without children counts 0.
	 */
	public int getNumClusters() throws Exception {
		
		int sum = 0;
		Iterator i = _children.values().iterator();
		while (i.hasNext()) {
			sum += ((BGNode)i.next()).getNumClusters();
		}
		return sum;
	}

	
	public void read(BufferedReader in) throws Exception {
	}

	
	public void write(PrintWriter out) throws Exception {
	}
}

/*
 * Carries the outcome of a closest-cluster search: the winning leaf CF, its distance, its index in
 * the leaf's m_CFs array, and the leaf searched. BGNodeLeaf.findClosestCF returns distance -1, a
 * null cluster and index -1 when the leaf holds no CFs.
 */
package se.ixvotia.rtslab.clusterers.birchgrid;

import se.ixvotia.rtslab.clusterers.birch.CFLeaf;

/**
 * The result of finding the closest cluster (CF).
 *
 */
public class ClosestCFResult   {
	double distance;
	CFLeaf closestCluster;
	BGNodeLeaf leaf;
	int cfIndex;
		
	/**
	 * Leaves leaf null, for results not tied to a single BGNodeLeaf.
	 */
	public ClosestCFResult(double distance, CFLeaf closestCluster, int cfIndex) {
		this.distance = distance;
		this.closestCluster = closestCluster;
		leaf = null;
		this.cfIndex = cfIndex;
	}

    public ClosestCFResult(double distance, CFLeaf closestCluster, BGNodeLeaf leaf, int cfIndex) {
           this.distance = distance;
           this.closestCluster = closestCluster;
           this.leaf = leaf;
           this.cfIndex = cfIndex;
    }
	
	/**
	 * Callers index m_CFs with this directly, so it is valid only until that leaf's array changes,
	 * for example when removeCluster shifts entries.
	 */
	public int getCFIndex() {
		return cfIndex;
	}
	public CFLeaf getClosestCluster() {
		return closestCluster;
	}
	public double getDistance() {
		return distance;
	}
	public BGNodeLeaf getLeaf() {
		return leaf;
	}
	public void setCFIndex(int cfIndex) {
		this.cfIndex = cfIndex;
	}
	public void setClosestCluster(CFLeaf closestCluster) {
		this.closestCluster = closestCluster;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setLeaf(BGNodeLeaf leaf) {
		this.leaf = leaf;
	}
	/**
	 * Tests only the cluster, which is null exactly in the no-CF result where distance and index
	 * are -1.
	 */
	public boolean isEmpty() {
		if (getClosestCluster() == null) {
			return true;
		}
		return false;
	}

	public String toString() {
		return "ClosestCFResult, " + leaf + ", " + distance + ", " + closestCluster; 
	}
	
}

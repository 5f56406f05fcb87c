/*
 * Summarizes a leaf cluster by a clustroid, which is a copy of the first instance it was built
 * from. Closeness to an instance or to another leaf is the distance from that clustroid, and the
 * absorb checks accept it when that distance is at most T. match turns the distance into a
 * membership grade between 0 and 1, scaled by the radius, which is the square root of d2sum over
 * numData.
 */
package se.ixvotia.rtslab.clusterers.birch;

import weka.core.Instance;

public class BubbleCFLeaf extends BubbleCF
{
	private int     clusterNum = -1;
	private double  numData    =  0.0;
	private Instance clustroid;
	private double   d2sum = 0.0;
	private Instance[] maxObj = new Instance[1];  
	private Instance[] minObj = new Instance[1];
	private double[] maxRowSum = new double[1];
	private double[] minRowSum = new double[1];
	private int  numSamples  = 0;
	private int r;
	
	BubbleCFLeaf(CF nullCF) {
	}

	/**
	 * The copy is attached to the source's dataset so that the clustroid uses the same attribute
	 * header.
	 */
	BubbleCFLeaf(Instance inst) {
		numData++;
		
		Instance cInst = new Instance(inst);
		cInst.setDataset(inst.dataset());
		clustroid = cInst;
		d2sum = 0.0;
		maxObj[0] = cInst;
		minObj[0] = cInst;
		minRowSum[0] = 0.0;
		maxRowSum[0] = 0.0;
	}
	

	/* 
	 * Implementation of the CF interface
	 */
	
	public void addInstance(Instance inst) {
		//TODO implement
		if (numData <= r)
			numSamples++;
	}

	public void merge(CF otherCF) {
		BubbleCFLeaf other = (BubbleCFLeaf)otherCF;
		
		if( (this.getNumData() + otherCF.getNumData()) <= r )
			this.numSamples = (int)(this.getNumData() + otherCF.getNumData());
	
		
	}

	public double distance(CF otherCF) {
		return distance(clustroid, ((BubbleCFLeaf)otherCF).getClustroid());
	}
	
	public double distance(Instance inst) {
		return distance(clustroid, inst);
	}

	/**
	 * A leaf built with the CF constructor keeps numData at 0, so this gives 0/0, which is NaN.
	 */
	public double getRadius() {
		return Math.sqrt(d2sum / numData);
	}

	public double getNumData() {
		return numData;
	}
	
	public boolean checkAbsorbCondition(double T, Instance inst) {
		return distance(inst) <= T;
	}
	
	public boolean checkAbsorbCondition(double T, CFLeaf otherCF) {
		return distance(otherCF) <= T;
	}

	/**
	 * Example: radius 2, alternativeRadius 1 and alphaRadius 3 give rMin 2 and rMax 6, so a
	 * distance of 4 scores 1 - 2/4 = 0.5. With radius 0, both bounds are 0 and the first two
	 * branches answer, so the division is never reached.
	 */
	public double match( Instance inst, double alternativeRadius, double alphaRadius) {
		double dist = distance( inst);
		double r = getRadius();
		double rMin = r * alternativeRadius;
		double rMax = r * alphaRadius;
		
		if (dist <= rMin)
			return 1.0;
		else if (dist >= rMax)
			return 0.0;
		else
			// linear falloff between the inner and outer radius
			return 1.0 - ((dist - rMin) / (rMax - rMin));
	}		
	
	
	public String toString() {
		return "";
	}

	public int getClusterNum() {
		return clusterNum;
	}
	
	public void setClusterNum(int num) {
		clusterNum = num;
	}

	public Instance getClustroid() {
		return clustroid;
	}
}

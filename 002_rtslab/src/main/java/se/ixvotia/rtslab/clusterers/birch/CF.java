package se.ixvotia.rtslab.clusterers.birch;

import java.util.Vector;

import weka.core.Instance;

/**
 * Common contract for leaf and non-leaf cluster features, so tree nodes can hold either through
 * one type.
 */
public interface CF {

	
	/* This method is only here so that all CFLeafs can be labled with an int id
	 * and thereby be counted for easier handling. It can however not label the CF correctly
	 * if it is child to itself at several levels of the tree (that kind of nested situation will just
	 * confuse the program and it should be avoided). 
	 */
	public int getClusterNum();

	public void setClusterNum( int num);

	
	/* 
	 * Methods for statndard CF functionality
	 */
	
	public void addInstance(Instance inst);

	public double distance(CF otherCF);
	
	public double distance(Instance inst);

	public double getRadius();

	public double getNumData();

	/**
	 * Merging can fail, so callers must handle the exception.
	 */
	public void merge(CF otherCF) throws Exception;
	
	public String toString();
	
	
	/*
	 * The following methods are used for semi-external and external storage of CFs
	 * They should allow to save this CF to a string and later construct an identical CF
	 * using that string.
	 */
	
	public String toStringRepresenation();
	
	/**
	 * Must accept the output of toStringRepresenation and rebuild an equal CF from it.
	 */
	public void parseFromString( String str) throws Exception;
	
	
	
	/*
	 * The following methods are used to allow an access frequency based memory
	 * management method for clustering on continuous/streaming data. They give this
	 * CF access to records of its usage over time.
	 */
	
	public Vector getData() throws Exception;
	
	public void setFactory( CFFactory bff) throws Exception;
	
	public CFFactory getFactory() throws Exception;
	
	/**
	 * OldAgeClusterFilter subtracts this from System.currentTimeMillis, so it must be a
	 * millisecond timestamp on that clock.
	 */
	public long getTimeAccessed();
	
	public void setTimeAccessed(long m_thetime) throws Exception;

	
	
	/**
	 * NotUsedClusterFilter selects a CF when this is zero.
	 */
	public int getNumUsed();
	
	public void setNumUsed(int m_numUsed);
	
	public void stillConsideredUsefulNormality();
}

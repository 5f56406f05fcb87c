/*
 * Counts events of a BirchGrid run, and tree nodes bump the counters directly. For instance,
 * BGNodeLeaf adds to m_numberOfClusters for each added CF, subtracts on removal, and counts
 * splits, merges, adds and distance calls. The counters persist in two ways: Java serialization
 * keeps only the first seven, and a pipe-separated text line keeps all of them. parseFromString
 * reads three layouts of that line, told apart by the version tag in field two, and sets to zero
 * any fields an older layout lacks.
 */
package se.ixvotia.rtslab.clusterers.birchgrid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import se.ixvotia.rtslab.clusterers.birch.BConstants;

/**
 * Collects usage statistics.
 *
 */
public class BGStatistics implements Serializable, BConstants {
	
	/**
	 * Static and overwritten by parseFromString, so all instances share the tag and output after
	 * parsing repeats the parsed tag.
	 */
	public static String VERSION = "v040609";

	/**
	 * Live cluster total: addCF adds one, removeCluster subtracts one, and removeAllCF subtracts a
	 * leaf's whole count during a split.
	 */
	public int m_numberOfClusters;
	public int m_numberSplits;
	public int m_numberRebuilds;
	
	public long m_numMergeCalls, m_numAddCalls;
	public long m_numDistanceCFCalls, m_numDistanceInstanceCalls;
	
	public int m_numClustersFiltered = 0;
	public int m_numLinearMisMatch = 0;
	public int m_numLinearTotal = 0;
	public int m_numLinearIsCloser = 0;

	public int m_sumReturnedClosestNodeLeafs = 0;
	public int m_findClosestsNodeLeafsCalls = 0;
	
	/**
	 * Counts the times a full leaf at maximum depth grew its CF array instead of splitting.
	 */
	public int m_numIncreasedLeafSize = 0;

	/**
	 * Writes the seven core counters in a fixed order that readObject must mirror, with ints as 4
	 * bytes and the call counters as 8-byte longs.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(m_numberOfClusters);
		out.writeInt(m_numberSplits);
		out.writeInt(m_numberRebuilds);
		out.writeLong(m_numMergeCalls);
		out.writeLong(m_numAddCalls);
		out.writeLong(m_numDistanceCFCalls);
		out.writeLong(m_numDistanceInstanceCalls);
	}
	
	/**
	 * Does not call defaultReadObject. Counters not read here are zeroed, or keep the zero that a
	 * deserialized object starts with.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		m_numberOfClusters = in.readInt();  
		m_numberSplits = in.readInt();
		m_numberRebuilds = in.readInt();

		m_numMergeCalls = in.readLong(); 
		m_numAddCalls = in.readLong();
		m_numDistanceCFCalls = in.readLong();
		m_numDistanceInstanceCalls = in.readLong();

		m_numClustersFiltered = 0;
		m_numLinearMisMatch = 0;
		m_numLinearTotal = 0;

		m_numLinearIsCloser = 0;
	}

	public String toStringRepresenation() {

		return  "BGStatistics" + '|' +
		VERSION + '|' + 
		m_numberOfClusters + '|' + 
		m_numberSplits + '|' +
		m_numberRebuilds + '|' +
		m_numMergeCalls + '|' +
		m_numAddCalls + '|' +
		m_numDistanceCFCalls + '|' +
		m_numDistanceInstanceCalls + '|' +
		m_numClustersFiltered + '|' +
		m_numLinearMisMatch + '|' +
		m_numLinearTotal + '|' +
		m_numLinearIsCloser + '|' +
		m_sumReturnedClosestNodeLeafs + '|' +
		m_findClosestsNodeLeafsCalls + '|' +
		m_numIncreasedLeafSize ;
	}
	
	public void parseFromString(String statStr) throws Exception {
		// Escapes the bar because split takes a regular expression. Trimming field zero tolerates
		// whitespace around the class tag.
		String [] sstring  = statStr.split("\\" + Character.toString('|'));
		
		if (!sstring[0].trim().equals("BGStatistics")) {
			throw new Exception("BGStatistics.parseFromString(): Non-BGStatistics string given to parser " + statStr);
		}

		// Layout with 13 fields: the last three counters are not stored, so they are reset to
		// zero.
		if (sstring[1].startsWith("v040524")) {
			VERSION = sstring[1];
			m_numberOfClusters = Integer.parseInt(sstring[2]);
			m_numberSplits = Integer.parseInt(sstring[3]);
			m_numberRebuilds = Integer.parseInt(sstring[4]);
			m_numMergeCalls = Long.parseLong(sstring[5]);
			m_numAddCalls = Long.parseLong(sstring[6]);
			m_numDistanceCFCalls = Long.parseLong(sstring[7]);
			m_numDistanceInstanceCalls = Long.parseLong(sstring[8]);
			
			m_numClustersFiltered = Integer.parseInt(sstring[9]);
			m_numLinearMisMatch = Integer.parseInt(sstring[10]);
			m_numLinearTotal = Integer.parseInt(sstring[11]);
			m_numLinearIsCloser = Integer.parseInt(sstring[12]);
			
			m_sumReturnedClosestNodeLeafs = 0;
			m_findClosestsNodeLeafsCalls = 0;
			m_numIncreasedLeafSize = 0;
		} else 
		if (sstring[1].startsWith("v040604")) {
			VERSION = sstring[1];
			m_numberOfClusters = Integer.parseInt(sstring[2]);
			m_numberSplits = Integer.parseInt(sstring[3]);
			m_numberRebuilds = Integer.parseInt(sstring[4]);
			m_numMergeCalls = Long.parseLong(sstring[5]);
			m_numAddCalls = Long.parseLong(sstring[6]);
			m_numDistanceCFCalls = Long.parseLong(sstring[7]);
			m_numDistanceInstanceCalls = Long.parseLong(sstring[8]);
			
			m_numClustersFiltered = Integer.parseInt(sstring[9]);
			m_numLinearMisMatch = Integer.parseInt(sstring[10]);
			m_numLinearTotal = Integer.parseInt(sstring[11]);
			m_numLinearIsCloser = Integer.parseInt(sstring[12]);
			
			m_sumReturnedClosestNodeLeafs = Integer.parseInt(sstring[13]);
			m_findClosestsNodeLeafsCalls = Integer.parseInt(sstring[14]);
			m_numIncreasedLeafSize = 0;
		} else 
		if (sstring[1].startsWith("v040609")) {
			VERSION = sstring[1];
			m_numberOfClusters = Integer.parseInt(sstring[2]);
			m_numberSplits = Integer.parseInt(sstring[3]);
			m_numberRebuilds = Integer.parseInt(sstring[4]);
			m_numMergeCalls = Long.parseLong(sstring[5]);
			m_numAddCalls = Long.parseLong(sstring[6]);
			m_numDistanceCFCalls = Long.parseLong(sstring[7]);
			m_numDistanceInstanceCalls = Long.parseLong(sstring[8]);
			
			m_numClustersFiltered = Integer.parseInt(sstring[9]);
			m_numLinearMisMatch = Integer.parseInt(sstring[10]);
			m_numLinearTotal = Integer.parseInt(sstring[11]);
			m_numLinearIsCloser = Integer.parseInt(sstring[12]);
			
			m_sumReturnedClosestNodeLeafs = Integer.parseInt(sstring[13]);
			m_findClosestsNodeLeafsCalls = Integer.parseInt(sstring[14]);
			m_numIncreasedLeafSize = Integer.parseInt(sstring[15]);
		} else {
			throw new Exception("BData: unknown BData file version " + statStr);
		}
	}
	
	/**
	 * Zeros every counter and leaves VERSION as it is.
	 */
	public void reset() {
		m_numberOfClusters = m_numberSplits = m_numberRebuilds = 0;
		
		m_numMergeCalls = m_numAddCalls = 0;
		m_numDistanceCFCalls = m_numDistanceInstanceCalls = 0;
		
		m_numClustersFiltered = m_numLinearMisMatch = m_numLinearTotal = 0;
		m_numLinearIsCloser = 0;
		
		m_sumReturnedClosestNodeLeafs = m_findClosestsNodeLeafsCalls = 0;
		
		m_numIncreasedLeafSize = 0;
	}
	
}

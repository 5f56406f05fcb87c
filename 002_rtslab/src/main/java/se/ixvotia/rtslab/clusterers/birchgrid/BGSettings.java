/*
 * Bundles the tuning parameters read by the BirchGrid tree nodes, such as the debug flag and the
 * per-leaf CF capacity, and converts them to and from one pipe-separated line.
 * toStringRepresenation and parseFromString must list the fields in the same order, with the
 * version tag second.
 */
package se.ixvotia.rtslab.clusterers.birchgrid;

import se.ixvotia.rtslab.clusterers.birch.BConstants;

/**
 * 
 * Birchgrid parameters.
 *
 */
public class BGSettings implements BConstants {
	/**
	 * Static, so parseFromString overwrites the tag for every instance, and later output carries
	 * the parsed tag.
	 */
	public static String VERSION = "v040528";
	
	

	public int m_maxNumClusters; 
	
	public int m_branchingFactor;
	public boolean m_randomizedBatchMode;
	public double m_startThreshold;
	/**
	 * When true, BGNodeLeaf prints a trace of each update, insert, split and removal to standard
	 * output.
	 */
	public boolean m_debug;
	public boolean m_simpleThresholdUpdate;
	public double m_thresholdStep;
	public boolean m_thresholdAsRadius;
	public boolean m_storeDataInClusters;
	
	public int m_absorbConditionChoice;
	public int m_distanceChoice;

	/*
	 * Used when finding closest CF to a CF - can be changed.
	 */
	public int m_nonLeafClosestCFChoice;

	public int m_testLinearMode;

	/**
	 * Initial capacity of a leaf's CF array, and the step it grows by once a full leaf sits at
	 * maximum depth.
	 */
	public int m_clustersPerLeaf;
	
	
	public String toStringRepresenation() {
		return  "BGSettings" + '|' +
		VERSION + '|' +
		m_maxNumClusters + '|' +
		m_branchingFactor + '|' +
		m_randomizedBatchMode + '|' +
		m_startThreshold + '|' +
		m_debug + '|' +
		m_simpleThresholdUpdate + '|' +
		m_thresholdStep + '|' +
		m_thresholdAsRadius + '|' +
		m_storeDataInClusters + '|' +
		m_absorbConditionChoice + '|' +
		m_distanceChoice + '|' +
		m_nonLeafClosestCFChoice + '|' +
		m_testLinearMode + '|' +
		m_clustersPerLeaf;
	}
	
	public void parseFromString(String settingsStr) throws Exception {
		// The bar is escaped because split takes a regular expression, where a bare bar means
		// alternation. Fewer than 16 fields makes a later index throw
		// ArrayIndexOutOfBoundsException.
		String [] sstring  = settingsStr.split("\\" + Character.toString('|'));
		
		if (!sstring[0].equals("BGSettings")) {
			throw new Exception("BGSettings.parseFromString(): Non-BGSettings string given to parser " + settingsStr);
		}

		// Any tag starting with v040528 is accepted, so suffixed tags parse with the same layout.
		if (sstring[1].startsWith("v040528")) {
			VERSION = sstring[1];

			m_maxNumClusters = Integer.parseInt(sstring[2]);
			m_branchingFactor = Integer.parseInt(sstring[3]);
			// Boolean.valueOf gives false for anything but a case-insensitive true, so a mistyped
			// flag reads as false.
			m_randomizedBatchMode = Boolean.valueOf(sstring[4]);
			m_startThreshold = Double.parseDouble(sstring[5]);
			m_debug = Boolean.valueOf(sstring[6]);
			m_simpleThresholdUpdate = Boolean.valueOf(sstring[7]);
			m_thresholdStep = Double.parseDouble(sstring[8]);
			m_thresholdAsRadius = Boolean.valueOf(sstring[9]);
			m_storeDataInClusters = Boolean.valueOf(sstring[10]);
			m_absorbConditionChoice = Integer.parseInt(sstring[11]);
			m_distanceChoice = Integer.parseInt(sstring[12]);
			m_nonLeafClosestCFChoice = Integer.parseInt(sstring[13]);
			m_testLinearMode = Integer.parseInt(sstring[14]);
			m_clustersPerLeaf = Integer.parseInt(sstring[15]);
		} else {
			throw new Exception("BGSettings: unknown BGSettings file version " + settingsStr);
		}
	}
	
	public void reset() {
		
	}
	
	
	
}

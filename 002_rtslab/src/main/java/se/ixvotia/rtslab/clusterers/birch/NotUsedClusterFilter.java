/*
 * Flags a leaf CF that getNumUsed reports as never used, for either tree type. Each filter
 * overload reads the count from the leaf's CF array at index, and filterTest returns true only
 * when that count is zero. There are no options, so instantiate ignores its string and toString is
 * empty.
 */
package se.ixvotia.rtslab.clusterers.birch;

import se.ixvotia.rtslab.clusterers.birchgrid.BGData;
import se.ixvotia.rtslab.clusterers.birchgrid.BGNodeLeaf;
import se.ixvotia.rtslab.clusterers.birchgrid.BGSettings;
import se.ixvotia.rtslab.clusterers.birchgrid.BGStatistics;
import se.ixvotia.rtslab.clusterers.birchgrid.BirchGridClusterer;

public class NotUsedClusterFilter extends ClusterFilter {

	public NotUsedClusterFilter() {
	}

	public boolean filter(
			BirchFramework birch, 
			BNodeLeaf leaf, 
			int index, 
			BSettings settings, 
			BData data, 
			BStatistics stats) {
		
		double numUsed = leaf.m_CFs[index].getNumUsed();
		return filterTest( numUsed);
	}	
	
	
	public boolean filter(
			BirchGridClusterer birch, 
			BGNodeLeaf leaf, 
			int index, 
			BGSettings settings, 
			BGData data, 
			BGStatistics stats) {
		
		double numUsed = leaf.m_CFs[index].getNumUsed();
		return filterTest( numUsed);
	}
	
	
	public boolean filterTest(double numUsed) {
		
		if( numUsed == 0)
			return true;
		else
			return false;
	}

	
	public void instantiate(String options) throws Exception {
	}

	
	public String toString() {
		return "";
	}
}

/*
 * Flags a leaf CF last accessed more than an age limit ago, for either tree type. Each filter
 * overload reads getTimeAccessed from the leaf's CF array at index and passes it to filterTest.
 * The limit is parsed as a long and starts at 0.
 */
package se.ixvotia.rtslab.clusterers.birch;

import se.ixvotia.rtslab.clusterers.birchgrid.BGData;
import se.ixvotia.rtslab.clusterers.birchgrid.BGNodeLeaf;
import se.ixvotia.rtslab.clusterers.birchgrid.BGSettings;
import se.ixvotia.rtslab.clusterers.birchgrid.BGStatistics;
import se.ixvotia.rtslab.clusterers.birchgrid.BirchGridClusterer;

public class OldAgeClusterFilter extends ClusterFilter {

	long ageLimit;
	
	public OldAgeClusterFilter() {
		ageLimit = 0;
	}

	
	public boolean filter(
			BirchFramework birch, 
			BNodeLeaf leaf, 
			int index, 
			BSettings settings, 
			BData data, 
			BStatistics stats) {
		
		long timeAccessed = leaf.m_CFs[index].getTimeAccessed();
		return filterTest( timeAccessed);		
	}

	
	public boolean filter(
			BirchGridClusterer birch, 
			BGNodeLeaf leaf, 
			int index, 
			BGSettings settings, 
			BGData data, 
			BGStatistics stats) {
		
		long timeAccessed = leaf.m_CFs[index].getTimeAccessed();
		return filterTest( timeAccessed);		
	}
	

	public boolean filterTest(long timeAccessed) {
		
		// The access time is subtracted from System.currentTimeMillis, so it is read in
		// milliseconds. With a limit of 1000, an access 1500 ms ago is flagged and one exactly
		// 1000 ms ago is not.
		if( (System.currentTimeMillis() - timeAccessed) > ageLimit)
			return true;
		else
			return false;
	}
	
	
	public void instantiate(String options) throws Exception {
		ageLimit = Long.parseLong( options.trim());
	}

	
	public String toString() {
		return "" + ageLimit;
	}
}

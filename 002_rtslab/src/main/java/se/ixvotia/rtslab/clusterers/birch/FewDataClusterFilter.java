/*
 * Flags a leaf CF whose data count is below a size limit, for either tree type. Both filter
 * overloads read getNumData from the leaf's CF array at index and hand it to filterTest.
 * instantiate parses the limit as an integer, and the default limit of 0 flags no nonnegative
 * count.
 */
package se.ixvotia.rtslab.clusterers.birch;

import se.ixvotia.rtslab.clusterers.birchgrid.BGData;
import se.ixvotia.rtslab.clusterers.birchgrid.BGNodeLeaf;
import se.ixvotia.rtslab.clusterers.birchgrid.BGSettings;
import se.ixvotia.rtslab.clusterers.birchgrid.BGStatistics;
import se.ixvotia.rtslab.clusterers.birchgrid.BirchGridClusterer;

public class FewDataClusterFilter extends ClusterFilter {

	int sizeLimit;
	
	public FewDataClusterFilter() {
		sizeLimit = 0;
	}

	public boolean filter(
			BirchFramework birch, 
			BNodeLeaf leaf, 
			int index, 
			BSettings settings, 
			BData data, 
			BStatistics stats) {
		
		double numData = leaf.m_CFs[index].getNumData();
		return filterTest( numData);
	}

	
	public boolean filter(
			BirchGridClusterer birch, 
			BGNodeLeaf leaf, 
			int index, 
			BGSettings settings, 
			BGData data, 
			BGStatistics stats) {
		
		double numData = leaf.m_CFs[index].getNumData();
		return filterTest( numData);
	}
	
	
	public boolean filterTest(double numData) {
		
		// The test is strict: with a limit of 5, a count of 4 is flagged and a count of 5 is kept.
		if( numData < sizeLimit)
			return true;
		else
			return false;
	}

	
	public void instantiate(String options) throws Exception {
		sizeLimit = Integer.parseInt( options.trim());
	}

	
	public String toString() {
		return "" + sizeLimit;
	}
}

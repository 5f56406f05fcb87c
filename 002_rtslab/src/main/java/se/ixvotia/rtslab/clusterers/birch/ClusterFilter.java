package se.ixvotia.rtslab.clusterers.birch;

import se.ixvotia.rtslab.clusterers.birchgrid.BGData;
import se.ixvotia.rtslab.clusterers.birchgrid.BGNodeLeaf;
import se.ixvotia.rtslab.clusterers.birchgrid.BGSettings;
import se.ixvotia.rtslab.clusterers.birchgrid.BGStatistics;
import se.ixvotia.rtslab.clusterers.birchgrid.BirchGridClusterer;

/**
 * A filter returns true for the CF at leaf.m_CFs[index] when that CF meets the filter's condition.
 * There is one overload per tree variant.
 */
public abstract class ClusterFilter {

	public abstract boolean filter( BirchFramework birch, BNodeLeaf leaf, int index, BSettings settings, BData data, BStatistics stats);
	
	public abstract void instantiate(String options) throws Exception;
	
	public abstract String toString();	
	
	/**
	 * Used to instantiate the a class of type ClusterFilter specified by the argument options
	 * 
	 * @param options a String containing the class name of the ClusterFilter and any desired parameters
	 * @return the instantiated ClusterFilter
	 * @throws Exception when it is impossible to instantiate the ClusterFilter specified by the options argument
	 */
	public static ClusterFilter getInstance(String options) throws Exception
	{
		String sparms = options.trim();
		// Only the first comma separates. Everything after it, commas included, is trimmed and
		// handed to instantiate. For example, "a.b.FewDataClusterFilter, 5" gives the parameter
		// "5".
		int index = sparms.indexOf( ',');
		String classname;
		String params;
		if( index == -1)
		{
			classname = sparms;
			params = "";
		}
		else
		{
			classname = sparms.substring( 0, index).trim();
			params = sparms.substring( index + 1, sparms.length()).trim();
		}
		// The named class needs a public no-argument constructor. A class that is not a
		// ClusterFilter fails at the cast.
		ClusterFilter clu = (ClusterFilter)(Class.forName( classname).newInstance());
		clu.instantiate( params);
		
		return clu;
	}
	

	public abstract boolean filter(
			BirchGridClusterer birch, 
			BGNodeLeaf leaf, 
			int index, 
			BGSettings settings, 
			BGData data, 
			BGStatistics stats);
}

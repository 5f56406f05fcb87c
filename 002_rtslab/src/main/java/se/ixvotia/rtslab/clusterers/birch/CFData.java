/*
 * Exposes the choices a CF factory reads: distance, data storage and absorb rule.
 */
package se.ixvotia.rtslab.clusterers.birch;

public interface CFData
{

	public int getDistanceChoice();

	public boolean getStoreDataInClusters();

	public int	getAbsorbConditionChoice();
	
}

package se.ixvotia.rtslab.clusterers.birchgrid;

import java.util.HashMap;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BConstants;
import se.ixvotia.rtslab.clusterers.birch.BirchCFLeaf;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;
import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.Util;

import weka.core.Instance;

/**
 * Leaf node of the grid tree. Only the first m_numCFs slots of m_CFs hold clusters, and the array
 * may be null while the leaf is empty. A leaf never has child nodes.
 */
public class BGNodeLeaf extends BGNode implements BConstants {
	public static String VERSION = "v040528"; 
	/**
	 * The leaf nodes contain the clusters (= CF:s).
	 */
	public CF[] m_CFs = null;
	
	/**
	 * Number of CFs in use in m_CFs.
	 */
	public int m_numCFs = 0;
	
    /**
     * Inserts a point, specified by an Instance, in the cluster in which the point fits the best.
     * If the point does not fit into any of the existing clusters, insert it in a new cluster.
     * Splits nodes if needed!
     */
    public BGNode update(Instance newInstance) throws Exception {
    	if (getSettings().m_debug)
    		System.out.println("BGNodeLeaf.update " + getNodeNum() + ", " + newInstance);
    	
    	// In an empty leaf the first instance always starts a new cluster. insertCluster cannot
    	// split here because its full check requires m_numCFs != 0.
    	if (m_numCFs == 0) {
    		CFLeaf newCF = getFactory().createCFLeaf(newInstance);
    		insertCluster(newCF);
    		return this;
    	}
    	
        // Assign the instance to the closest cluster
    	
    	ClosestCFResult ccfr = findClosestCF(newInstance);
    	int i = ccfr.getCFIndex();
    	CF closestCF = m_CFs[i];

    	CFLeaf oldCFleaf = (CFLeaf) closestCF;
    	
    	// The instance joins the nearest cluster only if the absorb condition holds for the
    	// current threshold. Otherwise it becomes a new single-instance cluster.
    	if (oldCFleaf.checkAbsorbCondition(getData().m_threshold, newInstance)) {
    		//
    		// Absorb means merge small clusters into a large one
    		//
    		closestCF.addInstance(newInstance);

    		getStatistics().m_numAddCalls++;

    		m_CFs[i] = closestCF;
    		// After absorption the centroid must lie inside this node's min/max box; if it does
    		// not, the insert fails with an exception.
    		if (isOutsideGrid(((BirchCFLeaf)m_CFs[i]).getCentroid(), getMinValues(), getMaxValues()))
    			throw new Exception("Data outside grid of root - impossible");
    	} else { 
    		// Need to add an Instance to a new Cluster (CF)
    		
    		// Create a new cluster with only the new Instance in it.
    		CF newCF = getFactory().createCFLeaf(newInstance);
    		
    		// A split can return a new internal node in place of this leaf, so the caller must
    		// keep the returned node.
    		return insertCluster((CFLeaf) newCF);
    	}
		return this;
		
    }
    
    /**
     * The cluster is removed before it is reinserted from the root. If that empties the leaf, the
     * leaf detaches itself from its parent first. The index must be below m_numCFs, or
     * removeCluster throws.
     */
    public void relocateCluster(int targetCFIndex) throws Exception {
    	CF cf =  m_CFs[targetCFIndex];
    	removeCluster(targetCFIndex);
    	this.getRoot().update(cf);
    }

    private BGNode splitLeafNode(CF newCF) throws Exception {
    	if (getSettings().m_debug) {
    		System.out.println("BGNodeLeaf.split " + getNodeNum() + ", " + newCF);
    		System.out.println("NumClusters: " + getStatistics().m_numberOfClusters);
    	}
    	
    	getStatistics().m_numberSplits ++;
    	
    	if (getSettings().m_debug) 
    		Util.printHashMap(getAllLeafs());
    	// This leaf is replaced by an internal node with the same bounds, parent, slice and shared
    	// leaf map, so it is dropped from the leaf map first.
    	removeFromAllLeafs(this);
    	if (getSettings().m_debug) 
    		Util.printHashMap(getAllLeafs());

    	BGNode newMe = new BGNodeInternal();
        newMe.init(
        		this.getMinValues(), 
        		this.getMiddleValues(), 
        		this.getMaxValues(), 
        		this.getParent(), 
        		this.getFactory(), 
        		this.getData(), 
        		this.getSettings(),
        		this.getStatistics(),
        		this.getAllLeafs(),
        		this.getSliceIndex());
    	
    	// Keep the clusters before removeAllCF nulls the array and subtracts them from the global
    	// count. Each update below counts them again, so the count ends up one higher, for newCF.
    	CF [] CFs         = m_CFs;
    	int numCFs        = m_numCFs;
    	
    	removeAllCF();
    	
    	for (int i = 0; i < numCFs; i++) {   
    		// update may return a different node after a further split, so newMe is reassigned on
    		// every call.
    		newMe = newMe.update(CFs[i]);
    		if (getSettings().m_debug) 
    			Util.printHashMap(getAllLeafs());
    	}
    	
    	newMe = newMe.update(newCF);
    	if (getSettings().m_debug) 
    		Util.printHashMap(getAllLeafs());
    	
    	return newMe;
    }
    
    /**
     * Basically, we should do the same as for @see insertCluster - make 
     * sure no node has too many subclusters.
     */	
    public BGNode update(CF newCF) throws Exception {   
     	if (getSettings().m_debug)
    		System.out.println("BGNodeLeaf.update " + getNodeNum() + ", " + newCF);
   	
    	/* Empty node */
    	if (m_numCFs == 0) {
    		// An empty leaf asks for a rebuild through the exception instead of inserting.
    		if (rebuildCondition())
    			throw new BirchGridRebuildConditionException("Need to rebuild tree");
    		
    		insertCluster((CFLeaf) newCF);
    		return this;
    	}
    	
        // Assign the instance to the closest cluster
    	ClosestCFResult ccfr = findClosestCF(newCF);
    	int i = ccfr.getCFIndex();
    	CF closestCF = m_CFs[i];

    	CFLeaf oldCFleaf = (CFLeaf) closestCF;
    	CFLeaf newCFleaf = (CFLeaf) newCF;
    	
    	// A merge changes no cluster count; only m_numMergeCalls grows.
    	if (oldCFleaf.checkAbsorbCondition(getData().m_threshold, newCFleaf)) {
    		//
    		// Absorb means merge small clusters into a large one
    		//
    		closestCF.merge(newCF);

    		getStatistics().m_numMergeCalls++;
    		m_CFs[i] = closestCF;
    		
    		if (isOutsideGrid(((BirchCFLeaf)m_CFs[i]).getCentroid(), getMinValues(), getMaxValues()))
    			throw new Exception("Data outside grid of root - impossible");
    		return this;
    	} else { 
    		// Need to add an Instance to a new Cluster (CF)
    		if (rebuildCondition()) {
    			throw new BirchGridRebuildConditionException("Need to rebuild tree");
    		}
    	}
    	return insertCluster((CFLeaf) newCF);
    }
    
    
    /**
     * Inserts a CF in the node. Splits the node if needed!
     */
    public BGNode insertCluster(CFLeaf newCF) throws Exception {
       	if (getSettings().m_debug)
    		System.out.println("BGNodeLeaf.insert " + getNodeNum() + ", " + newCF);

    	// Reached from update(Instance) when a new cluster is needed at the cluster limit; the
    	// clusterer rebuilds on this exception as it does for update(CF).
    	if (rebuildCondition())
    		throw new BirchGridRebuildConditionException("Need to rebuild tree");

    	// Leaf is full: grow the CF array at maximum depth, otherwise split the node
    	if (m_numCFs != 0 && m_numCFs >= m_CFs.length) {
    		// Once the depth reaches the number of dimensions the leaf no longer splits. Instead
    		// the array grows by m_clustersPerLeaf, e.g. 10 slots with m_clustersPerLeaf 10 become
    		// 20.
    		if (getDepth() >= getMaxValues().length)	{
    			CF[] CFs = new CF[m_CFs.length + getSettings().m_clustersPerLeaf]; 
    			for (int i = 0; i < m_CFs.length; i++) {
    				CFs[i] = m_CFs[i];

    			}
    			m_CFs = CFs;
    			addCF(newCF);
    			getStatistics().m_numIncreasedLeafSize++;
    			return this;
    		} else {
    			return splitLeafNode(newCF);
    		}
    	}
    	addCF(newCF);
    	return this;
    }

    public ClosestCFResult clusterInstance(Instance instance) throws Exception {
    	return this.findClosestCF(instance);
    }

    /**
     * Is this a leaf node?
     * @return true
     */
    public boolean isLeaf() {
    	return true;
    }

    /**
     * How many direct descendants does this node have? 
     * Leaf nodes (obviously) return 0.
     * @return 0
     */
    public int getNumClusters() throws Exception {
    	return 0;
    }

    /**
     * Add a new CF and update the statistics
     */
    protected void addCF(CF cf) throws Exception {
    	// The array is allocated lazily on the first insert with m_clustersPerLeaf slots.
    	// insertCluster handles a full array before calling here.
    	if (m_numCFs == 0) 
    		m_CFs = new CF[getSettings().m_clustersPerLeaf];
    	
    	m_CFs[m_numCFs] = cf;
    	m_numCFs++;
    	
        getStatistics().m_numberOfClusters++;
        
        if (getSettings().m_debug)
        	System.out.println("NumClusters: " + getStatistics().m_numberOfClusters);
    }


    /**
     * Remove a cluster, if no clusters left remove the node.
     */
	protected void removeCluster(int i)	throws Exception {
    	if (getSettings().m_debug)
    		System.out.println("Decrease numClusters: 1");

    	if (i >= m_numCFs)
    		throw new Exception("Tried to remove cluster that does not exist, i=" + i + " m_numCFs=" + m_numCFs);
    	
    	// Move all elements
    	for (int j = i; j+1 < m_numCFs; j++) {
    		m_CFs[j] = m_CFs[j+1];
    	}
		m_numCFs--;
    	m_CFs[m_numCFs] = null;
    	getStatistics().m_numberOfClusters--;
    	
    	if (getSettings().m_debug)
    		System.out.println("NumClusters: " + getStatistics().m_numberOfClusters);
    	
    	// Remove this node, the m_parent will check if it has any other descendants
		if (m_numCFs == 0) 
			this.removeNode(this);
	}

	public void removeNode(BGNode node) throws Exception { 
    	removeFromAllLeafs(this);

    	// Remove this node, the m_parent will check if it has any other descendants
		getParent().removeNode(this);
	}
    
    /**
     * Remove all CFs from an old node.
     * Used when a leaf node (old) is split.
     */
    protected void removeAllCF() throws Exception {
    	// Only the global count is adjusted; the leaf stays registered in the leaf map.
    	getStatistics().m_numberOfClusters -= m_numCFs;
    	
    	if (getSettings().m_debug)
    		System.out.println("Decrease numClusters: " + m_numCFs);
    	
    	m_numCFs   = 0;
    	m_CFs = null;
    	
    	if (getSettings().m_debug)
    		System.out.println("NumClusters: " + getStatistics().m_numberOfClusters);
    }
    
    /**
	 * Finds the CF in this leaf closest to the instance.
	 */
    public ClosestCFResult findClosestCF(Instance instance) {
    	// With no cluster closer than infinity the result has index -1, distance -1 and a null
    	// cluster. Ties keep the first cluster, since the comparison is strict.
    	int index    = -1;
    	double distance  = Double.POSITIVE_INFINITY, tempDistance;

    	for (int i = 0; i < m_numCFs; i++) {
    		getStatistics().m_numDistanceInstanceCalls++;
    		
    		tempDistance = m_CFs[i].distance(instance);
    		if (tempDistance < distance) {
    			index   = i;
    			distance = tempDistance;
    		}
    	}
   		if (index == -1) 
    		return new ClosestCFResult(-1, null, this, -1);
    	else 
    		return new ClosestCFResult(distance, (CFLeaf) m_CFs[index], this, index);
    }
    
    /**
	 * Finds the CF in this leaf closest to the given CF.
	 */
    public ClosestCFResult findClosestCF(CF cf) {
    	int index    = -1;
    	double distance  = Double.POSITIVE_INFINITY, tempDistance;

    	for (int i = 0; i < m_numCFs; i++) {
    		getStatistics().m_numDistanceCFCalls++;

    		tempDistance = m_CFs[i].distance(cf);
    		if (tempDistance < distance) {
    			index   = i;
    			distance = tempDistance;
    		}
    	}

    	if (getSettings().m_debug)
    		System.out.println("ClosestIndex: " + index);

    	if (index == -1) 
    		return new ClosestCFResult(-1, null, this, -1);
    	else 
    		return new ClosestCFResult(distance, (CFLeaf) m_CFs[index], this, index);
    }
    
    /**
     * A leaf returns only itself.
     */
    public Vector findClosestsNodeLeafs(double [] data, double searchWidth) throws Exception {
    	// A leaf ignores data and searchWidth.
    	Vector result = new Vector();
    	result.add(this);
    	return result;
    }
    
    /**
     * Returns all subclusters hanging from this node.
     */
    public Vector getAllClusters() throws Exception  {
    	Vector res = new Vector();
    	for (int i = 0; i < m_numCFs; i++)
    		res.add(m_CFs[i]);

    	return res;
    }
    
    /**
     * Leaf nodes have no children.
     * @return null
     */
    public HashMap getChildren() {
    	// Returns null, not an empty map.
    	return null;
    }
    
    /**
     * Dumps in alternative format.
     */
    public void dumpTreeMatLab(StringBuffer text, int splitAttribute) throws Exception {
    	
    	// First print the node itself
    	// type, depth, nodeNum, parentNodeNum, sliceIndex, splitAttribute, splitValue, leftChild, rightChild, clusterInformation
    	text.append("NodeL\t" +
    			getDepth() + "\t" +
    			getNodeNum() + "\t" +
    			((getParent() == null) ? -1: getParent().getNodeNum()) + "\t" + // parent node number
    			getSliceIndex() + "\t" + 
    			-1 + "\t" + // split attribute
    			-1 + "\t" + // split value
    			-1 + "\t" + //leftChild, 
    			-1 + "\t" + // rightChild
    			"NA" + "\t" + // clusterInformation
    			ArrayUtils.arrayToStringMatLab(getMinValues()) + "\t" +
    			ArrayUtils.arrayToStringMatLab(getMaxValues()) + "\n");
    	
    	// Then print out all clusters
    	for (int i = 0; i < m_numCFs; i++) {
    		// One row per cluster: depth one below the leaf, nodeNum -1, and the radius scaled by
    		// m_e1 and by m_e2.
    		text.append("CFLeaf\t" + 
    				(this.getDepth()+1) + "\t" + // depth
    				-1 + "\t" + // nodeNum
    				getNodeNum() + "\t" + // parent node number
    				i + "\t" + // CF index
    				getData().m_threshold + "\t" +
    				(m_CFs[i].getRadius() * getData().m_e1) + "\t" +
    				(m_CFs[i].getRadius() * getData().m_e2) + "\t" +
    				m_CFs[i] + "\n");
    	}
    }
  
    
}

package se.ixvotia.rtslab.clusterers.birchgrid;

import java.util.HashMap;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BirchCFFactory;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFFactory;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;

import weka.core.Instance;

public abstract class BGNode {


    /**
     * Pointer to parent node
     */
    BGNode _parent;



    /**
     * The node number to help with unique identication.
     */
    private int nodeNum;

    /**
     * Depth in the tree. Root is set to 0.
     */
    private int _depth;

    /**
     * Minimum values in each dimension to identify the position of and define the size of the Node.
     */
    private double[] _minValues;

    /**
     * Middle values in each dimension to help with split.
     */
    private double[] _middleValues;

    /**
     * Maximum values in each dimension to identify the position of and define the size of the Node.
     */
    private double[] _maxValues;


  /**
   * Keep track of all leafs (shared between the nodes of a tree).
   */
  private HashMap allLeafs;

  private int sliceIndex;

  /**
   * Factory used to create BirchCFs (from rebuilding and splitting).
   */
  BirchCFFactory _bff;

  /**
   * Shared data, such as thresholds for absorption of instances
   * in leaf nodes and the highest used node number.
   */
  private BGData _data;

  /**
     * Settings for the clustering operation.
     */
    private BGSettings _settings;

   /**
     * Contains some stats (numberOfClusters, etc...).
     */
    private BGStatistics _statistics;





public abstract BGNode update(Instance newInstance) throws Exception;

  /**
   * Updates a CF in the node.
   *
   * @param newCF the new CF
   */
  public abstract BGNode update(CF newCF)  throws Exception;

  public abstract ClosestCFResult clusterInstance(Instance instance) throws Exception;

public void init(double[] minValues, double[] middleValues, double[] maxValues, BGNode parent,CFFactory bf, BGData data, BGSettings settings, BGStatistics stats, HashMap allLeafs, int sliceIndex) throws Exception {
	_minValues      = minValues;
	_middleValues      =  middleValues;
	_maxValues      = maxValues;

	_parent      = parent;
	// The root is the node without a parent and sits at depth 0. Every child is one deeper than
	// its parent.
	if(parent == null){
	    _depth = 0;
	}else{
	    _depth = parent.getDepth()+1;
	}

	// A null map makes this node start a new leaf registry. Children are passed the root's map so
	// the whole tree shares one.
	if(allLeafs == null){
	    this.allLeafs = new HashMap();
	}else{
	    this.allLeafs = allLeafs;
	}

	// The counter is incremented first, so the first node gets number 1. Numbers are unique only
	// per BGData object.
	data.highestNodeNum++;
	this.nodeNum = data.highestNodeNum;


	// Any factory other than a BirchCFFactory causes a ClassCastException here.
	_bff            = (BirchCFFactory) bf;
	_data      = data;
	_settings      = settings;
	_statistics      = stats;
	this.sliceIndex = sliceIndex;

	// _data and _settings have to be assigned before this point, because the debug check and the
	// branch below read them.
	if(getSettings().m_debug)
	    System.out.println("Inited node "+getNodeNum());

	// A leaf registers itself in the shared map. An internal node takes its slice attribute and
	// width from its depth, which throws if splitAttributes is too short.
	if(isLeaf()){
	    addToAllLeafs((BGNodeLeaf)this);
	}else{
	    ((BGNodeInternal)this).setSliceAttribute(getData().getSliceAttribute(getDepth()));
	    ((BGNodeInternal)this).setSliceWidth(getData().getSliceWidth(getDepth()));
	}

    }

  /**
   * Returns (shared) pointer to parents.
   **/
public BGNode getParent() throws Exception{
    return _parent;
}

    /**
     * Returns the root of the tree.
     */
    public BGNode getRoot() throws Exception{
	if(_parent == null){
	    return this;
	}else{
	    // Walks up recursively, with one call per level of depth.
	    return _parent.getRoot();
	}
    }


    /**
     * Returns (shared) pointer to all of my children.
     */
abstract HashMap getChildren()  throws Exception;

  /**
   * Returns true if node is a leaf.
   *
   * @return true, if this is a leaf node
   */
public abstract boolean isLeaf();

  /**
   * Returns the number of clusters contained in the node's CFs.
   *
   * @return the number of clusters
   */
  public abstract int getNumClusters() throws Exception;

  public double[] getMinValues() throws Exception{
      return _minValues;
  }

  public double[] getMiddleValues() throws Exception{
      return _middleValues;
  }

  public double[] getMaxValues() throws Exception{
      return _maxValues;
  }

  /**
   * The factory used to create CF clusters.
   */
  public CFFactory getFactory(){
      return _bff;
  }

  /**
   * Various "initial", error-boundries, values.
   */
  public BGData getData(){
      return _data;
  }

  /**
   * Settings for the clustering operation.
   */
  public BGSettings getSettings(){
      return _settings;
  }


  /**
   * Statistics (for analysis of the workings).
   */
  public BGStatistics getStatistics(){
      return _statistics;
  }

  /**
   * Hook for detection of a forthcoming rebuild.
   */
  public boolean rebuildCondition(){
     // The check is inclusive: with m_maxNumClusters = 100 it becomes true once the count reaches
     // 100.
     if(_statistics.m_numberOfClusters >= getSettings().m_maxNumClusters)
	 return true;
     return false;
  }

/**
 * Helper method.
 */
public double[] computeMiddleValues(double[] minValues, double[] maxValues){
	double[] middleValues = new double[minValues.length];
	for(int i = 0; i < middleValues.length; i++){
	    // Example: min 0.2 and max 0.6 give 0.4 for that dimension.
	    middleValues[i] = minValues[i]+(maxValues[i]-minValues[i])/2.0;
	}
	return middleValues;
}

/**
 * Helper method to check an instance is outside the most outer boudries.
 */
public boolean isOutsideGrid(double[] data, double[] min, double[] max){

    for(int i = 0; i < data.length; i++){
	// A value equal to max counts as inside only when it also equals that attribute's weight.
	// Values below min or above max are always outside.
	if(data[i]<min[i] || data[i]>max[i] || (data[i] == max[i] && data[i] != getData().weights[i])){
	    return true;
	}
    }
    return false;
}

    public int getDepth(){
	return _depth;
    }


    /** 
     * Returns a "vector" of all leafs that is closest to the given point.
     */
    public abstract Vector findClosestsNodeLeafs(double[] point, double searchWidth) throws Exception;

    public HashMap getAllLeafs(){
	return allLeafs;
    }

    public abstract Vector getAllClusters() throws Exception;
    public abstract BGNode insertCluster(CFLeaf cl) throws Exception;


    public int getNodeNum(){
	return nodeNum;
    }


    public void addToAllLeafs(BGNodeLeaf leaf){
	// Leaves are keyed by node number, so registering a second leaf with the same number replaces
	// the first.
	getAllLeafs().put(new Integer(leaf.getNodeNum()),leaf);
	if(getSettings().m_debug)
	System.out.println("Added "+leaf.getNodeNum()+": "+leaf);
    }


   public void removeFromAllLeafs(BGNodeLeaf leaf){
	// Removal goes by node number only, so it drops whatever leaf is stored under that number.
	getAllLeafs().remove(new Integer(leaf.getNodeNum()));
	if(getSettings().m_debug)
	System.out.println("Removed "+leaf.getNodeNum()+": "+leaf);
    }

   public abstract void dumpTreeMatLab(StringBuffer buff, int colorLevel) throws Exception;




   public int getSliceIndex(){
       return sliceIndex;
   }

   public String toString(){
       return(""+getNodeNum());
   }

   public abstract void removeNode(BGNode node) throws Exception;

}

package se.ixvotia.rtslab.clusterers.birch;

import java.io.BufferedReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import weka.core.Instance;

/**
 * Superclass for <code>BNodeNonLeaf</code> and <code>BNodeLeaf</code>.
 * <p>Methods in this class do not make much sense. Their usage is only to
 * decrease redundancy of the two subclasses.</p>
 */
public abstract class BNode {

  /**
   * Remains -1 until assignNodeNums() numbers the tree for saving.
   */
  protected int m_nodeNum = -1;
  /**
   * Only the first m_numCFs entries are valid. The array may be longer.
   */
  protected CF[] m_CFs = null;
  protected int m_numCFs = 0;

  /**
   * Recursively assigns node numbers to this and lower nodes in the tree.
   * <p>Only used for saving trees.</p>
   * @param num Integer array with one element only (passed as array to be
   * altered during tree traversal in subclasses).
   * @throws Exception
   * @see BNode#m_nodeNum
   */
  protected abstract void assignNodeNums(int[] num)throws Exception;

  /**
   * Used to tell a node if it is a leaf or not.
   * @return true if <code>this</code> is a <code>BNodeLeaf</code> object.
   */
  protected abstract boolean isLeaf();

  /**
   * Recursively searches the tree for nodes that should contain x and adds x.
   * <p>This method handles <code>Instance</code> objects, compared to the other
   * method having the same name that handles <code>CF</code> objects.</p>
   * @param x The <code>Instance</code> to be added.
   * @return <code>BNode[]</code> objects to be added to the level one
   * above in the tree. This is <code>null</code> if no extra node was
   * created, otherwise <code>pointer</code> and/or <code>pointer2</code> will
   * be instantiated. They will be instantiated as follows:
   * <ul>
   * <li><code>pointer[0]</code> is the node containing <strong>all</strong> old
   * CFs and will <strong>always</strong> be instantiated.</li>
   * <li><code>pointer2[0]</code> is the node containing the CFs furthest apart
   * and will only be instantiated if a node was split and <code>this</code> is
   * the root node. Otherwise <code>pointer2</code> will be <code>null</code>
   * and <code>pointer</code> will contain a <strong>cloned</strong> node from
   * <code>this</code>.</li>
   * <li><code>pointer[1]</code> is the node containing the CFs furthest apart
   * and is only instantiated if a split occurred.</li>
   * <li><code>pointer[2]</code> is the node containing the new updated CF16
   * values and will always be instantiated.</li>
   * </ul>
   * @throws Exception
   */
  protected abstract BNode[] update(Instance x)throws Exception;

  /**
   * Recursively searches the tree for nodes that should contain x and adds x.
   * <p>This method handles <code>CF</code> objects, compared to the other method having the same name
   * that handles <code>Instance</code> objects.</p>
   * @param x The <code>CF</code> to be added.
   * @return <code>BNode[]</code> objects to be added to the level one
   * above in the tree. This is <code>null</code> if no extra node was
   * created, otherwise <code>pointer</code> and/or <code>pointer2</code> will
   * be instantiated. They will be instantiated as follows:
   * <ul>
   * <li><code>pointer[0]</code> is the node containing <strong>all</strong> old
   * CFs and will <strong>always</strong> be instantiated.</li>
   * <li><code>pointer2[0]</code> is the node containing the CFs furthest apart
   * and will only be instantiated if a node was split and <code>this</code> is
   * the root node. Otherwise <code>pointer2</code> will be <code>null</code>
   * and <code>pointer</code> will contain a <strong>cloned</strong> node from
   * <code>this</code>.</li>
   * <li><code>pointer[1]</code> is the node containing the CFs furthest apart
   * and is only instantiated if a split occurred.</li>
   * <li><code>pointer[2]</code> is the node containing the new updated CF16
   * values and will always be instantiated.</li>
   * </ul>
   * @throws Exception
   * @see CF
   */
  protected abstract BNode[] update(CF x)throws Exception;

  /**
   * Clusters an instance already stored in the BIRCH tree and returns the Leaf node in which it resides. This is for anomaly detection of inserted instances.
   * @param x The instance already inserted in the BIRCH Tree.
   * @return Returns the Leaf node in which x resides.
   * @throws Exception
   */
  protected abstract CFLeaf clusterInstance(Instance x) throws Exception;
  
  /**
   * Erases the array and counter for CF or BNode objects.
   */
  protected void clear() {
    // After clear(), computeCF() and the distance searches that read m_CFs throw
    // NullPointerException until the array is set again.
    m_CFs = null;
    m_numCFs = 0;
  }

  /**
   * Prints the Birch tree in a human readable format.
   * @param n Level of indention (i.e., height in the tree).
   * @param parent The underlying CF. <code>null</code> if unknown.
   * @param index The index of <code>this</code> as a node of its <code>parent</code>. <code>-1</code> if unknown.
   * @param sb The <code>StringBuffer</code> to which to print text.
   * @see BirchFramework#dumpTree()
   */
  protected abstract void dumpTree(int n, CF parent, int index, StringBuffer sb);

  /**
   * Prints the Birch tree in a machine readable format (one line per node). Output is useful in MatLab.
   * @param n Level of indention (i.e., height in the tree).
   * @param parent The underlying CF. <code>null</code> if unknown.
   * @param index The index of <code>this</code> as a node of its <code>parent</code>. <code>-1</code> if unknown.
   * @param sb The <code>StringBuffer</code> to which to print text.
   * @see BirchFramework#dumpTreeMatLab()
   */
  protected abstract void dumpTreeMatLab(int n, CF parent, int index, StringBuffer sb);

  /**
   * Computes a CF for this node.
   * <p>The CF can be used e.g. at the parent level.</p>
   * @return The CF describing the entire node in terms of CF16 values.
   * @throws Exception
   */
  protected CF computeCF() throws Exception {
    // Needs at least one CF, because m_CFs[0] is read even when m_numCFs is 0. The sum is seeded
    // from the factory's non-leaf CF for the first entry, so the loop starts at 1.
    CF newCF = m_CFs[0];
    CF sumCF = getFactory().createCFNonLeaf(newCF);
    for(int i = 1; i < m_numCFs; i++) {
      getStatistics().m_numMergeCalls++;
      sumCF.merge(getFactory().createCFNonLeaf(m_CFs[i]));
    }
    return sumCF;
  }

  /**
   * Finds the two points (<code>CF</code> objects) furthest apart in the node
   * by computing all distances. Time complexity is O(d * n<sup>2</sup>) where
   * we presume that numCFs is less than threshold.
   * @param cfs The array of <code>CF</code> objects to search among.
   * @return <code>int</code> array containing node0 (index0, index1). These are
   * the two points found to be the furthest apart in the node.
   * @see BData#m_totalNumNodes
   * @see BSettings#m_threshold
   */
  protected int[] findFarthest(CF[] cfs) {
    int[] farthest = new int[2];
    // Needs at least two CFs. It is seeded with the pair (0,1), which is returned when no pair is
    // farther; ties keep the first pair found because the test is strict. The seed distance is not
    // counted in the statistics, and the loop measures (0,1) again. With 5 CFs the loop makes 10
    // distance calls.
    double currentDist = cfs[0].distance(cfs[1]);
    farthest[0] = 0;
    farthest[1] = 1;

    for(int x = 0; x < m_numCFs; x++) {
      CF tempCF1 = cfs[x];
      for(int y = x + 1; y < m_numCFs; y++) {
	CF tempCF2 = cfs[y];
	// Every distance computation increments a counter, so the statistics measure the work done.
	getStatistics().m_numDistanceCFCalls++;
	double tempDist = tempCF1.distance(tempCF2);
	if(tempDist > currentDist) {
	  currentDist = tempDist;
	  farthest[0] = x;
	  farthest[1] = y;
	}
      }
    }
    return farthest;
  }

  /**
   * Finds the index of the <code>CF</code> (or <code>CF16</code>) closest to <code>x</code> by computing all distances on this node.
   * @param x The <code>Instance</code> object.
   * @return The index of the <code>CF</code> closest to <code>x</code>.
   */
  protected int findClosestCF1(Instance x) {
    // Returns -1 when the node holds no CFs. Ties keep the lowest index because the test is
    // strict.
    int closestIndex = -1;
    double currentDistance = Double.POSITIVE_INFINITY;
    for(int i = 0; i < m_numCFs; i++) {
      getStatistics().m_numDistanceInstanceCalls++;
      double tempDistance = m_CFs[i].distance(x);
      if(tempDistance < currentDistance) {
	currentDistance = tempDistance;
	closestIndex = i;
      }
    }
    return closestIndex;
  }

  /**
   * Finds the index of the <code>CF</code> (or <code>CF16</code>) closest to <code>x</code> by computing all distances on this node.
   * @param x The <code>CF</code> object.
   * @return The index of the <code>CF</code> closest to <code>x</code>.
   */
  protected int findClosestCF1(CF x) {
    // Same search as for an Instance, but it counts CF distance calls instead.
    int closestIndex = -1;
    double currentDistance = Double.POSITIVE_INFINITY;
    for(int i = 0; i < m_numCFs; i++) {
      getStatistics().m_numDistanceCFCalls++;
      double tempDistance = m_CFs[i].distance(x);
      if(tempDistance < currentDistance) {
	currentDistance = tempDistance;
	closestIndex = i;
      }
    }
    return closestIndex;
  }

  /**
   * Finds the index of the <code>CF</code> (or <code>CF16</code>) closest to <code>x</code> by comparing the distance to the combined radius of the CF and the instance.
   * @param x The <code>instance</code> object.
   * @return The index of the <code>CF</code> closest to <code>x</code>.
   */
  protected int findClosestCF2(Instance x) {
    int closestIndex = -1;
    double currentDistance = Double.POSITIVE_INFINITY;
    for(int i = 0; i < m_numCFs; i++) {
      getStatistics().m_numDistanceInstanceCalls++;
      // The score is distance minus radius, so a wide CF can win over a nearer tight one. Distance
      // 5 with radius 3 scores 2 and beats distance 3 with radius 0. Scores go negative inside a
      // radius, which is why the start is +infinity.
      double tempDistance = m_CFs[i].distance(x) - m_CFs[i].getRadius(); // minus radius of instance (=0) subtracted as well
      if(tempDistance < currentDistance) {
	currentDistance = tempDistance;
	closestIndex = i;
      }
    }
    return closestIndex;
  }

  /**
   * Finds the index of the <code>CF</code> (or <code>CF16</code>) closest to <code>x</code> by comparing the distance to the combined radius of the two CF objects.
   * @param x The <code>CF</code> object.
   * @return The index of the <code>CF</code> closest to <code>x</code>.
   */
  protected int findClosestCF2(CF x) {
    int closestIndex = -1;
    double currentDistance = Double.POSITIVE_INFINITY;
    for(int i = 0; i < m_numCFs; i++) {
      getStatistics().m_numDistanceCFCalls++;
      // Subtracts both radii to get an edge-to-edge gap: distance 10 with radii 4 and 3 gives 3.
      double tempDistance = m_CFs[i].distance(x) - m_CFs[i].getRadius() - x.getRadius();
      if(tempDistance < currentDistance) {
	currentDistance = tempDistance;
	closestIndex = i;
      }
    }
    return closestIndex;
  }

  /**
   * Returns total number of datapoints in node by summing the counts for each CF.
   * @return The total number of datapoints in node.
   */
  protected double getTotalInstances() {
    // Counts are summed as doubles from getNumData().
    double retVal = 0;
    for(int i = 0; i < m_numCFs; i++) {
      retVal += m_CFs[i].getNumData();
    }
    return retVal;
  }

  /**
   * Returns the most crowded leaf node. Leaf nodes will call the function on their CF.
   * @see CF#getRadius()
   */
  protected abstract BNodeLeaf getMostCrowdedLeaf();

  /**
   * Returns the smallest distance between two CFs in this node.
   * @return The minimum distance between two CFs, or 0 if the node has fewer than two CFs.
   */
  protected double getDMin() {
    // With fewer than two CFs there is no pair, so 0 is returned instead of Double.MAX_VALUE.
    if(m_numCFs <= 1) {
      return 0;
    }
    double minDist = Double.MAX_VALUE;

    for(int i = 0; i < m_numCFs; i++) {
      for(int j = i + 1; j < m_numCFs; j++) {
	getStatistics().m_numDistanceCFCalls++;
	double tempDist = m_CFs[i].distance(m_CFs[j]);
	if(tempDist < minDist) {
	  minDist = tempDist;
	}
      }
    }
    return minDist;
  }

  public abstract void setFactory(CFFactory cff)throws Exception;

  public abstract void myWriteObject(ObjectOutputStream stream)throws Exception;

  public abstract void myReadObject(ObjectInputStream stream)throws Exception;

  public abstract void read(BufferedReader in)throws Exception;

  public abstract void write(PrintWriter out)throws Exception;

  public abstract BStatistics getStatistics();

  public abstract BData getData();

  public abstract BSettings getSettings();

  public abstract CFFactory getFactory();

  public abstract BirchFramework getBirchFramework();

}

package se.ixvotia.rtslab.clusterers.birchGridOld;

import java.io.BufferedReader;
import java.io.PrintWriter;

import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;

import weka.core.Instance;

/**
 *
 *  BirchGridNodeLeaf - represents a Leaf in the tree
 *
 */
public class BGNodeLeaf extends BGNode {


  /**
   * The array of CF structures.
   */
  protected CF[] m_CFs = null;

  /**
   * The number of CF structures in the array.
   */
  protected int m_numCFs = 0;

  /**
   * Adds a new instance to the leaf node.
   *
   * @param newInstance the new Instance
   */
  public BGNode update(Instance newInstance) throws Exception {



      if (m_numCFs == 0) { // Add it
      CF newCF = getFactory().createCFLeaf(newInstance);
      // The array is sized once to m_clustersPerLeaf; the split check below keeps m_numCFs from
      // going past it.
      m_CFs = new CF[getData().m_clustersPerLeaf];
      addCF(newCF);
      getStatistics().m_numberOfClusters++;

      } else {

          int i = findClosestCF(newInstance);
          CF closestCF = m_CFs[i];
          CFLeaf leaf=(CFLeaf)closestCF;
          if (leaf.checkAbsorbCondition(getData().m_threshold, newInstance)) {
              closestCF.addInstance(newInstance);

              getStatistics().m_numAddCalls++;

              m_CFs[i] = closestCF;
          } else {
              // The rebuild check runs before the cluster count or the node changes, so the tree
              // is left as it was when the exception is thrown.
              if (rebuildCondition()) {

                  throw new BirchGridRebuildConditionException("Need to rebuild tree");
              }
              getStatistics().m_numberOfClusters++;
              CF newCF = getFactory().createCFLeaf(newInstance);
              // A full leaf is not added to; it is replaced by an internal node that receives
              // every CF, the new one included.
              if (m_numCFs >= getData().m_clustersPerLeaf) { // Split node if has too many CFs
                  return splitLeafNode(newCF);
              } else {
                  addCF(newCF);
              }
          }
      }
      return this;

  }

  /**
   * Split leaf nodes
   */
  private BGNode splitLeafNode(CF newCF) throws Exception {

    getStatistics().m_numberSplits++;
    //Leaf nod has been split, becomes and internal
    BGNode newMe = new BGNodeInternal();
    // The replacement node takes over this leaf's bounds, parent and shared factory and data, so
    // it occupies the same region.
    newMe.init(getMinValues(), getMiddleValues(), getMaxValues(), getParent(), getFactory(), getData());

    for (int i = 0; i < m_numCFs; i++) {
      // update may return a different node than the one called, so the result is reassigned after
      // every insert.
      newMe = newMe.update(m_CFs[i]);
    }

    // The existing CFs go in first and the CF that caused the split goes in last.
    newMe = newMe.update(newCF);
    return newMe;
  }

  /**
   * Adds a CF to the leaf node.
   *
   * @param newCF the new CF
   */
  public BGNode update(CF newCF) throws Exception {

    if (m_numCFs == 0) { // Add it
      m_CFs = new CF[getData().m_clustersPerLeaf];
      addCF(newCF);
      getStatistics().m_numberOfClusters++;
    } else {

      int i = findClosestCF(newCF);
      CF closestCF = m_CFs[i];
      CFLeaf leaf=(CFLeaf)closestCF;
      if (leaf.checkAbsorbCondition(getData().m_threshold, (CFLeaf)newCF)) {
	closestCF.merge(newCF);

        getStatistics().m_numMergeCalls++;
	m_CFs[i] = closestCF;
      } else {
	// As in the instance path, the rebuild exception comes before any counter or array change.
	if (rebuildCondition()) {
	  throw new BirchGridRebuildConditionException("Need to rebuild tree");
	}
	getStatistics().m_numberOfClusters++;
	if (m_numCFs >= getData().m_clustersPerLeaf){ // Split node if has too many CFs
	  return splitLeafNode(newCF);
	} else {
	  addCF(newCF);
	}
      }
    }
    return this;
  }


/**
 * If the leaf holds no CFs, the index is -1 and the array access throws.
 */
public CFLeaf clusterInstance(Instance instance) throws Exception{
	int i = findClosestCF(instance);

	return (CFLeaf) m_CFs[i];
}

/**
 * Returns true if this is a leaf node.
 *
 * @return a <code>boolean</code> value
 */
  public boolean isLeaf() throws Exception{
  return true;
}


  /**
   * Returns the number of clusters; always 0 for a leaf node.
   *
   * @return the number of clusters
   */
  public int getNumClusters() throws Exception {

    return 0;
  }

/**
 * Reading a node is not supported; does nothing.
 *
 * @param in the input stream
 * @exception Exception if there is an error
 */
public void read(BufferedReader in) throws Exception {



}

/**
 * Writing a node is not supported; does nothing.
 *
 * @param out the writer
 * @exception Exception if the leaf can't be printed
 */
public void write(PrintWriter out) throws Exception {


}

/**************************

   Internal methods below

**************************/

/**
 * Adds a CF to the leaf node.
 *
 * @param newCF the new CF
 */
protected void addCF(CF newCF) throws Exception {

    // There is no bounds check here; callers only add while m_numCFs is below m_clustersPerLeaf.
    if (m_numCFs == 0) {
	m_CFs = new CF[getData().m_clustersPerLeaf];
    }
    m_CFs[m_numCFs] = newCF;
    m_numCFs++;
}


/**
 * Returns the closest CF in the leaf node.
 *
 * @param newInstance the new Instance
 * @return the index of closest CF
 */
  protected int findClosestCF(Instance newInstance) {
  // Returns -1 when the leaf is empty or every distance is NaN. The strict comparison gives ties
  // to the lowest index.
  int closestIndex = -1;
  double d = Double.POSITIVE_INFINITY;

  for (int i = 0; i < m_numCFs; i++) {
    double tempD = m_CFs[i].distance(newInstance);
    if (tempD < d) {
      d = tempD;
      closestIndex = i;
    }
  }
  return closestIndex;
}


protected int findClosestCF(CF newCF) {
  int closestIndex = -1;
  double d = Double.POSITIVE_INFINITY;

  for (int i = 0; i < m_numCFs; i++) {
    double tempD = m_CFs[i].distance(newCF);
    if (tempD < d) {
      d = tempD;
      closestIndex = i;
    }
  }
  return closestIndex;
}

}

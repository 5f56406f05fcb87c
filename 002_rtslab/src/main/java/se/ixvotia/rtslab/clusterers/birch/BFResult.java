/*
 * Carries one scored data vector, its normality belief and the closest leaf cluster. It reports
 * anomaly belief as the complement of normality and builds a message naming the dimension farthest
 * from that leaf's centroid.
 */
package se.ixvotia.rtslab.clusterers.birch;

import se.ixvotia.rtslab.chda.ADResult;
import se.ixvotia.rtslab.chda.Transformer;
import se.ixvotia.rtslab.util.ArrayUtils;

public class BFResult
    implements ADResult {

  /**
   * Only normality is stored. For example, 0.8 gives an anomaly belief of 0.2.
   */
  private double normalityBelief;
  double[] data;
  BirchCFLeaf closestCF;

  public double getAnomalyBelief() {
    return 1 - normalityBelief;
  }

  public String getMessage(int verbosity, Transformer normalizer) {
    
    // Without a closest CF there is no centroid to compare against.
    double[] centroid = closestCF == null ? new double[0] : closestCF.getCentroid();
    // Holds the per-dimension absolute difference, so it has one slot per centroid dimension.
    double[] distance = new double[centroid.length];
    
    // If data is null or shorter than the centroid, the exception ends the method with an empty
    // message.
    try{
      for (int i = 0; i < centroid.length; i++) {
        distance[i] = Math.abs(centroid[i] - data[i]);
      }
    } catch (Exception e){
      return "";
    }

    // Only a strictly larger distance moves the index, so ties keep the first dimension. Distances
    // [0.1, 0.4, 0.4] give index 1, and all zeros, or an empty centroid, give index 0.
    int maxIndex = 0;
    double maxVal = 0;
    for (int i = 0; i < centroid.length; i++) {
      if (distance[i] > maxVal) {
        maxIndex = i;
        maxVal = distance[i];
      }
    }

    // Verbosity 1 adds the dimension name, 2 adds the distances, and 3 adds the centroid and the
    // data. If the name lookup throws, "NoPositionName" is shown instead.
    if (normalizer != null) {
      String maxName;
      try {
        maxName = normalizer.getPositionName(maxIndex);
      } catch (Exception e) {
        maxName = "NoPositionName";
      }
      return
          "" +
          (verbosity >= 1 ? ": " + maxName : "") +
          (verbosity >= 2 ? ", distances: " +
           ArrayUtils.arrayToString(distance) : "") +
          (verbosity >= 3 ? "centroid: " +
           ArrayUtils.arrayToString(centroid) : "") +
          (verbosity >= 3 ? "data: " + ArrayUtils.arrayToString(data) : "");
    }
    else {
      // Without a normalizer there is no name, so verbosity 1 adds nothing.
      return
          "" +
          (verbosity >= 1 ? "" : "") +
          (verbosity >= 2 ? ", distances: " +
           ArrayUtils.arrayToString(distance) : "") +
          (verbosity >= 3 ? "centroid: " +
           ArrayUtils.arrayToString(centroid) : "") +
          (verbosity >= 3 ? "data: " + ArrayUtils.arrayToString(data) : "");
    }
  }

  public CFLeaf getClosestCF() {
    return closestCF;
  }

  public double[] getData() {
    return data;
  }

  public double getNormalityBelief() {
    return normalityBelief;
  }

  /**
   * The cast means passing any CFLeaf that is not a BirchCFLeaf throws ClassCastException.
   */
  public void setClosestCF(CFLeaf closestCF) {
    this.closestCF = (BirchCFLeaf) closestCF;
  }

  public void setData(double[] data) {
    this.data = data;
  }

  public void setNormalityBelief(double normalityBelief) {
    this.normalityBelief = normalityBelief;
  }

  public String toString() {
    return "BFResult," + normalityBelief + ", " + ArrayUtils.arrayToString(data) +
        ", " + closestCF;
  }
}

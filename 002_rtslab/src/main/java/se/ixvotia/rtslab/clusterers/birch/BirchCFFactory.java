/*
 * Builds Birch leaf and non-leaf nodes from an instance, a copy of another cluster, or nothing;
 * each node keeps this factory and reads its settings through it.
 */
package se.ixvotia.rtslab.clusterers.birch;

import java.io.Serializable;

import weka.core.Instance;

/** Class for constructing Leafs and Non-Leafs. 
 * Extended to generate BirchCFLeafs and BirchNonLeafs
 * 
 */
public class BirchCFFactory extends CFFactory implements Serializable{

   public CFLeaf createCFLeaf(Instance inst) throws Exception {
      return new BirchCFLeaf(this,inst);
   }

   /**
    * Copies the sums of a BirchCF; checkAbsorbCondition uses this as a trial copy.
    */
   public CFLeaf createCFLeaf(CF inst) throws Exception {
      return new BirchCFLeaf(this,inst);
   }

   public CFNonLeaf createCFNonLeaf(Instance inst) throws Exception {
      return new BirchCFNonLeaf(this,inst);
   }

   public CFNonLeaf createCFNonLeaf(CF inst) throws Exception {
      return new BirchCFNonLeaf(this,inst);
   }

   public CFLeaf createCFLeaf() throws Exception {
      return new BirchCFLeaf(this);
   }

   public CFNonLeaf createCFNonLeaf() throws Exception {
      return new BirchCFNonLeaf(this);
   }

}

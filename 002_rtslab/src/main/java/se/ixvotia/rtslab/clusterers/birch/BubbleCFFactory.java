/*
 * Extends CFFactory like BirchCFFactory, but every create method returns null, so no node is
 * built; none declares a checked exception.
 */
package se.ixvotia.rtslab.clusterers.birch;

import weka.core.Instance;

public class BubbleCFFactory extends CFFactory{

   public CFLeaf createCFLeaf(Instance data) {
      return null;
   }

   public CFLeaf createCFLeaf(CF data) {
      return null;
   }

   public CFNonLeaf createCFNonLeaf(Instance data) {
      return null;
   }

   public CFNonLeaf createCFNonLeaf(CF data) {
      return null;
   }

   public CFLeaf createCFLeaf() {
      return null;
   }

   public CFNonLeaf createCFNonLeaf() {
      return null;
   }

}

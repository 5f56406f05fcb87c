package se.ixvotia.rtslab.clusterers.birch;

import java.io.Serializable;

import weka.core.Instance;

public class BirchCFLeaf extends BirchCF implements CFLeaf,Serializable{
   /**
    * Negative, so the tests threshold-x >= EPSILON still accept x above the threshold by up to
    * 1e-30.
    */
   static private double EPSILON=-Math.pow(10, -30);
    
    BirchCFLeaf(BirchCFFactory cff, Instance data) throws Exception{
        super(cff,data);
    }

    BirchCFLeaf(BirchCFFactory cff,CF leaf) throws Exception{
        super(cff,leaf);
    }


    BirchCFLeaf(BirchCFFactory cff) throws Exception{
        super(cff);
    }

   public boolean checkAbsorbCondition(double threshold, Instance inst) throws Exception {
      BirchCFLeaf tmpLeaf;
      double radius;

      // Choices 1 to 4 select the rule; any other value behaves like 1 (radius only).
      switch(getCFData().getAbsorbConditionChoice()){
         // **************************************************************
         case 1: // Radius
            // Clone current cluster (think of it as making a copy)
            tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

            // The instance goes into the copy only, giving the radius this cluster would have
            // after absorbing it without changing this cluster.
            tmpLeaf.addInstance(inst);
            radius=tmpLeaf.getRadius();

            return ((threshold-radius)>=EPSILON);
         // **************************************************************
         case 2: // Distance
            // Distance from the current centroid, before absorbing.
            return ((threshold-this.distance(inst))>=EPSILON);
         // **************************************************************
         case 3: // Radius and distance
            // Clone current cluster (think of it as making a copy)
            tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

            tmpLeaf.addInstance(inst);
            radius=tmpLeaf.getRadius();

            return (((threshold-radius)>=EPSILON) &&
                    ((threshold-this.distance(inst))>=EPSILON));
         // **************************************************************
         case 4: // Radius and doubled distance
           // Clone current cluster (think of it as making a copy)
           tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

           tmpLeaf.addInstance(inst);
           radius=tmpLeaf.getRadius();

           // E.g. threshold 1 accepts when the new radius is at most 1 and the centroid distance
           // is at most 2.
           return (((threshold-radius)>=EPSILON) &&
                   (((2*threshold)-this.distance(inst))>=EPSILON));
         // **************************************************************
         default: // Radius
             // Clone current cluster (think of it as making a copy)
            tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

            tmpLeaf.addInstance(inst);
            radius=tmpLeaf.getRadius();
            return ((threshold-radius)>=EPSILON);
         }
   }//checkAbsorbCondition


    /**
     * Same rules as the instance version, but the whole leaf is merged into the trial copy. The
     * leaf must be a BirchCF.
     */
    public boolean checkAbsorbCondition(double threshold, CFLeaf leaf) throws Exception {
      BirchCFLeaf tmpLeaf;
      double radius;

      switch(getCFData().getAbsorbConditionChoice()){
         // **************************************************************
         case 1: // Radius
            // Clone current cluster (think of it as making a copy)
            tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

            tmpLeaf.merge(leaf);
            radius=tmpLeaf.getRadius();

            return ((threshold-radius)>=EPSILON);
         // **************************************************************
         case 2: // Distance
            return ((threshold-this.distance(leaf))>=EPSILON);
         // **************************************************************
         case 3: // Radius and distance
            // Clone current cluster (think of it as making a copy)
            tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

            tmpLeaf.merge(leaf);
            radius=tmpLeaf.getRadius();

            return (((threshold-radius)>=EPSILON) &&
                    ((threshold-this.distance(leaf))>=EPSILON));
         // **************************************************************
         case 4: // Radius and doubled distance
           // Clone current cluster (think of it as making a copy)
           tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

           tmpLeaf.merge(leaf);
           radius=tmpLeaf.getRadius();

           return (((threshold-radius)>=EPSILON) &&
                   (((2*threshold)-this.distance(leaf))>=EPSILON));
         // **************************************************************
         default: // Radius
             // Clone current cluster (think of it as making a copy)
            tmpLeaf = (BirchCFLeaf) this.getFactory().createCFLeaf(this);

            tmpLeaf.merge(leaf);
            radius=tmpLeaf.getRadius();
            return ((threshold-radius)>=EPSILON);
         }
   }//checkAbsorbCondition

}

package se.ixvotia.rtslab.clusterers.birch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Tuning parameters of the tree, stored as binary fields or as one '|'-separated text line.
 */
public class BSettings
  implements Serializable, BConstants
{
    /**
     * Static and mutable: readObject and parseFromString overwrite it, which changes the version
     * that every later write emits.
     */
    public static String VERSION = "v040423";
  /** The maximum number of clusters to produce */
  public int m_maxNumClusters;

  /** Branching factor of the tree */
  public int m_branchingFactor;
 
  /** Indicates if the tree is built in randomized order */
  public boolean m_randomizedBatchMode;

  /** Start threshold */
  public double m_startThreshold;

  /** Debug mode, more verbose */
  public boolean m_debug;

  /** Update the threshold in the simple way */
  public boolean m_simpleThresholdUpdate;

  /** The step used for threshold when rebuilding tree */
  public double m_thresholdStep;

  /** Is the threshold = radius? (false = diameter) */
  public boolean m_thresholdAsRadius;

  /**
   * Store the added instances in the cluster,
   * which is a memory intensive job (wekaobjects take up
   * a lot of space, even more than doubles)
   */
  public boolean m_storeDataInClusters;

  /** m_absorbConditionChoice specifies the method to use for check absorb condition ({@link BConstants}) */
  public int m_absorbConditionChoice;

  /** m_distanceChoice specifies the distance function to use ({@link BConstants}) */
  public int m_distanceChoice;

  /**
   * m_nonLeafClosestCFChoice specifies choice for whether the non-leaf nodes will find
   * the closest CF leaf entry by euclidian distance or local radius sum measure
   * ({@link BConstants})
   */
  public int m_nonLeafClosestCFChoice;


    /**
     * Testfield for different settings only
     * @see BNodeLeaf
     */
    public int m_testLinearMode;

    /**
     * Field order must match readObject. m_testLinearMode is not written, so after readObject it
     * keeps whatever value it had. Being public, this is not the private hook Java serialization
     * calls by itself.
     */
    public void writeObject(ObjectOutputStream s)
          throws IOException {

        s.writeObject(VERSION);
        s.writeInt(m_maxNumClusters);
        s.writeInt(m_branchingFactor);
        s.writeBoolean(m_randomizedBatchMode);
        s.writeDouble(m_startThreshold);
        s.writeBoolean(m_debug);
        s.writeBoolean(m_simpleThresholdUpdate);
        s.writeDouble(m_thresholdStep);
        s.writeBoolean(m_thresholdAsRadius);
        s.writeBoolean(m_storeDataInClusters);
        s.writeInt(m_absorbConditionChoice);
        s.writeInt(m_distanceChoice);
        s.writeInt(m_nonLeafClosestCFChoice);
    }

    public void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {

        VERSION = (String)s.readObject();
        m_maxNumClusters = s.readInt();
        m_branchingFactor = s.readInt();
        m_randomizedBatchMode = s.readBoolean();
        m_startThreshold = s.readDouble();
        m_debug = s.readBoolean();
        m_simpleThresholdUpdate = s.readBoolean();
        m_thresholdStep = s.readDouble();
        m_thresholdAsRadius = s.readBoolean();
        m_storeDataInClusters = s.readBoolean();
        m_absorbConditionChoice = s.readInt();
        m_distanceChoice = s.readInt();
        m_nonLeafClosestCFChoice = s.readInt();


    }

    /**
     * Returns the settings as a '|'-separated line.
     */
    public String toStringRepresenation() {
        // Fifteen fields in total, with m_testLinearMode last. parseFromString depends on this
        // order.
        return "BSettings"+'|'+
        VERSION+'|'+
        m_maxNumClusters+'|'+
        m_branchingFactor+'|'+
        m_randomizedBatchMode+'|'+
        m_startThreshold+'|'+
        m_debug+'|'+
        m_simpleThresholdUpdate+'|'+
        m_thresholdStep+'|'+
        m_thresholdAsRadius+'|'+
        m_storeDataInClusters+'|'+
        m_absorbConditionChoice+'|'+
        m_distanceChoice+'|'+
        m_nonLeafClosestCFChoice+'|'+
        m_testLinearMode;

    }

    /**
     * Reads the settings from a line written by toStringRepresenation().
     */
    public void parseFromString(String origLine) throws Exception {
        String[] st = origLine.split("\\"+Character.toString('|'));
        if (!st[0].equals("BSettings")) {
            throw new Exception("BSettings.parseFromString(): Non-BSettings string given to parser "+origLine);
        }

        // A second field without a leading v selects the older layout, which has no
        // m_testLinearMode. That field is then reset to 0.
        if (!st[1].startsWith("v")){
            // this is really the version
            VERSION = st[1];
            m_maxNumClusters = Integer.parseInt(st[2]);
            m_branchingFactor = Integer.parseInt(st[3]);
            // Boolean parsing yields true only for "true" in any letter case; anything else
            // becomes false without an error.
            m_randomizedBatchMode = (new Boolean (st[4])).booleanValue();
            m_startThreshold = Double.parseDouble(st[5]);
            m_debug = (new Boolean (st[6])).booleanValue();
            m_simpleThresholdUpdate = (new Boolean (st[7])).booleanValue();
            m_thresholdStep = Double.parseDouble(st[8]);
            m_thresholdAsRadius = (new Boolean (st[9])).booleanValue();
            m_storeDataInClusters = (new Boolean (st[10])).booleanValue();
            m_absorbConditionChoice = Integer.parseInt(st[11]);
            m_distanceChoice = Integer.parseInt(st[12]);
            m_nonLeafClosestCFChoice = Integer.parseInt(st[13]);
            m_testLinearMode = 0;
        } else if (st[1].startsWith("v040423")){
            VERSION = st[1];
            m_maxNumClusters =          Integer.parseInt(st[2]);
            m_branchingFactor =         Integer.parseInt(st[3]);
            m_randomizedBatchMode =     (new Boolean (st[4])).booleanValue();
            m_startThreshold =          Double.parseDouble(st[5]);
            m_debug =                   (new Boolean (st[6])).booleanValue();
            m_simpleThresholdUpdate =   (new Boolean (st[7])).booleanValue();
            m_thresholdStep =           Double.parseDouble(st[8]);
            m_thresholdAsRadius =       (new Boolean (st[9])).booleanValue();
            m_storeDataInClusters =     (new Boolean (st[10])).booleanValue();
            m_absorbConditionChoice =   Integer.parseInt(st[11]);
            m_distanceChoice =          Integer.parseInt(st[12]);
            m_nonLeafClosestCFChoice =  Integer.parseInt(st[13]);
            m_testLinearMode =          Integer.parseInt(st[14]);
        } else {
            throw new Exception("BData: unknown BData file version "+origLine);
        }



    }
}

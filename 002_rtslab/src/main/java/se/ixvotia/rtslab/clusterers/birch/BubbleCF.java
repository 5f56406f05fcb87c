package se.ixvotia.rtslab.clusterers.birch;

import java.util.Vector;

import weka.core.Instance;

/**
 * Implements no interface. Every method returns 0 or does nothing, except getData, which always
 * throws.
 */
public class BubbleCF {

    public BubbleCF(){
    }
    /**
     * Adds a single instance to the Bubble
     * @param data Instance to add
     */
    public void addInstance(Instance data){}

    /**
     * Returns distance between two cf trees
     *
     * @param data
     * @return 
     */
    public double distance(CF data){
        return 0;
    }


   /**
    * Returns distance between Cluster and an Instance
    *
    * @param data Instance
    * @return 
    */
    public double distance(Instance data){
       return 0;
   }

    public double getRadius(){
        return 0;
    }
    
    public double getNumData() {
        return 0;
    }


    public void merge(CF data1)     {

    }




    public int getClusterNum(){
        return 0;

    }

    public void setClusterNum(int newClusterNum) {

    }


    
    public static double distance(Instance data1,Instance data2){

        return 0;

    };

    public Vector getData() throws Exception{
       // Always throws, whatever was added.
       throw new Exception("Bubble: Method not implmenented");
    }

}

package se.ixvotia.rtslab.clusterers.birch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.SerializableUtils;

import weka.core.Instance;

/**
 * Clustering feature: point count, linear sum of the points and sum of their squared norms.
 * Centroid and radius are derived from these three, so merging two clusters only adds fields.
 */
public class BirchCF implements CF, Serializable, BConstants {
    
   public static String VERSION="v040423";   

   // Class Variables
   private int clusterNum=-1;
   private double numData=0.0;
   private double[] vectorSum=null;
   private double sumOfSquares=0.0;
   private Vector data;

   // TODO fix CFFactory stuff
   private BirchCFFactory cff;
   private long timeAccessed=-1;
   private boolean DEBUG=false;
   private int numUsed=0;

    /**
     * Constructor-- create a new BirchCF from an Instance
     * @param instance
     */
    public BirchCF(BirchCFFactory cff, Instance instance) {
        // Runs first in every constructor that takes data, so each new CF starts with one use and
        // a current access time.
        stillConsideredUsefulNormality();
        
        double[] tmpDouble = instance.toDoubleArray();
        vectorSum = tmpDouble;
        this.numData = 1;
        // Squared norm of the single point, e.g. (1,2) gives 5.
        this.sumOfSquares = dotProduct(tmpDouble);

        this.cff=cff;
        // The instance list exists only when storing is enabled; otherwise data stays null and
        // getData returns an empty Vector.
        if(getCFData().getStoreDataInClusters())
           {
              data=new Vector();
              data.add(instance);
           }
    }

    public BirchCF(BirchCFFactory cff,CF tmp2) throws Exception{
       stillConsideredUsefulNormality();

       // Any CF other than a BirchCF throws ClassCastException here.
       BirchCF tmp = (BirchCF) tmp2;
       
       double[] tmp1 = tmp.getVectorSum();
       // Copied element by element so that later in-place adds to this CF leave the source
       // unchanged; the trial copies in checkAbsorbCondition depend on this.
       vectorSum = new double[tmp1.length];
       for (int i = 0; i < tmp1.length; i++) {
           vectorSum[i] = tmp1[i];
       }
       this.numData = tmp.getNumData();
       this.sumOfSquares = tmp.getSumOfSquares();
       this.cff=cff;
       if(getCFData().getStoreDataInClusters())
           {
              data=new Vector();
              data.addAll(tmp2.getData());
           }
      
    }// Constructor BirchCF

 public BirchCF(BirchCFFactory cff){
         // vectorSum stays null until parseFromString or readObject sets it, so centroid and
         // distance calls fail before that.
         this.cff=cff;
         // The remaining variables are initialised elsewhere
     }

   public BirchCF() {
   }

    // TODO make this alias for merge(instance)
    /**
     * Adds an instance to the running totals of the BirchCF
     * @param instance
     */
    public void addInstance(Instance instance) {
        stillConsideredUsefulNormality();

        double[] tmp = instance.toDoubleArray();

        // Adds in place over vectorSum's length. A shorter instance throws an index exception;
        // extra attributes are ignored.
        vectorSum(vectorSum, tmp);
        // E.g. sumOfSquares 5 plus point (3,4) gives 5 + 25 = 30.
        this.sumOfSquares = dotProduct(tmp) + sumOfSquares;
        this.numData ++;
        if (getCFData().getStoreDataInClusters()) {
            // A cluster read back from a model has no list yet.
            if (data == null) data = new Vector();
            data.add(instance);
        }
        
    }

    /** Merges this BirchCF object with a BirchCF object
     *
     * @param cf BirchCF object
     */
    public void merge(CF cf) throws Exception {
        stillConsideredUsefulNormality();

        BirchCF tmp = (BirchCF) cf;
        if (DEBUG) {
            System.out.println("************MERGING*****************");
            System.out.println("Distance:"+distance(tmp));
            System.out.println("\tCentroid 1: "+ArrayUtils.arrayToString(this.getCentroid()));
            System.out.println("\tCentroid 1: "+ArrayUtils.arrayToString(tmp.getCentroid()));
        }
        // E.g. (1,2),n=1 merged with (3,4),n=1 gives vectorSum (4,6), n=2, sumOfSquares 30,
        // centroid (2,3).
        vectorSum(vectorSum,tmp.getVectorSum());

        this.sumOfSquares = this.sumOfSquares + tmp.getSumOfSquares();

        double multi=tmp.getNumData();

        this.numData = this.numData + multi;
        if (getCFData().getStoreDataInClusters())
            {
               if (data == null) data = new Vector();
               data.addAll(tmp.getData());
            }
    }


    /**
     * Returns distance between two cf trees
     * 
     * @param data
     * @return distance between the centroids
     */
    public double distance(CF data){
        BirchCF tmp=(BirchCF) data;
        double ans=0;
        // Both branches compute Euclidean distance between centroids, so the distance choice does
        // not change the result.
        switch(getCFData().getDistanceChoice()){
         case 1: ans = euklideanDistance(this.getCentroid(),tmp.getCentroid());
                                     break;
         default: ans = euklideanDistance(this.getCentroid(),tmp.getCentroid());
                  break;
        }
      
     return ans;

    }

   /**
    * Returns distance between Cluster and an Instance
    * 
    * @param data Instance
    * @return distance between the centroid and the instance
    * @todo ONLY does euclidean distance right now!!! 
    */
   public double distance(Instance data){
        double ans=0;
        switch(getCFData().getDistanceChoice()){
         case 1: ans = euklideanDistance(this.getCentroid(),data.toDoubleArray());
                                     break;
         default: ans = euklideanDistance(this.getCentroid(),data.toDoubleArray());
                  break;
        }        
     return ans;
   };

   /** Returns a human readable string representation of the BirchCF
    *
    * @return String human readable string representation of BirchCF
    */

   public String toString(){
      StringBuilder outputStr=new StringBuilder("");
      outputStr=outputStr.append(getClusterNum()).append("\t");
      outputStr=outputStr.append(getNumData()).append("\t");
      outputStr=outputStr.append(getRadius()).append("\t");
      outputStr=outputStr.append(ArrayUtils.arrayToStringMatLab(getCentroid()));

      return outputStr.toString();
   }
   
    /** Returns a human readable string representation of the BirchCF
    *
    * @return String human readable string representation of BirchCF
    */

   public String toStringAll(){
      StringBuilder outputStr=new StringBuilder("");

      outputStr=outputStr.append(getClusterNum()).append("\t");
      outputStr=outputStr.append("NumData:").append(getNumData()).append("\t");
      outputStr=outputStr.append("sumOfSquares:").append(this.sumOfSquares).append("\n");
      outputStr=outputStr.append("vectorSum:" + ArrayUtils.arrayToStringMatLab(vectorSum)).append("\n");
      outputStr=outputStr.append("centroid:" + ArrayUtils.arrayToStringMatLab(getCentroid()));

     return outputStr.toString();
   }


   /** Return String representation of this BirchCF
    * 
    * @return Readable well-structured text string representation of this BirchCF
    */
   public String toStringRepresenation(){
      StringBuilder descr = new StringBuilder("");

      // Writes the centroid, not vectorSum. The parser scales it back by numData, so numData must
      // stay ahead of the array in this order.
      descr=descr.append("BirchCF").append('|').append(VERSION).append('|');
      descr=descr.append(getClusterNum()).append('|');
      descr=descr.append(getNumData()).append('|');
      descr=descr.append(this.sumOfSquares).append('|');
      descr=descr.append(numUsed).append('|');
      descr=descr.append(timeAccessed).append('|');
      descr=descr.append(ArrayUtils.arrayToString(getCentroid()));

      // Note ends with no separator
      return descr.toString();
   }

   /** Fill in details of the object using the String representation
    * 
    * @param bData String Representation as created from toStringRepresentation()
    *@todo Bad error handling. Right now we assume that the if it does not start with a letter, it is the oldest version
    *@todo Method should set data to null
    */
   public void parseFromString(String bData) throws Exception{
      String tokens[]; // Used to parse string
    
      // Older layouts put a date token first and then "BirchCF". Newer ones put "BirchCF" first
      // and then a "v" version.
      tokens=bData.split("\\" + Character.toString('|'));
      try{
         if(tokens[0].equals("040405") && tokens[1].equals("BirchCF")){
            clusterNum=Integer.parseInt(tokens[2]);
            numData=Double.parseDouble(tokens[3]);
            sumOfSquares=Double.parseDouble(tokens[4]);
            // In this layout numUsed was stored as a boolean; true becomes 1 and anything else
            // becomes 0.
            numUsed=Boolean.valueOf(tokens[5]) ? 1:0;
            timeAccessed=Long.parseLong(tokens[6]);
            vectorSum=ArrayUtils.parseDoubleArray(tokens[7]);
         }else if(tokens[0].equals("040406") && tokens[1].equals("BirchCF")){
            clusterNum=Integer.parseInt(tokens[2]);
            numData=Double.parseDouble(tokens[3]);
            sumOfSquares=Double.parseDouble(tokens[4]);
            numUsed=Integer.parseInt(tokens[5]);
            timeAccessed=Long.parseLong(tokens[6]);
            vectorSum=ArrayUtils.parseDoubleArray(tokens[7]);
         }else if(tokens[0].equals("040421") && tokens[1].equals("BirchCF")){ // Represents a particular version
            clusterNum=Integer.parseInt(tokens[2]);
            numData=Double.parseDouble(tokens[3]);
            sumOfSquares=Double.parseDouble(tokens[4]);
            numUsed=Integer.parseInt(tokens[5]);
            timeAccessed=Long.parseLong(tokens[6]);
            // From this layout on, the stored array is the centroid. It is scaled by the numData
            // assigned just above, so that assignment must come first.
            vectorSum=getVectorSum(ArrayUtils.parseDoubleArray(tokens[7]));
         }else if(tokens[0].equals("BirchCF") && tokens[1].equals("v040423")){
            clusterNum=Integer.parseInt(tokens[2]);
            numData=Double.parseDouble(tokens[3]);
            sumOfSquares=Double.parseDouble(tokens[4]);
            numUsed=Integer.parseInt(tokens[5]);
            timeAccessed=Long.parseLong(tokens[6]);
            vectorSum=getVectorSum(ArrayUtils.parseDoubleArray(tokens[7]));
         }else if (tokens[0].equals("BirchCF")) { // Format without a version number
            clusterNum = Integer.parseInt(tokens[1]);
            numData = Double.parseDouble(tokens[2]);
            sumOfSquares = Double.parseDouble(tokens[3]);
            vectorSum = ArrayUtils.parseDoubleArray(tokens[4]);
         } else {
            throw new Exception("Unknown text BirchCF textformat");
         }
      }catch(Exception e){
         // Every failure, including index errors from short input, is rethrown with the whole
         // input string and the original exception as cause.
         throw new Exception("String: "+bData,e);
      }

   }//parseFromString()

    /**
     * Returns the euclidean distance between two vectors
     * @param instance1
     * @param instance2
     * @return
     */
    private double euklideanDistance(double[] instance1, double[] instance2){
        double distSq=0;
        double distance=0;

        // Iterates over the first vector's length; the second must be at least as long.
        for (int dim = 0; dim < instance1.length; dim++) {
            double dist = instance1[dim] - instance2[dim];
            distSq+=dist*dist;
        }

        distance=Math.sqrt(distSq);
        return distance;

    }


    /**
     * @return   public centroid of this iteration 
     */
    public double[] getCentroid() {
       double[] centroid = new double[vectorSum.length];
       // TODO make sure dimensionality is ok...
       for (int i = 0; i < vectorSum.length; i++) {
           // E.g. vectorSum (4,6) with numData 2 gives (2,3). A numData of 0 yields NaN or
           // Infinity.
           centroid[i] = vectorSum[i] / numData;            
       }
       return centroid;
    }

   /**
    * Get VectorSum given a centroid and the number of elements
    * 
    * @return   vector sum corresponding to the given centroid
    */
   public double[] getVectorSum(double[] cent){
      // Inverse of getCentroid, using the current numData: centroid (2,3) with numData 2 gives
      // (4,6).
      double centroid[] = new double[cent.length];      
      for (int i = 0; i < centroid.length; i++) {
           centroid[i] =  cent[i] * numData;
       }
      return centroid;      
   }


    /**
     * returns the diameter of the cluster
     *
     * @return
     */
    private double getDiameter(){
       double diameter;
       double centroidSq=0;
        // Fewer than two points have no pairs, and numData-1 would divide by zero.
        if (numData <= 1)
            return 0;

	for (short i=0; i<vectorSum.length; i++) {
	    centroidSq += vectorSum[i]/numData*vectorSum[i]/(numData-1);
        }
	// Mean squared pairwise distance, with no square root. E.g. (1,2),(3,4): centroidSq 26,
	// 2*(30/1-26) = 8 = 2^2+2^2. Rounding below zero is clamped to 0.
	diameter = 2*(sumOfSquares/(numData-1) - centroidSq);
	return  (diameter <= 0)? 0:diameter;
    }

    /** Get the radius of the cluster
     * 
     * @return the radius of the cluster
     */
    public double getRadius() {
        double dist = 0;
        short i;

        // An empty or single-point cluster has radius 0.
        if (numData <= 1)
            return 0;

        double centroid_squared_norm = 0;
        double sum_squared_dist = 0;
        double average_squared_dist = 0;


        for (i = 0; i < vectorSum.length; i++){
	            dist = vectorSum[i] / numData;
	            centroid_squared_norm += dist * dist;
        }

        // Mean squared distance to the centroid. E.g. (1,2),(3,4): 30/2 - 13 = 2, radius about
        // 1.414.
        average_squared_dist = sumOfSquares/numData - centroid_squared_norm;


        // Rounding can leave a tiny negative value; returning 0 avoids NaN from sqrt.
        if (average_squared_dist <= 0)
            return 0;

        return Math.sqrt(average_squared_dist);
    }

    /**
     * @return Returns the numData.
     */
    public double getNumData() {
        return numData;
    }
    /**
     * @return Returns the sumOfSquares.
     */
    private double getSumOfSquares() {
        return sumOfSquares;
    }
    /**
     * @return Returns the vectorSum.
     */
    private double[] getVectorSum() {
        // Returns the internal array itself, so writing to the result changes this CF.
        return vectorSum;
    }

    /**
     * adds data[i] to tmp[i]
     * @param tmp
     * @param data
     */
    private void vectorSum(double[] tmp, double[] data) {
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] += data[i];
        }
    }

    /**
     * returns the dot product of a vector and itself
     * @param tmp
     * @return
     */
    private double dotProduct(double[] tmp) {
        double ans = 0;
        for (int i = 0; i < tmp.length; i++) {
            ans += tmp[i] * tmp[i];
        }
        return ans;
    }

   /** Get the number of corresponding cluster
    * 
    * @return Number of corresponding cluster
    */
   public int getClusterNum(){
      return clusterNum;
   }

   /** Set the cluster number for this BirchCF
    * 
    * 
    * @param newClusterNum Cluster number to set this BirchCF to
    * @todo Probably not in the class description for CF
    */
   public void setClusterNum(int newClusterNum){
      clusterNum=newClusterNum;
   }


   /** Return a CFData class representation with the way in which we are supposed
    *  to perform the clustering.
    *  
    *  @return CFData representation with CF parameters
    */
   public CFData getCFData(){
          return cff.getCFData();
   }

    public Vector getData() throws Exception{
       // Never returns null. When instances are stored, the live list is returned, not a copy.
       if(data==null)
          return new Vector();
       else
          return data;
    }

   // SERIALIZABLE METHODS /////////////////////////////

    private void writeObject (ObjectOutputStream out) throws IOException{
       // After readObject, cff is null, so getCFData fails until setFactory is called. data
       // gets its Java default.
       out.writeInt(clusterNum);
       out.writeDouble(numData);
       SerializableUtils.write(out,vectorSum);
       out.writeDouble(sumOfSquares);
       out.writeInt(numUsed);
       out.writeLong(timeAccessed);
   }

    private void readObject (ObjectInputStream in) throws IOException,ClassNotFoundException{
       // Must read in the same order writeObject writes.
       clusterNum=in.readInt();
       numData=in.readDouble();
       vectorSum=SerializableUtils.read(in);
       sumOfSquares=in.readDouble();
       numUsed=in.readInt();
       timeAccessed=in.readLong();
    }

   public void setFactory(CFFactory cff) throws Exception {
      // Any factory other than a BirchCFFactory throws ClassCastException.
      this.cff=(BirchCFFactory)cff;
   }

   ;
   public CFFactory getFactory() throws Exception {
      return cff;
   }

   private void setTimeAccessedNow() {
      setTimeAccessed(System.currentTimeMillis());

   }

   public void setTimeAccessed(long time) {
      timeAccessed=time;

   }

   public long getTimeAccessed() {
      return timeAccessed;
   }

   public int getNumUsed() {
      return numUsed;
   }

   public void setNumUsed(int numUsed) {
      this.numUsed=numUsed;
   }

   /** Marks this cluster as used now and counts the use */
   public void stillConsideredUsefulNormality() {
      setTimeAccessedNow();
      setNumUsed(getNumUsed()+1);

   }
}

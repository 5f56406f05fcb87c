package se.ixvotia.rtslab.clusterers.birch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Class containing statistics for use with Birch and similar algorithms
 * 
 */
public class BStatistics implements Serializable, BConstants{
    
   /**
    * Shared by every instance and not final: parseFromString replaces it with the version it
    * reads, so later toStringRepresenation output from any instance carries that version.
    */
   public static String VERSION="v040423";

   public int m_numberOfClusters;
   public int m_numberSplits;
   public int m_numberRebuilds;
   public long m_numMergeCalls;
   public long m_numAddCalls;
   public long m_numDistanceCFCalls;
   public long m_numDistanceInstanceCalls;

   //SCAN Stuff
   public int m_numClustersFiltered=0; // Number of clusters filtered by scan
   public int m_numLinearMisMatch=0;   // Number of time linear filter thought was faster
   public int m_numLinearTotal=0;   // Total number of time linear filter was considered
   public int m_numLinearIsCloser=0;   // Total number of times the linear filter was faster and was correct

   public BStatistics(){
  }

   // Only the counters are serialized; the SCAN counters are reset when read
   private void writeObject (ObjectOutputStream out) throws IOException{
      out.writeInt(m_numberOfClusters);
      out.writeInt(m_numberSplits);
      out.writeInt(m_numberRebuilds);
      out.writeLong(m_numMergeCalls);
      out.writeLong(m_numAddCalls);
      out.writeLong(m_numDistanceCFCalls);
      out.writeLong(m_numDistanceInstanceCalls);
   }

   /**
    * Must read in exactly the order writeObject writes: three ints, then four longs. Changing one
    * side alone misreads every later field.
    */
   private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException{
      m_numberOfClusters=in.readInt();      
      m_numberSplits=in.readInt();
      m_numberRebuilds=in.readInt();
      m_numMergeCalls=in.readLong();
      m_numAddCalls=in.readLong();
      m_numDistanceCFCalls=in.readLong();
      m_numDistanceInstanceCalls=in.readLong();
      m_numClustersFiltered=0;
      m_numLinearMisMatch=0;
      m_numLinearTotal=0;
      m_numLinearIsCloser=0;
   }

   /** Return String representation of this object
    * 
    * @return Readable well-structured text string representation of this object
    */
   public String toStringRepresenation(){
      StringBuilder descr = new StringBuilder("");

      // Token order here must match parseFromString. For example,
      // "BGStatistics|v040423|3|1|0|5|40|120|60|0|0|0|0" holds 13 tokens, indices 0 to 12.
      descr=descr.append("BGStatistics").append('|').append(VERSION).append('|');
      descr=descr.append(m_numberOfClusters).append('|');
      descr=descr.append(m_numberSplits).append('|');
      descr=descr.append(m_numberRebuilds).append('|');
      descr=descr.append(m_numMergeCalls).append('|');
      descr=descr.append(m_numAddCalls).append('|');
      descr=descr.append(m_numDistanceCFCalls).append('|');
      descr=descr.append(m_numDistanceInstanceCalls).append('|');
      descr=descr.append(m_numClustersFiltered).append('|');
      descr=descr.append(m_numLinearMisMatch).append('|');
      descr=descr.append(m_numLinearTotal).append('|');
      descr=descr.append(m_numLinearIsCloser);
      // Note ends with no separator
      return descr.toString();
   }

   /** Fill in details of the object using the String representation
    * 
    *  Assumes the String representation has the form:
    *  
    *  BGStatistics | version | number of clusters | number of Splits | number of Rebuilds | numMergeCalls 
    *       | numAddCalls | num... | num...
    * 
    * @param BGStatistics String Representation as created from toStringRepresentation()
    *        
    * @todo Bad error handling. Right now we assume that the if it does not start with a letter, it is the oldest version
    */
   public void parseFromString(String BGStatistics) throws Exception{
      String tokens[]; // Used to parse string

      // split takes a regular expression, so the bar is escaped. Trailing empty tokens are
      // dropped, so a short string fails with ArrayIndexOutOfBoundsException rather than a clear
      // message.
      tokens=BGStatistics.split("\\" + Character.toString('|'));
      // Only the first token is trimmed. A space around any number makes parseInt or parseLong
      // throw NumberFormatException.
      if(!tokens[0].trim().equals("BGStatistics"))
         throw new Exception("BGStatistics.parseFromString(): Non-BGStatistics string given to parser " + BGStatistics);
      // Check to see that the old format is being used      
      if(!tokens[1].startsWith("v")){// -- This is a guesstimate --
         m_numberOfClusters=Integer.parseInt(tokens[1]);
         m_numberSplits=Integer.parseInt(tokens[2]);
         m_numberRebuilds=Integer.parseInt(tokens[3]);
         m_numMergeCalls=Long.parseLong(tokens[4]);
         m_numAddCalls=Long.parseLong(tokens[5]);
         m_numDistanceCFCalls=Long.parseLong(tokens[6]);
         m_numDistanceInstanceCalls=Long.parseLong(tokens[7]);

         m_numClustersFiltered=0;
         m_numLinearMisMatch=0;
         m_numLinearTotal=0;
         m_numLinearIsCloser=0;
      }else{
         // This is a prefix test, so any version string that begins with v040423 takes this
         // branch.
         if(tokens[1].startsWith("v040423")){ // Represents a particular version
            VERSION=tokens[1];//This is version 040423
            m_numberOfClusters=Integer.parseInt(tokens[2]);
            m_numberSplits=Integer.parseInt(tokens[3]);
            m_numberRebuilds=Integer.parseInt(tokens[4]);
            m_numMergeCalls=Long.parseLong(tokens[5]);
            m_numAddCalls=Long.parseLong(tokens[6]);
            m_numDistanceCFCalls=Long.parseLong(tokens[7]);
            m_numDistanceInstanceCalls=Long.parseLong(tokens[8]);

            m_numClustersFiltered=Integer.parseInt(tokens[9]);
            m_numLinearMisMatch=Integer.parseInt(tokens[10]);
            m_numLinearTotal=Integer.parseInt(tokens[11]);
            m_numLinearIsCloser=Integer.parseInt(tokens[12]);
         }else
            throw new Exception("BData: unknown BData file version "+BGStatistics); 
      }      
   }
      

   
}

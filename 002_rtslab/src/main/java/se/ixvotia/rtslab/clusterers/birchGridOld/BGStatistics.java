/*
 * Counters describing a clustering tree's work (clusters, splits, rebuilds, merge, add and
 * distance calls, plus four linear-search tallies) that tree nodes read and increment through
 * their getStatistics accessor. Two persistence paths exist: Java serialization through the
 * private writeObject/readObject hooks, and a pipe-separated text line produced by
 * toStringRepresenation and read back by parseFromString. The two paths differ: serialization
 * carries only the first seven counters, while the text form carries all eleven plus a tag and
 * version.
 */
package se.ixvotia.rtslab.clusterers.birchGridOld;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import se.ixvotia.rtslab.clusterers.birch.BConstants;

public class BGStatistics implements Serializable, BConstants{

    /**
     * Static, so the assignment in parseFromString changes the version string for every instance
     * in the JVM.
     */
    public static String VERSION="v040524";
    public int m_numberOfClusters;
    public int m_numberSplits;
    public int m_numberRebuilds;
    public long m_numMergeCalls;
    public long m_numAddCalls;
    public long m_numDistanceCFCalls;
    public long m_numDistanceInstanceCalls;
    public int m_numClustersFiltered = 0;
    public int m_numLinearMisMatch = 0;
    public int m_numLinearTotal = 0;
    public int m_numLinearIsCloser = 0;

    /**
     * Writes the counters in a fixed order that readObject must read back identically; without
     * defaultWriteObject, the four linear counters are never written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{

        out.writeInt(m_numberOfClusters);
        out.writeInt(m_numberSplits);
        out.writeInt(m_numberRebuilds);
        out.writeLong(m_numMergeCalls);
        out.writeLong(m_numAddCalls);
        out.writeLong(m_numDistanceCFCalls);
        out.writeLong(m_numDistanceInstanceCalls);


    }

    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {

        m_numberOfClusters = in.readInt();
        m_numberSplits = in.readInt();
        m_numberRebuilds = in.readInt();
        m_numMergeCalls = in.readLong();
        m_numAddCalls = in.readLong();
        m_numDistanceCFCalls = in.readLong();
        m_numDistanceInstanceCalls = in.readLong();
        // These counters are absent from the stream, so deserialization always sets them to zero.
        m_numClustersFiltered = 0;
        m_numLinearMisMatch = 0;
        m_numLinearTotal = 0;
        m_numLinearIsCloser = 0;
    }



    /******************************************************************************************************************
     * Support objects for ease of communcation (read/write to file and between Clusterer/Process...).
     ******************************************************************************************************************/

    public String toStringRepresenation(){

        // Field positions here define the indices parseFromString uses: 0 is the tag, 1 the
        // version, 2 to 12 the counters, thirteen fields in all.
        StringBuffer sb = new StringBuffer();
        sb.append("BGStatistics");
        sb.append('|');
        sb.append(VERSION);
        sb.append('|');
        sb.append(m_numberOfClusters);
        sb.append('|');
        sb.append(m_numberSplits);
        sb.append('|');
        sb.append(m_numberRebuilds);
        sb.append('|');
        sb.append(m_numMergeCalls);
        sb.append('|');
        sb.append(m_numAddCalls);
        sb.append('|');
        sb.append(m_numDistanceCFCalls);
        sb.append('|');
        sb.append(m_numDistanceInstanceCalls);
        sb.append('|');
        sb.append(m_numClustersFiltered);
        sb.append('|');
        sb.append(m_numLinearMisMatch);
        sb.append('|');
        sb.append(m_numLinearTotal);
        sb.append('|');
        sb.append(m_numLinearIsCloser);
        return sb.toString();
    }

    public void parseFromString(String s) throws Exception{
        // The pipe is escaped because split takes a regular expression, where a bare pipe means
        // alternation.
        String[] values = s.split("\\"+Character.toString('|'));

        if(!values[0].trim().equals("BGStatistics"))
            throw new Exception("BGStatistics.parseFromString(): Non-BGStatistics string given to parser "+s);

        // A prefix match, so a version such as "v040524b" is accepted; a line with fewer than
        // thirteen fields fails with an index exception.
        if(values[1].startsWith("v040524")){

            VERSION = values[1];

            m_numberOfClusters = Integer.parseInt(values[2]);
            m_numberSplits = Integer.parseInt(values[3]);
            m_numberRebuilds = Integer.parseInt(values[4]);
            m_numMergeCalls = Long.parseLong(values[5]);
            m_numAddCalls = Long.parseLong(values[6]);
            m_numDistanceCFCalls = Long.parseLong(values[7]);
            m_numDistanceInstanceCalls = Long.parseLong(values[8]);
            m_numClustersFiltered = Integer.parseInt(values[9]);
            m_numLinearMisMatch = Integer.parseInt(values[10]);
            m_numLinearTotal = Integer.parseInt(values[11]);
            m_numLinearIsCloser = Integer.parseInt(values[12]);

        }else{
            throw new Exception("BData: unknown BData file version "+s);
        }
}
}

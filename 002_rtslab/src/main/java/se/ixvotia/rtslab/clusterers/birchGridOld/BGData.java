package se.ixvotia.rtslab.clusterers.birchGridOld;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

import se.ixvotia.rtslab.clusterers.birch.BConstants;

/**
 * Parameter settings for the grid tree, with stream and text forms.
 */
public class BGData implements Serializable, BConstants {

	/**
	 * VERSION is static. Reading or parsing overwrites it for every BGData in the JVM.
	 */
	public static String VERSION = "v040524";

	public	int		m_maxNumClusters;
	public	int		m_clustersPerLeaf;
	public	double	m_startThreshold;
	public	boolean	m_debug;
	public	boolean	m_simpleThresholdUpdate;
	public	double	m_thresholdStep;
	public	boolean	m_thresholdAsRadius;
	/**
	 * This field is not written by writeObject or by toStringRepresenation.
	 */
	public	double	m_threshold;

	/** 
	 * init currently does not read any settings from the given Properties.
	 */
	public void init(Properties options) {
	}
	
	/**
	 * writeObject will write this object to a stream
	 * 
	 * @param out the stream to write to
	 * @throws IOException
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {

		// The write order is the stream format. readObject must read the same fields in the same
		// order and types.
		out.writeObject( VERSION);
		out.writeInt( m_maxNumClusters);
		out.writeInt( m_clustersPerLeaf);
		out.writeDouble( m_startThreshold);
		out.writeBoolean( m_debug);
		out.writeBoolean( m_simpleThresholdUpdate);
		out.writeDouble( m_thresholdStep);
		out.writeBoolean( m_thresholdAsRadius);
	}
	
	/**
	 * readObject will read this object from a stream
	 * 
	 * @param in the stream to read from
	 * @throws IOException
	 */
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		// Reads mirror writeObject one for one. Reordering either method breaks existing streams.
		VERSION = (String)in.readObject();
		m_maxNumClusters = in.readInt();
		m_clustersPerLeaf = in.readInt();
		m_startThreshold = in.readDouble();
		m_debug = in.readBoolean();
		m_simpleThresholdUpdate = in.readBoolean();
		m_thresholdStep = in.readDouble();
		m_thresholdAsRadius = in.readBoolean();
	}

	/**
	 * Creates a String representation of the BSettings object
	 */
	public String toStringRepresenation() {
		// Fields are joined with '|' in the same order that writeObject uses.
		return new StringBuffer( "BGData|")
			.append( VERSION).append( '|')
			.append( m_maxNumClusters).append( '|')
			.append( m_clustersPerLeaf).append( '|')
			.append( m_startThreshold).append( '|')
			.append( m_debug).append( '|')
			.append( m_simpleThresholdUpdate).append( '|')
			.append( m_thresholdStep).append( '|')
			.append( m_thresholdAsRadius)
			.toString();
	}
	
	/**
	 * Reads a String representation of the BGData object and transforms the 
	 * Strings values into the ones found in this object
	 * 
	 * @param line String that represents this object
	 * @throws Exception if the String does not represent a BGData object or a wrong version of a BGData object
	 */
	public void parseFromString( String line) throws Exception {
		// '|' is a regex alternation character, so it is escaped to split on the literal bar.
		String[] parts = line.split( "\\" + Character.toString('|'));

		if( parts[0].equals( "BGData")) {
			// This is a prefix match, so any version string that starts with v040524 is accepted.
			if( parts[1].startsWith( "v040524")) {
				VERSION = parts[1];
				// A line with too few fields throws ArrayIndexOutOfBoundsException rather than the
				// messages below.
				m_maxNumClusters = Integer.parseInt( parts[2]);
				m_clustersPerLeaf = Integer.parseInt( parts[3]);
				m_startThreshold = Double.parseDouble( parts[4]);
				m_debug = Boolean.valueOf( parts[5]).booleanValue();
				m_simpleThresholdUpdate = Boolean.valueOf( parts[6]).booleanValue();
				m_thresholdStep = Double.parseDouble( parts[7]);
				m_thresholdAsRadius = Boolean.valueOf( parts[8]).booleanValue();
			}
			else {
				throw new Exception( "BGData: unknown BGData file version " + line);
			}
		}
		else {
			throw new Exception( "BGData.parseFromString(): Non-BGData string given to parser " + line);
		}
	}

}

/*
 * Holds a clusterer's counters, settings and three stored double arrays as public fields, in a
 * binary form and a text form. writeObject and readObject move the fields through an object stream
 * in one fixed order. toStringRepresenation joins a tag, the version and every field with '|'.
 * parseFromString reads back either that versioned layout or an older layout that has no version
 * field.
 */
package se.ixvotia.rtslab.clusterers.birch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.SerializableUtils;

public class BData implements Serializable, BConstants {

  /**
   * This is the second text field. It is static and not final, so parseFromString replaces it for
   * every instance with the version it reads.
   */
  public static String VERSION = "v040423";

  public int m_totalNumNodes;
  public int m_dimensions;
  public int m_maxLinearRegression;
  public int m_numStoredValues;
  public double[] m_oldARs;
  public double[] m_oldNs;
  public double[] m_oldVps;
  public boolean m_trainingMode;
  public double m_e1;
  public double m_e2;
  public double m_threshold;
  public boolean m_resetDone;

  /**
   * The write order is the binary format, and readObject must read in exactly this order.
   * Reordering or adding a field on one side alone shifts every later value.
   */
  public void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(m_totalNumNodes);
    out.writeInt(m_dimensions);
    out.writeInt(m_maxLinearRegression);
    out.writeInt(m_numStoredValues);
    SerializableUtils.write(out, m_oldARs);
    SerializableUtils.write(out, m_oldNs);
    SerializableUtils.write(out, m_oldVps);
    out.writeBoolean(m_trainingMode);
    out.writeDouble(m_e1);
    out.writeDouble(m_e2);
    out.writeDouble(m_threshold);
    out.writeBoolean(m_resetDone);
  }

  /**
   * Mirrors writeObject field by field. The arrays come back through SerializableUtils in the
   * order they were written.
   */
  public void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    m_totalNumNodes = in.readInt();
    m_dimensions = in.readInt();
    m_maxLinearRegression = in.readInt();
    m_numStoredValues = in.readInt();
    m_oldARs = SerializableUtils.read(in);
    m_oldNs = SerializableUtils.read(in);
    m_oldVps = SerializableUtils.read(in);
    m_trainingMode = in.readBoolean();
    m_e1 = in.readDouble();
    m_e2 = in.readDouble();
    m_threshold = in.readDouble();
    m_resetDone = in.readBoolean();
  }

  /**
   * The output has fourteen parts, such as "BData|v040423|5|2|...|false". The parser splits on
   * every '|', so the array text must contain none, or the fields after it shift.
   */
  public String toStringRepresenation() {
    return "BData" + CHAR_SEP + VERSION + CHAR_SEP + m_totalNumNodes + CHAR_SEP +
        m_dimensions + CHAR_SEP + m_maxLinearRegression + CHAR_SEP +
        m_numStoredValues + CHAR_SEP + ArrayUtils.arrayToString(m_oldARs) +
        CHAR_SEP + ArrayUtils.arrayToString(m_oldNs) + CHAR_SEP +
        ArrayUtils.arrayToString(m_oldVps) + CHAR_SEP + m_trainingMode +
        CHAR_SEP + m_e1 + CHAR_SEP + m_e2 + CHAR_SEP + m_threshold +
        CHAR_SEP + m_resetDone;
  }

  public void parseFromString(String str) throws Exception {
    // split takes a regular expression, so the separator is escaped. A bare "|" matches the empty
    // string and would split between every character.
    String[] parts = str.split("\\" + Character.toString(CHAR_SEP));
    if (!parts[0].trim().equals("BData")) {
      throw new Exception("BData.parseFromString(): Non-BData string given to parser: " + str);
    }
    // A second part that does not start with "v" means the layout has no version field and
    // thirteen parts. For "BData|5|2|..." the node count is 5.
    if (!parts[1].startsWith("v")) {
      m_totalNumNodes = Integer.parseInt(parts[1]);
      m_dimensions = Integer.parseInt(parts[2]);
      m_maxLinearRegression = Integer.parseInt(parts[3]);
      m_numStoredValues = Integer.parseInt(parts[4]);
      m_oldARs = ArrayUtils.parseDoubleArray(parts[5]);
      m_oldNs = ArrayUtils.parseDoubleArray(parts[6]);
      m_oldVps = ArrayUtils.parseDoubleArray(parts[7]);
      m_trainingMode = Boolean.valueOf(parts[8]).booleanValue();
      m_e1 = Double.parseDouble(parts[9]);
      m_e2 = Double.parseDouble(parts[10]);
      m_threshold = Double.parseDouble(parts[11]);
      m_resetDone = Boolean.valueOf(parts[12]).booleanValue();
    } else if (parts[1].startsWith("v040423")) {
      VERSION = parts[1];
      m_totalNumNodes = Integer.parseInt(parts[2]);
      m_dimensions = Integer.parseInt(parts[3]);
      m_maxLinearRegression = Integer.parseInt(parts[4]);
      m_numStoredValues = Integer.parseInt(parts[5]);
      m_oldARs = ArrayUtils.parseDoubleArray(parts[6]);
      m_oldNs = ArrayUtils.parseDoubleArray(parts[7]);
      m_oldVps = ArrayUtils.parseDoubleArray(parts[8]);
      m_trainingMode = Boolean.valueOf(parts[9]).booleanValue();
      m_e1 = Double.parseDouble(parts[10]);
      m_e2 = Double.parseDouble(parts[11]);
      m_threshold = Double.parseDouble(parts[12]);
      m_resetDone = Boolean.valueOf(parts[13]).booleanValue();
    } else {
      throw new Exception("BData: unknown BData file version" + str);
    }
  }

}

package se.ixvotia.rtslab.chda;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Interface for the plug-in that adds passive detection to the system.
 */
public interface SignatureDetector {
  
  /**
   * Entries are Signature subclasses, each matching one log line already split into column
   * strings.
   */
  public void addSignature(Signature signature) throws Exception; 
  public void deleteSignature(Signature signature) throws Exception;
  public ArrayList getSignatures() throws Exception;
  public Signature getSignature(int index)  throws Exception;
  
  /**
   * Check the compiled signatures and genertates alerts for known attacks 
   * in the system.
   */
  public double detect(String[] log) throws Exception;
  
  public void loadModel(File f)  throws Exception;
  public void saveModel(File f)  throws Exception;
  
}

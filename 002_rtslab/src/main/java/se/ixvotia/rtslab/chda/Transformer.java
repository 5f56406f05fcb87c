package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;

import java.util.Properties;

import weka.core.Instance;

/**
 * Interface provides methods required to transform raw log data into model instances and alerts.
 */
public interface Transformer {

  /** Used for initializing of the Transformer object. This method is called immediately 
   * after creating a new instance of the class.
   */
  public void init(Properties p, Logger log) throws Exception;
  
  /**
   * Transform a token from raw data file to Instance ready to be presented
   * to a clusterer. This makes it possible to use some complex conversion
   * of raw data to useful arguments that relate better to the problem domain.
   *
   * @param line A line of tabular data of log data seperated to positions (colums) defined by the used data schema. 
   * @return An instance of a model. To be passed on to the clustering engine
   * @throws Exception propagates any exception that can occur.
   */
  public Instance transform(final String[] line) throws Exception;
  
  
/**
   * Constructs an general Alert object from a line of log data.
   * @param line A line of log data
   * @param posInModel A position of a corresponding model instance
   * @return The constructed alert
   */
  public Alert constructAlert(final String[] line, int posInModel) throws Exception;
  
  /**
   * Constructs an general Alert object from a line of log data.
   * @param line A line of log data
   * @param result The anomaly detection result
   * @return The constructed alert
   */
  public Alert constructAlert(final String[] line, ADResult result) throws Exception;
  
    
  /**
   * @param line A line of log data
   * @return The label of the line
   */
  public String getLabel(final String[] line) throws Exception;
  

  /**
   * Meant for labels as returned by getLabel.
   */
  public boolean isNormalLabel(String label) throws Exception;

  public boolean isLabelPresent();

  /**
   * Maps the position in the model to a desription name. 
   * Useful for detail printouts.
   */
  public String getPositionName(int posInModel) throws Exception;

  
  /**
   * One value per model position, in the same order as getMaxValues.
   */
  public double[] getMinValues() throws Exception;
  
  public double[] getMaxValues() throws Exception;

  /** Returns the column weights used to weight the distance funtion 
   */ 
  public double[] getWeights() throws Exception;
  
}

package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;

import java.util.Properties;

import weka.core.Instance;

/**
 * Transformer that turns every field into a number and produces no labels or alerts.
 */
public class DefaultTransformer implements Transformer{


    /**
     * No configuration for this transformer
     */
    public void init(Properties cfg, Logger log) throws Exception{
    }

    /**
     * This preliminary implementation simply converts the whole input into
     * a vector and returns it as is...
     */
    public Instance transform(String[] input) throws Exception{

	// Every field must parse as a double, otherwise NumberFormatException is thrown. An empty
	// input gives an empty vector.
	double[] vector = new double[input.length];
	
	for(int i = 0; i < vector.length;i++){
	    vector[i] = Double.parseDouble(input[i]);
	}
	    
	// Every instance gets weight 1.0.
	return new Instance(1.0, vector);
    }
    
    /**
     * Simply throws an Exception if it is called.
     * This transformer will not construct Alerts
     */
    public Alert constructAlert(String[] input, int instNumber) throws Exception{
	   
	throw new Exception("This simple transformer will not construct any Alerts");
    }

    /**
     * Simply throws an Exception if it is called.
     * This transformer will not construct Alerts
     */
    public Alert constructAlert(String[] input, ADResult result) throws Exception{
	throw new Exception("This simple transformer will not construct any Alerts");
    }
    
    /**
     * Returns null since no label is created by this transformer
     */
    public String getLabel(String[] input) throws Exception{
	return null;
    }
    
    /**
     * Returns false since no label is created by this transformer
     */
    public boolean isNormalLabel(String label) throws Exception{
	return false;
    }

    /**
     * literally just returns false
     */
    public boolean isLabelPresent(){
	return false;
    }

    /**
     * Names fields by position only, for example 3 gives "noname3".
     */
    public String getPositionName(int position)throws Exception{
	return "noname" + position;
    }

    /**
     * null here and in the next two methods means no bounds or weights are supplied, so callers
     * must handle null.
     */
    public double[] getMinValues() throws Exception{
	return null;
    }
    public double[] getMaxValues() throws Exception{
	return null;
    }
    public double[] getWeights() throws Exception{
	return null;
    }

}

/*
 * Reads two-dimensional points whose optional third comma field is a class label. The first two
 * fields become an Instance of weight 1, and any fields beyond the third are ignored. A missing
 * label reads as "", which isNormalLabel counts as normal. So isLabelPresent can report true even
 * for unlabelled data without getLabel ever failing.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;

import java.util.Properties;
import java.util.Vector;

import weka.core.Instance;

/**
 * Transform two-dimensional data with an optional label to a usable format
 */
public class Transformer2Dlabel implements Transformer, Module{
	private static String[] POSITION_NAMES = {"X", "Y"};

	public void init(Properties cfg, Logger logger) throws Exception{
	}

    public Instance transform(String[] data) throws Exception{
    	// Fewer than two fields throws ArrayIndexOutOfBoundsException, and a non-numeric field
    	// throws NumberFormatException.
    	double[] rdata = new double[2]; // resulting data
    	int datalength = rdata.length;
    	for (int i = 0; i<datalength; i ++){
    		rdata[i] = Double.parseDouble(data[i]);
    	}
    	
    	return new Instance(1, rdata);
    }

	/**
	 * Both constructAlert overloads ignore their arguments and return a blank Alert.
	 */
	public Alert constructAlert(String[] detectedData, int detector)
			throws Exception {
		return new Alert();
	}

	public Alert constructAlert(String[] detectedData, ADResult result)
			throws Exception {
		return new Alert();
	}

	public String getLabel(String[] data) throws Exception {
		// The label is read only when there are exactly three fields, so a fourth field drops the
		// label to "".
		if (data.length == 3){
			return data[2].trim();
		}
		else{
			return "";
		}
	}

	public boolean isNormalLabel(String label) throws Exception {
		if ((label.equals("normal"))||(label.equals(""))){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isLabelPresent() {
		return true;
	}

	public void reconfigure(Properties properties, Logger logger)
			throws Exception {
		
	}

	public void start() throws Exception {
		
	}

	public void stop() throws Exception {
		
	}

	public void logStatistics(Logger logger) throws Exception {
		
	}

	public void collectStats(Vector num, Vector time) {
		
	}

	public void logProgress(Logger logger, long readCounter,
			long trainDataDropCounter) {
		
	}

	public String getName() {
		return "Transformer2dlabel";
	}

	public String getPositionName(int pos) throws Exception {
		// Positions index the two names directly, so any pos outside 0..1 throws.
		return POSITION_NAMES[pos];
	}

	public double[] getMinValues() throws Exception {
		throw new Exception("Not implemented");
	}

	public double[] getMaxValues() throws Exception {
		throw new Exception("Not implemented");
	}

	public double[] getWeights() throws Exception {
		// Every dimension gets the same weight of 10.
		double[] rval = new double[2];
		for (int i = 0; i<rval.length; i++){
			rval[i] = 10f;
		}
		return rval;
	}
}

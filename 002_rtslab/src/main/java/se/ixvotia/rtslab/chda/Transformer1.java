package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;

import java.io.File;
import java.io.FileReader;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Transform data to a usable format
 */
public class Transformer1 implements Transformer, Module{
	/**
	 * Feature rows are read from the data format file; only the first two rows are used, as the
	 * minimum and maximum of each feature.
	 */
	private Instances _dataSet;

	private double[] _minValues;
	private double[] _maxValues;
	/**
	 * Holds one flag per transformed feature; the number of true flags sets the length of every
	 * vector that transform returns.
	 */
	private boolean[] _dataSelector; // position 0 corresponds to the time field, etc
	private final String _DATASELECTOR_DEFAULT = "{true,true,true,true,true,true,true,true,true,true,true,true}";
	private int _numSelected;
	private double[] _weights;
	private final String _WEIGHTS_DEFAULT = "{1,1,1,1,1,1,1,1,1,1,1,1}";
	private boolean _labelPresent; // true when data has an attack label, false if not
	private String _normalLabel; // Label indicating normal data

    /**
     * Positions of the fields in a raw input record, as split into strings.
     */
    public static int DSTART = 0;
    public static int DEND = 1;
    public static int DPROT = 2;
    public static int DSRCIP = 3;
    public static int DSRCPORT = 4;
    public static int DDESTIP = 5;
    public static int DDESTPORT = 6;
    public static int DSRCBYTES = 7;
    public static int DDESTBYTES = 8;
    public static int DERRORFLAG = 9;
    public static int LABEL = 10; // Note that it is an array index, not the position in the data

    /**
     * Positions in the transformed feature vector, in the same order as POSITION_NAMES, the
     * selector, the weights and the min/max rows.
     */
    public static int TIME = 0;
    public static int LENGTH = 1;
	public static int PROT = 2;
	public static int SRCIP = 3; // IP mapped to data point
	public static int DESTIP = 4; // IP mapped to data point
	public static int SRCNET = 5; // Only the network part of the IP, i.e., the third number of the address
	public static int DESTNET = 6; // Only the network part of the IP, i.e., the third number of the address
	public static int SRCPORT = 7;
	public static int DESTPORT = 8;
	public static int SRCBYTES = 9;
	public static int DESTBYTES = 10;
	public static int ERRORFLAG = 11;

	private static String[] POSITION_NAMES = {"time", "length", "protocol", "srcip", "destip", "srcnet", "destnet", "srcport", "destport", "srcbytes", "destbytes", "errorflag"};
	
	public boolean DEBUG = false;

	public void init(Properties cfg, Logger logger) throws Exception{
		// The first two instances of the data set definition hold the min and max values
		FileReader fReader = new FileReader(new File(cfg.getProperty("transformer.dataformatFile", "../conf/dataSetDef.arff")));
		try { _dataSet = new Instances(fReader); } finally { fReader.close(); }
		_dataSelector = ArrayUtils.parseBooleanArray(cfg.getProperty("transformer.selector", _DATASELECTOR_DEFAULT));
		_weights = ArrayUtils.parseDoubleArray(cfg.getProperty("transformer.weigths", _WEIGHTS_DEFAULT));
		// An empty normal label means the data carries no label, and the label methods then throw.
		_normalLabel = cfg.getProperty("transformer.normalLabel", ""); // default value indicates no label in data
		if (_normalLabel.equals("")){
			_labelPresent = false;
		}
		else{
			_labelPresent = true;
		}
		_minValues = _dataSet.instance(0).toDoubleArray();
		_maxValues = _dataSet.instance(1).toDoubleArray();
		_numSelected = 0;
		for (int i = 0; i<_dataSelector.length; i ++){
			if (_dataSelector[i] == true){
				_numSelected++;
			}
		}
		
		// The selector, the weights and the min/max rows must all have one entry per feature, or
		// normalization and selection would index past an array.
		if ((_weights.length != _minValues.length)||(_dataSelector.length != _minValues.length)){
			throw new Exception("Lenght of weight or selector vector does not match min/max vector");
		}

		if (this.DEBUG){
			System.out.println(this);
		}
	}

    /**
     * Needs at least the ten raw fields. It builds all twelve features, clamps each to its
     * min/max, scales it to 0..1, multiplies it by its weight and keeps only the selected ones.
     */
    public Instance transform(String[] data) throws Exception{
    	double[] rdata = new double[_dataSet.numAttributes()]; // resulting data
    	int exceptionIndex = 0;
    	// exceptionIndex tracks the feature being built, so the wrapped error names the failing
    	// output feature.
    	try{
    		// convert the time string to a double
    		exceptionIndex = TIME;
    		rdata[TIME]=this.getTime(data[DSTART]);
    		
    		exceptionIndex = LENGTH;
    		rdata[LENGTH]=this.computeLength(data[DSTART],data[DEND]);
    		exceptionIndex = PROT;
    		rdata[PROT]=Double.parseDouble(data[DPROT]);
    		exceptionIndex = SRCIP;
    		rdata[SRCIP]=this.ipToNumber(data[DSRCIP]);
    		exceptionIndex = DESTIP;
    		rdata[DESTIP]=this.ipToNumber(data[DDESTIP]);
    		exceptionIndex = SRCNET;
    		rdata[SRCNET]=this.ipToNet(data[DSRCIP]);
    		exceptionIndex = DESTNET;
    		rdata[DESTNET]=this.ipToNet(data[DDESTIP]);
    		exceptionIndex = SRCPORT;
    		rdata[SRCPORT]=Double.parseDouble(data[DSRCPORT]);
    		exceptionIndex = DESTPORT;
    		rdata[DESTPORT]=Double.parseDouble(data[DDESTPORT]);
    		exceptionIndex = SRCBYTES;
    		rdata[SRCBYTES]=Double.parseDouble(data[DSRCBYTES]);
    		exceptionIndex = DESTBYTES;
    		rdata[DESTBYTES]=Double.parseDouble(data[DDESTBYTES]);
    		exceptionIndex = ERRORFLAG;
    		rdata[ERRORFLAG]=Double.parseDouble(data[DERRORFLAG]);
    	}
    	catch (Exception e){
    		throw new TransformException("Error transforming feature "+exceptionIndex+" from "+ArrayUtils.arrayToString(data)+ " "+e.getMessage());
    	}
    	
    	// Check that data is within expected range and normalize
    	double normalizedValue;
    	for (int i = 0; i < rdata.length; i++){
    		// If min equals max the range is zero, so the feature is set to 0 instead of being
    		// divided by zero.
    		if (_maxValues[i] == _minValues[i]){
    			normalizedValue = 0;
    		}
    		else{
	    		if (rdata[i] < _minValues[i]){
	    			rdata[i] = _minValues[i];
	    		}
	    		else if (rdata[i] > _maxValues[i]){
	    			rdata[i] = _maxValues[i];
	    		}
	    		// Example: min 0, max 24, hour 11 gives 11/24 = 0.458, and a weight of 2 then
	    		// gives 0.917.
	    		normalizedValue = (rdata[i]-_minValues[i])/(_maxValues[i]-_minValues[i]);
    		}
    		rdata[i]=normalizedValue*_weights[i];
    	}
    	
    	// Select data
    	double[] drdata = new double[this._numSelected];
    	int currentPos = 0;
    	for (int i=0; i<rdata.length; i ++){
    		if (_dataSelector[i]){
    			drdata[currentPos]=rdata[i];
    			currentPos ++;
    		}
    	}
    	
    	// Every instance gets an instance weight of 1.
    	Instance inst = new Instance(1, drdata);
    	
    	return inst;
    }

    /**
     * Compute the length between start and end time in milliseconds.
     * 
     * @param startTime Start time of the connection
     * @param endTime End time of the connection
     * @return
     * @throws Exception 
     */
    public double computeLength(String startTime, String endTime) throws Exception{
    	Timestamp start = Timestamp.valueOf(startTime);
    	Timestamp end = Timestamp.valueOf(endTime);
    	long startLong = start.getTime();
    	long endLong = end.getTime();

    	return endLong - startLong;
    }
    
    /**
     * The hour part from the timestamp.
     * 
     * @param timestamp
     * @return
     * @throws Exception 
     */
    public double getTime(String timestamp) throws Exception{
    	timestamp = timestamp.trim();
    	String[] temp; // used to split string
    	temp = timestamp.split("\\ ");
    	String hourTimestamp = temp[1];
    	hourTimestamp = hourTimestamp.trim();
    	temp = hourTimestamp.split("\\:");
    	return Double.parseDouble(temp[0]);
    }
    
    /**
     * Hours 0 to 6 inclusive give 0, and any other value gives 1.
     */
    public int getWorkingHours(double hour){
    	if (hour >= 0 && hour <= 6){
    		return 0;
    	}
    	else{
    		return 1;
    	}
    }

    /**
     * Convert IP-address to a single number.
     * 
     * @param ipString
     * @return
     * @throws Exception 
     */
    public double ipToNumberAll(String ipString) throws Exception{
    	ipString = ipString.trim();
    	String[] temp; // used to split string
    	temp = ipString.split("\\.");
    	long power = 1;
    	long ipNumber=0;
    	for (int i=3;i>=0;i--){
    		ipNumber+=Long.parseLong(temp[i])*power;
    		power = power * 256;
    	}
    	return ipNumber;
    }

    /**
     * Convert IP-address to a single number.
     * Advanced IP-address handling, encodes the networks for known clusters.
	 * 
	 * @param ipString
	 * @return
	 * @throws Exception 
	 */
	public double ipToNumber(String ipString) throws Exception{
		ipString = ipString.trim();
		String[] temp; // used to split string
		temp = ipString.split("\\.");
		double netType=0;
		double netNumber=0;

		// Get PC number, unknown networks all map to 0
		if (ipToNet(ipString) == 4){
			netNumber = 0;
		}
		else{
			netNumber = Long.parseLong(temp[3]); // The last number
		}

		// Get net type
		netType = ipToNet(ipString);

		return netType*256 + netNumber;
	}

	/**
	 * @param ipString
	 * @return
	 * @throws Exception 
	 */
	public double ipToNet(String ipString) throws Exception{
		String[] temp;
		temp = ipString.trim().split("\\.");
		double netType;
		if (temp[2].startsWith("200")){
			netType = 0;
		}
		else if (temp[2].startsWith("201")){
			netType = 1;
		}
		else if (temp[2].startsWith("202")){
			netType = 2;
		}
		else if (temp[2].startsWith("203")){
			netType = 3;
		}
		else{
			netType = 4;
		}
		return netType;
	}
    
	public Alert constructAlert(String[] detectedData, int detector){
		Alert alert;
		String paramType = "";
		// Protocol code 1 means tcp; every other code is reported as udp.
		if (Double.parseDouble(detectedData[Transformer1.DPROT]) == 1){
			paramType = "tcp";
		}
		else{
			paramType = "udp";
		}
		alert = new Alert();
		alert.setAll(
				detectedData[Transformer1.DSTART], detectedData[Transformer1.DEND], detectedData[Transformer1.DSRCIP], 
				detectedData[Transformer1.DDESTIP], Integer.parseInt(detectedData[Transformer1.DSRCPORT]), 
				Integer.parseInt(detectedData[Transformer1.DDESTPORT]), paramType, detector, 
				ArrayUtils.arrayToString(detectedData), 
				"Anomalous Connection detected at time "+alert.getTimestamp().toString());
		return alert;
	}
	
	public Alert constructAlert(String[] detectedData, ADResult result) throws Exception{
		Alert alert;
		String paramType = "";
		String message;
		if (Double.parseDouble(detectedData[Transformer1.DPROT]) == 1){
			paramType = "tcp";
		}
		else{
			paramType = "udp";
		}
		double rating = result.getAnomalyBelief();
		alert = new Alert();
		
		message = "Anomaly at time "+alert.getTimestamp().toString()+": " + result.getMessage(0, this);
		alert.setAll(
				detectedData[Transformer1.DSTART], detectedData[Transformer1.DEND], detectedData[Transformer1.DSRCIP], 
				detectedData[Transformer1.DDESTIP], Integer.parseInt(detectedData[Transformer1.DSRCPORT]), 
				Integer.parseInt(detectedData[Transformer1.DDESTPORT]), paramType, rating, 
				ArrayUtils.arrayToString(detectedData), 
				message);
		return alert;
	}
	
	/**
	 * Return the attack label for the given data sample
	 * @throws Exception 
	 */
	public String getLabel(String[] data) throws Exception{
		if (_labelPresent){
			return data[LABEL];
		}
		else{
			throw new Exception("Transformer1.getLabel(): No label present in data");
		}
	}
	
	/**
	 * Tells if the given label marks normal data
	 * @throws Exception 
	 */
	public boolean isNormalLabel(String label) throws Exception{
		if (!_labelPresent){
			throw new Exception("Transformer1.isNormalLabel(): No label present in data");
		}
		else{
			return label.equals(_normalLabel);
		}
	}
	
	/**
	 * Tells if data contains attack labels
	 * @return
	 */
	public boolean isLabelPresent(){
		return _labelPresent;
	}
	

	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		Transformer1 tran = new Transformer1();
		System.out.println(tran.getTime("2003-12-17 11:45:36.721165"));
	}

	public String toString(){
		return "" +
				ArrayUtils.arrayToString(_minValues)+"\n"+
				ArrayUtils.arrayToString(_maxValues) +"\n"+
				ArrayUtils.arrayToString(this._dataSelector) +"\n"+
				ArrayUtils.arrayToString(this._weights)
				+"\n";
	}

	public void start() throws Exception {}
	public void reconfigure(Properties properties, Logger logger) throws Exception {}
	public void stop() throws Exception {}

	public void logStatistics(Logger logger) throws Exception {}
	public void collectStats(Vector num, Vector time) {}
	public void logProgress(Logger logger, long readCounter, long trainDataDropCounter) {}
	public String getName() {return "Transformer1";}

	/**
	 * Return name of data field in position pos, starting with 0
	 * @throws Exception 
	 */
	public String getPositionName(int pos) throws Exception {
		// pos counts only the features that the selector keeps
		return POSITION_NAMES[ArrayUtils.indexOfSelected(_dataSelector, pos)];
	}
	/**
	 * @return the _minValues
	 * @throws Exception 
	 */
	public double[] getMinValues() throws Exception {
		// Returns the internal array, so changes made by the caller alter later normalization.
		return _minValues;
	}
	/**
	 * @return the _maxValues
	 * @throws Exception 
	 */
	public double[] getMaxValues() throws Exception {
		return _maxValues;
	}
	/**
	 * @return the _weights
	 * @throws Exception 
	 */
	public double[] getWeights() throws Exception {
		return _weights;
	}

}

package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.FileUtils;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Turns raw connection records into scaled, weighted and selected feature instances, with ports
 * replaced by ids of known server ports.
 */
public class TransformerSC3 implements Transformer, Module, LogConstants {
	private Instances _dataSet;
	private double[] _minValues;
	private double[] _maxValues;
	private boolean[] _dataSelector;
	private final String _DATASELECTOR_DEFAULT = "{true,true,true,true,true,true,true,true,true,true,true,true}";
	private int _numSelected;
	private double[] _weights;
	private final String _WEIGHTS_DEFAULT = "{1,1,1,1,1,1,1,1,1,1,1,1}";
	private boolean _labelPresent;
	private String _normalLabel;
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
	public static int LABEL = 10;
	public static int TIME = 0;
	public static int LENGTH = 1;
	public static int PROT = 2;
	public static int SRCIP = 3;
	public static int DESTIP = 4;
	public static int SRCNET = 5;
	public static int DESTNET = 6;
	public static int SRCPORT = 7;
	public static int DESTPORT = 8;
	public static int SRCBYTES = 9;
	public static int DESTBYTES = 10;
	public static int ERRORFLAG = 11;
	private static String[] POSITION_NAMES = {"time", "length","protocol","srcip","destip","srcnet","destnet","srcport","destport","srcbytes","destbytes","errorflag"};
	public boolean DEBUG = false;

	Logger _log;

	private String[] _serverPortFiles;
	/**
	 * Maps a server port number to its id, counting from 1. Ports absent from the map become 0 in
	 * transform.
	 */
	private HashMap /* Integer -> Integer */ portMap;
	private int alarmMessageDetailLevel;

	/**
	 * Initializes the transformer from the given properties.
	 */
	public void init(Properties p, Logger l) throws Exception {
		_log = l;

		// Each path is opened as given, relative to the working directory.
		_serverPortFiles = ArrayUtils.parseStringArray(p.getProperty("transformer.serverPortFiles","{server_ports.txt}"));

		alarmMessageDetailLevel = Integer.parseInt(p.getProperty("chda.alarmDetailLevel","1"));
		int counter = 1;
		portMap = new HashMap();
		Integer port = new Integer(-1);
		// give each unique server port a consecutive id starting at 1
		for (int i = 0; i < _serverPortFiles.length; i++) {
			// A missing or unreadable file is logged and skipped, and init continues with the
			// ports read so far.
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(_serverPortFiles[i])));
				Vector v = FileUtils.getIntegers(br);
				for (int j =0; j < v.size(); j++) {
					port = (Integer)v.get(j);
					// A port repeated within or across files keeps its first id. Example: files
					// listing 80, 22, 80, 443 give 80→1, 22→2, 443→3.
					if (!portMap.containsKey(port)) {
						Integer portId = new Integer(counter);
						counter++;
						portMap.put(port,portId);
					}
				}
				br.close();
			} catch (IOException ioe) {
				_log.log(new LogEntry(_log,"","Port file error ",ioe,ERROR));
			}
		}
		// counter starts at 1, so counter-1 is the number of unique ports.
		_log.log(new LogEntry(_log,"", "Transformer: Number of unique server ports: " + (counter-1),"",INFO));

		BufferedReader fr = new BufferedReader(new FileReader(new File(p.getProperty("transformer.dataformatFile","../conf/dataSetDef.arff"))));
		try { _dataSet = new Instances(fr); } finally { fr.close(); }


		_dataSelector = ArrayUtils.parseBooleanArray(p.getProperty("transformer.selector",_DATASELECTOR_DEFAULT));
		_weights = ArrayUtils.parseDoubleArray(p.getProperty("transformer.weigths",_WEIGHTS_DEFAULT));
		_normalLabel = p.getProperty("transformer.normalLabel","");
		// An absent or empty transformer.normalLabel means records carry no label, and getLabel
		// and isNormalLabel then throw.
		_labelPresent = !_normalLabel.equals("");

		// calc min and max values of each field
		_minValues = _dataSet.instance(0).toDoubleArray();
		// The dataset must hold at least two instances: instance 0 gives minimums and instance 1
		// maximums.
		_maxValues = _dataSet.instance(1).toDoubleArray();

		// Calculate the number of parameters selected
		_numSelected = 0;
		for(int i =0; i < _dataSelector.length; i++) {
			if(_dataSelector[i])
				_numSelected++;
		}

		// Some simple error checking
		if((_weights.length != _minValues.length) || (_dataSelector.length != _minValues.length)) {
			// transform indexes selector, weights and min/max by the same position, so their
			// lengths must agree.
			throw new Exception("Lenght of weight or selector vector does not match min/max vector");
		}
		if(DEBUG)
			System.out.println(this);
	}

	/**
	 * Parse and transform a data record: each feature is scaled, multiplied
	 * with its weight, and only the selected features are kept.
	 * 
	 * @param data The data <code>String[]</code> containing the record to transform
	 * @return an <code>Instance</code> value
	 */
	public Instance transform(String[] data) throws Exception {

		// Set parameters
		double din[] = new double[_dataSet.numAttributes()];
		// i tracks the feature being computed so the wrapped error can name it. Too few fields in
		// the record also surface here.
		int i = TIME;
		try {
			din[TIME] = getWorkingHours(getTime(data[DSTART]));
			i = LENGTH;
			din[LENGTH] = computeLength(data[DSTART],data[DEND]);
			i = PROT;
			din[PROT] = Double.parseDouble(data[DPROT]);
			i = SRCIP;
			din[SRCIP] = ipToNumber(data[DSRCIP]);
			i = DESTIP;
			din[DESTIP] = ipToNumber(data[DDESTIP]);
			i = SRCNET;
			din[SRCNET] = ipToNet(data[DSRCIP]);
			i = DESTNET;
			din[DESTNET] = ipToNet(data[DDESTIP]);
			i = SRCPORT;
			// Ports are parsed as doubles and then truncated to int by mapPort.
			din[SRCPORT] = mapPort(Double.parseDouble(data[DSRCPORT]));
			i = DESTPORT;
			din[DESTPORT] = mapPort(Double.parseDouble(data[DDESTPORT]));
			i = SRCBYTES;
			din[SRCBYTES] = Double.parseDouble(data[DSRCBYTES]);
			i = DESTBYTES;
			din[DESTBYTES] = Double.parseDouble(data[DDESTBYTES]);
			i = ERRORFLAG;
			din[ERRORFLAG] = Double.parseDouble(data[DERRORFLAG]);
		}
		catch (Exception e) {
			throw new TransformException("Error transforming feature " + i + " from " + ArrayUtils.arrayToString(data) + " " + e.getMessage());
		}


		/* Scale each feature between its min and max value. The scaling values
	     are stored in the first (0) and second (1) examples in the dataset
		 */
		for(int j = 0; j < din.length; j++) {
			double scaledParam;
			// A constant attribute always scales to 0, which avoids dividing by zero.
			if(_maxValues[j] == _minValues[j]) // NOTE: Special case - may drop such values
				scaledParam = 0.0;
			else {
				// Clamping keeps scaled values in [0,1] before weighting. Example: min 0, max 10,
				// port id 4, weight 1 gives 0.4; id 15 clamps to 10 and gives 1.0.
				if (din[j] < _minValues[j])
					din[j] = _minValues[j];
				else if (din[j] > _maxValues[j])
					din[j] = _maxValues[j];
				scaledParam = (din[j] - _minValues[j]) / (_maxValues[j] - _minValues[j]);
			}
			din[j] = scaledParam * _weights[j];
		}
		// exclude only selected parameters
		double out[] = new double[_numSelected];
		int k = 0; //pointer to current in position
		// Selected features keep their original order, so out[k] no longer lines up with feature
		// index k.
		for(i = 0; i < din.length; i++) {
			if(_dataSelector[i]) {
				out[k] = din[i];
				k++;
			}
		}

		return new Instance(1,out);
	}

	/**
	 * Map a port to its server port id, or 0 if it is not a known server port
	 */
	private double mapPort(double port) {
		// Truncates toward zero, so 53.9 becomes 53. All non-server ports share the value 0.
		Integer portId = new Integer((int)port);
		double mappedPort = 0;
		if (portMap.containsKey(portId)) {
			Integer i = (Integer)portMap.get(portId);
			mappedPort = i.intValue();
		}
		return mappedPort;
	}

	/** Compute length of connection 
	    @param startTime - The start time of the connection
	    @param endTime - the end time of the connection
	    @return length in milliseconds
	 */
	public double computeLength(String startTime, String endTime) throws Exception {
		// Timestamp.valueOf throws IllegalArgumentException for any format other than
		// yyyy-[m]m-[d]d hh:mm:ss[.f...]. An end before the start gives a negative length.
		Timestamp startT = Timestamp.valueOf(startTime);
		Timestamp endT= Timestamp.valueOf(endTime);

		return endT.getTime()-startT.getTime();
	}

	/** Extract the time of day from a Timestamp toString
	    @param time The timestamp (in String representation) from which the time should be extracted
	    @return the time of day in the range: [0.0,23.0]
	    @throws Exception - If the time String is not or badly formated
	 */
	public double getTime(String time) throws Exception{
		// Needed - 2003-12-17 11:45:36.721165 -> [1] -> 11:45:36.721165 -> [0] -> 11
		return Double.parseDouble(time.trim().split("\\ ")[1].trim().split("\\:")[0]);
	}

	/**
	 * Convert the time of day to a binary format
	 * @param time - the time of day in range [0.0,23.0]
	 * @return 0 if it is between 0 and 6 o'clock or 23 o'clock, otherwise 1
	 */
	public int getWorkingHours(double time) {
		// Hours 0 to 6 and 23 give 0, hours 7 to 22 give 1; any other value, such as 24, also
		// gives 1.
		if(((time >= 0) && (time <= 6))|| (time == 23)) {
			return 0;
		}
		else {
			return 1;
		}
	}

	/**
	 * Converts an IP address to a number (NOTE: IPv4)
	 * @param IP - The IP address to convert, e.g. 255.255.255.255
	 * @return The computed byte address as a number
	 */
	public double ipToNumberAll(String IP) throws Exception {
		// Parse IP
		String IP0[] = IP.trim().split("\\.");
		// Compute number
		long res = 0;
		long pow = 1;
		for(int i =3; i>=0; i--) {
			res += Long.parseLong(IP0[i]) * pow;
			pow *= 256;
		}
		return res;
	}

	/**
	 * Converts an IP address to a number: 256 times the network number plus
	 * the last position of the address (zero for network 4)
	 * 
	 * @param IP - The IP address to convert, e.g. 255.255.255.255
	 * @return The computed address as a number
	 */
	public double ipToNumber(String IP) throws Exception {
		// Parse IP
		String IP0[] = IP.trim().split("\\.");

		double digit0 = 0;

		double net = ipToNet(IP);
		double digit3 = 0; // network 4 (others) has no hosts
		if (net != 4)
			digit3 = Long.parseLong(IP0[3]);

		return 256*net + digit3;
	}

	/**
	 * Converts an IP address to one of the five specific networks
	 * @param IP - The IP address to convert, e.g. 255.255.255.255
	 * @return 0 for 192.168.200, 1 for 192.168.201, 2 for 192.168.202, 3 for 192.168.203, 4 for the rest
	 */
	public double ipToNet(String IP) throws Exception {
		IP = IP.trim();
		double net = 4;

		// This is a prefix test on the trimmed text, so no parsing takes place. Malformed text
		// outside these prefixes gives 4 without throwing.
		if (IP.startsWith("192.168.200")) net=0;
		else if (IP.startsWith("192.168.201")) net=1;
		else if (IP.startsWith("192.168.202")) net=2;
		else if (IP.startsWith("192.168.203")) net=3;

		return net;
	}


	/**
	 * Construct an alert based on a log entry
	 */
	public Alert constructAlert(String[] data, int detailLevel) {
		String protocol = "";
		// Protocol code 1 is reported as tcp and every other code as udp.
		if (Double.parseDouble(data[DPROT]) == 1) protocol="tcp"; else protocol="udp";

		// construct a new alert
		Alert a = new Alert();

		// set up description text
		String description = "Anomalous Connection detected at time " + a.getTimestamp().toString();

		// Ports must be plain integers here: 80.0 throws NumberFormatException, although transform
		// accepts it.
		a.setAll(data[DSTART],data[DEND],
				data[DSRCIP],data[DDESTIP],
				Integer.parseInt(data[DSRCPORT]),Integer.parseInt(data[DDESTPORT]),
				protocol, detailLevel, ArrayUtils.arrayToString(data), description);

		return a;
	}

	/**
	 * Construct an alert based on a log entry
	 */
	public Alert constructAlert(String[] data, ADResult result) throws Exception {
		String protocol = "";
		if (Double.parseDouble(data[DPROT]) == 1) protocol="tcp"; else protocol="udp";

		double truthBelief = result.getAnomalyBelief();

		// construct a new alert
		Alert a = new Alert();
		// The message detail comes from chda.alarmDetailLevel, which defaults to 1.
		a.setAll(data[DSTART],data[DEND],
				data[DSRCIP],data[DDESTIP],
				Integer.parseInt(data[DSRCPORT]),Integer.parseInt(data[DDESTPORT]),
				protocol,truthBelief,ArrayUtils.arrayToString(data),
				"Anomaly at time " + a.getTimestamp().toString() + " " +  result.getMessage(alarmMessageDetailLevel, this));

		return a;
	}

	/**
	 * Extract the label from a transformed instance
	 */
	public String getLabel(String[] data) throws Exception {
		// Check for label
		if (_labelPresent) {
			// Throws an index error if the record has fewer than 11 fields.
			return data[LABEL];
		}
		else {
			throw new Exception("Transformer1.getLabel(): No label present in data");
		}
	}

	/**
	 * Check wether the instance has normal class
	 */
	public boolean isNormalLabel(String label) throws Exception {
		// Check for label
		if (_labelPresent) {
			return label.equals(_normalLabel);
		}
		else {
			throw new Exception("Transformer1.isNormalLabel(): No label present in data");
		}
	}

	/**
	 * Is a label present in the data ?
	 */
	public boolean isLabelPresent() {
		return _labelPresent;
	}

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		// The sample record has ten fields and no label, so it passes transform whatever label
		// setting is configured.
		FileInputStream fis = new FileInputStream(("../conf/sc_chda.cfg"));
		p.load(fis);
		fis.close();
		TransformerSC3 t = new TransformerSC3();
		t.init(p,new StreamLogger(System.out));
		String rawData = "2004-02-23 22:47:44.573748,2004-02-23 22:47:44.573748,0,192.168.202.131,45983,192.168.201.5,53,74,0,0";
		System.out.println("Data: \t" + rawData);
		Instance dataInstance = t.transform(rawData.split("\\,"));
		System.out.println("Out : \t" + dataInstance);
		System.out.println(t.ipToNumber("192.168.202.131"));
	}

	/**
	 * Print participating vectors; useful in debugging
	 */
	public String toString() {
		return ""+ArrayUtils.arrayToString(_minValues)+"\n"+
		ArrayUtils.arrayToString(_maxValues)+"\n" +
		ArrayUtils.arrayToString(_dataSelector)+"\n" +
		ArrayUtils.arrayToString(_weights)+"\n";
	}

	/**
	 * The lifecycle hooks do nothing; all setup happens in init.
	 */
	public void stop() throws Exception {}

	public void reconfigure(Properties props, Logger logger) throws Exception {
		// PASS
	}

	public void start() throws Exception {
		// PASS
	}

	public void logStatistics(Logger l) throws Exception {
		// PASS
	}

	public void collectStats(Vector data, Vector labels) {
		// PASS
	}

	public void logProgress(Logger log, long tick, long old) {
		// PASS
	}

	public String getName() {
		return "Transformer1";
	}

	/**
	 * Get the textual name of a position in the transformed dataset
	 */
	public String getPositionName(int position) throws Exception {
		// position counts only the features that the selector keeps
		return POSITION_NAMES[ArrayUtils.indexOfSelected(_dataSelector, position)];
	}

	/**
	 * Get min values in the transformed dataset
	 */
	public double[] getMinValues() throws Exception {
		// Returns the array used for scaling, so changing its elements changes later transform
		// results. The same holds for the max and weight getters.
		return _minValues;
	}

	/**
	 * Get max values in the transformed dataset
	 */
	public double[] getMaxValues() throws Exception {
		return _maxValues;
	}

	/**
	 * Get feature weights in the transformed dataset
	 */
	public double[] getWeights() throws Exception {
		return _weights;
	}

};

package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Turns one connection record of string fields into a weka Instance: symbolic fields are mapped to
 * numbers, every attribute is clamped and scaled to 0..1 from the min/max rows, multiplied by its
 * weight, and only the selected attributes are kept.
 */
public class KDDTransformer implements Transformer, Module {

  // this preserves the .arff format information etc
  private Instances _dataSet;
  
  // min and max value of each parameter
  private double[] _minValues;
  private double[] _maxValues;
  
  /**
   * One flag per attribute; true keeps the attribute in the Instance built by transform. Its
   * length must equal the attribute count, which init checks.
   */
  private boolean[] _dataSelector;
  private String _DATASELECTOR_DEFAULT;
  /**
   * Count of true entries in _dataSelector, and so the length of every array transform returns.
   */
  private int _numSelected;
  /**
   * Multiplier applied after normalization. A weight of 0 zeroes the attribute but still keeps its
   * slot if it is selected.
   */
  private double[] _weights;
  private String _WEIGHTS_DEFAULT;
  
  /**
   * False only when transform.normalLabel is configured as an empty string. Records then have no
   * trailing label field, and getLabel and isNormalLabel throw.
   */
  private boolean _labelPresent;
  private String _normalLabel;

  //types of input
  private final String PROTOCOLS = "{tcp, udp, icmp}";
  private final String SERVICES =
    "{http, smtp, finger, domain_u, auth, telnet, ftp, eco_i, ntp_u, "
    + "ecr_i, other, private, pop_3, ftp_data, rje, time, mtp, link, "
    + "remote_job, gopher, ssh, name, whois, domain, login, imap4, "
    + "daytime, ctf, nntp, shell, IRC, nnsp, http_443, exec, "
    + "printer, efs, courier, uucp, klogin, kshell, echo, discard, "
    + "systat, supdup, iso_tsap, hostnames, csnet_ns, pop_2, sunrpc, "
    + "uucp_path, netbios_ns, netbios_ssn, netbios_dgm, sql_net, "
    + "vmnet, bgp, Z39_50, ldap, netstat, urh_i, X11, urp_i, pm_dump, "
    + "tftp_u, tim_i, red_i}";
  private final String FLAGS = "{SF, S1, REJ, S2, S0, S3, RSTO, RSTR, RSTOS0, OTH, SH}";
  
  //mappers
  private SymbolicNumericMapper proptocolMapper;
  private SymbolicNumericMapper serviceMapper;
  private SymbolicNumericMapper flagMapper;

  // define the positions of _data in the input .arff file
  // Example connection:
  //duration,protocol_type,service,flag,src_bytes,dst_bytes,land,wrong_fragment,urgent,hot,
  //0,293,tcp,http,SF,537,7053,0,0,0,                                                      
  //num_failed_logins,logged_in,num_compromised,root_shell,su_attempted,num_root,          
  //0,1,1,0,0,1,                                                                            
  //num_file_creations,num_shells,num_access_files,num_outbound_cmds,is_host_login,is_guest_login,
  //0,0,0,0,0,0,                                                                            
  //count,srv_count,serror_rate,srv_serror_rate,rerror_rate,srv_rerror_rate,                
  //1,1,1,1,1,1,                                                                            
  //same_srv_rate,diff_srv_rate,srv_diff_host_rate,dst_host_count,dst_host_srv_count,dst_host_same_srv_rate,
  //1,1,1,2,128,0.57,                                                                       
  //dst_host_diff_srv_rate,dst_host_same_src_port_rate,dst_host_srv_diff_host_rate,dst_host_serror_rate,dst_host_srv_serror_rate,dst_host_rerror_rate,
  //0,0,0,1,0,0,                                                                            
  //dst_host_srv_rerror_rate,class                                                          
  //1,normal.
  public static int DURATION = 0;
  /**
   * These positions index both the input string array and the values array, so they must follow
   * the attribute order of the .arff header.
   */
  public static int PROTOCOL_TYPE = 1;
  public static int SERVICE = 2; // continious, id of service type
  public static int FLAG = 3;
  public static int SRC_BYTES = 4; //http req size
  public static int DST_BYTES = 5; //http resp size
  public static int LAND = 6; // flag 1 if conn is from/to same host, 0 otherwise 
  public static int WRONG_FRAGMENT = 7;
  public static int URGENT = 8; // number of urgent packets in conn
  public static int HOT = 9;
  public static int NUM_FAILED_LOGINS = 10;
  public static int LOGGED_IN = 11;
  public static int NUM_COMPROMISED = 12; // number of compromised conditions
  public static int ROOT_SHELL = 13; // 1 if root shell obtained, 0 otherwise
  public static int SU_ATTEMPTED = 14; // 1 if 'su root' command attempted, 0 otherwise
  public static int NUM_ROOT = 15; // number of 'root' access attemps
  public static int NUM_FILE_CREATIONS = 16;
  public static int NUM_SHELLS = 17;
  public static int NUM_ACCESS_FILES = 18;
  public static int NUM_OUTBOUND_CMDS = 19;
  public static int IS_HOST_LOGIN = 20;
  public static int IS_GUEST_LOGIN = 21;
  public static int COUNT = 22; // number of conns from src to dst in last 2 sec
  //Number of connections to the same service as the current 
  //connection in the past two seconds
  public static int SRV_COUNT = 23; 
  //(Same Service: TCP connections all connections are "to
  //the same service"; thus same_srv_rate is 1; conversely
  //srv_diff_host_rate will be 0 for the same service
  //connections. Connections to the same 
  //service have their layer-3 destination in common
  public static int SERROR_RATE = 24; //the percentage of connections that have activated the flag (4) s0, s1, s2 or s3 
  public static int SRV_SERROR_RATE = 25; // % of SERROR for same srv
  public static int RERROR_RATE = 26; //the percentage of connections that have activated the flag (4) REJ 
  public static int SRV_RERROR_RATE = 27; // % of RERROR for same srv
  public static int SAME_SRV_RATE = 28; // % conns to same srv
  public static int DIFF_SRV_RATE = 29; // % conns to different srv
  public static int SRV_DIFF_HOST_RATE = 30; // % conns to different host with same srv
  public static int DST_HOST_COUNT = 31; // num conns to same host
  public static int DST_HOST_SRV_COUNT = 32; // num conns to same host, same srv
  public static int DST_HOST_SAME_SRV_RATE = 33;
  public static int DST_HOST_DIFF_SRV_RATE = 34;
  public static int DST_HOST_SAME_SRC_PORT_RATE = 35;
  public static int DST_HOST_SRV_DIFF_HOST_RATE = 36;
  public static int DST_HOST_SERROR_RATE = 37;
  public static int DST_HOST_SRV_SERROR_RATE = 38;
  public static int DST_HOST_RERROR_RATE = 39;
  public static int DST_HOST_SRV_RERROR_RATE = 40;
  /**
   * With a label present, transform requires numAttributes + 1 fields. So index 41 is the label
   * only when the header defines exactly 41 attributes.
   */
  public static int LABEL = 41;
  /**
   * Must stay in the same order as the position constants, because getPositionName indexes it
   * directly.
   */
  private static String[] POSITION_NAMES =
  {"DURATION","PROTOCOL_TYPE","SERVICE","FLAG","SRC_BYTES","DST_BYTES",
   "LAND","WRONG_FRAGMENT","URGENT","HOT","NUM_FAILED_LOGINS","LOGGED_IN",
   "NUM_COMPROMISED","ROOT_SHELL","SU_ATTEMPTED","NUM_ROOT","NUM_FILE_CREATIONS",
   "NUM_SHELLS","NUM_ACCESS_FILES","NUM_OUTBOUND_CMDS","IS_HOST_LOGIN","IS_GUEST_LOGIN",
   "COUNT","SRV_COUNT","SERROR_RATE","SRV_SERROR_RATE","RERROR_RATE",
   "SRV_RERROR_RATE","SAME_SRV_RATE","DIFF_SRV_RATE","SRV_DIFF_HOST_RATE","DST_HOST_COUNT",
   "DST_HOST_SRV_COUNT","DST_HOST_SAME_SRV_RATE","DST_HOST_DIFF_SRV_RATE","DST_HOST_SAME_SRC_PORT_RATE","DST_HOST_SRV_DIFF_HOST_RATE",
   "DST_HOST_SERROR_RATE","DST_HOST_SRV_SERROR_RATE","DST_HOST_RERROR_RATE","DST_HOST_SRV_RERROR_RATE","LABEL"};

  /**
   * Read from chda.alarmDetailLevel (default 1) and passed to ADResult.getMessage when an alert is
   * built.
   */
  private int alarmMessageDetailLevel; // detail level when constructing alarm message

  public KDDTransformer() {
  
  }

  /* currently init reads lines which contain numeric values.
     format: first line contains min value for each parameter,
     second line contains max value for each parameter */
  public void init(Properties cfg, com.renvevik.log.Logger coreLog) throws Exception {
    // A non-numeric value throws NumberFormatException and aborts init.
    alarmMessageDetailLevel =  Integer.parseInt(cfg.getProperty("chda.alarmDetailLevel", "1"));
    
    //read info from .arff file
    FileReader fr =
      new FileReader(new File(
          cfg.getProperty("transformer.dataformatFile",
                          "../conf/dataSetDef.arff")));
    // The first two data rows of this file are used as the min row and the max row. The file needs
    // at least two instances, and its attribute count sets the expected record width.
    try { _dataSet = new Instances(fr); } finally { fr.close(); }
    _normalLabel = cfg.getProperty("transformer.normalLabel", "normal.");
    // The default "normal." includes the trailing dot seen in KDD labels. The comparison in
    // isNormalLabel is exact.
    if (_normalLabel.equals("")) {
      _labelPresent = false;
    } else {
      _labelPresent = true;
    }
    _minValues = _dataSet.instance(0).toDoubleArray();
    _maxValues = _dataSet.instance(1).toDoubleArray();
    // By default every attribute is selected with weight 1.0. The defaults are serialized so they
    // can serve as the property fallback values.
    boolean[] defaultSelector = new boolean[_minValues.length];
    double[] defaultWeights = new double[_minValues.length];
    for (int i=0; i<defaultSelector.length; i++) {
      defaultSelector[i] = true;
      defaultWeights[i] = 1.0;
    }
    //init default values
    _DATASELECTOR_DEFAULT = ArrayUtils.arrayToString(defaultSelector);
    _WEIGHTS_DEFAULT = ArrayUtils.arrayToString(defaultWeights);
    //read properties file. add properties to last in properties file
    _dataSelector =
      ArrayUtils.parseBooleanArray(
          cfg.getProperty("transformer.selector", _DATASELECTOR_DEFAULT));
    // The property key is spelled "transformer.weigths", and configuration files must use that
    // exact spelling.
    _weights =
      ArrayUtils.parseDoubleArray(
          cfg.getProperty("transformer.weigths", _WEIGHTS_DEFAULT));
    _numSelected = 0;
    for (int i=0; i<_dataSelector.length; i++) {
      if (_dataSelector[i]) _numSelected++;
    }

    // For example, 41 attributes need exactly 41 selector entries and 41 weight entries, otherwise
    // init fails.
    if (_weights.length != _minValues.length
        || _dataSelector.length != _minValues.length) {
      throw new Exception("Lenght of weight or selector vector does not match min/max vector");  
    }
    //init mappers
    this.proptocolMapper = new SymbolicNumericMapper(this.PROTOCOLS);
    this.serviceMapper = new SymbolicNumericMapper(this.SERVICES);
    this.flagMapper = new SymbolicNumericMapper(this.FLAGS);
  }
  
  /**
   * Non-numeric fields throw NumberFormatException from parseDouble. A trailing label field is
   * checked for in the length but never converted.
   */
  public Instance transform(String[] data) throws Exception {
    double[] values = new double[_dataSet.numAttributes()];
    // With a label the record carries one extra field; without one, the lengths must match
    // exactly.
    if (_labelPresent && data.length != values.length + 1) {
      throw new Exception(
        "Transform error: data length does not match data set data length");
    } else if (!_labelPresent && data.length != values.length) {
      throw new Exception(
        "Transform error: data length does not match data set data length");
    }
    //DURATION
    values[this.DURATION] = Double.parseDouble(data[this.DURATION]);
    //PROTOCOL_TYPE
    values[this.PROTOCOL_TYPE] = this.proptocolMapper.map(data[this.PROTOCOL_TYPE]);
    //SERVICE
    values[this.SERVICE] = this.serviceMapper.map(data[this.SERVICE]);
    //FLAG
    values[this.FLAG] = this.flagMapper.map(data[this.FLAG]);
    //SRC_BYTES
    values[this.SRC_BYTES] = Double.parseDouble(data[this.SRC_BYTES]);
    //DST_BYTES
    values[this.DST_BYTES] = Double.parseDouble(data[this.DST_BYTES]);
    //LAND
    values[this.LAND] = Double.parseDouble(data[this.LAND]);
    //WRONG_FRAGMENT
    values[this.WRONG_FRAGMENT] = Double.parseDouble(data[this.WRONG_FRAGMENT]);
    //URGENT
    values[this.URGENT] = Double.parseDouble(data[this.URGENT]);
    //HOT
    values[this.HOT] = Double.parseDouble(data[this.HOT]);
    //NUM_FAILED_LOGINS
    values[this.NUM_FAILED_LOGINS] = Double.parseDouble(data[this.NUM_FAILED_LOGINS]);
    //LOGGED_IN
    values[this.LOGGED_IN] = Double.parseDouble(data[this.LOGGED_IN]);
    //NUM_COMPROMISED
    values[this.NUM_COMPROMISED] = Double.parseDouble(data[this.NUM_COMPROMISED]);
    //ROOT_SHELL
    values[this.ROOT_SHELL] = Double.parseDouble(data[this.ROOT_SHELL]);
    //SU_ATTEMPTED
    values[this.SU_ATTEMPTED] = Double.parseDouble(data[this.SU_ATTEMPTED]);
    //NUM_ROOT
    values[this.NUM_ROOT] = Double.parseDouble(data[this.NUM_ROOT]);
    //NUM_FILE_CREATIONS
    values[this.NUM_FILE_CREATIONS] = Double.parseDouble(data[this.NUM_FILE_CREATIONS]);
    //NUM_SHELLS
    values[this.NUM_SHELLS] = Double.parseDouble(data[this.NUM_SHELLS]);
    //NUM_ACCESS_FILES
    values[this.NUM_ACCESS_FILES] = Double.parseDouble(data[this.NUM_ACCESS_FILES]);
    //NUM_OUTBOUND_CMDS
    values[this.NUM_OUTBOUND_CMDS] = Double.parseDouble(data[this.NUM_OUTBOUND_CMDS]);
    //IS_HOST_LOGIN
    values[this.IS_HOST_LOGIN] = Double.parseDouble(data[this.IS_HOST_LOGIN]);
    //IS_GUEST_LOGIN
    values[this.IS_GUEST_LOGIN] = Double.parseDouble(data[this.IS_GUEST_LOGIN]);
    //COUNT
    values[this.COUNT] = Double.parseDouble(data[this.COUNT]);
    //SRV_COUNT
    values[this.SRV_COUNT] = Double.parseDouble(data[this.SRV_COUNT]);
    //SERROR_RATE
    values[this.SERROR_RATE] = Double.parseDouble(data[this.SERROR_RATE]);
    //SRV_SERROR_RATE
    values[this.SRV_SERROR_RATE] = Double.parseDouble(data[this.SRV_SERROR_RATE]);
    //RERROR_RATE
    values[this.RERROR_RATE] = Double.parseDouble(data[this.RERROR_RATE]);
    //SRV_RERROR_RATE
    values[this.SRV_RERROR_RATE] = Double.parseDouble(data[this.SRV_RERROR_RATE]);
    //SAME_SRV_RATE
    values[this.SAME_SRV_RATE] = Double.parseDouble(data[this.SAME_SRV_RATE]);
    //DIFF_SRV_RATE
    values[this.DIFF_SRV_RATE] = Double.parseDouble(data[this.DIFF_SRV_RATE]);
    //SRV_DIFF_HOST_RATE
    values[this.SRV_DIFF_HOST_RATE] = Double.parseDouble(data[this.SRV_DIFF_HOST_RATE]);
    //DST_HOST_COUNT
    values[this.DST_HOST_COUNT] = Double.parseDouble(data[this.DST_HOST_COUNT]);
    //DST_HOST_SRV_COUNT
    values[this.DST_HOST_SRV_COUNT] = Double.parseDouble(data[this.DST_HOST_SRV_COUNT]);
    //DST_HOST_SAME_SRV_RATE
    values[this.DST_HOST_SAME_SRV_RATE] = Double.parseDouble(data[this.DST_HOST_SAME_SRV_RATE]);
    //DST_HOST_DIFF_SRV_RATE
    values[this.DST_HOST_DIFF_SRV_RATE] = Double.parseDouble(data[this.DST_HOST_DIFF_SRV_RATE]);
    //DST_HOST_SAME_SRC_PORT_RATE
    values[this.DST_HOST_SAME_SRC_PORT_RATE] = Double.parseDouble(data[this.DST_HOST_SAME_SRC_PORT_RATE]);
    //DST_HOST_SRV_DIFF_HOST_RATE
    values[this.DST_HOST_SRV_DIFF_HOST_RATE] = Double.parseDouble(data[this.DST_HOST_SRV_DIFF_HOST_RATE]);
    //DST_HOST_SERROR_RATE
    values[this.DST_HOST_SERROR_RATE] = Double.parseDouble(data[this.DST_HOST_SERROR_RATE]);
    //DST_HOST_SRV_SERROR_RATE
    values[this.DST_HOST_SRV_SERROR_RATE] = Double.parseDouble(data[this.DST_HOST_SRV_SERROR_RATE]);
    //DST_HOST_RERROR_RATE
    values[this.DST_HOST_RERROR_RATE] = Double.parseDouble(data[this.DST_HOST_RERROR_RATE]);
    //DST_HOST_SRV_RERROR_RATE
    values[this.DST_HOST_SRV_RERROR_RATE] = Double.parseDouble(data[this.DST_HOST_SRV_RERROR_RATE]);

    //normalize values to [0 1.0] and multiply by the weights
    for (int i=0; i<values.length; i++) {
      // Example: min 0, max 200, weight 2. A value of 50 gives 50/200 = 0.25, times 2 = 0.5. A
      // value of 300 is clamped to 200 first, giving 1.0 × 2 = 2.0.
      double n;
      // A constant attribute (max equal to min) always yields 0, which also avoids dividing by
      // zero.
      if (_maxValues[i] == _minValues[i]) {
        n = 0.0;
      }
      else {
        // Constrain value to range
        if (values[i] < _minValues[i])
          values[i] = _minValues[i];
        else if (values[i] > _maxValues[i])
          values[i] = _maxValues[i];
        n = (values[i] - _minValues[i]) / (_maxValues[i] - _minValues[i]);
      }
      values[i] = n * _weights[i];
    }

    // filter out non-used values
    double[] filteredData = new double[_numSelected];
    // Selected attributes keep their original order. Selector {true, false, true} over {a, b, c}
    // gives {a, c}.
    int dataCounter = 0;
    for (int i=0; i<values.length; i++) {
      if (_dataSelector[i]) {
        filteredData[dataCounter] = values[i];
        dataCounter++;
      }
    }

    return (new Instance(1.0, filteredData));
  }
  
  //use this if the transformer detects intrusions on its own
  public Alert constructAlert(String[] inputRecord, int count) throws Exception {
    // Always throws. This transformer only converts records and leaves anomaly decisions to the
    // analysis result.
    throw new Exception("This simple transformer will not construct any Alerts");
  }
  
  // simple and correct? desription:
  // Many analysis methods does not provide alarms, just anomaly levels. It is
  // up to us to transform these results into an alarm, if we want to. That's
  // what this method does.

  public Alert constructAlert(String[] inputRecord, ADResult result) throws Exception {
    //get the belief of anomaly
    double anomalyBelief = result.getAnomalyBelief();
      
    // construct a simple alarm
    Alert anomalyAlert = new Alert();
    // Fields this transformer cannot know are filled with "none" and port -1. Severity is the
    // anomaly belief, and the raw record is stored in serialized form.
    anomalyAlert.setAll(  "none", // no agent
                  "none", // no connection
                  "none", // no service
                  "none", // no host
                  -1, // no port
                  -1, // no port
                  "none", // no msgName
                  anomalyBelief, // severity
                  ArrayUtils.arrayToString(inputRecord), 
           "Anomaly at " +
                  "time " + anomalyAlert.getTimestamp().toString() + " " +
                  result.getMessage(alarmMessageDetailLevel, this));
    return anomalyAlert;
  }

  /**
   * Only transform checks the record length, so a record shorter than 42 fields throws
   * ArrayIndexOutOfBoundsException here.
   */
  public String getLabel(String[] inputRecord) throws Exception {
    if (_labelPresent) {
      return inputRecord[LABEL];
    } else {
      throw new Exception("No label present in data");
    }
  }
  
  /**
   * Exact, case-sensitive comparison with the configured label, including its trailing dot.
   */
  public boolean isNormalLabel(String label) throws Exception {
    if (_labelPresent) {
      return label.equals(_normalLabel);
    } else {
      throw new Exception("No label present in data");
    }
  }
  
  public boolean isLabelPresent() {
    return _labelPresent;
  }
  
  public void stop() throws Exception {}
  
  /**
   * New settings are ignored; changing them requires calling init again.
   */
  public void reconfigure(Properties cfg, com.renvevik.log.Logger coreLog) throws Exception {
  }

  public void start() throws Exception {}

  public void logStatistics(com.renvevik.log.Logger coreLog) throws Exception{};

  public void collectStats(Vector moduleNames, Vector moduleValue) {};

  public void logProgress(com.renvevik.log.Logger monLog, long millis, long totalSeen) {};

  public String getName() {return "KDDTransformer";};

  /**
   * position counts only the features that the selector keeps.
   */
  public String getPositionName(int position) throws Exception {
    return POSITION_NAMES[ArrayUtils.indexOfSelected(_dataSelector, position)];
  }
  
  /**
   * Returns the internal arrays themselves, so a caller that edits them changes how later records
   * are normalized.
   */
  public double[] getMinValues() throws Exception {
    return _minValues;
  }
  public double[] getMaxValues() throws Exception {
    return _maxValues;
  }
  public double[] getWeights() throws Exception {
    return _weights;
  }
}

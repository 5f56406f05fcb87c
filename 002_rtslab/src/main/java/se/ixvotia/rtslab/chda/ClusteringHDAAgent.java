package se.ixvotia.rtslab.chda;

import com.renvevik.log.BasicLogFilter;
import com.renvevik.log.FileLogger;
import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;
import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;
import com.renvevik.utils.SyncEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.NotLocatableException;
import org.meldeno.agent.service.transport.TransportFailure;
import org.meldeno.agent.service.transport.TransportSystem;

import se.ixvotia.rtslab.clusterers.birch.BConstants;
import se.ixvotia.rtslab.clusterers.birch.ClustererModeException;
import se.ixvotia.rtslab.messages.GenericAlarmMessage;
import se.ixvotia.rtslab.messages.GenericCommandMessage;
import se.ixvotia.rtslab.messages.HeartBeatMessage;
import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.StatsUtils;
import se.ixvotia.rtslab.util.Util;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Agent containing Whitelist, Anomaly detection and alarm construction.
 */

public class ClusteringHDAAgent implements Agent, LogConstants, MethodReturnConstants,BConstants
{
	private static String VERSION = "2004-03-30";


	//Configuration 
	private String _cfgfile;

	private static String _CFGFILE_DEFAULT = "../conf/init.cfg";

	private Properties _cfg;	

	//Log
	private String _logFile; //Logging

	private Logger _log;

	private int _logMask; //Log level mask

	private SyncEvent _stopEvent = new SyncEvent();			

	//Internal control
	private int _sleepTime;

	private int _sleepTimeDelay;

	private boolean _quitIfDataError;

	private String _reportTo; //ARCA, TACA or FILE

	//Alert Buffer
	private NoSynchObjectBuffer _alertBuffer; //Alarm buffer

	private int _alertBufferSize; //Size of alert buffer

	private int _alertReportInterval; //Time between alerts are sent

	//Out alarm log file
	private String _outAlarmFile;

	private PrintWriter _outAlarmWriter; //For writing alarms locally

	//Unsent alarms file
	private String _unsentAlarmsFile;

	private PrintWriter _unsentAlarmsWriter; //For writing alarms that cannot be sent


	//Alarm data file
	private String _alarmDataFile;

	private PrintWriter _alarmDataFileWriter; //For writing data causing alarms 


	//TACA connection
	private boolean _tacaAvailable; //Whether a TACA agent is available

	private MessageSender _tacaSender; //For sending to TACA agent

	//Clear database
	private boolean _dropDBTablesOnStart; //Remove database 

	//Agent states
	private int _state;

	private final int ACTIVE = 0; /** This agent is active */

	private final int PASSIVE = 1; /** This agent is passive */

	private long _minHeartbeatPeriod;

	private String _nick;

	private String _service;

	private boolean _DEBUG = false;

	//Contains the individual modules of the agent
	private Modules _modules = new Modules();

	/**
	 * Anomaly detector abstraction
	 */
	private AnomalyDetector _anomalyDetector; 

	/**
	 * Mode of anomaly detector via AnomalyDetector interface
	 */
	private boolean _initialTrainingMode;
 
	private File _ADmodelFileIn = null; //Load AD from file

	private File _ADmodelFileOut = null; //Store AD to file	


	/** 
	 * Alarm threshold strictly higher than
	 */
	private double _beliefThreshold = 0.0;

	/**
	 * White list engine
	 */
	private File _WLmodelFileIn = null; 

	private File _WLmodelFileOut = null; //Store whitelist model to file			

	private SignatureDetector _whitelistEngine;


	//Transformation object
	private String _transformerClass;  //Class name to load dynamically transformer

	private Transformer _transformer; //Transformer used on data

	//Stores data from data source (e.g. sniffer)
	private DataBuffer _dataBuffer;

	private int _bufferSize; //Maximum size of data buffer

	//TransformerFormat information
	private Instances _dataFormat; //Data header, format for transformed data

	//Data source (log file parsing/process )
	DataSourceThread _da;

	SyncEvent _daStop = new SyncEvent();

	SyncEvent _daFinished = new SyncEvent();

	SyncEvent _daNoData = new SyncEvent();

	String _dataSourceClass;

	DataSource _dataSource;

	//Data base information (take information directly from DataBase class)
	DataBase _db;

	Connection _conn;

	//SAP information
	private AgentName _name;

	private ServiceRoot _svcRoot;

	private Locator _localLoc;

	private MessageReceiver _receiver;

	private AgentDescription _desc;

	//Statistics
	private long _totalSleepTime = 0;

	private int _numAlarmsThrownAway = 0;

	private int _numAlarmsSent = 0;

	private int _numPreviousAlarmsSent = 0;

	private int _numAlarmBatchesSendingTries = 0;

	private int _numPreviousAlarmBatchesSendingTries = 0;

	private long _numInstancesProcessed = 0;

	private long _numPreviousInstancesProcessed = 0;

	private String[] _latestDataProcessed = new String[0]; //Latest data processed by Agent MAIN loop

	private long _progressReportInterval;

	private long _passiveSleepTime;

	private MessageSender _sender;

	private Runtime _runtime = Runtime.getRuntime(); //For heap size statistics

	//Logging stats to file
	private File _statsFile;

	private boolean _appendStats;

	private boolean _outputStatsFile;

	//Helper file for incremental training and testing
	private File _incrementalTrainingFile;

	private boolean _logTransformErrors;

	private String _latestTransformError = "";

	private int _numTransformErrors = 0;

	private int _alarmsDetected = 0;

	private int _alarmsDetectedPreviousPeriod = 0;

	private Object anomalyBelief;

	private EvaluationStats _evaluationStats = new EvaluationStats();

	private int _numEvaluationErrors = 0;

	boolean _doEvaluation = true;

	private String _adClass;

	/**
	 * Whether to use SAP for communication with other agents
	 */
	private boolean _useSap;

	/**
	 * To use with data stream in evolving env
	 */
	private String _forgetterClass;

	private Forgetter _forgetter = null;

	public void init(AgentName name, AgentSystem system) throws JasException
	{
		//Initialize Agent
		System.out.println("CHDA: Init");

		//Load configuration file
		try 
		{
			//Read in configuration file
			_cfgfile = System.getProperty("chda.agent.config", _CFGFILE_DEFAULT);
			loadConfiguration(_cfgfile);

			//Creates logging object
			if (_logFile.equals("") || _logFile.indexOf("NONE") != -1) {
				_log = new StreamLogger(System.out);
				System.out.println("CHDA: Logging to screen");
			} 
			else 
			{
				File file = new File(_logFile.trim());
				_log = new FileLogger(file, true, true);
				System.out.println("CHDA: Logging to file: " + file.toString());
			}

			_log.setFilter(new BasicLogFilter(_logMask));

			_log.log(new LogEntry(_log, "", "Initialization of agent (v"+VERSION+")" + "started", "", INFO));

			_log.log(new LogEntry(_log, "", "Configuration file: " + _cfgfile, "", INFO));

			_log.log(new LogEntry(_log, "", "Agent execution delayed by " + _sleepTimeDelay+" ms, to change see chda.agent.sleeptimedelay property", "", INFO));

			//Creates the transformer object (gets TransformerFormat information using it)
			_transformer = (Transformer)Class.forName(_transformerClass).newInstance();

			//Creates data buffer (here anomaly detection is operated)
			_dataBuffer = new DataBufferImp(_bufferSize,_log);

			//Creates data source
			_dataSource = (DataSource)Class.forName(_dataSourceClass).newInstance();
			((Module)_dataSource).init(_cfg,_log);

			if (!_forgetterClass.equals("NONE"))
				//Create forgetter module
				_forgetter = (Forgetter)Class.forName(_forgetterClass).newInstance();


			_log.log(new LogEntry(_log, "", "Using "+_dataSourceClass+" with "+_transformerClass+"and forgetter"+ _forgetterClass,"", INFO));

			//Creates alert buffer (here alarms are generated and put in buffer)
			_alertBuffer = new NoSynchObjectBuffer(_alertBufferSize,_log);
		} 
		catch (Exception e) 
		{
			if(_log != null)
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
				System.err.println("Message: " + e.getMessage());
				e.printStackTrace(System.err);
			}
			else
			{
				System.out.println("Message: " + e.getMessage());
				e.printStackTrace(System.out);
			}
			throw new JasException(e);
		}

		//Checks agent configuration for reporting alertst to DB or file 
		_log.log(new LogEntry(_log, "", "Reporting alarms to " + _reportTo, "", INFO));

		//Creates DA thread
		_da = new DataSourceThread(_dataSource,_dataBuffer,_daStop,_daFinished,_daNoData,_cfg,_log);
		_da.setName("DataSource");

		//Connects to database if reporting to arca (were to go to)
		if (_reportTo.equals("ARCA")) 
		{
			_db = new DataBase(_log,_cfg);

			//Drop tables if configuration
			if (_dropDBTablesOnStart)
				_db.dropTables();

			//Create tables
			_db.createTables();

			try 
			{
				connect("ARCA");
			} 
			catch (Exception e) 
			{
				_log.log(new LogEntry(_log, "", "Unable to connect to data base", "", ERROR));
				throw new JasException("Unable to connect to data base");
			}
		} 

		//Create file if file specified
		if (_reportTo.equals("FILE") && _outAlarmFile.indexOf("NONE") == -1) 
		{
			try 
			{
				_outAlarmWriter = new PrintWriter(new BufferedWriter(new FileWriter(new File(
						_outAlarmFile), true)), true);
			} 
			catch (Exception e) 
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
				throw new JasException("Cannot open Alarm file");
			}
		} 

		try 
		{
			_log.log(new LogEntry(_log, "", "Writing unsent alarms to " + _unsentAlarmsFile, "", INFO));
			_unsentAlarmsWriter = new PrintWriter(new BufferedWriter(
					new FileWriter(new File(_unsentAlarmsFile), true)), true);
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			throw new JasException("Cannot open unsent Alarms file");
		}

		//Create log file for data causing alarms
		if (!_alarmDataFile.equals("") && _alarmDataFile.indexOf("NONE") == -1) 
		{
			try 
			{
				_log.log(new LogEntry(_log, "", "Appending data causing alarms to " + _alarmDataFile, "", INFO));
				_alarmDataFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(new File(
						_alarmDataFile), true)), true);
			} 
			catch (Exception e) 
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
				throw new JasException("Cannot open  Alarm data file");
			}
		} 
		else 
		{
			_alarmDataFileWriter = null;
		}

		if(_useSap)
			initSap(name , system);

		_log.log(new LogEntry(_log, "", "Initialization of agent finished", "", INFO));

		//Init modules
		try 
		{
			//Initialize anomaly detector
			_anomalyDetector = (AnomalyDetector)Class.forName(_adClass).newInstance();

			//Init whitelist engine
			_whitelistEngine = new WhiteListSignatureDetector();

			//Register modules and modules for use in log statistics and configuration
			_modules.add("Transformer",(Module)_transformer);
			_modules.add("whitelistEngine",(Module)_whitelistEngine);
			_modules.add("anomalyDetector",(Module)_anomalyDetector);
			_modules.add("dataBuffer",(Module)_dataBuffer);
			_modules.add("alarmBuffer",_alertBuffer);
			if (_forgetter != null)
				_modules.add("Forgetter",(Module) _forgetter);

		} catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			throw new JasException("Unable to init modules");
		}

		//Init evaluation stats, note before modules order
		try {
			_evaluationStats.init(_cfg, _log);
			//Init modules
			_modules.init(_cfg,_log);
		} catch (Exception e) {
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			throw new JasException("Unable to init modules");
		}

		//Load anomaly detector and whitelist model from file if any
		try 
		{
			//Load the anomaly detector
			if (_ADmodelFileIn != null )
				_anomalyDetector.loadModel(_ADmodelFileIn);

			//Set ad mode to what configuration file says
			_anomalyDetector.setTrainingMode(_initialTrainingMode);

			//Load whitelist engine model in
			if (_WLmodelFileIn != null)
				_whitelistEngine.loadModel(_WLmodelFileIn);

			if (_ADmodelFileIn != null || _WLmodelFileIn != null)
			{
				//Log stats at start
				logStatistics(_log);
			}
		} 
		catch (Exception e) 
		{
			System.out.println("Message: " + e.getMessage());
			e.printStackTrace(System.out);
			throw new JasException("Unable to load models");
		}

		//Initialize modules which have been loaded with properties
		try 
		{
			//Reconfigure 
			this.reconfigure(System.getProperties());
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			throw new JasException("Unable to init modules");
		}
	}

	private void initSap(AgentName name, AgentSystem system)throws JasException
	{
		_name = name;

		_svcRoot = system.getServiceRoot();

		TransportSystem transportSystem = _svcRoot.getTransportSystem();

		_localLoc = transportSystem.newLocalLocator();

		_receiver = transportSystem.newMessageReceiver();

		_receiver.bindToLocalLocator(_localLoc);

		_sender = transportSystem.newMessageSender();

		//Register this agent in the directory service
		AgentDirectoryService agentDirectoryService = _svcRoot.getAgentDirectoryService();

		_desc = agentDirectoryService.createAgentDescription();

		_desc.setAgentName(_name);

		_desc.set("NICK", _nick);

		_desc.set("SERVICE", _service);

		_desc.set("package", "se.ixvotia.rtslab.chda"); 

		_desc.setLocator(_localLoc);

		agentDirectoryService.register(_desc);
	}

	private void loadConfiguration(String cfgPath)throws IOException, Exception 
	{
		System.out.println("CHDA: Loading initial default configuration from file");

		//Load properties from file
		Properties defaultProps = new Properties();
		FileInputStream in = new FileInputStream(cfgPath);
		defaultProps.load(in);
		in.close();

		//Overwrite property default values with system properties
		_cfg = new Properties(defaultProps);
		Enumeration en = System.getProperties().propertyNames();
		while (en.hasMoreElements()) 
		{
			String name = (String)en.nextElement();
			_cfg.setProperty(name, System.getProperty(name));
		}

		//Log file and log mask
		_logFile = _cfg.getProperty("chda.log.filename", "");
		String[] temp = ArrayUtils.parseStringArray(_cfg.getProperty("chda.log.mask", "{DEFAULT_SEVERITY_MASK}"));
		String str;
		int mask = 0; //Init bit mask
		//Create the mask from right-most bit meaning
		for (int i = 0; i < temp.length; i++) {
			str = temp[i];
			if (str.equals("ALL_SEVERITY_MASK")) {
				mask = ALL_SEVERITY_MASK;
				break;
			} else if (str.equals("ERROR")) {
				mask += ERROR; //1000 (4th bit)
			} else if (str.equals("INFO")) {
				mask += INFO; //10 (2nd bit)
			} else if (str.equals("WARNING")) {
				mask += WARNING; //100 (3rd bit)
			} else if (str.equals("FATAL")) {
				mask += FATAL; //10000 (5th bit)
			} else if (str.equals("DEBUG")) {
				mask += DEBUG; //1 (1st bit)
			} else { //Default debug value is set if any other strings is returned
				mask = DEFAULT_SEVERITY_MASK; //Don't use debug value by default
				break;
			}
		}
		_logMask = mask;

		_logTransformErrors = Boolean.valueOf(_cfg.getProperty("chda.logAllTransformErrors","false")).booleanValue();

		//Statistics logging/generation
		_outputStatsFile = Boolean.valueOf(_cfg.getProperty("birchfm.offline.outputStatsFile","true")).booleanValue();

		_statsFile = new File(_cfg.getProperty("birchfm.offline.statsFile","results.txt"));

		_appendStats = Boolean.valueOf(_cfg.getProperty("birchfm.offline.outputStats.append","true")).booleanValue();


		_bufferSize = Integer.parseInt(_cfg.getProperty("chda.databuffer.size", "1000"));

		//Transformer class name, the transformer returns Instance of weka
		_transformerClass = _cfg.getProperty("transformer.class","se.ixvotia.rtslab.chda.Transformer1");

		_dataSourceClass = _cfg.getProperty("datasource.class","se.ixvotia.rtslab.chda.SingleFileDataSource");

		_incrementalTrainingFile = new File(_cfg.getProperty("datasource.firstdatafile", ""));

		_forgetterClass = _cfg.getProperty("chda.forgetter.class","NONE");

		_adClass  = _cfg.getProperty("anomalydetector.class","se.ixvotia.rtslab.chda.BirchAnomalyDetector");

		_state = Integer.parseInt(_cfg.getProperty("chda.agent.initialState", "0"));

		_sleepTime = Integer.parseInt(_cfg.getProperty("chda.agent.sleeptime", "50"));

		_sleepTimeDelay = Integer.parseInt(_cfg.getProperty("chda.agent.sleeptimedelay", "0"));

		_initialTrainingMode = Boolean.valueOf(_cfg.getProperty("anomalydetector.trainingmode", "true")).booleanValue();

		_quitIfDataError = Boolean.valueOf(_cfg.getProperty("chda.agent.dataerror.quit","false")).booleanValue();

		//Whether to send or not alarms to TACA

		_tacaAvailable = Boolean.valueOf(_cfg.getProperty("chda.agent.tacaAvailable","true")).booleanValue();

		_reportTo = _cfg.getProperty("chda.agent.reportTo", "ARCA");

		//Buffer
		_alertBufferSize = Integer.parseInt(_cfg.getProperty("chda.alertbuffer.size", "100"));

		//Time in milli seconds between sending alerts
		_alertReportInterval = Integer.parseInt(_cfg.getProperty("chda.alertReportInterval", "1000"));

		//Out file
		_outAlarmFile = _cfg.getProperty("chda.agent.outAlarmFile", "");

		//Alarm file
		_alarmDataFile = _cfg.getProperty("chda.agent.alarmDataFile", "");

		//Unsent alarm file
		_unsentAlarmsFile = _cfg.getProperty("chda.agent.unsentAlarmsFile","");

		//Clear database before starting
		_dropDBTablesOnStart = Boolean.valueOf(_cfg.getProperty("chda.agent.outAlarmDB.dropOnStart", "false")).booleanValue();

		_minHeartbeatPeriod = Long.parseLong(_cfg.getProperty("chda.agent.heartbeatPeriod", "5000"));

		//Time to sleep when in passive mode
		_passiveSleepTime = Long.parseLong(_cfg.getProperty("chda.agent.passiveSleepTime","10000"));

		_progressReportInterval = Long.parseLong(_cfg.getProperty("chda.agent.progressreportinterval","60000"));

		//SAP services for sending hearbeats
		_nick = _cfg.getProperty("chda.agent.nick", "CHDA1");

		_service = _cfg.getProperty("chda.agent.service", "CHDA");

		_useSap = Boolean.valueOf(_cfg.getProperty("chda.agent.useSap","false")).booleanValue();

		//Initial AD model loading/saving
		String ADModelFileIn =  _cfg.getProperty("anomalydetector.modelfilein","");

		String ADModelFileOut =  _cfg.getProperty("anomalydetector.modelfileout","");

		if (!ADModelFileIn.equals("") && ADModelFileIn.indexOf("NONE") == -1) 
		{
			_ADmodelFileIn = new File(ADModelFileIn); 
		}

		if (!ADModelFileOut.equals("") && ADModelFileOut.indexOf("NONE") == -1)
		{
			_ADmodelFileOut = new File(ADModelFileOut);
		}

		//Initial Whitelist model loading/saving
		String WLModelFileIn =  _cfg.getProperty("whiteListEngine.modelfilein","");

		String WLModelFileOut =  _cfg.getProperty("whiteListEngine.modelfileout","");

		if (!WLModelFileIn.equals("") && WLModelFileIn.indexOf("NONE") == -1) 
			_WLmodelFileIn = new File(WLModelFileIn);  

		if (!WLModelFileOut.equals("") && WLModelFileOut.indexOf("NONE") == -1)
			_WLmodelFileOut = new File(WLModelFileOut);  

	}

	private void reconfigure(Properties _properties) throws Exception 
	{		
		_log.log(new LogEntry(_log, "", "Reconfiguration of modules", "", INFO));

		//Reconfigure the modules
		_modules.reconfigure(_properties,_log);

	}

	public void run()
	{
		try
		{
			Thread.currentThread().setName("CHDA");

			_log.log(new LogEntry(_log, "", "Main Agent thread is running in trainingmode="+_initialTrainingMode, "", INFO));

			//Start modules
			try {
				_modules.start();
			} catch (Exception e) {
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			}


			_log.log(new LogEntry(_log, "", "All modules started", "", INFO));

			//Finds the TACA agent to work with, through the directory that only the SAP sets up
			if(_tacaAvailable && _useSap)
			{
				while(_tacaSender == null)
				{
					try {
						_tacaSender = findAgent("NICK","TACA");
					} catch (Exception e) {
						_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
					}
					doSleep(3000);
				}
				//Success finding agent
				_log.log(new LogEntry(_log, "", "TACA agent found", "", INFO));
			}

			//Reinitialize data source with these configurations
			((Module)_dataSource).init(_cfg, _log);

			//Start data source thread
			_da.start();

			//Log stats at start
			logStatistics(_log);

			int idle = 0;
			int idleTotal = 0;
			long startTime = System.currentTimeMillis();
			long tNow = startTime;
			long tLastHeartBeat = 0; 
			long tLastAlarmsSend = tNow;
			long tLastProgressReport = tNow;

			//Main loop for CHDA agent
			while (!_stopEvent.isSignalled())
			{
				//Passive loop (only SAP messages are processed, run data source thread)
				waitForActivate();
				if (_stopEvent.isSignalled()) //Stop signalled from passive loop
					break;

				if (_daFinished.isSignalled() && (_dataBuffer.getNumberOfData() == 0) && _alertBuffer.getNumberOfData() == 0)
				{
					if (_quitIfDataError) 
					{
						_log.log(new LogEntry(_log, "", "NODATA is signalled - closing down", "", INFO));
						break;
					} 
					else 
					{
						_log.log(new LogEntry(_log, "", "DataSource have finishe (no data?) && dataBuffer empty. No automatic recovery implemented, debug datasource and restart agent", "", ERROR));
					}
				}

				//In order to make other threads run (e.g. datasource thread) 
				if (_sleepTimeDelay > 0)
					doSleep(_sleepTimeDelay);

				//Cooperate with other agents by handling messages
				boolean didHandleMsg = handleMessages();

				//HeartBeat signal to TACA regularly
				if(_tacaAvailable)
				{
					if ((_minHeartbeatPeriod != -1)) 
					{
						tNow = System.currentTimeMillis();
						if (tNow - tLastHeartBeat >= _minHeartbeatPeriod)
						{
							sendHeartBeat(_tacaSender);
							tLastHeartBeat = tNow;
						}
					}
				}

				//Check if there are data and process them
				boolean haveDoneData = false;
				if (_dataBuffer.getNumberOfData() > 0)
				{	
					//Do training or detection repeatedly
					doTrainingOrDetection(null); //Data to process is in dataBuffer
					haveDoneData = true; //Mark did data flag
				}

				tNow = System.currentTimeMillis();


				//Sends alarms in alert buffer to report destination
				if ((tNow-tLastAlarmsSend) >= _alertReportInterval || (_alertBuffer.getNumberOfData() == _alertBuffer.getSize()))
				{
					//Check whether should send alarms (e.g. time since last send)
					_log.log(new LogEntry(_log, "", "NumalertsInBuffer: "+_alertBuffer.getNumberOfData()+" alertBufferSize: "+_alertBuffer.getSize(),"", DEBUG));

					//Send alerts, reconnect and retry on failure
					int sent1 = R_NOTSET;
					int conn = R_NOTSET;
					int sent2 = R_NOTSET;

					sent1 = sendAlerts(_reportTo);

					if (sent1 != R_OK)
					{
						//Then reconnect and send again, should always be called if previous send was wrong
						conn = connect(_reportTo);

						//Connection succesful
						if (conn == R_OK) 
						{
							sent2 = sendAlerts(_reportTo);
						}
						else
						{
							//Connection failed

							//Check whether buffer is full
							if (_alertBuffer.getNumberOfData() == _alertBuffer.getSize()) 
							{
								//Empty alert buffer since other agents might add elements. Alarms that are thrown away are written to local file
								emptyAlarmBuffer();
							}
						}
					}

					//Update last alarms send time
					tLastAlarmsSend = tNow;

					_log.log(new LogEntry(_log, "", "NumalertsInBuffer"+_alertBuffer.getNumberOfData()+" alertBufferSize: "+_alertBuffer.getSize(),"", DEBUG));
					_log.log(new LogEntry(_log, "", "Tries to send alarms. send1:"+sent1+" reconnect: "+conn+" send2: "+sent2, "", DEBUG));
				}	

				//Yield if nothing has been done
				if (!haveDoneData && !didHandleMsg)
					doSleep(_sleepTime);

				//Log stats regularly
				tNow = System.currentTimeMillis();

				if (tNow - tLastProgressReport >= _progressReportInterval) 
				{
					logProgress(_log,tLastProgressReport,tNow);

					_evaluationStats.logProgress(_log, tLastProgressReport, tNow);

					_modules.logProgress(_log,tLastProgressReport,tNow);

					tLastProgressReport = tNow;
				}

				idle = 0;
				Thread.yield();

			} //End while

			//Closing down 
			closingDown();
		}
		catch(Exception e)
		{
			//Log error
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));

			//Assure statistics are logged so far
			try
			{
				logStatistics(_log);
			}
			catch(Exception ex)
			{
				_log.log(new LogEntry(_log, "", ex.getMessage(), ex, ERROR));
			}

			_log.log(new LogEntry(_log, "", e.getMessage(), e, WARNING));
		}

	}

	private boolean waitForActivate() 
	{
		boolean resultDidHandleMsg = false;

		while (_state == PASSIVE && !_stopEvent.isSignalled()) 
		{
			//Allow the TACA and other agents to send us messages even if we are not active
			resultDidHandleMsg = handleMessages();
			doSleep(_passiveSleepTime);
			_log.log(new LogEntry(_log, "", "Waits for activate command", "", INFO));
		}
		return resultDidHandleMsg;
	}

	//Batch insert alerts
	private int sendAlerts(String target) 
	{
		int resultCode = R_NOTSET;
		_numAlarmBatchesSendingTries++;

		try 
		{
			//Send alarms dependent on whom is getting the alarms
			if (target.equals("TACA")) 
			{
				//Send all alarms
				for (int i = 0, n = _alertBuffer.getNumberOfData(); i < n; i++) 
				{
					Alert a = (Alert) _alertBuffer.peekData();
					if (_alarmDataFileWriter != null) 
						_alarmDataFileWriter.println(a.getData());

					// Send an alarm
					TransportMessage tm = _tacaSender.createTransportMessage(_localLoc);
					GenericAlarmMessage gam = a.getGenericAlarmMessage();
					tm.getPayload().setMessage(gam);
					_tacaSender.sendMessage(tm);

					//Remove successful sent alarm
					_alertBuffer.removeData(); 
					_numAlarmsSent++;
				}
			} 
			else  
				if (target.equals("ARCA")) 
				{
					//Creates statement
					Statement s = _conn.createStatement();

					//Loop over elements to add to batch
					int currentBufferSize = _alertBuffer.getNumberOfData();
					for (int i = 0; i < currentBufferSize; i++) 
					{
						Alert a = (Alert) _alertBuffer.peekData(i); //Non destructive peek
						if (_alarmDataFileWriter != null)
							_alarmDataFileWriter.println(a.getData());

						s.addBatch(_db.insertAlarm(a));
					}

					int[] count = new int[0];
					if (_alertBuffer.getNumberOfData() > 0)
					{
						count = s.executeBatch();
					}

					s.close();

					//Remove successful sent alarms
					for (int i = 0; i < currentBufferSize; i++) 
					{
						_alertBuffer.removeData(); 
						_numAlarmsSent++;
					}

				} 
				else  
					if (target.equals("FILE") && _outAlarmWriter != null) 
					{
						//Send all alarms
						for (int i = 0, n = _alertBuffer.getNumberOfData(); i < n; i++) 
						{
							Alert a = (Alert) _alertBuffer.peekData();
							_outAlarmWriter.println(a);
							if (_alarmDataFileWriter != null)
								_alarmDataFileWriter.println(a.getData());

							//Remove successful sent alarm
							_alertBuffer.removeData(); 
							_numAlarmsSent++;
						}
					} 
					else 
					{
						//Send all alarms
						for (int i = 0, n = _alertBuffer.getNumberOfData(); i < n; i++) 
						{
							Alert a = (Alert) _alertBuffer.peekData();
							if (_alarmDataFileWriter != null)
								_alarmDataFileWriter.println(a.getData());

							//Remove successful sent alarm
							_alertBuffer.removeData(); 
							_numAlarmsSent++;
						}
					} //Else end

			resultCode = R_OK;

		} 
		catch (NoDataException e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			resultCode = R_ERROR;
		} 
		catch (TransportFailure e)
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			resultCode = R_ERROR;
		} 
		catch (NotLocatableException e)
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			resultCode = R_ERROR;
		} 
		catch (SQLException e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			resultCode = R_ERROR;
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			resultCode = R_ERROR;
		}

		return resultCode;
	}

	private void emptyAlarmBuffer() 
	{
		int count = 0; //Number of alarms thrown away

		for (int i = 0, n = _alertBuffer.getNumberOfData(); i < n; i++) 
		{
			try 
			{
				if (_unsentAlarmsWriter != null) 
				{
					Alert a = (Alert)_alertBuffer.getData();
					_unsentAlarmsWriter.println(a); //Write to unsent alarms file
				} 
				else 
				{
					//Throw away
					_alertBuffer.removeData();
				}

				count++; //Increase number of thrown away alarms
				_numAlarmsThrownAway++;
			} 
			catch (Exception e)
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			}
		}
		_log.log(new LogEntry(_log, "", "Emptying alarm buffer, "+" "+count+" thrown away", "", ERROR));
	}

	//Connects to the report target
	private int connect(String target) 
	{
		int resultCode = R_NOTSET;

		try 
		{
			if (target.equals("TACA")) 
			{
				resultCode = R_OK; //No connection required
			} 
			else 
				if (target.equals("ARCA")) 
				{
					//Connect to database
					_conn = _db.getConnection();
					if (_conn == null)
					{
						_log.log(new LogEntry(_log, "", "Unable to connect to data base", "", ERROR));
						resultCode = R_ERROR;
					}
					else
						resultCode = R_OK;
				} 
				else 
					if (_reportTo.equals("FILE")) 
					{
						_log.log(new LogEntry(_log, "", "No point trying to reconnect to file", "", ERROR));
						resultCode = R_ERROR;
					} 
					else
					{
						_log.log(new LogEntry(_log, "", "Cannot recognize target", "", ERROR));
						resultCode = R_ERROR;
					}
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			resultCode = R_ERROR;
		}

		return resultCode;
	}

	private void closingDown()
	{
		//////////Stop modules//////////

		//1: send remaining alarms
		if(sendAlerts(_reportTo) != R_OK)
		{
			_log.log(new LogEntry(_log, "", "Error sending last alarms during closingDown", "", ERROR));
		};

		//2: close files
		if (_outAlarmWriter != null)
			_outAlarmWriter.close();
		if (_unsentAlarmsWriter!= null)
			_unsentAlarmsWriter.close();

		//3: close data source (e.g. closing file file)
		_daStop.signal();

		//4: save models to disk
		try
		{
			if (_ADmodelFileOut != null)
			{
				//Save model
				_anomalyDetector.saveModel(_ADmodelFileOut);
			}
		}
		catch(Exception e)
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}

		try
		{
			if (_WLmodelFileOut != null)
			{
				_log.log(new LogEntry(_log, "", "Saving Whitelist model...", "", INFO));

				//Save model
				_whitelistEngine.saveModel(_WLmodelFileOut);
			}
		}
		catch(Exception e)
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}

		_log.log(new LogEntry(_log, "", "Saving models finished", "", INFO));

		//5: close database connection
		if (_reportTo.equals("ARCA")) {
			try {
				_log.log(new LogEntry(_log, "", "Closing data base connection", "", INFO));
				_conn.close(); //Close connection to data base
			} catch (Exception e2) {
				_log.log(new LogEntry(_log, "", e2.getMessage(), e2, ERROR));
			}
		}

		//6: wait for data source to notify it is done
		try 
		{
			_daFinished.waitFor();
		} 
		catch (InterruptedException e)
		{
			_log.log(new LogEntry(_log, "", "Interrupted exception when waiting for DataSourceThread", "", ERROR));
		}

		//7: stop modules
		try
		{
			_modules.stop();
		}
		catch(Exception e)
		{
			_log.log(new LogEntry(_log, "", "Exception when stopping modules", "", ERROR));
		}

		//8: output statistics to file
		try
		{
			if (_outputStatsFile)
			{
				_log.log(new LogEntry(_log, "", "Logging stats to file "+ _statsFile, "", INFO));
				logStatsToFile(_statsFile);
			}

			logStatistics(_log);
		}
		catch(Exception e)
		{

		}

		////////////////////////////
	}

	private void doTrainingOrDetection(String[] data) //Process null or current data
	{
		//Data to process
		String[] current = null; //Initialize Data to process

		try
		{
			//Get data
			_numInstancesProcessed++;

			if (data == null)
				current = _dataBuffer.peekData(); //Data to process
			else
				current = data;
			_latestDataProcessed = current;

			//White list filter data first
			if (_whitelistEngine.detect(current) > 0.0) 
			{
				//Use the transformer to make the array into an instance of weka object
				Instance _data = _transformer.transform(current);

				if (_anomalyDetector.isTrainingMode()) 
					_anomalyDetector.train(_data);
				else 
				{ //(detection mode)
					//Obtain anomaly detection evidence
					ADResult result = _anomalyDetector.detect(_data);
					double anomalyBelief = result.getAnomalyBelief();

					//Mainly for reporting
					if (_doEvaluation)
						evaluate(current, anomalyBelief);

					//Create alarms, dependent on settings decide 
					if (anomalyBelief > _beliefThreshold) //Based on belief
					{
						_alarmsDetected++;
						//Create alert, its data i.e. which data instance caused it and
						//The result from the anomaly detector
						Alert alert = _transformer.constructAlert(current,result);
						//Add alarm to the buffer
						_alertBuffer.putData(alert);

					}
				}

				//Feed stream to the forgetter, in order to make it learn and forget
				if (_forgetter != null)
				{
					//Update configuration according to forgetter instructions
					Properties p = _forgetter.process(current);

					//Reconfigure modules based on forgetter 
					if (p != null) 
					{
						this.reconfigure(p);
						logStatistics(_log);
					}
				}
			}
		}
		catch(TransformException trfe)
		{
			if (_logTransformErrors)
			{
				_log.log(new LogEntry(_log, "", trfe.getMessage(),trfe, ERROR));
				_log.log(new LogEntry(_log, "", "Error transforming: "+ArrayUtils.arrayToString(current), "", ERROR));
			}

			_numTransformErrors++;
			_latestTransformError=ArrayUtils.arrayToString(current);
		}
		catch(ClustererModeException e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}

		try
		{
			//Release data, so that a new element can be peeked) if not externally input data
			if (data == null)
				_dataBuffer.removeData();
		}
		catch (NoDataException e)
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}
	}

	private MessageSender findAgent(String key,String value) throws Exception
	{

		//Find other agent using the directory service(SEND data to it)
		AgentDirectoryService agentDirectoryService;

		AgentDescription template;

		//Find agent by service description
		agentDirectoryService = _svcRoot.getAgentDirectoryService();

		//Create a template agent description, as a search criteria
		template = agentDirectoryService.createAgentDescription();

		//Setup template which entites must have this setting
		template.set(key,value);

		AgentDescription[] targets = agentDirectoryService.search(template);

		if(targets.length == 0){
			_log.log(new LogEntry(_log, "", "Agent with "+key+"="+value+" not found", "", ERROR));
			throw new Exception("Agent with "+key+"="+value+" not found");
		}

		//Takes first agent found
		Locator loc = targets[0].getLocator();

		System.out.println("********"+loc);
		_sender.bindToRemoteLocator(loc);

		return _sender;
	}

	//Sleep to let other threads run
	private void doSleep(long sleepT)
	{
		try 
		{
			//Statistics
			long t1 = System.currentTimeMillis();

			Thread.sleep(sleepT);

			long t2 = System.currentTimeMillis();

			_totalSleepTime = _totalSleepTime + t2 - t1;
		} 
		catch (InterruptedException e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		} 
	}

	//Returns whether agent handled at least one message
	private boolean handleMessages()
	{
		boolean result = false;

		if(_useSap)
		{
			try 
			{
				int nmbrOfMsg = _receiver.getNumberOfMessages();

				for (int i = 1;i <= nmbrOfMsg;i++) 
				{
					handleMessage(_receiver.getMessage());
					result = true;
				}

			} catch (TransportFailure e) 
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			} 
			catch (InterruptedException e) 
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			} 
			catch(Exception e)
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
			}
		}
		return result;
	}

	private void handleMessage(TransportMessage msg) throws Exception
{

Object payload = msg.getPayload().getMessage();

if (payload instanceof GenericCommandMessage) 
{
	GenericCommandMessage gcm = (GenericCommandMessage) payload;

	String command = gcm.getCommand();

//Common commands to all modules
//Activate wrapper
if (command.equalsIgnoreCase("activate")) 
{
	_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Activating agent...", "", INFO));
	_state = ACTIVE;
} else 
	if (command.equalsIgnoreCase("passivate")) 
	{
		_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Passivating agent...", "", INFO));
		_state = PASSIVE;
	} else 
		if (command.equalsIgnoreCase("stop")) 
		{ 
			_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Closing down agent agent...", "", INFO));
			stop();
		} else if (command.equalsIgnoreCase("setTrainingMode")) 
		{

			String a = gcm.getArguments();

			_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Setting training mode to " +a, "", INFO));

			//Set training mode on anomaly object
			_anomalyDetector.setTrainingMode(Boolean.valueOf(a.trim()).booleanValue());
		} else 
		{ 
			if (command.equalsIgnoreCase("logStats")) 
			{
				_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Logging statistics...", "", INFO));

				logStatistics(_log);


			}else 
				if (command.equalsIgnoreCase("logStatsToFile")) 
				{
					_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Logging statistics to file...", "", INFO));

					//Get file name from argument otherwise use current
					String a = gcm.getArguments();
					if (a.equals("") || a.equals("noargs") || a.equals("none"))
						logStatsToFile(_statsFile);
					else
						logStatsToFile(new File(a));

				}else 
					if (command.equalsIgnoreCase("startLogAlarmData")) 
					{
						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Logging data causing alarms to file...", "", INFO));

						//Get file name from argument
						String fileName = gcm.getArguments();
						if (fileName.equals("") || fileName.equals("noargs") || fileName.equals("none"))
							throw new Exception("No argument supplied to command logAlarmData");
						else
						{
							//Update alarm data file name
							_alarmDataFile = fileName;
							//Close previous writer
							if (_alarmDataFileWriter != null)
								_alarmDataFileWriter.close();
							//Open new file for writing
							_alarmDataFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(new File(
									_alarmDataFile))), true);
						}
					}  else if (command.equalsIgnoreCase("stopLogAlarmData"))
					{
						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Logging statistics...", "", INFO));

						//Stop writing alarm data and close file
						if (_alarmDataFileWriter != null) //Closes if exists
							_alarmDataFileWriter.close();

						_alarmDataFileWriter = null;
					}
					else if (command.equalsIgnoreCase("addWhiteListRule")) 
					{

						String arg = gcm.getArguments();

						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Adding signature to whitelist: " +arg, "", INFO));

						if (arg.equals("") || arg.equals("noargs") || arg.equals("none"))
							throw new Exception("No argument supplied to command addWhiteListRule");
						else
						{
							//Create signature from the arguments
							Signature signature = Signature.getInstance(arg);
							_whitelistEngine.addSignature(signature);
						}

					} else if (command.equalsIgnoreCase("saveWhiteListModel")) 
					{

						String arg = gcm.getArguments();

						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Saving Whitelist model to file: " +arg, "", INFO));

						if (arg.equals("") || arg.equals("noargs") || arg.equals("none"))
							throw new Exception("No argument supplied to command saveWhiteListModel");
						else
						{
							//Saves model internal state to file
							_whitelistEngine.saveModel(new File(arg));
						}

					} else if (command.equalsIgnoreCase("loadWhiteListModel")) 
					{

						String arg = gcm.getArguments();

						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Loading Whitelist model from file: " +arg, "", INFO));

						if (arg.equals("") || arg.equals("noargs") || arg.equals("none"))
							throw new Exception("No argument supplied to command loadWhiteListModel");
						else
						{
							//Loads model internal state from file
							_whitelistEngine.loadModel(new File(arg));
						}

					} else if (command.equalsIgnoreCase("trainFromFile") || command.equalsIgnoreCase("testFromFile")) 
					{ 
						//Get training or test arg
						boolean training = false; //Default assumption
						if (command.equalsIgnoreCase("trainFromFile"))
							training = true;

						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: "+(training ? "Training" : "Testing")+" incremental from file...", "", INFO));

						//Get file name from argument otherwise use current
						String arg = gcm.getArguments();

						if (arg.equals("") || arg.equals("noargs") || arg.equals("none"))
							//Use file on start up
							processIncremental(training,_incrementalTrainingFile,1,Integer.MAX_VALUE);
						else
						{
							String[] str = arg.split("\\"+Character.toString('|'));


							if (str.length == 1) //Only filename
							{
								//Process whole file
								processIncremental(training,new File(str[0]),1,Integer.MAX_VALUE);
							}
							else if (str.length == 3) //First line, end line given
							{
								int start = Integer.parseInt(str[0]);
								int end = Integer.parseInt(str[1]);
								//Process only part of file
								processIncremental(training,new File(str[2]),start,end);
							}
							else
								throw new Exception("Formatting error in "+(training ? "train" : "test")+"FromFile Argument: "+arg);
						}
					} else if (command.equalsIgnoreCase("cfg"))
					{	
						Properties temp = new Properties();
						temp.load(new ByteArrayInputStream((gcm.getArguments()+"\n").getBytes()));
						logProperties("Reconfiguration: ",temp,_log);
						reconfigure(temp);
						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Reconfiguration done", "", INFO));
					} else {
						Properties p = new Properties();
						//Set command to be used by a module
						p.setProperty("chda.command", command);
						p.setProperty("chda.command.argument", gcm.getArguments());
						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: "+gcm.toString(), "", INFO));
						reconfigure(p);
						_log.log(new LogEntry(_log, "", "COMMAND RECEIVED: Action performed", "", INFO));
					} 

}
} else 
{
	_log.log(new LogEntry(_log, "", "Unknown message", payload, ERROR));
}
}

	private void processIncremental(boolean training, File file,int start,int end) throws Exception
	{
		//Set training mode and restore later
		BufferedReader reader = new BufferedReader(new FileReader(file));

		boolean origMode = _anomalyDetector.isTrainingMode();
		_anomalyDetector.setTrainingMode(training);

		String line = reader.readLine(); //Read first line

		int currentLine = 1; //First line is line 1		
		while(line != null && currentLine <= end)
		{
			//Skip ranges before start marker
			if (currentLine >= start)
			{
				if (!Util.isComment(line) && !line.equals(""))
				{
					String[] temp = line.split("\\,");
					doTrainingOrDetection(temp);
				}
			}

			line = reader.readLine();
			currentLine++;

			if ((currentLine % 1000) == 0)
				_log.log(new LogEntry(_log, "", "Processing file: "+ file.toString()+", line "+ currentLine,"", INFO));	
		}

		//Restore mode
		_anomalyDetector.setTrainingMode(origMode);
	}

	//Signal TACA agent that agent is still alive by sending a heartbeat message
	private void sendHeartBeat(MessageSender sender)
	{
		if(_useSap)
		{
			try
			{
				TransportMessage tm = sender.createTransportMessage(_localLoc);

				//The heartbeat message to use
				HeartBeatMessage hbMsg = new HeartBeatMessage();
				hbMsg.setNick(_nick);
				hbMsg.setService(_service);

				//Set the heartbeat as payload and send it
				tm.getPayload().setMessage(hbMsg);
				sender.sendMessage(tm);
			}
			catch (Exception e)
			{
				_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));  
			}
		}
	}

	public void destroy() 
	{		
		_log.log(new LogEntry(_log, "", "Destroy: Closing down resources...", "", INFO));  

		if (_outAlarmWriter != null)
			_outAlarmWriter.close();

		//Remove agent 
		try
		{
			if(_svcRoot != null)
				_svcRoot.getAgentDirectoryService().deregister(_desc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(_receiver != null)
				try {
					_receiver.close();
				} catch (Exception e) {	e.printStackTrace(); }
		}

		if (_log instanceof FileLogger) //System.out stays open for the platform
			_log.close();
	}

	/**
	 * Signals agent to stop gracefully
	 */
	public void stop() {		
		_daStop.signal(); //Signals data source thread to stop usually closes resources
		_stopEvent.signal();
	}


	//Collect statistics from wrapper only (not modules) for logging to output storage
	public void collectStats(Vector names,Vector values) 
	{
		Date d = new Date();
		names.add("Date");
		values.add(Util.getDate(d));
		names.add("Time"); 
		values.add(Util.getTime(d));
		names.add("#AlarmsDetected");
		values.add(new Integer(_alarmsDetected));
		names.add("#AlarmsSent");
		values.add(new Integer(_numAlarmsSent));
		names.add("#InstancesProcessed");
		values.add(new Long(_numInstancesProcessed));
		names.add("Comment");
		values.add(_cfg.getProperty("chda.comment","NoExperimentComments"));
		names.add("FileExt");
		values.add(_cfg.getProperty("chda.fileExt","NoExperimentFileExt"));
		names.add("ADmodelFileIn");
		values.add(_ADmodelFileIn);
		names.add("ADmodelFileOut");
		values.add(_ADmodelFileOut);
		names.add("InitialTrainingMode");
		values.add(new Boolean(_initialTrainingMode));

		String fileNames = _cfg.getProperty("datasource.firstFiles","{}");
		String fileNumbers = _cfg.getProperty("datasource.lastFileNrs","{}");
		names.add("firstFiles");
		values.add(fileNames);
		names.add("lastFileNRs");
		values.add(fileNumbers);
		names.add("LogFile");
		values.add(_logFile);
		names.add("CFGFile");
		values.add(_cfgfile);
		names.add("AlarmDataFile");
		values.add(_alarmDataFile);
		names.add("OutAlarmFile");
		values.add(_outAlarmFile);
		names.add("DataSourceClass");
		values.add(_dataSourceClass);
		names.add("TransformerClass");
		values.add(_transformerClass);
		names.add("AgentTotalSleeptime");
		values.add(new Long(_totalSleepTime));
		names.add("#AlarmBatchesTries");
		values.add(new Integer(_numAlarmBatchesSendingTries));
		names.add("#AlarmsInBuffer");
		values.add(new Integer(_alertBuffer.getNumberOfData()));
		names.add("#AlarmsDiscarded");
		values.add(new Integer(_numAlarmsThrownAway));
		names.add("#BeliefThreshold");
		values.add(new Double(_beliefThreshold));
		names.add("#TransformErrors");
		values.add(new Double(_numTransformErrors));
		names.add("#EvaluationErrors");
		values.add(new Double(_numEvaluationErrors));
	}	

	//Log statistics to output storage
	public void logStatsToFile(File file) 
	{
		Vector values = new Vector();
		Vector names = new Vector();

		//Collect statistics from wrapper
		this.collectStats(names, values);

		try 
		{	
			//Collect statistics from modules and append to existing
			_modules.collectStats(names,values);
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}

		_evaluationStats.collectStats(names, values);

		try {
			if (_outputStatsFile) {
				PrintWriter writer = new PrintWriter(new FileWriter(file,_appendStats),true);
				StatsUtils.printNamesSingleLine(writer,names);
				StatsUtils.printStatsSingleLine(writer,values);
				writer.close();
			}
		} 
		catch (Exception e2) 
		{
			_log.log(new LogEntry(_log, "", e2.getMessage(), e2, ERROR));
		}
	}

	public void logStatistics(Logger logger) throws Exception 
	{
		Vector values = new Vector();
		Vector names = new Vector();

		//Collect statistics from wrapper
		this.collectStats(names, values);

		//Collect Evaluation Statistics
		_evaluationStats.collectStats(names, values);

		try 
		{	
			//Collect statistics from modules and append to existing
			_modules.collectStats(names,values);
		} 
		catch (Exception e) 
		{
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}

		//Log to logger
		StatsUtils.printStatsMultipleLine(logger,names,values);
	}

	//Logs progress of agent between the time and last time
	public void logProgress(Logger log, long lastTime, long time)
	{
		long wallTime = time - lastTime;
		long dataProcessedDiff = _numInstancesProcessed - _numPreviousInstancesProcessed;
		long alarmsDetectedDiff = _alarmsDetected - _alarmsDetectedPreviousPeriod;
		long alarmsSentPeriods = _numAlarmBatchesSendingTries - _numPreviousAlarmBatchesSendingTries;
		long alarmsSentDiff = _numAlarmsSent - _numPreviousAlarmsSent;
		double alarmsSentMeanPerBatch = 0;
		if (alarmsSentPeriods != 0)
			alarmsSentMeanPerBatch = ((double)alarmsSentDiff/(double)alarmsSentPeriods);

		double meanTimePerData = 0;
		if (dataProcessedDiff != 0)
			meanTimePerData = ((double)wallTime/(double)dataProcessedDiff);

		_log.log(new LogEntry(_log, "", "Progress:" +
				'\t'+this.getName()+
				'\t'+time+
				'\t'+wallTime+
				'\t'+_numInstancesProcessed+
				'\t'+dataProcessedDiff+
				'\t'+meanTimePerData+
				'\t'+(_runtime.totalMemory()-_runtime.freeMemory())+
		"\t(Time (ms), periodLength, numProcessed, numProcessedPeriod, meanTime, heapsize)","", INFO));

		_log.log(new LogEntry(_log, "", "Progress:" + 
				'\t'+this.getName()+ 
				'\t'+time+ 
				'\t'+wallTime+ 
				'\t'+_alarmsDetected+
				'\t'+_numAlarmsSent+
				'\t'+alarmsDetectedDiff+
				'\t'+alarmsSentDiff+
				'\t'+alarmsSentPeriods+
				'\t'+alarmsSentMeanPerBatch+
				'\t'+_alertBuffer.getNumberOfData()+
				'\t'+_alertBuffer.getSize()+
				'\t'+_numAlarmsThrownAway +
				"\t(Time (ms), periodLength, _numAlarmsSent, alarmAlarmsSentPeriod, alarmBatchesPeriod, meanAlarmsSentPerBatch, numAlarmsInBuffer, alarmBufferSIze, numAlarmsThrownAway)",""
				, INFO));   		

		_log.log(new LogEntry(_log, "", "Progress:" + 
				'\t'+this.getName()+ 
				'\t'+time+ 
				'\t'+ArrayUtils.arrayToString(_latestDataProcessed)+
				"\t(Time (ms), periodLength, lastDataProcessed)",""
				, INFO));

		_log.log(new LogEntry(_log, "", "Progress:" + 
				'\t'+this.getName()+ 
				'\t'+time+ 
				'\t'+_numTransformErrors+
				'\t'+_latestTransformError +
				"\t(Time (ms), periodLength, #TransformErrors, LatestTransformError)",""
				, INFO));

		//Set current stats 
		_numPreviousInstancesProcessed = _numInstancesProcessed;
		_numPreviousAlarmsSent = _numAlarmsSent;
		_numPreviousAlarmBatchesSendingTries = _numAlarmBatchesSendingTries;
		_alarmsDetectedPreviousPeriod = _alarmsDetected;
	}

	//Evaluate results from algorithm
	public void evaluate(String[] data, double anomalyBelief) 
	{
		try
		{
			//Check whether label present, dependent on transformer label can be present in data
			String label = "NOLABEL";
			boolean isNormal = true; //Correct default

			if (_transformer.isLabelPresent())
			{
				label = _transformer.getLabel(data);
				isNormal = _transformer.isNormalLabel(label);
			}

			//Update stats
			_evaluationStats.updateStats(anomalyBelief,label,isNormal);

		}
		catch(Exception e)
		{
			_numEvaluationErrors++; //Using transformer for labels might fail
		}
	}

	//Logs all properties string prestructured with the prefix string
	public void logProperties(String prefix, Properties props, Logger log)
	{
		Enumeration propertyEnum = props.propertyNames();

		while (propertyEnum.hasMoreElements()) 
		{
			String key = (String) propertyEnum.nextElement();
			String value = props.getProperty(key);

			_log.log(new LogEntry(_log, "", prefix+key+"="+value, "", INFO));
		}
	}

	public String getName()
	{
		return "CHDA";
	}


	/**
	 * Create agent system and run agent
	 */
	public static void main(String[] args) 
	{
		try 
		{
			//Start agent system
			System.out.println("MAIN: CHDA (Clustering Hybrid Detection Agent)");

			// Setup syslog
			Syslog.configure(System.getProperties());

			AgentSystem system = new AgentSystemFactory().createAgentSystem();
			// Start agent
			system.startAgent(new ClusteringHDAAgent());

			// Wait for all agents to finish before shutting down platform
			System.out.println("MAIN: Waiting for agents to finish");
			system.waitForAllAgents();
			// When last agent terminates, shutdown platform
			System.out.println("MAIN: Shutdown platform");
			system.shutdown();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
}

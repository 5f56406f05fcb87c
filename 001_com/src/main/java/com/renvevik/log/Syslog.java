package com.renvevik.log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Implements the logging service. This class contains mostly static methods to
 * access its various functions: log(), getInstance(), debug(), info(), error(), etc.
 */
public class Syslog implements LogConstants
{
	/**
	 * Off until configure runs, so entries logged before configuration are silently dropped.
	 */
	private static boolean _masterSwitch = false;
	
	/**
	 * @return the Singleton reference to the service
	 */
	public static Syslog getInstance()
	{
		return _instance;
	}

	/**
	 * Set up the Syslog's configuration based on the given Properties instance.<p>
	 * Supported keys include syslog.masterswitch, syslog.loglevel, syslog.stderr,
	 * syslog.logfile, syslog.appendfile, syslog.rollover, syslog.rolloverlogfile,
	 * syslog.period and syslog.maxfiles, plus the formatter's keys.

	 * @param p a Properties with the loag configuration
	 */
	public static synchronized void configure(Properties p)
	{
		// Replaces the whole logger set rather than adding to it.
		_loggers.clear();
		
		_masterSwitch = "true".equals(p.getProperty("syslog.masterswitch", "true"));

		// A non-numeric value throws NumberFormatException after the list was cleared, leaving no
		// loggers. The level maps through SeverityMasks: 0 means all, 1 the default, 4 FATAL only.
		// Out-of-range values fall back to the default.
		int level = Integer.parseInt(p.getProperty("syslog.loglevel", "1"));

		BasicLogFormatter fmt;
		int mask;
	
		mask = getSeverityMask(level);
		// One filter and one formatter are shared by every logger built here, so a mask or format
		// change made through one logger shows in all of them.
		BasicLogFilter filter = new BasicLogFilter(mask);

		fmt = new BasicLogFormatter(p);
			    boolean stderr = "true".equals(p.getProperty("syslog.stderr", "true"));
		if (stderr)
		{
			Logger stdLogger = new StreamLogger(System.err, true);
			stdLogger.setName("System.err");
			stdLogger.setFormatter(fmt);
			stdLogger.setFilter(filter);
			addLogger(stdLogger);
		}

        // There is no default name, so no file logger is created unless syslog.logfile is set.
        // When it is set, the file is always opened with auto-flush.
        String logFileName = p.getProperty("syslog.logfile", null);
		if (logFileName != null)
        {
        	boolean append = "true".equals(p.getProperty("syslog.appendfile", "true"));
		    FileLogger fileLog = new FileLogger(logFileName, append, true);
		    fileLog.setFormatter(fmt);
		    fileLog.setFilter(filter);
		    fileLog.setName("LogFile");
		    addLogger(fileLog);
        }
        
        boolean rollover = "true".equals(p.getProperty("syslog.rollover", "false"));
	    String rolloverlogFileName = p.getProperty("syslog.rolloverlogfile", null);
	    int period = Integer.parseInt( p.getProperty("syslog.period", "1"));
	    int maxFiles = Integer.parseInt( p.getProperty("syslog.maxfiles", "0"));	    
	    
	    // Created whenever a name is given. syslog.rollover only changes the flag passed in, not
	    // whether this logger exists.
	    if ( rolloverlogFileName != null )
	    {
		    //Create the log file
		    TimeRolloverLogger rolloverLog = new TimeRolloverLogger( rolloverlogFileName, true, true, rollover, period, maxFiles );
		    rolloverLog.setFormatter(fmt);
		    rolloverLog.setFilter(filter);
		    rolloverLog.setName("RolloverLogFile");
		    addLogger(rolloverLog);
	    }
        

	}

	
	/**
     * Set up the Syslog's configuration based on the given severity level.
     * A default BasicLogFormatter is used as the Formatter, and the Log Level used to set
     * the severity filtering. Entries are logged to System.err.
     * @param level integer used to determine the loggerlevel
     */
    public static synchronized void configure(int level) 
    {
        // Unlike configure(Properties), this form always turns logging on.
        _masterSwitch = true;  //set the mastersWitch ON

        _loggers.clear();
        BasicLogFormatter fmt;
        int mask = getSeverityMask(level);
        BasicLogFilter filter = new BasicLogFilter(mask);
        fmt = new BasicLogFormatter();
        Logger stdLogger = new StreamLogger(System.err, true);
        stdLogger.setName("System.err");
        stdLogger.setFormatter(fmt);
        stdLogger.setFilter(filter);
        addLogger(stdLogger);
    }

	
	/**
	 * Set the log level after configuration for any loggers that support it.
	 * Only affects loggers that have their severity mask filter.
     * @param newLevel the new level
	 */
	public static synchronized void setLogLevel(int newLevel)
	{
		// Each logger's filter gets the same mask; loggers that share one filter simply receive it
		// more than once.
		int mask = getSeverityMask(newLevel);

        Iterator it = _loggers.iterator();
        while(it.hasNext())
        {
        	Logger l = (Logger) it.next();
        	LogFilter filter = l.getFilter();
        	if (filter != null)
        	{
        		filter.setMask(mask);
        	}
        }
	}

	/**
	 * Log a message on the default channel and severity INFO
     * @param logger The logger id
     * @param message The message to log, optional
	 */
	public static final void log(Object logger, Object message)
	{
		log (logger, DEFAULT_CHANNEL, message, null, INFO);	
	}

	/**
	 * Log a message with extra info (Exception or other) at
	 * severity level INFO on the default channel.
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail Exception or other info
	 */
	public static final void log(Object logger, Object message, Object detail)
	{
		log (logger, DEFAULT_CHANNEL, message, detail, INFO);
	}
	
	/**
	 * Log a message at the given severity level on the default channel. 
     * @param logger The logger id
     * @param message The message to log, optional
     * @param severity the severity level of the message
	 */	
	public static final void log(Object logger, Object message, int severity)
	{
		log (logger, DEFAULT_CHANNEL, message, null, severity);
	}

	/**
	 * Log a message with extra info (Exception or other) at the given
	 * severity level on the default channel.
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail Exception or other info
     * @param severity the severity level of the message
	 */	
	public static final void log(Object logger, Object message, Object detail, int severity)
	{
		log (logger, DEFAULT_CHANNEL, message, detail, severity);
	}

	/**
	 * Log a message with extra info (Exception or other) at the given
	 * severity level on the given channel.
     * @param logger The logger id
	 * @param channel A string, possibly more specific then the severity, for message channeling
     * @param message The message to log, optional
     * @param detail Exception or other info
     * @param severity the severity level of the message
	 */	
	public static final void log(Object logger, String channel, Object message, Object detail, int severity)
	{
		if (!_masterSwitch)
		{  
			return;
		}
		
		// Replaced so that formatters showing the channel never receive null.
		if (channel == null)
		{
			channel = DEFAULT_CHANNEL;
		}

		// One entry is shared by all loggers, so all of them show the same timestamp. Filtering
		// happens inside each logger, not here.
		LogEntry e = new LogEntry(logger, channel, message, detail, severity);
			
		// The iterator walks a copy, so loggers may be added or removed meanwhile.
		Iterator i = getLoggers();
        while (i.hasNext())
        {
        	Logger l = (Logger) i.next();
        	
        	l.log(e);
        }        
	}
	
	/**
	 * Log an info-level message on the default channel
     * @param logger The logger id
     * @param message The message to log, optional
	 */
	public static final void info (Object logger, Object message)
	{
		log(logger, DEFAULT_CHANNEL, message, null, INFO);
	}

	/**
	 * Log an info-level message with Detail Object
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail the detail Object
	 */
	public static final void info (Object logger, Object message, Object detail)
	{
		log(logger, DEFAULT_CHANNEL, message, detail, INFO);
	}

	/**
	 * Log an error-level message on the default channel
     * @param logger The logger id
     * @param message The message to log, optional
	 */
	public static final void error (Object logger, Object message)
	{
		log(logger, DEFAULT_CHANNEL, message, null, ERROR);
	}

	/**
	 * Log an error-level message with detail object
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail the detail object
	 */
	public static final void error (Object logger, Object message, Object detail)
	{
		log(logger, DEFAULT_CHANNEL, message, detail, ERROR);
	}

	/**
	 * Log a warning-level message on the default channel
     * @param logger The logger id
     * @param message The message to log, optional
	 */
	public static final void warn (Object logger, Object message)
	{
		log(logger, DEFAULT_CHANNEL, message, null, WARNING);
	}

	/**
	 * Log a warning-level message with detail object
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail the detail object
	 */
	public static final void warn (Object logger, Object message, Object detail)
	{
		log(logger, DEFAULT_CHANNEL, message, detail, WARNING);
	}

	/**
	 * Log a fatal error-level message on the default channel
     * @param logger The logger id
     * @param message The message to log, optional
	 */
	public static final void fatal (Object logger, Object message)
	{
		log(logger, DEFAULT_CHANNEL, message, null, FATAL);
	}

	/**
	 * Log a fatal error-level message with detail object
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail the detail object
	 */
	public static final void fatal (Object logger, Object message, Object detail)
	{
		log(logger, DEFAULT_CHANNEL, message, detail, FATAL);
	}

	/**
	 * Log an debug-level message on the default channel
     * @param logger The logger id
     * @param message The message to log, optional
	 */
	public static final void debug (Object logger, Object message)
	{
		log(logger, DEFAULT_CHANNEL, message, null, DEBUG);
	}

	/**
	 * Log an debug-level message with detail objectk
     * @param logger The logger id
     * @param message The message to log, optional
     * @param detail the detail object
	 */
	public static final void debug (Object logger, Object message, Object detail)
	{
		log(logger, DEFAULT_CHANNEL, message, detail, DEBUG);
	}

    /**
     * @return true if writing, false otherwise
     */
    public boolean canWrite()
    {
        // Reads the static switch, so every caller sees the same answer.
        return _masterSwitch;
    }

    /**
     * Return a Logger with the given name.
     * @param name String name of the Logger requested
     * @return Logger instance with the given name, null if not found
     */
    public static final Logger getLogger(String name)
	{
		Iterator i = getLoggers();
		Logger l = null;
		String loggerName;
		while (i.hasNext())
		{
			l = (Logger) i.next();
			loggerName = l.getName();
			// A null name matches only a logger whose name is null. With duplicate names, the
			// first one added wins.
			if (loggerName == null && name == null)
			{
				return l;
			}
			else if (loggerName != null && name != null)
			{
				if (loggerName.equals(name))
				{
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Add a new logger to the active loggers
	 * @param logger Logger instance to add
	 */
	public static final synchronized void addLogger(Logger logger)
	{
		_loggers.add(logger);
	}
	
	/**
	 * Remove a logger from the active loggers
	 * @param logger Logger instance to remove
	 */
	public static final synchronized void removeLogger(Logger logger)
	{
		_loggers.remove(logger);
	}

	/**
	 * Return the currently active loggers
	 * @return iterator over the active loggers
	 */
	public static final synchronized Iterator getLoggers()
	{
		return new LinkedList(_loggers).iterator();
	}

	// Creates the list of active loggers
	private Syslog()
	{
		_loggers = new LinkedList();
	}
	
	private static int getSeverityMask(int level)
	{
		int mask = DEFAULT_SEVERITY_MASK;
		// Worked values: level 2 gives WARNING | ERROR | FATAL (0x1C) and level 3 gives ERROR |
		// FATAL (0x18); -1 or 5 give the default 0x1E.
		if (level < 0 || level >= SeverityMasks.length)
        {
			mask = DEFAULT_SEVERITY_MASK;
        }
		else
        {
			mask = SeverityMasks[level];
        }
		return mask;
	}
		
	// Severity mask for each log level, indexed by level
	static final int[] SeverityMasks = 
	{
		ALL_SEVERITY_MASK, DEFAULT_SEVERITY_MASK, WARNING | ERROR | FATAL , 
		ERROR | FATAL,
		FATAL
	};

	private static Syslog _instance = new Syslog();
	/**
	 * Set only by the private constructor, which runs from _instance's initializer above. This
	 * declaration must not be given an initializer: static initializers run in textual order, so
	 * one here would run after that constructor and replace the list.
	 */
	private static List _loggers;
	
	private static final String DEFAULT_CHANNEL = "DEFAULT_CHANNEL";


}

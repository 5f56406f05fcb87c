package com.renvevik.log;

import java.util.Properties;

/**
 * Base class for loggers. It holds the formatter and filter used for the 
 * common tasks of formatting and filtering before passing log entries 
 * to a specific log target.
 *  
 */
public abstract class BasicLogger implements Logger 
{

	/**
	 * Create a new BasicLogger with the given logging configuration.
	 * @param conf the Properties instance containg the logging config.
	 */
	public BasicLogger(Properties conf)
	{
		// All formatter settings come from these same Properties, through the syslog.* keys read
		// by BasicLogFormatter.configure.
		_formatter = new BasicLogFormatter(conf);
	}

	/**
	 * Set the name of this Logger.
	 * @param name the name.
	 */
	public void setName(String name) {_name = name;}
	
	/**
	 * Get the name of this Logger
     * @return the Logger's name
	 */
	public String getName() {return _name;}
	    
    
    /**
     * Create a BasicLogger with a new BasicLogFormatter and a log level filter
     * set to default value: INFO | WARNING | ERROR | FATAL
     */
    public BasicLogger()
    {
        _formatter = new BasicLogFormatter();
    }

    /**
     * @param filter LogFilter to use to filter entries
     */
    public void setFilter(LogFilter filter) {_filter = filter;}

    /**
     * Return this logger's filter.
     * @return the Filter instance in use.
     */
    public LogFilter getFilter() {return _filter;}

    /**
     * Set this logger's formatter
     * @param formatter the formatter to use
     */
    public void setFormatter(LogFormatter formatter) {_formatter = formatter;}

    /**
     * Return this logger's formatter
     * @return the current Formatter instance in use.
     */
    public LogFormatter getFormatter()
    {
        return _formatter;
    }

    /**
     * Returns true if the Logger accepts the given LogEntry, false otherwise.
     * It simply applies the logger's filter; without a filter every entry is accepted.
     * @param entry LogEntry to log
     * @return true if the LogEntry is accepted by this logger's filter, false otherwise
     */
    public boolean accept(LogEntry entry)
    {
        // Setting the filter to null disables filtering, so every entry is accepted.
        if (_filter != null)
        {
            return _filter.accept(entry);
        }
        return true;
    }

    /** The text, or "" for a formatter with no header or footer (null). */
    protected static String orEmpty(String text)
    {
        return (text == null) ? "" : text;
    }


    /**
     * Every logger starts with a default-mask filter, so DEBUG entries are dropped until another
     * filter or mask is set.
     */
    protected LogFilter _filter = new BasicLogFilter();
    protected LogFormatter _formatter;

    private String _name = null;
}

package com.renvevik.log;

/**
 * Interface for classes to implement if they want to receive an
 * Entry to write. In general you will want to derive your class
 * from one of the Logger base classes.
 *
 */
public interface Logger 
{
	/**
	 * Log the message. Must validate the log level before
	 * proceeding.
	 * 
	 * @param entry the LogEntry object to log
	 */
	public void log(LogEntry entry);	
	
	/**
	 * Name the Logger
	 * @param name the name to give the logger
	 */
	public void setName(String name);
	
	/**
	 * Retrive the (previously) set name of this logger 
     * @return the Logger's name
     */
    public String getName();

    /**
     * Close the log target (e.g., a file or database) if needed.
     */
    public void close();

    /**
     * Set the filter to use to filter entries being logged.
     * @param filter LogFilter instance to use
     */
    public void setFilter(LogFilter filter);

    /**
     * Return the filter in use by this Logger.
     * @return the LogFilter instance that filters entries logged
     */
    public LogFilter getFilter();

    /**
     * Set the formatter to use to format entries being logged.
     * @param formatter the LogFormatter instance to use
     */
    public void setFormatter(LogFormatter formatter);

    /**
     * Return the formatter in use by this Logger.
     * @return the LogFormatter instance that formats entries logged
     */
    public LogFormatter getFormatter();
    
    
}

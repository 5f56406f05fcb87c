package com.renvevik.log;

/**
 * Represents a log entry, which consists of a Timestamp, a Logger Object,
 * a String  Channel, a Message Object, a Detail Object,
 * and an int value representing the severity level. 
 * 
 */
public class LogEntry 
{
	/**
	 * Create a LogEntry object
	 * @param logger Object instance which created the LogEntry
	 * @param channel String channel (optional)
	 * @param message Object describing the event (typically, a String)
	 * @param detail Object offering details on the event (typically, an Exception)
	 * @param severity int value representing the event's severity
	 */
	public LogEntry(Object logger, String channel, Object message, Object detail,
            int severity)
	{
		_logger = logger;
		_channel = channel;
		_message = message;
		_detail = detail;            
		_severity = severity;
	}

	/**
	 * Return this entry's timestamp, as milliseconds since Epoch
	 * @return long timestamp as milliseconds.
	 */
	public long getTimestamp() { return _timestamp; }
	
	/**
	 * Return this entry's Logger object.
	 * @return the Logger object that logged the entry.
	 */
	public Object getLogger() { return _logger; }
	
	/**
	 * Return this entry's channel
	 * @return this entry's channel
	 */
	public String getChannel() { return _channel; }

	/**
	 * Return this entry's message
	 * @return this entry's message
	 */
	public Object getMessage() { return _message; }

	/**
	 * Return this entry's detail object.
	 * @return this entry's Detail object instance.
	 */
	public Object getDetail() { return _detail; }

	/**
	 * Return this entry's severity.
	 * @return int severity
	 */
	public int getSeverity() { return _severity; }
    
    /**
     * Return this entry's Logger class name, null if the class can't be determined. 
     * @return String class name, null if it can't be determined
     */
    public String getLoggerClassName()
    {
        if (_logger != null)
        {
            // A Class passed as logger (e.g. from a static method) yields its own name. Any other
            // object yields its runtime class, so a String passed as logger gives
            // "java.lang.String".
            if (_logger instanceof Class)
            {
                return ((Class)_logger).getName();
            }
            return _logger.getClass().getName();
        }
        // The formatter shows "?" for this null.
        return null;
    }

	
	
	/**
	 * Captured when the entry is built, not when it is written, so every logger receiving the same
	 * entry prints the same time.
	 */
	private long _timestamp =  System.currentTimeMillis();
	private Object _logger; // the Logger which prepared this entry; can be class, instance, etc; used to get a String name
	private String _channel; // a String identifying more specififcally the event's origin
	
	private Object _message;
	private Object _detail; // a String or Exception to provide more details on the reason for this event's creation
	private int _severity;
}

/*
 * Holds one alert as plain mutable fields: start and end time strings, source and destination
 * address and port, protocol, belief, data and message. It also keeps a creation timestamp taken
 * from the wall clock when the object is built. The fields are filled by the full constructor or
 * by setAll, or one at a time through setters. They are read back as a tab-separated line by
 * toString, or copied into a GenericAlarmMessage.
 */
package se.ixvotia.rtslab.chda;

import java.sql.Timestamp;

import se.ixvotia.rtslab.messages.GenericAlarmMessage;

/**
 * Represents an alert
 *
 */
public class Alert 
{


	/**
	 * Times are kept exactly as passed in. Nothing here parses or reformats them.
	 */
	private String _startTime;
	private String _endTime;
	private String _sourceIP;
	private String _destinationIP;
	private int _sourcePort;
	private int _destinationPort;
	/**
	 * Stored as given, with no range check.
	 */
	private double _alertBelief;
	private String _data;
	private String _message;
	private String _protocol;
	/**
	 * Set once when the object is built. No setter and not setAll touches it, so an Alert reused
	 * through setAll keeps its original creation time.
	 */
	private Timestamp _timestamp = new Timestamp(System.currentTimeMillis());

	/**
	 * empty constructor
	 */
	public Alert()
	{
		
	}

	/**
	 * Constructor
	 * @param startTime
	 * @param endTime
	 * @param sourceIP
	 * @param destinationIP
	 * @param sourcePort
	 * @param destinationPort
     * @param protocol
	 * @param alertBelief
	 * @param data
     * @param message
	 */
	public Alert(String startTime, 
                 String endTime, 
                 String sourceIP, 
                 String destinationIP, 
                 int sourcePort, 
                 int destinationPort, 
                 String protocol, 
                 double alertBelief, 
                 String data, 
                 String message)
	{
        // Assigns each argument straight to its field. The empty constructor instead leaves the
        // strings null, the ports 0 and the belief 0.0.
        _startTime = startTime;
        _endTime = endTime;
		_sourceIP = sourceIP;
		_destinationIP = destinationIP;
		_sourcePort = sourcePort;
		_destinationPort = destinationPort;
        _protocol = protocol;
		_alertBelief = alertBelief;
		_data = data;
        _message = message;
	}
	
	/**
	 * Will set values of all the variables in the class
	 * @param startTime
	 * @param endTime
	 * @param sourceIP
	 * @param destinationIP
	 * @param sourcePort
	 * @param destinationPort
     * @param protocol
     * @param alertBelief
	 * @param data
     * @param message
	 */
	public void setAll(String startTime, 
                       String endTime,
			           String sourceIP, 
                       String destinationIP,
			           int sourcePort, 
                       int destinationPort,
			           String protocol, 
                       double alertBelief, 
                       String data, 
                       String message) {
		// Overwrites all ten data fields in one call so an existing object can be reused, but
		// deliberately leaves _timestamp as it was.
		_startTime = startTime;
		_endTime = endTime;
		_sourceIP = sourceIP;
		_destinationIP = destinationIP;
		_sourcePort = sourcePort;
		_destinationPort = destinationPort;
        _protocol = protocol;
		_alertBelief = alertBelief;
		_data = data;
        _message = message;
	}	

	public double getAlertBelief() {
		return _alertBelief;
	}
	
	public String getDestinationIP() {
		return _destinationIP;
	}
	
	public int getDestinationPort() {
		return _destinationPort;
	}
	
	public String getEndTime() {
		return _endTime;
	}
	
	public String getSourceIP() {
		return _sourceIP;
	}
	
	public int getSourcePort() {
		return _sourcePort;
	}

	public String getStartTime() {
		return _startTime;
	}

	public void setAlertBelief(double d) {
		_alertBelief = d;
	}

	public void setDestinationIP(String string) {
		_destinationIP = string;
	}

	public void setDestinationPort(int i) {
		_destinationPort = i;
	}

	public void setEndTime(String string) {
        _endTime = string;
	}

	public void setSourceIP(String string) {
		_sourceIP = string;
	}

	public void setSourcePort(int i) {
		_sourcePort = i;
	}

	public void setStartTime(String string) {
        _startTime = string;
	}
	
	
	public String getData() {
		return _data;
	}

	public void setData(String string) {
		_data = string;
	}
	
    /**
     * Eleven fields are joined by tabs in a fixed order: timestamp, start, end, protocol, source
     * IP, source port, destination IP, destination port, belief, data, message. A null field
     * prints as the text null. For example, an empty Alert gives the timestamp followed by "null
     * null null null 0 null 0 0.0 null null", with tabs between the values.
     */
    public String toString() {
        String s = 
			_timestamp + "\t" + _startTime + "\t" +
                       _endTime + "\t" +
                       _protocol + "\t" +
                       _sourceIP + "\t" +
                       _sourcePort + "\t" +
                       _destinationIP + "\t" +
                       _destinationPort + "\t" +
                       _alertBelief + "\t" +
                       _data + "\t" +
                       _message;
        return s;
    }
     
    /**
     * Declared to return Object although the field is a String, so callers must cast to use it as
     * text.
     */
    public Object getMessage(){
    	return _message; 
    }
    
    public void setMessage(String string) {
    	_message = string;
	}
    
    public String getProtocol(){
    	return _protocol; 
    }
    
    public void setProtocol(String string) {
    	_protocol = string;
	}
    
    public GenericAlarmMessage getGenericAlarmMessage()
    {
        // Arguments follow the same order as toString. Several neighbours share a type, such as
        // the two IP strings or the two ports, so a reordered GenericAlarmMessage constructor
        // would still compile and silently swap values.
        return new GenericAlarmMessage(_timestamp, _startTime, _endTime, _protocol,
                _sourceIP, _sourcePort, _destinationIP, _destinationPort,
                _alertBelief, _data, _message);
    }

	/**
	 * Returns the field itself. Timestamp is mutable, so a caller changing it changes this alert's
	 * creation time too.
	 */
	public Timestamp getTimestamp() {
		return _timestamp;
	}

}

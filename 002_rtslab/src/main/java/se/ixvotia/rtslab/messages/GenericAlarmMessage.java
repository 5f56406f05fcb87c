/*
 * Serializable record of one alarm: a timestamp, start and end times, protocol, source and
 * destination address and port, a belief value, data and a message text. Every field is set once
 * in the constructor and read back only through toString.
 */
package se.ixvotia.rtslab.messages;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One alarm, sent to the agent that correlates alarms.
 */
public class GenericAlarmMessage implements Serializable {

	private Timestamp _timestamp;
	private String _startTime;
	private String _endTime;
	private String _protocol;
	private String _sourceIP;
	private int _sourcePort;
	private String _destinationIP;
	private int _destinationPort;
	private double _alertBelief;
	private String _data;
	private String _message;

	/**
	 * Stores each argument as given, with no checks. A null String field shows as "null" in
	 * toString.
	 */
	public GenericAlarmMessage(Timestamp timestamp,
			String startTime,
			String endTime,
			String protocol,
			String sourceIP,
			int sourcePort,
			String destinationIP,
			int destinationPort,
			double alertBelief,
			String data,
			String message) {
		_timestamp = timestamp;
		_startTime = startTime;
		_endTime = endTime;
		_protocol = protocol;
		_sourceIP = sourceIP;
		_sourcePort = sourcePort;
		_destinationIP = destinationIP;
		_destinationPort = destinationPort;
		_alertBelief = alertBelief;
		_data = data;
		_message = message;
	}

	/**
	 * Prints every field on one line, with source and destination written as ip:port.
	 */
	public String toString() {
		return "GenericAlarmMessage timestamp=" + _timestamp
				+ " start=" + _startTime
				+ " end=" + _endTime
				+ " protocol=" + _protocol
				+ " source=" + _sourceIP + ":" + _sourcePort
				+ " destination=" + _destinationIP + ":" + _destinationPort
				+ " belief=" + _alertBelief
				+ " data=" + _data
				+ " message=" + _message;
	}
}

package com.renvevik.log;

/**
 * Defines common constants used by various syslog classes.
 * 
 */
public interface LogConstants {

	/**
	 * Severity level used to determine filtering: DEBUG
	 */
	public static final int DEBUG = 0x01;
	
	/**
	 * Severity level used to determine filtering: INFO
	 */
	public static final int INFO = 0x02;

	/**
	 * Severity level used to determine filtering: WARNING
	 */
	public static final int WARNING = 0x04;

	/**
	 * Severity level used to determine filtering: ERROR
	 */
	public static final int ERROR = 0x08;

	/**
	 * Severity level used to determine filtering: FATAL
	 */
	public static final int FATAL = 0x10;

	/**
	 * Default mask: INFO | WARNING | ERROR | FATAL
	 */
	public static final int DEFAULT_SEVERITY_MASK = INFO | WARNING | ERROR | FATAL;
	
	/**
	 * Mask to match all severities (all low eight bits set)
	 */
	public static final int ALL_SEVERITY_MASK = 0xFF;
}

package com.renvevik.log;

/**
 * Interface for a class that will determine if a LogEntry object should be logged.
 * 
 */
public interface LogFilter {
    
	/**
	 * Determine if a message is valid
	 * 
	 * @param entry the LogEntry object to filter
	 * @return boolean true to log the entry, false otherwise
	 */
	public boolean accept(LogEntry entry);

	/**
	 * Return a bitmask of the severities to accept
	 * 
	 * @return int A bitmask of severity levels
	 */
	public int getMask();

	/**
	 * Sets a bitmask of the severities to accept
	 * 
	 * @param mask A bitmask of severity levels
	 */
	public void setMask(int mask);
}

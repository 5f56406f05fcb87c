package com.renvevik.log;

/**
 * Creates a text representation of a LogEntry for writing.
 * 
 */
public interface LogFormatter {
	
	/**
	 * Create the text of a file's header, if there's one
	 * @return the header data, or null is there's none
	 */
	public String getLogHeader();
	
	/**
	 * Create the text of a file's footer, if there's one
	 * @return the footer data, or null is there's none
	 */
	public String getLogFooter();
	
	/** Format the entry
	 * @param entry the Logentry to format
	 * @return the formatted entry, ready to write (may include multiple lines)
	 */
	public String format(LogEntry entry);

}

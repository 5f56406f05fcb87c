package com.renvevik.log;

/**
 * A default implementation of a LogFilter, which uses an internal mask 
 * to filter entries based on their severity level.
 * 
 */
public class BasicLogFilter implements LogFilter, LogConstants 
{
	/**
	 * Default constructor; accepts entries with severity : INFO, WARNING, ERROR, or FATAL
	 */
	public BasicLogFilter() 
	{
		// Accepts INFO, WARNING, ERROR and FATAL (mask 0x1E); DEBUG (0x01) is rejected.
		_mask = DEFAULT_SEVERITY_MASK;
	}
	
    /**
     * Constructor.
     * @param mask determines what entries are accepted.
     */
    public BasicLogFilter(int mask)
    {
        _mask = mask;
    }

    /**
     * Accept entries based on their severity level and this filter's mask.
     * @param entry the LogEntry instance
     * @return boolean true if the entry's severity falls within this filter's mask, false otherwise
     */
    public boolean accept(LogEntry entry)
    {
        // This is a bitwise test, so an entry passes if any of its severity bits is in the mask.
        // WARNING 0x04 & 0x1E is non-zero, but DEBUG 0x01 & 0x1E is zero. A mask or severity of 0
        // rejects everything.
        if ((entry.getSeverity() & _mask) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * @return int this filter's severity level mask
     */
    public int getMask()
    {
        return _mask;
    }

    /**
     * @param newMask int set this filter's severity level
     */
    public void setMask(int newMask)
    {
        _mask = newMask;
    }

    private int _mask;
}

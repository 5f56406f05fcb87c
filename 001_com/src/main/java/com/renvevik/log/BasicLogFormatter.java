package com.renvevik.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Formats a LogEntry object for logging.
 * Various properties affect how entries are formatted.
 */
public class BasicLogFormatter implements LogFormatter, LogConstants
{
	/**
	 * Create a LogFormatter showing timestamp, severity and thread name,
	 * with the default date format.
	 */
	public BasicLogFormatter()
	{
		setTimestampFormat(DefDateFormat);
	}
	
    /**
     * Create a LogFormatter that loads its configuration from the
     * given properties.
     * @param conf the Properties to load.
     */
    public BasicLogFormatter(Properties conf)
    {
        configure(conf);
    }

    /**
     * Configure this formatter based on the properties provided.
     * 
     * @param conf the Properties to load.
     */
    public void configure(Properties conf)
    {
        // Only the exact lowercase string "true" turns a flag on; "TRUE" or "yes" count as false.
        // Keys that are absent keep timestamp, severity and thread on, and channel and logger off.
        String dateFormat = conf.getProperty("syslog.dateformat", DefDateFormat);
        setTimestampFormat(dateFormat);
        _showTimestamp = "true".equals(conf.getProperty("syslog.showtimestamp", "true"));
        _showSeverity = "true".equals(conf.getProperty("syslog.showseverity", "true"));
        _showChannel = "true".equals(conf.getProperty("syslog.showchannel", "false"));
        _showThreadName = "true".equals(conf.getProperty("syslog.showthread", "true"));
        _showLogger = "true".equals(conf.getProperty("syslog.showlogger", "false"));
    }

    /**
     * Format a LogEntry.
     * @param entry the entry to process. 
     * @return the formatted entry.
     */
    public String format(LogEntry entry)
            
    {
        StringBuffer b = new StringBuffer(128);
        if (_showTimestamp)
        {
            b.append(formatTimestamp(entry.getTimestamp()));
            b.append(SPACE);
        }
        if (_showSeverity)
        {
            b.append(LB);
            // Seven columns fit the longest names, WARNING and UNKNOWN, so severities are padded
            // but never cut: "INFO" becomes "INFO   ".
            b.append(padStringLeft(getSeverityString(entry.getSeverity()), 7));
            b.append(RB);
        }
        if (_showChannel)
        {
            // The channel must be non-null when shown, because padding calls length() on it.
            // Syslog.log substitutes DEFAULT_CHANNEL for a null channel.
            b.append(LB);
            b.append(padStringLeft(entry.getChannel(), 15));
            b.append(RB);
        }
        if (_showThreadName)
        {
            b.append(LB);
            // This is the thread calling format, which is not necessarily the thread that created
            // the entry.
            b.append(padStringLeft(Thread.currentThread().getName(), 10));
            b.append(RB);
        }
        if (_showLogger)
        {
            b.append(LB);
            String name = entry.getLoggerClassName();
            if (name == null)
            {
                name = "?";
            }
            // Right-aligned and cut from the front, so the end of the class name survives:
            // "com.renvevik.log.BasicLogFormatter" (34 chars) becomes "vik.log.BasicLogFormatter".
            b.append(padStringRight(name, 25));
            b.append(RB);
        }
        Object message = entry.getMessage(); 
        if (message != null)
        {
            b.append(SPACE);
            b.append(message.toString());
        }
        Object detail = entry.getDetail();
        if (detail != null)
        {
            b.append(SPACE);
            b.append(formatDetail(detail));
        }
        b.append(LineSeparator);
        return b.toString();
    }

    public String getLogHeader()
    {
        return "";
    }

    public String getLogFooter()
    {
        return "";
    }

    /**
     * @param format String the dateformat to use
     */
    public void setTimestampFormat(String format)
    {
        // SimpleDateFormat throws IllegalArgumentException on an invalid pattern; the assignment
        // is then skipped and the previous format stays.
        _dateFormat = new SimpleDateFormat(format);
    }

    /**
     * @param enable boolean set to true to show the timestamp
     */
    public void setShowTimestamp(boolean enable)
    {
        _showTimestamp = enable;
    }

    /**
     * @param enable boolean set to true to show the event severity
     */
    public void setShowSeverity(boolean enable)
    {
        _showSeverity = enable;
    }

    /**
     * @param enable boolean set to true to show the event channel
     */
    public void setShowChannel(boolean enable)
    {
        _showChannel = enable;
    }

    /**
     * @param enable boolean set to true to show the thread name
     */
    public void setShowThreadName(boolean enable)
    {
        _showThreadName = enable;
    }

    /**
     * @param enable boolean set to true to show the event's logger class name
     */
    public void setShowLogger(boolean enable)
    {
        _showLogger = enable;
    }

    /**
     * Keeps the last n characters when too long, and pads with leading spaces when too short.
     */
    private static String padStringRight(String s, int n)
    {
        int l = s.length();
        if (l == n)
        {
            return s;
        }
        if (l > n)
        {
            return s.substring(l - n);
        }
        char[] carr = new char[n];
        int dif = n - l;
        s.getChars(0, l, carr, dif);
        for (int i = 0; i < dif; i++)
        {
            carr[i] = SPACE;
        }
        return new String(carr);
    }

    /**
     * Keeps the first n characters when too long, and pads with trailing spaces when too short.
     */
    private static String padStringLeft(String s, int n)
    {
        int l = s.length();
        if (l == n)
        {
            return s;
        }
        if (l > n)
        {
            return s.substring(0, n);
        }
        char[] carr = new char[n];
        s.getChars(0, l, carr, 0);
        while (l < n)
        {
            carr[l++] = SPACE;
        }
        return new String(carr);
    }

    private static String formatDetail(Object detail)
    {
        if (detail instanceof Throwable)
        {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bs);
            Throwable e = (Throwable)detail;
            e.printStackTrace(writer);
            // PrintWriter buffers internally, so without this flush the byte stream could still be
            // empty or partial when read.
            writer.flush();
            return bs.toString();
        }
        return detail.toString();
    }

    private static String getSeverityString(int severity)
    {
        // Only single-bit severities have a name; a combined value such as ERROR | FATAL (0x18)
        // prints as UNKNOWN.
        switch (severity)
        {
            case LogConstants.DEBUG:
                return "DEBUG";
            case LogConstants.INFO:
                return "INFO";
            case LogConstants.ERROR:
                return "ERROR";
            case LogConstants.FATAL:
                return "FATAL";
            case LogConstants.WARNING:
                return "WARNING";
        }
        return "UNKNOWN";
    }

    private synchronized String formatTimestamp(long ts)
    {
        // Entries logged within the same millisecond reuse the last formatted string instead of
        // being formatted again. Synchronized: the cache and the DateFormat are shared.
        if (ts != _lastTimestamp)
        {
            _lastTimestamp = ts;
            Date d = new Date(ts);
            _lastTimestampStr = _dateFormat.format(d);
        }
        return _lastTimestampStr;
    }

    private DateFormat _dateFormat;
    /**
     * Starts at -1 so that the first real timestamp is formatted rather than served from the
     * cache.
     */
    private long _lastTimestamp = -1;
    private String _lastTimestampStr;
    private boolean _showTimestamp = true;
    private boolean _showSeverity = true;
    private boolean _showChannel = false;
    private boolean _showThreadName = true;
    private boolean _showLogger = false;

    private static final String LineSeparator = System.getProperty("line.separator");
    private static final String LB = "[";
    private static final String RB = "] ";
    private static final char SPACE = ' ';
    private static final String DefDateFormat = "yyyy.MM.dd HH:mm:ss.SSS";
}

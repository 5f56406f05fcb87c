package com.renvevik.log;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Implementation of a Logger using an OutputStream to write into.
 * Use this class to log to an already open stream, if you don't want the
 * default file handling.
 * 
 */
public class StreamLogger extends BasicLogger
{
	/**
	 * Create a StreamLogger that will log entries to an output stream
	 */
	public StreamLogger() {}

    /**
     * Create a StreamLogger to write to the given OutputStream.
     * The output stream is in auto-flush mode.
     * @param os OutputStream to log to
     */
    public StreamLogger(OutputStream os)
    {
        this(os, true);
    }

    /**
     * Create a StreamLogger to write to the given OutputStream.
     * @param os OutputStream to log to
     * @param autoFlush boolean true to auto-flush the stream
     */
    public StreamLogger(OutputStream os, boolean autoFlush)
    {
        setAutoFlush(autoFlush);
        setStream(os);
    }

    /**
     * Write an entry to the OutputStream.
     * If auto-flush is enabled, each entry is flushed out to its destination 
     * as soon as it is written. Otherwise entries wait in the writer's buffer. 
     * It's a tradeoff between the freshness of the entries and the 
     * overhead when logging, which the calling application decides.
     * @param entry LogEntry instance
     */
    public void log(LogEntry entry)
    {
        if (!accept(entry))
        {
            return;
        }

        String fmtMsg = _formatter.format(entry);
        // With no stream set, as after the no-argument constructor or close(), entries are
        // silently dropped. PrintWriter never throws IOException; write failures only set its
        // error flag, so they go unreported here.
        if (_out != null)
        {
            _out.write(fmtMsg);
            if (_autoFlush)
            {
                _out.flush();
            }
        }
    }

    /**
     * Close the Logger. The footer is written, and the writer and the
     * underlying OutputStream are flushed and closed.
     */
    public void close()
    {
        synchronized(this)
        {
            cleanup();
        }
    }

    /**
     * Set auto-flush mode on (true) or off
     * @param autoFlush boolean 
     */
    public void setAutoFlush(boolean autoFlush)
    {
        _autoFlush = autoFlush;
    }

    /**
     * Replace the current stream.
     * The old stream, if any, gets the footer written, then is flushed and closed.
     * The stream's format's header will immediately be written.
     * @param os new output stream to use to write entries
     */
    public void setStream(OutputStream os)
    {
        synchronized (this)
        {
            cleanup();     
            // Closing later also closes os, System.err included. A null os throws
            // NullPointerException after the old stream has already been closed.
            _out = new PrintWriter(os);
            // The header is written as soon as the stream is attached, not on the first entry,
            // using whichever formatter is set at that moment.
            _out.write(orEmpty(_formatter.getLogHeader()));
        }
    }

    private void cleanup()
    {
        if (_out != null)
        {
            _out.write(orEmpty(_formatter.getLogFooter()));
            _out.flush();
            _out.close();
            _out = null;
        }
    }

    private PrintWriter _out;
    private boolean _autoFlush;
}

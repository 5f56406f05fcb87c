package com.renvevik.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Implements a Logger writing into a File.
 * 
 */
public class FileLogger extends BasicLogger
{
	/**
	 * Create a FileLogger to write logging information into a file
	 */
	public FileLogger() {}

    /**
     * Create a FileLogger that will write to the given file.
     * @param f file to write to.
     */
    public FileLogger(File f)
    {
        this(f, true, false);
    }

    /**
     * Create a FileLogger that will write to a file with the given name.
     * @param fileName name of the file to write to
     */
    public FileLogger(String fileName)
    {
        this(fileName, true, false);
    }

    /**
     * Create a FileLogger that writes into a File, optionally in append mode,  
     * optionally with auto-flush enabled.
     * @param f target File instance
     * @param append boolean false to overwrite existing file, true to append to it. 
     * @param autoFlush boolean true to enable auto-flushing
     */
    public FileLogger(File f, boolean append, boolean autoFlush)
    {
        setFile(f);
        setAppend(append);
        setAutoFlush(autoFlush);
    }

    /**
     * Create a logger that will log entries into a file of the given name.
     * @param fileName name of the target file
     * @param append boolean false to overwrite existing file, true to append to it.
     * @param autoFlush boolean true to enable auto-flushing
     */
    public FileLogger(String fileName, boolean append, boolean autoFlush)
    {
        this(new File(fileName), append, autoFlush);
    }

    /**
     * Log an entry into the file.
     * If auto-flush is enabled, any entry logged is immediately flushed out 
     * of the buffered writer. Otherwise, entries are only written out when the 
     * buffer fills up or the logger is closed. There's a tradeoff between the 
     * freshness of the entries and the overhead when logging, which the calling 
     * application decides.
     * @param entry LogEntry instance
     */
    public synchronized void log(LogEntry entry)    
    {
        if (!accept(entry))
        {
            return;
        }

        String fmtMsg = _formatter.format(entry);
        try
        {
            // The file is opened lazily on the first accepted entry, so an unused logger never
            // creates or truncates its file. The header is written only at that moment.
            if (_out == null)
            {
                // We don't need much multithreading safety here; the only thing
                // we'd better not do is create two Writers accessing the same file.
                // We can sync on the File instance to be safe enough.
                synchronized(_file)
                {
                    // Checked again under the lock, so two threads that both saw null open only
                    // one writer. _file must be set by now: locking on a null _file throws
                    // NullPointerException, which the IOException handler does not catch.
                    if (_out == null)
                    {
                        // The append flag is read here, at open time, so setAppend only affects
                        // later reopens.
                        _out = new BufferedWriter(new FileWriter(_file.getCanonicalPath(), _append));
                        _out.write(orEmpty(_formatter.getLogHeader()));
                    }
                }
            }

            _out.write(fmtMsg);
            if (_autoFlush)
            {
                _out.flush();
            }
        }
        catch (IOException ioe)
        {
            // The entry is lost. The failure is printed and not rethrown, so logging never
            // interrupts the caller.
            System.err.println("Log to file failed: " + ioe);
            ioe.printStackTrace();
        }
    }

    /**
     * Close the log target file.
     */
    public void close()
    {
        synchronized(this)
        {
            cleanup();
        }
    }

    /**
     * Set this Logger's target file, closing the current one if open.
     * @param f File instance
     */
    public void setFile(File f)
    {
        synchronized(this)
        {
            // The old writer gets its footer and is closed before the switch, so the next entry
            // opens the new file.
            cleanup();     
            _file = f;
        }
    }

    /**
     * Return this Logger's file.
     * @return the File instance in use.
     */
    public File getFile()
    {
        return _file;
    }

    /**
     * Set this Logger's append mode. 
     * This only takes effect upon re(opening) of the File instance. 
     * @param append boolean true to append, false to overwrite.
     */
    public void setAppend(boolean append)
    {
        _append = append;
    }

    /**
     * Indicates whether this Logger writes in append mode or not.
     * @return boolean true if this Logger's file is opened in append mode, false otherwise
     */
    public boolean getAppend()
    {
        return _append;
    }

    /**
     * Enable or disable the auto flush mode.
     * @param flush boolean true to enable, false to disable
     */
    public void setAutoFlush(boolean flush)
    {
        _autoFlush = flush;
    }

    /**
     * Indicates whether the auto flush mode is on or not
     * @return boolean true if the auto flush mode is on, false otherwise
     */
    public boolean getAutoFlush()
    {
        return _autoFlush;
    }

    private void cleanup()
    {
        if (_out != null)
        {
            try
            {
                _out.write(orEmpty(_formatter.getLogFooter()));
                _out.flush();
                _out.close();
                _out = null;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            finally
            {
                // Runs even when the footer write or close fails, so the next accepted entry
                // reopens the file. With append set to false, that reopen overwrites what was
                // written before.
                _out = null;
            }
        }
    }

    private File _file;
    private Writer _out;
    private boolean _append = true;
    private boolean _autoFlush = false;
}

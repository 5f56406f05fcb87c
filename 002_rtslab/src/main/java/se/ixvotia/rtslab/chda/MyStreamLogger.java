/*
 * Wraps the library stream logger so that each log method holds the logger's lock, making calls
 * from threads that share one instance run one at a time. The convenience overloads build a
 * LogEntry with an empty source field.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogEntry;
import com.renvevik.log.StreamLogger;

import java.io.OutputStream;

/**
* A StreamLogger with synchronized logging methods
*/ 
public class MyStreamLogger extends com.renvevik.log.StreamLogger {
  public MyStreamLogger(OutputStream os) {
    super(os);
  }
  public synchronized void log(LogEntry entry) {
    super.log(entry);
  }
  
  public synchronized void log(String msg, int level) {
    super.log(new LogEntry(this, "", msg, "", level));
  }
  public synchronized void log(String message, String detail, int level) {
    super.log(new LogEntry(this, "", message, detail, level));
  }
  /**
   * The exception's message becomes the entry text and the exception itself goes in as the detail.
   */
  public synchronized void log(Exception msg, int level) {
    super.log(new LogEntry(this, "", msg.getMessage(), msg, level));
  }

  public void close() {
    super.close();
  }

  public static void main(String[] args) {}
}

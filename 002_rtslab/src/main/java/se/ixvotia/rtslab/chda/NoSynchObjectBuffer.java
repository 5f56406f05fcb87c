package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.StatsUtils;

/**
 * This class implements a single writer, single reader object buffer that can
 * hold objects of any type. No synchronization at all is used, so this buffer
 * is only to be used where only a single thread will ever read from it.
 * When an empty buffer is encountered, rather than blocking until an object
 * is in the buffer, getData(), peekData() and removeData() throw a
 * NoDataException. When the buffer is full, putData() throws an exception.
 */
public class NoSynchObjectBuffer implements Module,LogConstants {

  Logger _log;

  protected Object dbuf[];
  /**
   * In index is the index where the next object will be put into buffer.
   */
  protected int in = 0;
  /**
   * Out index is the index where the next object will be taken from buffer.
   */
  protected int out = 0;
  /**
   * size of buffer
   */
  protected int size;
  /**
   * Current number of objects in the buffer
   */
  protected int count = 0;

  // STATISTICS, check varaibles and functions to understand what this is.
  private long _totalBlockTime = 0, 
      _numRemoved = 0,
      _numRemovedPeriod = 0, 
      _sumCountPeriod = 0,
      _minCountPeriod = Long.MAX_VALUE,
      _maxCountPeriod = 0,
      _numEmptyCallsPeriod = 0;

  /**
   * Creates a new object buffer with size.
   */
  public NoSynchObjectBuffer(int size, Logger logger) {
    this.size = size;
    dbuf = new Object[size];
    _log = logger;
  }

  /**
   * Puts an object into the buffer.
   * Throws an exception if the buffer is already full when calling this
   * method.
   * 
   * @param obj is the object to put into this buffer.
   */
  public void putData(Object obj) throws InterruptedException, Exception {
    // Count, not the in and out indexes, tells full from empty, because in equals out in both
    // states.
    if (count == size) {
      throw new Exception("Buffer is full, unable to put object");
    }
    dbuf[in] = obj;
    count++;
    in = (in + 1) % size;
  }

  /**
   * Returns the number of elements in the buffer.
   */
  public int getNumberOfData() {

    // An empty poll counts as an empty call, just as a failed getData() does.
    if (count == 0) {
      _numEmptyCallsPeriod++;
    }

    return count;
  }

  public int getSize() {
    return size;
  }

  /**
   * Gets and removes the oldest object from the buffer
   * 
   * @return object o from the buffer, of throws NoDataException if the buffer
   *         is empty
   */
  public Object getData() throws NoDataException {

    System.out.print(".");

    if (count == 0) {
      _numEmptyCallsPeriod++;
      throw new NoDataException("No Data available in getInstance()");
    }

    // _numRemoved runs for the buffer's whole life, while the Period counters are reset by
    // logProgress.
    _numRemoved++;
    _numRemovedPeriod++;

    // Adds the occupancy seen at each removal; logProgress divides it by _numRemovedPeriod to get
    // the mean buffer content.
    _sumCountPeriod += count;
    if (count > _maxCountPeriod) {
      _maxCountPeriod = count;
    }
    if (count < _minCountPeriod) {
      _minCountPeriod = count;
    }

    Object obj = dbuf[out];

    // Clearing the slot drops the buffer's reference, so the removed object can be garbage
    // collected.
    dbuf[out] = null;
    count--;
    out = (out + 1) % size;

    return obj;
  }

  /**
   * Gets the first object from the buffer (the "oldest" object) without
   * removing it from the buffer.
   * 
   * @return object o from the buffer, of throws NoDataException if the buffer
   *         is empty
   */
  public Object peekData() throws NoDataException {

    if (count == 0) {
      _numEmptyCallsPeriod++;
      throw new NoDataException("No Data available in peekInstance()");
    }

    return (dbuf[out]);
  }

  public Object peekData(int index) throws NoDataException {

    // Index 0 is the oldest object, so the highest valid index is count - 1.
    if (count < (index + 1)) {
      throw new NoDataException("No Data available"
          + " in peekInstance(" + index + ")," + " count is only = " + count);
    }

    // Index is an offset from the oldest object and wraps around the array; with size 4, out 3 and
    // index 2, slot (3 + 2) % 4 = 1 is read.
    return (dbuf[(out + index) % size]);
  }

  /**
   * Removes the oldest object from buffer without returning anything
   */
  public void removeData() throws NoDataException {

    if (count == 0) {
      _numEmptyCallsPeriod++;
      throw new NoDataException("No Data available in removeInstance()");
    }

    _numRemoved++;
    _numRemovedPeriod++;
    _sumCountPeriod += count;
    if (count > _maxCountPeriod) {
      _maxCountPeriod = count;
    }
    if (count < _minCountPeriod) {
      _minCountPeriod = count;
    }

    dbuf[out] = null;
    count--;
    out = (out + 1) % size;
  }

  // --------------------------------------------------
  // Module functions
  // --------------------------------------------------
  /**
   * Does nothing; the buffer is set up in the constructor.
   */
  public void init(Properties prop, Logger log) {
  }

  /**
   * Does nothing.
   */
  public void reconfigure(Properties prop, Logger log) {

  }

  /**
   * Does nothing.
   */
  public void start() {

  }

  /**
   * Stops the buffer by logging its statistics.
   */
  public void stop() throws Exception {

    logStatistics(_log);
  }

  /**
   * Logs statistics for this resource.
   */
  synchronized public void logStatistics(Logger log) throws Exception {
    Vector stats = new Vector();
    Vector names = new Vector();

    collectStats(names, stats);
    StatsUtils.printStatsMultipleLine(log, names, stats);
  }

  /**
   * Adds the statistic name to names and its value to stats.
   */
  public void collectStats(Vector names, Vector stats) {
    names.add("NoSynchBufferContent");
    // A snapshot of the occupancy at the moment stats are collected.
    stats.add(new Long(count));
  }

  public void logProgress(Logger l, long realtime, long offsetTimeTemp) {
    
    // When nothing was removed in the period, the mean is 0.0 / 0 and prints as NaN, and minBC
    // prints Long.MAX_VALUE.
    _log.log(new LogEntry( _log,
        "",
        "Progress:\t" + getName() + "\t" 
        + offsetTimeTemp + "\t" 
        + (offsetTimeTemp - realtime) + "\t" 
        + _numRemoved + "\t" 
        + _numRemovedPeriod + "\t" 
        + count + "\t"
        + ((double) _sumCountPeriod / _numRemovedPeriod)
        + "\t" + _minCountPeriod + "\t"
        + _maxCountPeriod + "\t" 
        + _numEmptyCallsPeriod + "\t"
              + "(Time (ms), periodLength,#removed,#removedPeriod,#DataInBuffer,meanBC,  minBC, maxBC,#emptyCallsPeriod)",
        "", INFO));

    // Reset the stats of interest
    _numRemovedPeriod = 0;
    _sumCountPeriod = 0;
    // MAX_VALUE lets the first removal of the next period set the minimum.
    _minCountPeriod = Long.MAX_VALUE;
    _maxCountPeriod = 0;
    _numEmptyCallsPeriod = 0;
  }

  /**
   * Returns the name of this object buffer.
   */
  public String getName() {
    return "NoSynchObjectBuffer";
  }

}

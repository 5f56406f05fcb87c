/*
 * A bounded ring buffer of comma-split records, shared between a producer and consumers, with
 * counters for monitoring. putData blocks while the buffer is full. getData, peekData and
 * removeData never wait but throw NoDataException when the buffer is empty, and each removal wakes
 * one waiting thread. in is the next slot to fill, out the oldest record and count the number
 * held; the methods here change them only under the object's lock. logProgress logs and resets the
 * per-period counters, and stop logs the total time producers spent blocked.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.StatsUtils;

/**
 * A synchronized buffer. Only one instance may be inserted at a time
 * and only one instance may be removed at a time.
 */
public class DataBufferImp implements DataBuffer, LogConstants, Module{
    
    Logger _log;

    /**
     * Slot i holds one record's fields, or null after the record is removed.
     */
    protected String[][] dbuf;
    protected int in = 0;
    protected int out = 0;
    protected int count = 0;
    protected int size;

    /**
     * Milliseconds that producers spent waiting in putData, summed over the buffer's lifetime.
     */
    private long _totalBlockTime = 0;

    private long _numRemoved = 0;
    private long _numRemovedPeriod = 0;
    private long _sumCountPeriod = 0;
    private long _minCountPeriod = Long.MAX_VALUE;
    private long _maxCountPeriod = 0;
    private long _numEmptyCallsPeriod = 0;


    public DataBufferImp(int size, Logger log) {
		this.size = size;
		dbuf = new String[size][];
		_log = log;
    }
    
    public synchronized void putData(String input) throws InterruptedException, Exception{

	long start, end;

    	// A loop rather than an if, because a woken producer must check again that a slot is free
    	// before writing.
    	while (count == size) {

	    start = System.currentTimeMillis();

	    wait();
	    
	    end = System.currentTimeMillis();
	    _totalBlockTime = _totalBlockTime + (end-start);	    
	}

	// String.split drops trailing empty fields, so "a,b,," is stored as two fields.
	String[] array = input.split("\\,");

	// in then moves on with wraparound: with size 3 and in at 2 it becomes 0.
	dbuf[in] = array;
	count++;
	in = ++in % size;
	
	notify();
    }

    
    public synchronized int getNumberOfData(){
	// Empty polls are counted here as well as in the taking methods, so #emptyCallsPeriod includes
	// plain size checks.
	if(count == 0){
	    _numEmptyCallsPeriod++;
	}
	return count;
    }


    public synchronized int getSize(){
	return size;
    }

    public synchronized String[] getData() throws NoDataException{

	System.out.print(".");
	if (count == 0){
	    _numEmptyCallsPeriod++;
	    throw new NoDataException("No Data available in getInstance()");
	}
	_numRemoved++;
	_numRemovedPeriod++;
	// The fill level at each removal feeds the period's mean, minimum and maximum; removals at
	// counts 4 and 2 give a mean of 3.
	_sumCountPeriod += count;
	if(count > _maxCountPeriod) _maxCountPeriod = count;
	if(count < _minCountPeriod) _minCountPeriod = count;
	String[] data  = dbuf[out];	
	// Clearing the slot drops the buffer's reference to the removed record.
	dbuf[out] = null;
	count--;
	out = ++out % size;
	// Frees a slot, so a producer waiting in putData can continue.
	notify();
	return data;
    }

    public synchronized String[] peekData() throws NoDataException{
	
	if (count == 0){
	    _numEmptyCallsPeriod++;
	    throw new NoDataException("No Data available in peekInstance()");
	}
    
	// Returns the oldest record without removing it; this is the array held in the buffer, so
	// changes to it show up in the later getData.
	String[] data = dbuf[out];
	notifyAll();
	
	return data;
    }


    /**
     * Together with peekData, gives the same result as getData in two steps and updates the same
     * statistics.
     */
    public synchronized void removeData() throws NoDataException {

	if (count == 0){
	    _numEmptyCallsPeriod++;
	    throw new NoDataException("No Data available in removeInstance()");
	}

	_numRemoved++;
	_numRemovedPeriod++;
	_sumCountPeriod += count;
	if(count > _maxCountPeriod) _maxCountPeriod = count;
	if(count < _minCountPeriod) _minCountPeriod = count;

	dbuf[out] = null;
	count--;
	out = ++out % size;
	notify();

    }

    public synchronized void stop()throws Exception{
	logStatistics(_log);
    }


    public synchronized void init(Properties cfg, Logger log){
    }

    public synchronized void reconfigure(Properties cfg, Logger log){
    }

    public synchronized void start(){
    }


    public synchronized void logStatistics(Logger log) throws Exception{

	Vector stats = new Vector();
	Vector statistics = new Vector();
	
	collectStats(stats, statistics);
	
	StatsUtils.printStatsMultipleLine(log, stats, statistics);
    }


    public void collectStats(Vector stats, Vector statistics) {
	
	stats.add("DataBufferTotalBlockTime");
	statistics.add(new Long(_totalBlockTime));
    }

    public synchronized void logProgress(Logger log, long oldTime, long currentTime){

	// With no removal in the period the mean prints as NaN, from 0.0/0.0, and the minimum as
	// Long.MAX_VALUE.
	_log.log(new LogEntry(_log, "", 
		"Progress:\t" +
		getName() + "\t" +
		currentTime + "\t" +
		(currentTime - oldTime) + "\t" +
		_numRemoved + "\t" +
		_numRemovedPeriod + "\t" +
		(double)_sumCountPeriod/(double)_numRemovedPeriod + "\t" +
		_minCountPeriod + "\t" +
		_maxCountPeriod + "\t" +
		_numEmptyCallsPeriod + "\t" +
		"(Time (ms), periodLength,#removed,#removedPeriod,meanBC,  minBC, maxBC,#emptyCallsPeriod)", 
		"", 
		INFO));

	// Resetting after the log makes each line cover only the time since the previous call.
	_numRemovedPeriod = 0;
	_sumCountPeriod = 0;
	_minCountPeriod = Long.MAX_VALUE;
	_maxCountPeriod = 0;
	_numEmptyCallsPeriod = 0;

	notify();
    }

    public String getName(){
	return "DataBufferImp";
    }

}

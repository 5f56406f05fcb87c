/*
 * Runs the producer loop that moves records from a data source into a shared buffer until stop is
 * signalled. After starting the source, the thread reads a record whenever the buffer has room,
 * puts it in the buffer and clears noData. A time-out signals noData, and any other error signals
 * stop. When stop is seen, the thread stops the source and only then signals daFinished. After
 * each progress interval it asks the source to log its progress.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.utils.SyncEvent;

import java.util.Properties;

/**
 * This is the thread running the DataSource
 */
public class DataSourceThread extends Thread implements LogConstants {

    Logger _log;
    SyncEvent _noData;
    SyncEvent _stop;
    private SyncEvent _daFinished;
    DataSource _ds;
    
    DataBuffer _db;

    boolean DEBUG_ON=false;
    long _numLinesReturned = 0;
    

    private Properties _cfg;
    private boolean _quitIfDataError;
    private long _progressReportInterval;
    private Module _dsModule;

    private long _sleepTime = 1000;

    public DataSourceThread(DataSource dataSource,
			    DataBuffer dataBuffer,
			    SyncEvent stop,
			    SyncEvent DAFinished,
			    SyncEvent noData, 
			    Properties cfg,
			    Logger log){
	_stop = stop;
	_daFinished = DAFinished;
	_noData = noData;
	_ds = dataSource;
	_db = dataBuffer;
	_log = log;
	_cfg = cfg;

	// Defaults to false, so a time-out only signals noData and the loop keeps asking the source.
	_quitIfDataError = Boolean.valueOf(_cfg.getProperty("chda.agent.dataerror.quit", "false")).booleanValue();
	_progressReportInterval = Long.parseLong(_cfg.getProperty("chda.agent.progressreportinterval","10000"));

	// The data source must also implement Module, or this cast throws during construction.
	_dsModule = (Module) dataSource;
    }
    
    
    @Override
    public void run(){
      
	String data;
	long startTime, nowTime;
	
	_log.log(new LogEntry(_log, "", "DataSourceThread is running", "", INFO));

	// If start fails, the source is stopped, stop and _daFinished are signalled and the thread
	// returns.
	try{
	    ((Module)_ds).start();
	    ((Module)_ds).logStatistics(_log);
	}
	catch(Exception e){
	    _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
	    try{
		((Module)_ds).stop();
	    }
	    catch(Exception f){
		_log.log(new LogEntry(_log, "", f.getMessage(), f, ERROR));
	    }
	    _stop.signal();
	    _daFinished.signal();
	    return;
	}
	
	startTime = System.currentTimeMillis();
	while(true){

	    // Checking for room first lets the thread sleep instead of blocking in putData, so it
	    // still reaches the stop check while the buffer is full.
	    if (_db.getNumberOfData() < (_db.getSize())) {
		try{
		    data = _ds.getData();
		    _numLinesReturned++;
		    if(DEBUG_ON){
			if(_numLinesReturned % 1 == 0) System.out.print(".");
		    }
		    _db.putData(data);
		    // Cleared after each successful record, so noData reflects only the latest read.
		    _noData.reset();

		} catch(DataSourceTimeOutException e){
    	    	    _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		    _noData.signal();
                    if (_quitIfDataError) {
			_stop.signal();
                    }
		} catch(Exception e){
    	    	    // Any other exception, an interrupted putData included, is treated as fatal
    	    	    // and signals stop.
    	    	    _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		    _log.log(new LogEntry(_log, "", "Signals STOP", "", INFO));
		    _stop.signal();
		}
	    }else{
	      	doSleep(_sleepTime);
	    }


	    // STOP has been commanded -> Then STOP!
	    if (_stop.isSignalled()) {
		// Stop may also be signalled by another thread; it is noticed only here, after the current
		// read, which can wait as long as the source's own time-out.
		try {
		    _log.log(new LogEntry(_log, "", "Work done: " + _numLinesReturned + " data returned", "", INFO));
		    ((Module)_ds).stop();
		}catch(Exception e){
		    _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}
		// _daFinished is signalled after the source has been stopped.
		_daFinished.signal();
		return;
	    }

	    nowTime = System.currentTimeMillis();
	    // With the default 10000 ms interval, the first pass at least 10 s after the last report
	    // logs the period from startTime to nowTime, and the next period starts at nowTime.
	    if((nowTime-startTime) >= _progressReportInterval){
		_dsModule.logProgress(_log, startTime, nowTime);
		startTime = nowTime;
	    }

	    yield();
	}
    }
    
    private void sendErrorMessage() {
    }
    /**
     * An interrupt cuts the sleep short and is only logged; the loop goes on.
     */
    private void doSleep(long interval) {
        try {
	    System.currentTimeMillis();
            Thread.sleep(interval);
	    System.currentTimeMillis();
        } catch (InterruptedException ie) {
    	    _log.log(new LogEntry(_log, "", ie.getMessage(), ie, ERROR));
        }
    }
}

/*
 * Counts classification results in two ways: by colour band and by confusion outcome. It also
 * keeps a per-class record in a map keyed by class name. Callers call init first and feed each
 * result through updateStats. They then read the rates, append every counter with collectStats, or
 * log them with logProgress.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class EvaluationStats implements LogConstants {
	private String _name = "EvaluationStats";
	private int _numRed=0;
	private int _numYellow=0;
	private int _numGreen=0;
	private int _numTP=0;
	private int _numTN=0;
	private int _numFN=0;
	private int _numFP=0;
	private int _numREST=0;
	private HashMap map = new HashMap();
	private Logger _log;
	

	/**
	 * Initialise with properties and reset all counters
	 * 
	 * @param properties
	 * @throws Exception on error
	 */
	public void init(Properties properties, Logger log) throws Exception {
		_log = log;
		_numRed=0;
		_numYellow=0;
		_numGreen=0;
		_numTP=0;
		_numTN=0;
		_numFN=0;
		_numFP=0;
		_numREST=0;
	}
	
	/**
	 * A score at or below 0.0 counts as green, at or above 1.0 as red, and anything between as
	 * yellow and REST. For example, 0.5 lands in yellow whatever isFault says, and in that class's
	 * no-classification count.
	 */
	public void updateStats(double classification,String className,boolean isFault){
		if(classification<=0.0){
			_numGreen++;
			if(isFault)
				_numTN++;
			else _numFN++;
		} else if(classification>=1.0){
			_numRed++;
			if(isFault)
				_numFP++;
			else _numTP++;
		} else {
			_numYellow++;
			_numREST++;
		}
		
		//Now update the per-class stats
		ClassStats tmp;
		// A class name seen for the first time gets a new ClassStats entry. init does not empty
		// this map, so per-class entries persist across it.
		if(map.containsKey(className)){
			tmp = (ClassStats)map.get(className);
		} else {
			tmp = new ClassStats(className);
			map.put(className, tmp);
		}
		
		if(isFault){
			if(classification<=0.0)
				tmp.increaseTrueClassification();
			else if(classification>=1.0)
				tmp.increaseFalseClassification();
			else tmp.increaseNoClassification();
		} else {
			if(classification<=0.0)
				tmp.increaseFalseClassification();
			else if(classification>=1.0)
				tmp.increaseTrueClassification();
			else tmp.increaseNoClassification();
		}
		
		
	}
	
	/**
	 * Names and values are appended in step, so each name sits at the same index as its value.
	 * Per-class entries follow in HashMap iteration order, which is unspecified.
	 */
	public void collectStats(Vector names,Vector values){
		names.add("#Green");
		values.add(new Integer(_numGreen));
		names.add("#Yellow");
		values.add(new Integer(_numYellow));
		names.add("#Red");
		values.add(new Integer(_numRed));
		
		names.add("#TP");
		values.add(new Integer(_numTP));
		names.add("#TN");
		values.add(new Integer(_numTN));
		names.add("#FN");
		values.add(new Integer(_numFN));
		names.add("#FP");
		values.add(new Integer(_numFP));
		names.add("#REST");
		values.add(new Integer(_numREST));
		
		names.add("#FPRate");
		values.add(new Double(getFPRate()));
		names.add("#DetectionRate");
		values.add(new Double(getDetectionRate()));
		names.add("#Accuracy");
		values.add(new Double(getAccuracy()));
		
		Iterator iterator = map.keySet().iterator();
		String className;
		while(iterator.hasNext()){
			className = (String)iterator.next();
			((ClassStats)map.get(className)).collectStats(names,values);
		}
	}
	
	/**
	 * When the denominator is zero this computes 0.0/0.0 and returns NaN rather than throwing; the
	 * two rates below behave the same way.
	 */
	public double getAccuracy(){
		return (double)(_numTP+_numTN)/(double)(_numTP+_numFP+_numTN+_numFN);
	}
	
	public double getDetectionRate(){
		return (double)(_numTP)/(double)(_numTP+_numFN);
	}
	
	public double getFPRate(){
		return (double)(_numFP)/(double)(_numFP+_numTN);
	}
	
	public void logProgress(Logger log,long window_start_time, long drop_time){
		try {
			// Writes through the logger stored by init, not the log parameter. Before init that
			// field is null, and the resulting exception is caught and printed below.
			_log.log(new LogEntry(_log, "", "Progress:\t"+getName()+"\t" + drop_time+"\t"+(drop_time-window_start_time)+"\t"+_numTP+"\t"+_numTN+"\t"+_numFN+"\t"+_numFP+"\t"+_numREST+"\t"+map.size()+"\t(Time (ms), periodLength, TP, TN, FN, FP, REST, numClasses)", "", INFO));
		} catch(Exception e){
			System.out.println("ERROR in EvaluationStats.logProgress() "+e.getMessage());
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * @return Returns the name of the class
	 */
	public String getName() {
		return _name;
	}
}

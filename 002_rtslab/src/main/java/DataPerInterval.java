/*
 * Reads timestamped lines from standard input and puts each into a fixed-length interval, counted
 * from the rounded-down start of the first data line. For each interval it counts how many lines
 * match each pattern; pattern 0 matches everything. A DataTime handler class, named on the command
 * line, does all time parsing and interval arithmetic. An optional PickSubStrings picker tallies
 * identifiers per interval. Progress and totals are appended to the log file; when input ends, one
 * tab-separated row per interval goes to stdout. periods.get(k).get(i) holds interval k+1 for
 * pattern i.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import se.ixvotia.rtslab.util.StringPattern;
import se.ixvotia.rtslab.util.Util;

public class DataPerInterval {
	
	/** Reads data from stdin, counts the data matching each pattern per fixed-length interval
        and prints one line per interval to stdout. Progress is written to the log file.
	*/	
	
  public static void main(String[] args) throws Exception{
	
    // first pattern matches everything
    Vector<StringPattern> patterns = new Vector<StringPattern>(); 
    // Position 0 must stay the match-all pattern, because the output reads the first data line and
    // the example list from index 0.
    patterns.add(StringPattern.instantiate("se.ixvotia.rtslab.util.MatchAllStringPattern"));
    
		
		int dataFiltered = 0;
		int dataMatched = 0;
		int totalData = 0;
		int transformErrors = 0;
		int transformCorrect = 0;  
		
    if(args.length!=6){
      System.err.println("Usage: java DataPerInterval <interval length>  <outPutAllPatternsExamples> <patternfile> <logfile> <dataHandlerClass> <dataPicker>");
      System.err.println("Note that memory usage is growing with the number of periods. Avoid very large datasets with very short periods");
      return;			    
    }
    String intervalLenghtIn = args[0];
		// Boolean.valueOf yields true only for "true" in any letter case; any other text means
		// false.
		boolean outPutAllPatternsExamples = Boolean.valueOf(args[1]).booleanValue();

    String patternFileName = args[2];
    String logFile = args[3];
    String handlerClassName = args[4];
    String pickerClassName = args[5];
   
    patterns.addAll(StringPattern.instantiateFromFile(patternFileName));
   

    DataTime dt = DataTime.getMyInstance(handlerClassName);
    // The literal text "null" turns identifier picking off.
    PickSubStrings picker = pickerClassName.equals("null") ? null : PickSubStrings.getMyInstance(pickerClassName);


    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // The log is opened in append mode, so successive runs add to one file.
    PrintWriter log = new PrintWriter(new BufferedWriter(new FileWriter(logFile,true)));
    Date now = new Date();
    log.print("# Date:\t \t"+Util.getDate(now)+"\t Time: \t"+Util.getTime(now)); 
    for(int i=0;i<patterns.size();i++){
	String s = patterns.get(i).toStringRepresentation();
	log.print(s+"\t"); 
    }
    log.println();
    // Written before any input is read, so every counter on this line is still zero.
    log.println("# Date:\t \t"+Util.getDate(now)+"\t Time: \t"+Util.getTime(now)+
		"\t totalData: \t"+totalData+
		"\t dataMatched: \t"+dataMatched+
		"\t dataFiltered: \t"+dataFiltered+  
		"\t PeriodLenght: \t"+intervalLenghtIn+  
		"\t NumErrors: \t"+transformErrors+  
		"\t NumCorrect: \t"+transformCorrect+  
		"\t HandlerClass: \t"+handlerClassName); 
		
	// progress tracking
    long _progressReportInterval = 1000*60;
    long nowMS = System.currentTimeMillis();
    long previousProgressReportTime = nowMS;
 
    
    Vector<Vector<DataTimePeriod>> periods = new Vector<Vector<DataTimePeriod>>();

    String firstData = in.readLine();
    // The handler turns the interval length text into a period object that is only ever passed
    // back to handler methods.
    Object period = dt.getPeriod(intervalLenghtIn);
  
    DataTime firstIntervalStart = null;
    

    // skip comment lines in beginning of input
    while((firstData!= null) && (Util.isComment(firstData))){ // stop if no more data
	firstData = in.readLine();
    }

		// adjust first interval starting point
    if(firstData!=null){ // at least 1 data exits
	// All period numbers are relative to this start; if the input holds only comments, firstData
	// stays null, the loop never runs and only the header row is printed.
	firstIntervalStart = dt.getDataTimeInstance(firstData).produceIntervalStart();
    }

    String currentData = firstData;


    


    /////PROCESSING DATA/////////////////////////////////////////////////////
    while(currentData!=null){ 

	if(Util.isComment(currentData)){ // skip comment lines
	  currentData = in.readLine();
	  continue;	
	}

	totalData++;
	DataTime currentDataTime   = null;
	try{
	    currentDataTime = dt.getDataTimeInstance(currentData);
	    transformCorrect++;
	} catch (Exception e){
	    transformErrors++;
       // A line the handler cannot parse is counted and then ends the whole run, unlike failures
       // inside the next try, which are only logged.
       throw(e);
	}

	
	try{
	  if(currentDataTime!=null){
	     // Period numbers start at 1, so period 1 is stored at index 0.
	     int periodNr = (int)currentDataTime.getPeriodNumber(firstIntervalStart, period);
	     if(periodNr<0){ 
	       System.out.println(periodNr);
	       System.out.println(firstIntervalStart);
	       System.out.println(period);
         System.out.println(currentDataTime);
	       }
	    // Periods are created only when needed, but every interval up to the current one is added,
	    // including empty ones. For example, with 2 periods and a line in period 5, k runs 2, 3, 4
	    // and adds periods 3 to 5.
	    if(periodNr>periods.size()){
		    
	     if(periods.size()==0){ // no periods so far, add first
		DataTime end = firstIntervalStart.getNextTime(period);
			
				// create periods for all patterns
		Vector<DataTimePeriod> firstPeriods = new Vector<DataTimePeriod>(patterns.size());
    // Only the match-all period gets the picker, and only when examples are requested; the other
    // patterns always get the picker, which may be null.
    DataTimePeriod firstPeriod = new DataTimePeriod(dt, 
		firstIntervalStart, 
		end,outPutAllPatternsExamples ? picker : null
    );

    firstPeriods.add(firstPeriod);
    for(int i=1;i<patterns.size();i++){
      firstPeriod = new DataTimePeriod(dt, 
		   firstIntervalStart, 
		   			 end,
		   			picker
		  );
      firstPeriods.add(firstPeriod);
		}

		periods.add(firstPeriods);
	     }
				
	     // add new periods up to the current one
			
	     int size = periods.size();
	     for(int k=size;k<periodNr;k++){				
		// get last period
		Vector<DataTimePeriod> lastPeriods = periods.get(periods.size()-1);
		DataTimePeriod lastPeriod = lastPeriods.get(0);
		// Each new interval starts where the previous one ends, so the intervals stay contiguous.
		DataTime nextStart = lastPeriod.getNextStartTime();
		DataTime nextEnd = nextStart.getNextTime(period);
				
		// create first period
		Vector<DataTimePeriod> nextPeriods = new Vector<DataTimePeriod>(patterns.size());
		DataTimePeriod nextPeriod = new DataTimePeriod(dt, 
		nextStart, 
		nextEnd,
		   			outPutAllPatternsExamples ? picker : null
		   );
		nextPeriods.add(nextPeriod);
		for(int j=1;j<patterns.size();j++){
				
		  nextPeriod = new DataTimePeriod(dt, 
                  nextStart, 
		   			                        nextEnd,
		   			     picker
		    );
		    nextPeriods.add(nextPeriod);
		}

		periods.add(nextPeriods);
	    }
	}
	// do data match
	boolean wasMatch = false;
	// A line may fall into an earlier, existing period. A period number below 1 makes get throw,
	// and the line is logged as an error.
	Vector<DataTimePeriod> currentPeriods = periods.get(periodNr-1);
	for(int i=0;i<patterns.size();i++){
	    StringPattern pattern = patterns.get(i);
	  // A line can match several patterns and is counted once for each.
	  if(pattern.match(currentData)){
	      wasMatch = true;
	      DataTimePeriod currentPeriod = currentPeriods.get(i);
	      currentPeriod.addData(currentData);
	  }
	}
    }									
  } catch (Exception e){ log.println("# Error: " + e + "\t" + currentData); }  
  
	//// Reporting
	// progress tracking
  nowMS = System.currentTimeMillis();
		// Checked only after each line, so a report appears at most once a minute and only while
		// input keeps arriving.
		if (nowMS - previousProgressReportTime >= _progressReportInterval) 
		{
		  now = new Date();
		  System.err.println(now+" "+totalData);        
    log.println("# Date:\t \t"+Util.getDate(now)+"\t Time: \t"+Util.getTime(now)+
		"\t totalData: \t"+totalData+
		"\t NumErrors: \t"+transformErrors+  
		"\t NumCorrect: \t"+transformCorrect);
				previousProgressReportTime = nowMS;
		}
	////		
			
    // get new data 
    currentData = in.readLine();
		
		
    } // while(currentData!=null)
    //////////////////////////////////////////////////////////////////////
  	
  	
    now = new Date();
    log.println("# Date:\t \t"+Util.getDate(now)+"\t Time: \t"+Util.getTime(now)+
		"\t totalData: \t"+totalData+
		"\t NumErrors: \t"+transformErrors+  
		"\t NumCorrect: \t"+transformCorrect);
    
    PrintWriter out = new PrintWriter(System.out);

    // Print out data per interval per pattern
    String numberDataPerIntervalHeaders ="";
    // count[i] is the running total of pattern i across intervals.
    int[] count = new int[patterns.size()];
    for(int i=0;i<patterns.size();i++){
    	String s = patterns.get(i).toStringRepresentation();
    	numberDataPerIntervalHeaders =numberDataPerIntervalHeaders+s+"(perdiod)\t"+s+"(total)\t" + ((picker!=null) ? "Id counts\t" : "");
    }
    
    out.println("#IntervalNr\tStartTimeOfInterval\t"+numberDataPerIntervalHeaders+"FirstDataInInterval");
    int countData=0;
    for(int j=0;j<periods.size();j++){
			String numberDataPerIntervalData = "";
			Vector<DataTimePeriod> currentPeriods = periods.get(j);
			DataTimePeriod allPatternPeriod =  currentPeriods.get(0);
			// get period counts
			int numData = 0;
			DataTimePeriod p;
			p = currentPeriods.get(0);
			numData = p.getNumData();
			count[0] = count[0]+numData;
			// Pattern 0 gets a placeholder 0 in its Id counts column; its identifiers appear only
			// in the optional trailing list.
			numberDataPerIntervalData = numberDataPerIntervalData+numData+"\t"+count[0]+"\t"+((picker!=null) ? 0+"\t" : "");
			for(int i=1;i<patterns.size();i++){
				p = currentPeriods.get(i);
				numData = p.getNumData();
				HashMap map = p.getUniqueDataCounts();
				count[i] = count[i]+numData;
				// If pattern i has 3 lines in one interval and 5 in the next, the rows show 3/3
				// and then 5/8.
				numberDataPerIntervalData = numberDataPerIntervalData+numData+"\t"+count[i]+"\t"+((picker!=null) ? mapToString(map)+"\t" : "");
			}
			HashMap map = allPatternPeriod.getUniqueDataCounts();
			ArrayList l = new ArrayList();
			l.addAll(map.keySet());
		    // The keys are sorted, so the trailing example list is in lexical order.
		    Collections.sort(l);
			out.print((j+1)+"\t"+allPatternPeriod.getStartTime()+"\t"+numberDataPerIntervalData+allPatternPeriod.getFirstData());
			// The all-pattern period has identifier counts only when both conditions hold, because
			// it got the picker only then.
			if(picker!=null && outPutAllPatternsExamples){
				String allPatternsExamples = "\t";
				for(int i=0;i<l.size();i++){
					String key = (String)l.get(i);
					int[] allCount = (int[])map.get(key);
					allPatternsExamples = allPatternsExamples+key+"="+allCount[0]+" ";
				}
				out.print(allPatternsExamples);
			}
			out.println();
    }
		
    log.close();
    out.close();
    in.close();
  }
	
	
    /**
     * Builds "id=count " for each entry, in HashMap iteration order, with a trailing space; an
     * empty map gives "".
     */
    public static String mapToString(HashMap map){
	Iterator i = map.keySet().iterator();
	String res = "";
    while(i.hasNext()){
	    String key = (String)i.next();
	    int[] count = (int[])map.get(key);
		res = res+key+"="+count[0]+" ";
	}	
	return res;
	
    }
}

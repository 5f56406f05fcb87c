package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * A data source reagin data from a file. 
 */
public class SingleFileDataSource implements DataSource, LogConstants, Module {


    
  Logger _log;
  long _sleepPeriod;
  long _maxWait;
  
  File dataFile;
  BufferedReader in;  // The data source reader

  private int _numLinesData;          // Linne dealt with so far
  private int _numLinesNonData;          // Linne dealt with so far
  private int _numLinesReturned;
  
  public SingleFileDataSource() {
  }

  
  /**
   * Inits the component and after a successful initialization the component is 
   * ready for opertaion.
   * @param p The properties for the component
   * @throws Exception if a problem occured. 
   */
  public void init(Properties p, Logger log) throws Exception {
    String dataFileName = p.getProperty("datasource.firstdatafile","");
    if(dataFileName.equals("")) throw new Exception("datasource.firstdatafile not specified");
    dataFile = new File(dataFileName);
    // Both values are in milliseconds. The defaults allow roughly 600 polls of 100 ms before
    // giving up.
    _sleepPeriod = Integer.parseInt(p.getProperty("datasource.sleepperiod","100"));
    _maxWait = Integer.parseInt(p.getProperty("datasource.maxsleep","60000"));

    _log = log;
    
    // Start the sources, closing the file of an earlier init
    if (in != null) in.close();
    in = new BufferedReader(new FileReader(dataFile));
    this._numLinesData = 0;
    this._numLinesNonData = 0;
    this._numLinesReturned = 0;
  }
  
  public void reconfigure(Properties p,Logger log) throws Exception {
    // There is currently nothing dynamic to be reconfigured in this interface
  }

  public void start() throws Exception {
    // Nothing to do on start here
  }
  
  
  public void stop() throws Exception {
    if (in != null) in.close();
  }

  /**
   * Returns a line of tabular data from the data source, skipping comment
   * and empty lines and waiting for more data when the end is reached.
   * 
   * @returns A line of data.
   * @throws IOException if a problem occurs.
   * @throws DataSourceTimeOutException if the dataflow from the data sources timed out.
   */
  public String getData() throws IOException, DataSourceTimeOutException {
    String line = in.readLine();

    // The wait count starts afresh on each call, so the limit covers one continuous stall. With
    // the defaults it throws on the 601st sleep, since 601*100 > 60000.
    int numWaits = 0;
    while(true) {
      if(line == null) {
        // An interrupt is ignored and polling simply continues.
        try { Thread.sleep(_sleepPeriod); } catch (InterruptedException err) {}
        numWaits++; 
        if(numWaits*_sleepPeriod > _maxWait) {
          numWaits =0;
          throw new DataSourceTimeOutException("Waiting for Data Source time out: Giving Up!");      
        }
        // A later readLine returns lines appended to the file since the last end-of-file.
        line = in.readLine();
        continue;
      }
      // Only lines starting with # or %, and exactly empty lines, are skipped. Whitespace-only
      // lines are returned as data.
      if(!line.startsWith("#") && !line.startsWith("%") && !line.equals("")) {
        // The data and returned counters always rise together here.
        this._numLinesData++;
        this._numLinesReturned++;
        return line;
      }
      // The line is a comment
      this._numLinesNonData++;
      line = in.readLine();   
    }
  }

  public void logStatistics(Logger log) {
    // Nothing to do here
  }

  public void collectStats(Vector stats, Vector values) {
    stats.add(getName()+"#linesData");
    values.add(new Integer(this._numLinesData));
    stats.add(getName()+"#linesNonData");
    values.add(new Integer(this._numLinesNonData));
    stats.add(getName()+"#linesReturned");
    values.add(new Integer(this._numLinesReturned));
  }
  public void logProgress(Logger log, long startTime, long endTime){
    try {
      _log.log(new LogEntry(_log,"","Progress:\t"+getName()+"\t"+endTime+"\t"+(endTime-startTime)+"\t"+this._numLinesData+"\t"+this._numLinesNonData+"\t"+this._numLinesReturned+"\t(Time (ms), periodLength, #linesData, #linesNonData, #linesReturned)","",INFO));
    } catch (Exception e) {
      System.out.println("ERROR in SingleFileDataSource.logProgress() "+e.getMessage());
      e.printStackTrace(System.out);
    }
  }

  public String getName() {
    return "SingleFileDataSource";
  }

  public static void main(String[] args) throws Exception {
  }

}

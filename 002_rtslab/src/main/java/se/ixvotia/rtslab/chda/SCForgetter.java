package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;

/**
 * Turns the stream of data lines into periodic forget commands. Cluster age is measured in
 * wall-clock time taken at each period end, not in data time.
 */
public class SCForgetter implements Module, LogConstants, Forgetter {
  /**
   * Newest first: index 0 is the latest check. The list grows by one entry per finished period.
   */
  ArrayList   forgettingTimes;  // Forget time for the last X evaluations
  /**
   * Newest first, kept in step with forgettingTimes. Index 0 is the end of the period now running.
   */
  ArrayList   periodsEnds;    // Periods enf for the last X evaluations
  int         periodLengthHours;
  long        periodLength;     // Period length in milli seconds.
  long        forgetLimit;      // Remove clusetr older this limit
  int         forgetAfterPeriods;     // The length of the inactive period when cluster should be forgotten
  DataTime    dt;               // Store information about current time state
  private Logger _log;
  
  private int numErrors;
  private String[] latestError = new String[0]; 
 
  /**
   * Identifies if it is time to forget some clusters. The length of the period
   * after which a cluster is forgotten is issued.
   * The forget time stamp is calculated every time rather than calculated in 
   * advance.
   */
  public Properties process(String[] line) throws Exception {
    try{
    DataTime newDT = dt.getDataTimeInstance(line);
    DataTime nextPeriodEnd;
    // On first request set it to the start of this interval
    if (periodsEnds.size() == 0) nextPeriodEnd = newDT.produceIntervalStart();
    else nextPeriodEnd = (DataTime) periodsEnds.get(0);
    if (newDT.after(nextPeriodEnd)) {
      // If the period has finished check if it time for cluster forgetting 
      if (newDT.after(nextPeriodEnd)) {
        // Steps forward whole periods until the end passes the line's time, so a long gap in the
        // data is skipped in one go. Only one entry is recorded however many periods are skipped.
        // init makes sure periodLength is positive, so this loop ends.
        while (newDT.after(nextPeriodEnd)) {
          nextPeriodEnd = nextPeriodEnd.getNextTime(new Long(periodLength));
        }
        long checkTime = System.currentTimeMillis();
        // Add current forget time before the previous one
        forgettingTimes.add(0, new Long(checkTime));    
        // Add the latest evaluated period before the previous ones
        periodsEnds.add(0, nextPeriodEnd);
        long forgetTime;
        // Until more than forgetAfterPeriods checks exist, MAX_VALUE is passed. For example, with
        // 3 periods and checks t0..t3, index 3 holds t0, so forgetTime = t3 - t0.
        if (forgettingTimes.size() <= forgetAfterPeriods)
          forgetTime = Long.MAX_VALUE;
        else
          forgetTime = checkTime - ((Long)forgettingTimes.get(forgetAfterPeriods)).longValue();
        return forget(forgetTime);
      } else {
        throw new Exception("This exception sould never be thrown!");
      }
    } else {
      // If the period has not finished return null. No action taken.
      return null;
    }
    } catch (Exception e) {
      numErrors++;
      latestError = line;
      return null;
    }
  }
  
  private Properties forget(long forgetTime) {
    Properties p = new Properties();
    p.setProperty("chda.command" , "filterAllClusters");
    // The filter class name and the forget time travel as one comma-joined argument.
    p.setProperty("chda.command.argument", "se.ixvotia.rtslab.clusterers.birch.OldAgeClusterFilter,"+forgetTime);
    return p;
  }
  
  public void init(Properties p, Logger log) throws Exception {
    forgettingTimes = new ArrayList();
    periodsEnds   = new ArrayList();
    periodLengthHours = Integer.parseInt(p.getProperty("chda.forgetter.checkInterval","-1"));
    // The product is computed in int before widening, so checkInterval must stay at or below 596
    // hours.
    periodLength = 1000*3600*periodLengthHours;
    if (periodLength <= 0)
      throw new Exception("chda.forgetter.checkInterval must be a positive number of hours");
    forgetAfterPeriods = Integer.parseInt(p.getProperty("chda.forgetter.forgetLimit","-1"));
    forgetLimit = forgetAfterPeriods * periodLength;
    // Hard wirering of SC specific DataTime implementation;
    dt = new SCSessionDataTime(); // TODO should not be hardwired.
    _log = log;
    numErrors = 0;
  }
  
  public void start() throws Exception {
  }

  public void reconfigure(Properties p, Logger log) throws Exception {
    // Nothing to do here
  }
  
  public void stop() throws Exception {
  }

  public void logStatistics(Logger log) throws Exception {
  }

  public void logProgress(Logger log, long startTime, long endTime){
    try {
      _log.log(new LogEntry(_log,"","Progress:\t"+getName()+"\t"+endTime+"\t"+(endTime-startTime)+"\t"+forgettingTimes.size()+"\t"+periodsEnds.size()+"\t"+(periodsEnds.size()>0?""+periodsEnds.get(0):null)+"\t"+periodLengthHours+"\t"+forgetAfterPeriods+"\t"+numErrors + "\t" + ArrayUtils.arrayToString(latestError) + "\t(Time (ms), periodLength, #forgettingTimes, #periodEnds, nextPeriodEnds, periodLength, forgetAfterPeriods, #Errors)","",INFO));
    } catch (Exception e) {
      System.out.println("ERROR in Whitelist.logProgress() "+e.getMessage());
      e.printStackTrace(System.out);
    }
  }

  public void collectStats(Vector stats, Vector values) throws Exception {
    stats.add(getName()+"periodLength");
    values.add(new Double(periodLengthHours));
    stats.add(getName()+"_forgetAfterHours");
    values.add(new Double(forgetAfterPeriods));
    stats.add(getName()+"#forgettingTimes");
    values.add(new Double(forgettingTimes.size()));
    stats.add(getName()+"#periodEnds");
    values.add(new Double(periodsEnds.size()));
    stats.add(getName()+"nextPeriodEnds");
    values.add(periodsEnds.size()>0?periodsEnds.get(0).toString():null);
    stats.add(getName()+"#Errors");
    values.add(new Double(numErrors));
  }

  public String getName() {
    return "Forgetter";
  }

  public static void main(String[] args) {
  }

}

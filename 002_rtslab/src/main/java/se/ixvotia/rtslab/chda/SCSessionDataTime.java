/*
 * Parses the first comma-separated column of a data line as a JDBC timestamp and provides the time
 * arithmetic a period-based consumer needs: whole-hour interval start, stepping forward by a
 * period, strict ordering and 1-based period numbers. Derived values are always new instances, and
 * only setTimestamp changes an instance's own timestamp. Periods travel as Object and must be Long
 * milliseconds, as getPeriod produces.
 */
package se.ixvotia.rtslab.chda;

import java.sql.Timestamp;

/**
 * Detects that current timestamp for current dataset is in a new  
 * time interval.
 */
public class SCSessionDataTime extends DataTime{
 
  Timestamp ts;

  public Object getPeriod(String periodText) {
    return new Long(periodText);   
  }

  public DataTime getDataTimeInstance(String source) throws Exception {
    // Only the first column is used, so a line with a trailing comma or many columns parses the
    // same.
    String[] columnValues = source.trim().split("\\,");
    return getDataTimeInstance(columnValues);
  }

  public DataTime getDataTimeInstance(String[] columnValues) throws Exception {
    try {
      SCSessionDataTime dtInstance = new SCSessionDataTime();
      // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.fffffffff].
      dtInstance.setTimestamp(Timestamp.valueOf(columnValues[0]));
      return dtInstance;
    } catch (Exception e) {
      // Any failure, such as a malformed or empty first column, gives null instead of an
      // exception.
      return null;
    }
  } 
  
  public DataTime produceIntervalStart() {
    // Truncates epoch milliseconds to a multiple of 3,600,000. For example, 15:40:07.689 becomes
    // 15:00:00.0 in a zone with a whole-hour offset.
    long startTS = (long) Math.floor((this.getTimestamp().getTime() / (3600l * 1000l)))*(3600l * 1000l);
    SCSessionDataTime newDT = new SCSessionDataTime();
    newDT.setTimestamp(new Timestamp(startTS));
    return newDT;
  }
  
  public long getPeriodNumber(DataTime start, Object period)
    throws Exception {
    long startLong = ((SCSessionDataTime)start).getTimestamp().getTime();
    long currentPeriod = ts.getTime();
    long diff = currentPeriod-startLong;
    if (diff < 0) throw new Exception("currentPeriod before first period");
    // For example, a start of 10:00, a current time of 12:30 and a period of 3,600,000 give
    // 9,000,000 / 3,600,000 = 2, plus 1 = 3. A time exactly one period after the start already
    // counts as period 2.
    return diff/((Long)period).longValue()+1;
  }  
  
  public void setTimestamp(Timestamp ts) {
    this.ts = ts;
  }


  public DataTime getNextTime(Object period) {
    long periodLong = ((Long)period).longValue();
    long nextTS = ts.getTime()+periodLong;
    SCSessionDataTime newDT = new SCSessionDataTime();
    newDT.setTimestamp(new Timestamp(nextTS));
    return newDT;
  }


  public boolean after(DataTime d1) {
    SCSessionDataTime d2 = (SCSessionDataTime) d1;
    // This is strict, so equal timestamps give false. Timestamp.after also compares nanoseconds.
    boolean result = ts.after(d2.getTimestamp());
    return result;
  }


  /**
   * @return Returns the ts.
   */
  public Timestamp getTimestamp() {
    return ts;
  }
  
  public boolean equals(DataTime d1) {
    SCSessionDataTime d2 = (SCSessionDataTime) d1;
    boolean result = ts.equals(d2.getTimestamp());
    return result;
  }

  public String toString(){
    return ((ts==null)?null:ts.toString());
  }

  public static void main(String[] args) throws Exception {
    SCSessionDataTime sdt = new SCSessionDataTime();
    String ts = "2004-02-10 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.202.2,49127,192.168.201.5,53,70,0,0";
    DataTime mdt = sdt.getDataTimeInstance(ts);
    System.out.println(mdt);
    System.out.println(mdt.produceIntervalStart());
    System.out.println(mdt.getClass().getName());
    String ts1 = "2004-03-09 09:00:01.303581,";
    DataTime mdt1 = sdt.getDataTimeInstance(ts1);
    String ts2 = "2004-03-09 09:00:00.0,";
    DataTime mdt2 = sdt.getDataTimeInstance(ts2);
    System.out.println(mdt1.after(mdt2));
    System.out.println(mdt2.after(mdt1));
  }
}

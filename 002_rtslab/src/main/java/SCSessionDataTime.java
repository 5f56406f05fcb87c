import java.sql.Timestamp;

public class SCSessionDataTime extends DataTime {

	Timestamp ts;

	/**
	 * Parses the period, in milliseconds, as a Long.
	 */
	public Object getPeriod(String period) {
		return new Long(period);
	}	
	
	/**
	 * Parses a comma separated NHP session line; the first field is the time stamp.
	 * Date format: yyyy-mm-dd hh:mm:ss.nnnnnn (time-stamp)
	 * Returns null if a date cannot be produced.
	 */
	public DataTime getDataTimeInstance(String session) throws Exception {
		// Trimming first keeps leading spaces out of the time stamp in field 0.
		return getDataTimeInstance(session.trim().split("\\,"));
	}
	
	public DataTime getDataTimeInstance(String[] session) throws Exception {
		try {
			SCSessionDataTime dt = new SCSessionDataTime();
			// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss[.f...]. Any failure, including an empty
			// line, is swallowed and gives null.
			dt.setTimestamp(Timestamp.valueOf(session[0]));
			return dt;
		} catch (Exception e) { /* do nothing */ }
		return null;
	}
	
	/**
	 * Returns first time in data set aligned by the largest denominator of
	 * a given time frame. For instance floor(starttime/interval)*interval. 
	 */
	public DataTime produceIntervalStart() {
		long timeMs = getTimestamp().getTime();
		// Epoch milliseconds are cut to whole UTC hours. 15:40:07.689097 becomes 15:00:00.0 where
		// the zone offset is whole hours.
		long newTime = ((long)(Math.floor(timeMs / (60 * 60 * 1000))))*(60 * 60 * 1000); // alignes with hours
		SCSessionDataTime dt = new SCSessionDataTime();
		dt.setTimestamp(new Timestamp(newTime));
		return dt;
	}

	
	public long getPeriodNumber(DataTime startOfFirstInterval, Object period) throws Exception {
		long firstTimeMs = ((SCSessionDataTime)startOfFirstInterval).getTimestamp().getTime();
		long timeMs = ts.getTime();
		long diff = timeMs - firstTimeMs;
		if (diff < 0) {
			throw new Exception("currentPeriod before first period");
		}
		// Periods count from 1. With period 3600000, diff 0 gives 1 and diff 5400000 gives 2.
		// Period must be a non-zero Long.
		long periodNr = diff / ((Long)period).longValue() + 1; 
		return periodNr;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.ts = timestamp;
	}

	/**
	 * Add period to internal time and return as new DataTime
	 */
	public DataTime getNextTime(Object period) {
		// Period must be a Long, as getPeriod returns.
		long pMs = ((Long)period).longValue();
		long timeMs = ts.getTime();
		long nextTimeMs = timeMs + pMs;
		SCSessionDataTime dt = new SCSessionDataTime();
		dt.setTimestamp(new Timestamp(nextTimeMs));
		return dt;
	}

	/**
	 * Is this after time?
	 */
	public boolean after(DataTime time) {
    // Any other DataTime subclass throws ClassCastException. Equal times give false.
    SCSessionDataTime dt = (SCSessionDataTime)time;
		return ts.after(dt.getTimestamp());
	}

	public Timestamp getTimestamp() {
		return ts;
	}

	public boolean equals(DataTime time) {
		// It takes a DataTime, so it does not override Object.equals.
		return ts.equals(((SCSessionDataTime)time).getTimestamp()); 
	}
	
	public String toString() {
		// Null until a timestamp is set.
		return ts == null ? null : ts.toString();
	}

  public static void main(String[] args) throws Exception{
    SCSessionDataTime dt = new SCSessionDataTime();
    String session = "2004-02-10 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.202.2,49127,192.168.201.5,53,70,0,0";
    DataTime dt2 = dt.getDataTimeInstance(session);
    System.out.println(dt2);
    System.out.println(dt2.produceIntervalStart());
    System.out.println(dt2.getClass().getName());
    // split drops the trailing empty field, so one field remains and still parses.
    DataTime dt3 = dt.getDataTimeInstance("2004-03-09 09:00:01.303581,");
    DataTime dt4 = dt.getDataTimeInstance("2004-03-09 09:00:00.0,");
    // Expected output is true, then false.
    System.out.println(dt3.after(dt4));
    System.out.println(dt4.after(dt3));
  }

}

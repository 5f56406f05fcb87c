import java.sql.Timestamp;

public class SCAlarmDataTime extends DataTime {

	Timestamp ts;

	/**
	 * Parses the period, in milliseconds, as a Long.
	 */
	public Object getPeriod(String period) {
		return new Long(period);
	}	
	
	/**
	 * Parses a tab separated alarm line; the second field is the time stamp.
	 * Date format: yyyy-mm-dd hh:mm:ss.nnnnnn (time-stamp)
	 * Returns null if a date cannot be produced.
	 */
	public DataTime getDataTimeInstance(String alarm) throws Exception {
		// Not trimmed: an empty first field (a leading tab) keeps the time stamp in field 1.
		return getDataTimeInstance(alarm.split("\\\t"));
	}
	
	public DataTime getDataTimeInstance(String[] alarm) throws Exception {
		try {
			SCAlarmDataTime dt = new SCAlarmDataTime();
			// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss[.f...]. A bad date or a missing field is
			// swallowed and gives null.
			dt.setTimestamp(Timestamp.valueOf(alarm[1]));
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
		// Whole hours are counted from the epoch in UTC. They match local hours only where the
		// zone offset is whole hours.
		long newTime = ((long)(Math.floor(timeMs / (60 * 60 * 1000))))*(60 * 60 * 1000); // alignes with hours
		SCAlarmDataTime dt = new SCAlarmDataTime();
		dt.setTimestamp(new Timestamp(newTime));
		return dt;
	}

	
	public long getPeriodNumber(DataTime startOfFirstInterval, Object period) throws Exception {
		long firstTimeMs = ((SCAlarmDataTime)startOfFirstInterval).getTimestamp().getTime();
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
		SCAlarmDataTime dt = new SCAlarmDataTime();
		dt.setTimestamp(new Timestamp(nextTimeMs));
		return dt;
	}

	/**
	 * Is this after time?
	 */
	public boolean after(DataTime time) {
		// The test is strict, so equal times give false.
		return ts.after(((SCAlarmDataTime)time).getTimestamp());
	}

	public Timestamp getTimestamp() {
		return ts;
	}

	/**
	 * It takes a DataTime, so it does not override Object.equals.
	 */
	public boolean equals(DataTime time) {
		return ts.equals(((SCAlarmDataTime)time).getTimestamp()); 
	}
	
	public String toString() {
		// Null until a timestamp is set.
		return ts == null ? null : ts.toString();
	}


}

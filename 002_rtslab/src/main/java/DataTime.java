/**
 * Abstract time handler. getMyInstance trims the text and takes the part before the first comma as
 * a class name, or all of it if there is no comma. It loads that class by reflection through its
 * no-argument constructor. The instance then acts as a factory: it parses lines into times, turns
 * interval length text into a period object, and computes interval starts and period numbers from
 * them.
 */
public abstract class DataTime{
	
    public static DataTime getMyInstance(String s) throws Exception{
	String arg;
	String className;
		
	s = s.trim();
	int index = s.indexOf(',');
	if (index == -1){
	    className = s.trim();
	} else{
	    arg = s.substring(index+1,s.length()).trim();
	    className= s.substring(0,index).trim();
	}
	 	 
	Class dtClass = Class.forName(className);


	return (DataTime)dtClass.newInstance();
    }


    abstract public Object getPeriod(String intervalLength); 
    abstract public DataTime getDataTimeInstance(String data) throws Exception;
    abstract public DataTime getDataTimeInstance(String[] fields) throws Exception;

    abstract public DataTime getNextTime(Object period); // no error checking
    abstract public boolean after(DataTime other);
    abstract public boolean equals(DataTime other);
    abstract public long  getPeriodNumber(DataTime startPeriod, Object period)  throws Exception; // starts on 1, error if time is before startPeriod
    abstract public DataTime produceIntervalStart(); // rounds down start of year/month etc from initial time
    abstract public String toString();
}

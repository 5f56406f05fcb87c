package se.ixvotia.rtslab.chda;

public abstract class DataTime{


    /**
     * Input is "className" or "className, arguments", split at the first comma. The class needs a
     * no-argument constructor and must extend DataTime, otherwise a ClassCastException results.
     */
    public static DataTime getMyInstance(String input) throws Exception{

	DataTime t;

	input = input.trim();
	int commaIndex = input.indexOf(',');
	String className = "";
	String arguments = "";

	if(commaIndex == -1){
	    // There is no comma at all, no arguments => no constructor arguments
	    className = input.trim();
	}else{
	    // There is a comma => class name on the left side, arguments on the right side
	    // => se.ixvotia.rtslab.chda.DataTimeUnixMicros , 10000
	    arguments = input.substring(commaIndex+1, input.length()).trim();
	    className = input.substring(0, commaIndex).trim();
	}
	
	// The DataTime in question is created
	t = (DataTime)Class.forName(className).newInstance();

	return t;
    }


    public abstract Object getPeriod(String s);
    public abstract DataTime getDataTimeInstance(String instance) throws Exception;
    public abstract DataTime getDataTimeInstance(String[] instance) throws Exception;
    public abstract DataTime getNextTime(Object period);
    public abstract boolean after(DataTime dt);
    public abstract boolean equals(DataTime dt);
    public abstract long getPeriodNumber(DataTime start, Object period) throws Exception;
    public abstract DataTime produceIntervalStart();

    @Override
    public abstract String toString();
}

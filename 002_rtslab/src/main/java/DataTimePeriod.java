/*
 * Holds the counts for one pattern in one time interval, from startTime up to nextStartTime.
 * addData parses each line's time through the handler, keeps a count, and remembers the earliest
 * line seen. When a picker is set, it also counts how often each picked identifier occurs.
 */
import java.util.HashMap;
import java.util.Vector;

public class DataTimePeriod{

  DataTime startTime;  
  DataTime nextStartTime;
  int numData;
  String firstData;
  DataTime firstDataTime;
  DataTime h;
  PickSubStrings picker;
  HashMap uniqueDataCounts = new HashMap();
  
  public DataTimePeriod(DataTime handler, DataTime startTime, DataTime nextStartTime, PickSubStrings picker){
    this.h = handler;
    this.startTime = startTime;
    this.nextStartTime = nextStartTime;

    this.picker = picker;

  }

  public void addData(String data) throws Exception{
    DataTime time = h.getDataTimeInstance(data);
    // The interval is half-open: a time equal to the start, or strictly between start and next
    // start, is accepted. A time equal to nextStartTime is rejected.
    if( ((time.after(startTime))&&(nextStartTime.after(time))) || time.equals(startTime)){
      numData++;
      // Keeps the earliest time, not the first line added, so lines that arrive out of order still
      // give the true first line.
      if(firstDataTime == null || firstDataTime.after(time)){
	firstData = data;
	firstDataTime = time;
      }

      // unique data counts
      if(picker!=null){ // only if asked to
	// If picking fails, the line stays counted but adds no identifiers.
	try{
	  Vector identifiers = picker.pick(data);
	  for(int i=0;i<identifiers.size();i++){
	    String id = (String)identifiers.get(i);
	    if(!uniqueDataCounts.containsKey(id)){
	      // Each count is stored in a one-element array, so it can be raised in place without
	      // putting it back into the map.
	      int[] count = new int[1]; count[0] = 0;
	      uniqueDataCounts.put(id,count);
	    }
	    int[] count = (int[])uniqueDataCounts.get(id);
	    count[0]++;
	  }
	}catch (Exception e){
	}
      }
    }
    else {
      throw new Exception("Data does not"+
	  "belong to this interval"
      );
    }
  }

  public String getFirstData(){
    return firstData;
  }

  public DataTime getFirstDataTime(){
    return firstDataTime;
  }

  public DataTime getH(){
    return h;
  }

  public DataTime getNextStartTime(){
    return nextStartTime;
  }

  public int getNumData(){
    return numData;
  }

  public DataTime getStartTime(){
    return startTime;
  }

  public void setH(DataTime h){
    this.h = h;
  }

  public HashMap getUniqueDataCounts(){
   return uniqueDataCounts;
  }
  
  public String toString(){
    return startTime+", "+nextStartTime+", "+numData;
  }
  
}

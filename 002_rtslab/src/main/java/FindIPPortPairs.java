/*
 * Counts, for each IP/port pair, how many session lines fall into each fixed-length interval
 * between a start and an end hour. Lines come from standard input; each line is reduced to a key
 * of two IPs and two ports, with every port above 1024 written as 1025. Its time picks a slot in a
 * per-key counts array. Slots run over the intervals built by constructIntervals, plus one final
 * slot for times at or after the end. The counts are written to a CSV file, one row per key in
 * sorted order.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class FindIPPortPairs{
	
  public static void main(String[] args) throws Exception{
    if(args.length!=4){
      System.out.println("Finds number of IP/Port pairs per interval");
      System.out.println("Usage: java FindIPPortPairs <start> <end> <interval length (hours)> <outfile> < <inputfile>");
      System.out.println("Example: java FindIpPortPairs '2004-02-10 00' '2004-02-12 15' 24 out.txt");
      return;
    }
		
		
    DataTime dt = DataTime.getMyInstance("SCSessionDataTime");
    // The hour argument is padded to a full time with microseconds and a trailing comma, so the
    // session handler can parse it like a data line.
    DataTime startTimeStamp = dt.getDataTimeInstance(new StringBuffer(args[0]).append(":00:00.000000,").toString());
    DataTime endTimeStamp	= dt.getDataTimeInstance(new StringBuffer(args[1]).append(":00:00.000000,").toString());
    // For example, 24 hours gives 24*3600*1000 = 86,400,000 ms.
    long periodLength = Long.parseLong(args[2]) * 3600 * 1000;// Get into millis
		
    Vector periodIntervals = FindIPPortPairs.constructIntervals(startTimeStamp,endTimeStamp,periodLength);
		
    PickSubStrings.getMyInstance("PickSessionPortIPPairsNHP");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    PrintWriter result = new PrintWriter(new BufferedWriter(new FileWriter(args[3])));
		
    // ipPort pair -> <count in interval 1, count in interval 2, ....., count after the last interval start>
    HashMap map = new HashMap();

    String line;
    int lineNum = 0;
    while((line = in.readLine()) != null){

      // Show progress
      lineNum++;
      // Prints a dot every 10,000 lines and the line count every 100,000 lines.
      if(lineNum%10000 ==0)
	System.out.print(".");
			
      if(lineNum%100000 ==0)
	System.out.println(lineNum);

      if(line.startsWith("#")||line.startsWith("%")||line.equals("")) continue;
			
      line.split("\\,"); 
		
      Vector ipPorts;
      try{
				
	String[] data = line.split("\\,");
	ipPorts = new Vector();
	// all ports greater than 1024 are counted as 1025
	int port1 = Integer.parseInt(data[4].trim());
	port1 = port1 > 1024 ? 1025 : port1;
	int port2 = Integer.parseInt(data[6].trim());
	port2 = port2 > 1024 ? 1025 : port2;
	String ipPortPair = new StringBuffer(data[3].trim())
		    .append(",")
		    .append(port1)
		    .append(",")
		    .append(data[5].trim())
		    .append(",")
		    .append(port2)
		    .toString();
	ipPorts.add(ipPortPair);
      }catch (Exception e){
	ipPorts = new Vector();
	ipPorts.add(new String("ERROR"));
      }		
	
      // get interval number
      DataTime currentTime;
      try{
	currentTime = dt.getDataTimeInstance(line);
      }catch(Exception e){
	// A line whose time cannot be parsed gets a fixed fallback time instead of being dropped.
	currentTime = dt.getDataTimeInstance("1980-01-01 00:00:00.000000,");
      }
				
      for(int i=0;i<ipPorts.size();i++){
					
	String ipPort = (String)ipPorts.get(i);
					
	int[] counts;
	if(!map.containsKey(ipPort)){
	  // Length is intervals + 1; for example, 4 interval labels give 5 slots.
	  counts = new int[periodIntervals.size()+1]; 
	  for(int j=0;j<counts.length;j++)
	    counts[j]=0;
	}else{
	  counts = (int[])map.get(ipPort);
	}
					
	// find interval number
	int periodNumber = 0;
	try{
	  // If getPeriodNumber throws, periodNumber stays 0 and the count goes to slot 0.
	  periodNumber = (int) currentTime.getPeriodNumber(startTimeStamp,new Long(periodLength));
	}catch (Exception e){
	}
	// Times from the end on, and beyond the last slot, go to the last ("Enternity") slot.
	if(periodNumber>=counts.length || (currentTime != null && !endTimeStamp.after(currentTime))) periodNumber = counts.length-1;
	counts[periodNumber] = counts[periodNumber]+1;	
	// New arrays need this put; existing arrays were already changed in place.
	map.put(ipPort,counts);
      }
    }
		
    ArrayList l = new ArrayList();
    l.addAll(map.keySet());
    Collections.sort(l);

    String outStringTitle = "IP,Port,IP,Port";
    for(int j=0;j<periodIntervals.size();j++)
      outStringTitle = new StringBuffer(outStringTitle).append(",").append(periodIntervals.get(j)).toString();
		
    result.println(new StringBuffer(outStringTitle).append(", Enternity").toString());
		
		
    for(int i=0;i<l.size();i++){
      String key = (String)l.get(i);
      int[] counts = (int[])map.get(key);

      String outString = key;
      for(int j=0;j<counts.length;j++)
	outString = new StringBuffer(outString).append(",").append(counts[j]).toString();

      result.println(outString);
		
    }
    result.flush();
    result.close();
  }
	
	
  /**
   * Collects start times from the start while they are before the end, then adds the end itself.
   * For example, with a start of 10th 00, an end of 12th 15 and 24 hours, the list is 10th 00,
   * 11th 00, 12th 00 and the end, so 4 labels.
   */
  private static Vector constructIntervals(DataTime startTimeStamp, DataTime endTimeStamp, long periodLength) {
    Vector result = new Vector();
    DataTime currentTimeStamp = startTimeStamp;
    while (endTimeStamp.after(currentTimeStamp)) {
      result.add(currentTimeStamp);
      currentTimeStamp = currentTimeStamp.getNextTime(new Long(periodLength));
    }	
    result.add(endTimeStamp); // rest of interval
    return result;
  }
}

/*
 * Matches a comma-split data line against a timestamp range, a protocol, source and destination
 * addresses and ports, and an optional range on a value derived from the timestamp. instantiate
 * reads 7 or 9 tokens, where '*' lets protocol, addresses or ports match anything. toString writes
 * the same form back, prefixed by the class name.
 */
package se.ixvotia.rtslab.chda;

/**
 * SourceDestTimeSignature checks the source and destination port and IP address, protocol
 */
public class TimeBasedSourceDestSCSignature extends Signature {
 
  String startTime;
  String endTime;
  String ipSrc;
  int portSrc;
  String ipDest;
  int portDest;
  int protocol;
  /**
   * These defaults make the hour check pass whenever a signature has only 7 tokens.
   */
  int startHour = Integer.MIN_VALUE;
  int endHour = Integer.MAX_VALUE;

  
  TransformerSC3 t;
  
  public TimeBasedSourceDestSCSignature(){
    t = new TransformerSC3();
  }

  public boolean match(String[] line) throws Exception {
    // Timestamps are compared as strings, which follows time order only when the lengths are
    // equal. For example, "…07.0" against "…07.689097" throws here.
    if (line[0].trim().length()!=startTime.length() || line[0].trim().length()!=endTime.length())
      throw new Exception("Time stamp string length does not match");
    // This value is used only for the startHour and endHour check at the end.
    double time = t.getTime(line[0].trim());  
    boolean timeEqStart = line[0].trim().compareTo(startTime)>=0;     // Hard wirering here assums SCDataFormat
    if (!timeEqStart) return false;
    boolean timeEqEnd = line[0].trim().compareTo(endTime)<=0;   // Hard wirering here assums SCDataFormat
    if (!timeEqEnd) return false;
    // -1 is how instantiate stores '*', and it accepts any protocol.
    boolean protEq = protocol == -1 || Integer.parseInt(line[2])==protocol;
    if (!protEq) return false;
    boolean ipPortEq = 
      (line[3].trim().equals(ipSrc) || ipSrc.equals("*"))
      && (Integer.parseInt(line[4])==portSrc || portSrc == -1) 
      && (line[5].trim().equals(ipDest) || ipDest.equals("*"))      
      && (Integer.parseInt(line[6])==portDest || portDest == -1);
    if (!ipPortEq) return false;
    boolean hourEq = 
      time>=startHour
      && time<=endHour;
    return timeEqStart && timeEqEnd && protEq && ipPortEq && hourEq;        
  }

  /**
   * Instantiates the signature from text here. This is for convenience. 
   * Format: time_start, time_end, prot.#, ip_src, port_src#, ip_dest, port_dest#, hour_start, hour_end
   * @param line
   */
  
  public void instantiate(String line) throws Exception {
    String[] tokens = line.split("\\,");
    if (!(tokens.length == 7 || tokens.length == 9))
      throw new Exception("Wrong format in TimeBasedSourceDestSignature.instantiate(): "+line);
    startTime = tokens[0].trim();
    endTime = tokens[1].trim();
    String protStr = tokens[2].trim();
    // A literal -1 in the text has the same effect as '*'.
    protocol = protStr.equals("*")?-1:Integer.parseInt(protStr);
    ipSrc =  tokens[3].trim();
    String portSrcStr = tokens[4].trim();
    portSrc = portSrcStr.equals("*")?-1:Integer.parseInt(portSrcStr);
    ipDest = tokens[5].trim();
    String portDestStr = tokens[6].trim();
    portDest = portDestStr.equals("*")?-1:Integer.parseInt(portDestStr);
    if (tokens.length==9) {
      startHour =  Integer.parseInt(tokens[7]);
      endHour =  Integer.parseInt(tokens[8]);
    }
  }

  /**
   * The class name and the arguments that instantiate reads back.
   */
  public String toString() {
    String s = getClass().getName()+","+startTime+","+endTime+","+(protocol == -1 ? "*" : String.valueOf(protocol))
      +","+ipSrc+","+(portSrc == -1 ? "*" : String.valueOf(portSrc))
      +","+ipDest+","+(portDest == -1 ? "*" : String.valueOf(portDest));
    // The hours are appended only when they differ from the defaults, so a 7-token signature is
    // written back as 7 tokens.
    if (startHour != Integer.MIN_VALUE || endHour != Integer.MAX_VALUE)
      s = s+","+startHour+","+endHour;
    return s;
  }

  public static void main(String[] args) throws Exception {
    TimeBasedSourceDestSCSignature s = new TimeBasedSourceDestSCSignature();
    s.instantiate("2004-02-09 15:40:07.689097,2004-02-10 15:40:10.689097,0,192.168.201.5,53,192.168.202.2,49127");
    String line = "2004-03-08 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.201.5,53,192.168.202.2,49127,70,0,0";
   // The line's timestamp, 2004-03-08, sorts after endTime 2004-02-10, so match returns false at
   // the end-time check and this prints false.
   System.out.println(s.match(line.split("\\,")));

  }
}

/*
 * Splits one comma separated session line into two "ip,port" strings, source first and destination
 * second, and returns them in a Vector. main gets the picker through the PickSubStrings factory,
 * which loads the class by name.
 */
import java.util.Vector;

public class PickSessionPortIPPairsNHP extends PickSubStrings {

  public PickSessionPortIPPairsNHP() {
  }
  /**
   * Picks the source and destination ip/port pairs from an NHP session line, e.g.
   * 2004-02-10 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.202.2,49127,192.168.201.5,53,70,0,0,
   * Ports above 1024 are collapsed to 1025.
   */
  public Vector pick(String s) throws Exception {
    // A line with fewer than seven fields throws ArrayIndexOutOfBoundsException, and a port that
    // is not a number throws NumberFormatException.
    String[] data = s.split("\\,");
    Vector res = new Vector();
    int port = Integer.parseInt(data[4].trim());
    port = port > 1024 ? 1025 : port;
    String ipPortPair = new StringBuffer(data[3].trim()).append(",").append(port).toString();
    res.add(ipPortPair);
    port = Integer.parseInt(data[6].trim());
    port = port > 1024 ? 1025 : port;
    ipPortPair = new StringBuffer(data[5].trim()).append(",").append(port).toString();
    res.add(ipPortPair);
    return res;
  }
  
  public static void main(String[] args) throws Exception {
    PickSubStrings picker = PickSubStrings.getMyInstance("PickSessionPortIPPairsNHP");
    String session = "2004-02-10 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.202.2,49127,192.168.201.5,53,70,0,0";
    System.out.println(picker.pick(session));
  }
}

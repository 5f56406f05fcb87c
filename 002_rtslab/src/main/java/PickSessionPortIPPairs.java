/*
 * Splits a comma-separated session line and returns two "ip,port" strings, from fields 3–4 and
 * 5–6. main prints the pairs for one sample session.
 */
import java.util.Vector;

public class PickSessionPortIPPairs extends PickSubStrings{

	public Vector pick(String s) throws Exception{
		String[] data = s.split("\\,");
		Vector res = new Vector();
		// Parsing normalizes the port, so " 053" becomes "53"; a non-numeric port throws
		// NumberFormatException.
		int port = Integer.parseInt(data[4].trim());
		String ipPortPair = new StringBuffer(data[3].trim())
		.append(",")
		.append(port)
		.toString();
		res.add(ipPortPair);
		port = Integer.parseInt(data[6].trim());
		ipPortPair = new StringBuffer(data[5].trim())
		.append(",")
		.append(port)
		.toString();
		res.add(ipPortPair);
		return res;
	}
	
	public static void main(String[] args) throws Exception{
		PickSubStrings picker = PickSubStrings.getMyInstance("PickSessionPortIPPairs");
		String session = "2004-02-10 15:40:07.689097,2004-02-10 15:40:07.689097,0,192.168.202.2,49127,192.168.201.5,53,70,0,0";
		System.out.println(picker.pick(session));
	}
	
}

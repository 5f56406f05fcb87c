/*
 * Splits a tab-separated alarm line and returns two "ip,port" strings, from fields 4–5 and 6–7,
 * trimmed but not parsed. main runs the picker on one sample alarm line and prints the result.
 */
import java.util.Vector;

public class PickAlarmPortIPPairs extends PickSubStrings{

	public Vector pick(String s) throws Exception{
		// "\\\t" is a backslash followed by a tab, which the regex reads as a literal tab.
		String[] data = s.split("\\\t");
		Vector res = new Vector();

		// Lines with fewer than eight fields throw ArrayIndexOutOfBoundsException.
		String ipPortPair = new StringBuffer(data[4].trim())
		.append(",")
		.append(data[5].trim())
		.toString();
		res.add(ipPortPair);
		ipPortPair = new StringBuffer(data[6].trim())
		.append(",")
		.append(data[7].trim())
		.toString();
		res.add(ipPortPair);
		return res;
	}
	
	public static void main(String[] args) throws Exception{
		PickSubStrings picker = PickSubStrings.getMyInstance("PickAlarmPortIPPairs");
		String alarm = "2004-04-29 09:48:21.601"+"\t"+
		"2004-03-18 00:27:07.068957"+"\t"+
		"2004-03-18 00:27:07.757346"+"\t"+
		"tcp"+"\t"+
		"192.168.202.186"+"\t"+
		"1278"+"\t"+
		"207.46.134.24"+"\t"+
		"80"+"\t"+
		"1.0"+"\t"+
		"{2004-03-18 00:27:07.068957, 2004-03-18 00:27:07.757346, 1, 192.168.202.186, 1278, 207.46.134.24, 80, 355, 389, 1}"+"\t"+
		"Anomaly at time 2004-04-29 09:48:21.601 : srcport, distances: "+
		"{1.0, 0.0689, 1.0, 2.0, 439.0, 0.0, 0.5, 490.0, 58.99999999999999, 0.0315, 0.0389, 1.0}";

		System.out.println(picker.pick(alarm));
	}
	
}

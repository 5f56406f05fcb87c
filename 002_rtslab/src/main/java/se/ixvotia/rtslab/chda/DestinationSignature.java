/*
 * Matches records against a destination address pattern and a destination port pattern, where the
 * text before an asterisk acts as a prefix.
 */
package se.ixvotia.rtslab.chda;

public class DestinationSignature extends Signature{

    /**
     * portStr and IPStr keep the patterns as given; port and IP hold only the part before any
     * asterisk.
     */
    String portStr;
    String IPStr;
    String port;
    String IP;
    Transformer1 t;
    String line;

    public DestinationSignature(){
    }

    public DestinationSignature(String destIP, String destPort){
	setIP(destIP);
	setPort(destPort);
    }

    @Override
    public void instantiate(String values){

	// Takes "address,port", e.g. "10.0.*, 80"; with fewer than two fields, array[1] throws.
	String[] array = values.split("\\,");
	setIP(array[0].trim());
	setPort(array[1].trim());
    }

    @Override
    public boolean match(String[] input) throws Exception{

	// Both fields are always tested, the address before the port.
	boolean ipMatches = matches(input[Transformer1.DDESTIP].trim(), IP, IPStr);
	return matches(input[Transformer1.DDESTPORT].trim(), port, portStr) && ipMatches; 
    }

    public void setIP(String destAddr){
	IPStr = destAddr;
	int asterix = destAddr.indexOf("*");

	if(asterix == -1){
	    IP = destAddr.trim();
	}else{
	    // "10.0.*" keeps the prefix "10.0.".
	    IP = destAddr.trim().substring(0, asterix);
	}
    }
    
    public void setPort(String destPort){
	portStr = destPort;
	int asterix = destPort.indexOf("*");

	if(asterix == -1){
	    port = destPort.trim();
	}else{
	    port = destPort.trim().substring(0, asterix);
	}
    }

    @Override
    public String toString(){

	Class myClass = getClass();
	String fullClassName = myClass.getName();
	// The class name followed by the raw patterns; the part after the class name is the form
	// instantiate accepts.
	return fullClassName + "," + IPStr + "," + portStr;
    }
}

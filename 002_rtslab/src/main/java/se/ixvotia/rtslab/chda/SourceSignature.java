package se.ixvotia.rtslab.chda;

/**
 * Signature checks the source port and IP address
 */
public class SourceSignature extends Signature {
 
  String portStr;
  String IPStr;
  String port;
  String IP;
  Transformer1 t;
  String line;
  
  public SourceSignature(){
  }

  public SourceSignature(String IP, String port) {
    this.setIP(IP);
    this.setPort(port);
  }

  public boolean match(String[] line) throws Exception {
     // Exact, or by prefix where the value has a '*'. Both IP and port must match.
     boolean ipMatch = matches(line[t.DSRCIP].trim(), IP, IPStr);
     return matches(line[t.DSRCPORT].trim(), port, portStr) && ipMatch;
  }

  /**
   * Instantiates the signature from text here This is for convenience. 
   * @param line
   */
  public void instantiate(String line){
    // Expects "ip,port". toString writes class,ip,port, which Signature.getInstance can read back.
    String[] tokens = line.split("\\,");
    this.setIP(tokens[0].trim());
    this.setPort(tokens[1].trim());
  }
  
  
  public void setIP(String IPStr){
    int ast = IPStr.indexOf("*");
    this.IPStr = IPStr;
    // Everything from the first '*' on is dropped, so "8*" matches ports 80 and 8080. IPStr keeps
    // the raw text for toString.
    if (ast==-1)
      IP = IPStr.trim();
    else 
      IP = IPStr.trim().substring(0,ast);
  }
  
  public void setPort(String portStr){
    int ast = portStr.indexOf("*");
    this.portStr = portStr;
    if (ast==-1)
      this.port = portStr.trim();
    else 
      this.port = portStr.trim().substring(0,ast);
  }
  
  public String toString(){
    Class cl = this.getClass();
    return cl.getName()+","+IPStr+","+portStr;
  }
  
}

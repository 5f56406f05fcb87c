package se.ixvotia.rtslab.chda;

/**
 * Signature checks whether a field contains (or does not contain) a substring
 */
public class SubStringSignature extends Signature {
 
  private int fieldIndex;
  private String pattern;
  private String contains;
  
  public SubStringSignature(){
    
  }

  public boolean match(String[] fields) throws Exception {
    boolean result;
    // "==" requires the pattern to be present. Otherwise, which after instantiate means "!=", it
    // must be absent. An empty pattern always matches under "==" and never under "!=".
    if(contains.equals("=="))
      result = fields[fieldIndex].trim().indexOf(pattern) != -1;
    else 
      result = fields[fieldIndex].trim().indexOf(pattern) == -1;
    return result;
  }

  public void instantiate(String line) throws Exception {
    // Format is fieldIndex,op,pattern. Because of the split, the pattern cannot contain a comma,
    // and tokens after the third are ignored.
    String[] tokens = line.split("\\,");
    setFieldIndex(Integer.parseInt(tokens[0].trim()));
    String opt = tokens[1].trim();
    if (!(opt.equals("==") || opt.equals("!=")))
      throw new Exception("Wrong format in SubStringSignature.instantiate(), should be == or !=");
    setContains(opt);
    setPattern(tokens[2].trim());
  }
  
  public String toString(){
    Class cl = this.getClass();
    // Produces a line Signature.getInstance can parse back into an equal signature.
    return cl.getName()+","+fieldIndex+","+contains+","+pattern;
  }


  /**
   * @param fieldIndex The fieldIndex to set.
   */
  public void setFieldIndex(int fieldIndex) {
    this.fieldIndex = fieldIndex;
  }


  /**
   * @param pattern The pattern to set.
   */
  public void setPattern(String pattern) {
    this.pattern = pattern;
  }


  /**
   * @param contains The contains to set.
   */
  public void setContains(String contains) {
    this.contains = contains;
  }
}

package se.ixvotia.rtslab.chda;

/**
 * Used to implement passive detection.
 * Subclasses should implement the methods match and instantiate.
 */
public abstract class Signature {
  
  /**
   * Checks is the signature in a line or not.
   * TODO decide should this throw exceptions.
   * @param line The line is presented as an array of strings.
   * @return True if the signature is found in the line.
   */
  public abstract boolean match(String[] line) throws Exception;
  /**
   * Instantiates the signature from a string.
   * @param line
   */
  public abstract void instantiate(String line) throws Exception;

  /**
   * Whether a field matches a signature value: equal to it, or beginning with it where the raw
   * text has a '*' (the value is the part before it).
   */
  static boolean matches(String field, String value, String raw) {
    return (raw.indexOf("*") == -1) ? field.equals(value) : field.startsWith(value);
  }
  
  /**
   * Creates a signature from a line of the form "className,arguments".
   * @param line
   * @return The instantiated signature
   */
  public static Signature getInstance(String line) throws Exception{
    // The text before the first comma must be a fully qualified class name with a public
    // no-argument constructor. A line without a comma throws StringIndexOutOfBoundsException.
    line = line.trim();
    int firstcomma = line.indexOf(',');
    String classString = line.substring(0,firstcomma).trim();
    Signature si = (Signature) Class.forName(classString).newInstance();
    // Everything after the first comma, trimmed, goes to the subclass's instantiate.
    si.instantiate(line.substring(firstcomma+1,line.length()).trim());
    return si;
  }
  
 
}

package se.ixvotia.rtslab.chda;

import java.util.HashMap;

import se.ixvotia.rtslab.util.ArrayUtils;

/**
 * Takes a set of symbols and map them to numbers [0 1].
 * For now thejust divides the interval in equal size
 * subintervals. Used very naively.
 */
public class SymbolicNumericMapper {

  private int _numSymbols;
  double intervalLength;
  HashMap symbolMap = new HashMap();

  public SymbolicNumericMapper(String[] symbols) {
    _numSymbols = symbols.length; 
    // n symbols give a step of 1/n. Symbol i maps to i/n and unknown symbols to n/n = 1.0, e.g. 4
    // symbols give 0, 0.25, 0.5, 0.75, and unknown gives 1.0.
    intervalLength = 1.0/_numSymbols;
    for(int i = 0; i < symbols.length; i++) {
      // Keys are trimmed but map() does not trim its argument, so " A" counts as unknown. A
      // duplicate symbol keeps its last index.
      symbolMap.put(new String(symbols[i].trim()), new Integer(i));
    }
  }

  /**
   * List of symbols are of a flat text form. E.g., " 0, 1, 2, A, B, C,"
   * @param symbolText List of symbols
   */
  public SymbolicNumericMapper(String symbolText) {
    String[] symbols = ArrayUtils.parseStringArray(symbolText);
    _numSymbols = symbols.length; 
    intervalLength = 1.0/_numSymbols;
    for(int i = 0; i < symbols.length; i++) {
      symbolMap.put(new String(symbols[i].trim()), new Integer(i));
    }
  }
  
  /**
   * @Return The numerical value corresponding to the symbol
   */
  public double map(String symbol) {
    // With no symbols the step is infinite, and unknown lookups give 0*Infinity = NaN.
    int symbolNumber = _numSymbols; // Unknwon symbol (not in the training set)
    if(symbolMap.containsKey(symbol))
      symbolNumber = ((Integer)symbolMap.get(symbol)).intValue();
    return symbolNumber*intervalLength;
  }
  
}

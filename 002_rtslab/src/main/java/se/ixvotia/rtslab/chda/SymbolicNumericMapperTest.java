/*
 * Checks that four symbols map to evenly spaced values 0, 0.25, 0.5 and 0.75 in array order, and
 * that an unknown symbol maps to 1.0. setUp builds a fresh mapper before each test.
 */
package se.ixvotia.rtslab.chda;

import junit.framework.TestCase;

public class SymbolicNumericMapperTest  extends TestCase {

  SymbolicNumericMapper mapper;
  
  private final String[] SYMBOLS = new String[]{"A","B","C","D"};
  
  /**
   * @param name
   */
  public SymbolicNumericMapperTest(String name) {
    super(name);
  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    mapper = new SymbolicNumericMapper(SYMBOLS);
  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
    mapper = null;
  }
  
  public void testMap() {
    assertEquals(0,mapper.map("A"),0);
    assertEquals(0.25,mapper.map("B"),0);
    assertEquals(0.5,mapper.map("C"),0);
    assertEquals(0.75,mapper.map("D"),0);
    // E is not among the four symbols, so it gets index 4, and 4 × 0.25 = 1.0.
    assertEquals(1.0,mapper.map("E"),0);   
  }

}

/*
 * JUnit 3 test case that stores a time string through each time setter of a fresh Alert and
 * compares what the matching getter returns against an expected string.
 */
package se.ixvotia.rtslab.chda;

import junit.framework.TestCase;

public class AlertTest extends TestCase 
{
	
	public AlertTest(String name)
	{
		super(name);
	}
	

	public void testGetEndTime() 
	{
		Alert a = new Alert();
        a.setEndTime("11:49:00.204220");
        String res = a.getEndTime();
        assertEquals("1900-01-01 11:49:00", res);
	}
	

	public void testGetStartTime() 
	{
		Alert a = new Alert();
        a.setStartTime("11:49:00.204220");
        String res = a.getStartTime();
        assertEquals("1900-01-01 11:49:00", res);
	}


	public static void main(String[] args)
	{
	}
	
}

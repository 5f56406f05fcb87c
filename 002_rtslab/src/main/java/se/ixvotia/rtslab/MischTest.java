/*
 * JUnit tests of two library behaviours: layering a loaded properties file over system properties,
 * and splitting a numbered file name at its last dot. main runs only the substring test.
 */
package se.ixvotia.rtslab;

import java.io.FileInputStream;
import java.util.Properties;

import junit.framework.TestCase;

/** 
 * This class is used to perform misc tests.
 */
public class MischTest extends TestCase {
	
	public void testProperties() throws Exception{
		System.setProperty("misctest.property1", "system");
		System.setProperty("misctest.property2", "system");
		// current properties as defaults, file values override them
		java.util.Properties cfg = new Properties((java.util.Properties)System.getProperties().clone());
		FileInputStream in = 
			new FileInputStream("../conf/test/misctest.properties");
		try { cfg.load(in); } finally { in.close(); }
		String res1 = cfg.getProperty("misctest.property1", "default");
		String res2 = cfg.getProperty("misctest.property2", "default");
		String res3 = cfg.getProperty("misctest.property3", "default");
		String res4 = cfg.getProperty("misctest.property4", "default");
		// The assertions need the file to set property1 and property3 but not property2 or
		// property4. property2 then falls back to the system value and property4 to the
		// getProperty default.
		assertEquals("file", res1);
		assertEquals("system", res2);
		assertEquals("file", res3);
		assertEquals("default", res4);
	}

	public void testSubString() {
		String file = "session.dat.1";
		// lastIndexOf finds the final dot, so "session.dat.1" splits into "session.dat" and 1.
		int dotIndex = file.lastIndexOf(".");
		String fileName = file.substring(0, dotIndex);
		assertEquals("session.dat", fileName);
		System.out.println("hej");
		assertEquals(1, Integer.parseInt(file.substring(dotIndex+1, file.length())));		
	}
	
	public static void main(String[] argv) {
		MischTest test = new MischTest();
		test.testSubString();
	}
}

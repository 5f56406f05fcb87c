/*
 * Tests Transformer1 against two test config files that are loaded from a relative path, so the
 * tests depend on the working directory. Each test builds its own Properties, calls init and then
 * checks one conversion. The IP checks rely on ipToNet looking only at the third octet: 200 to 203
 * map to nets 0 to 3, and anything else maps to net 4 with the host part forced to 0.
 */
package se.ixvotia.rtslab.chda;

import java.io.FileInputStream;
import java.util.Properties;

import junit.framework.TestCase;

import weka.core.Instance;

public class Transformer1Test extends TestCase {
	String propertyFile = "";
	Properties cfg;
	
	/**
	 * Holds the twelve features of data2 before scaling, in TIME..ERRORFLAG order. Both addresses
	 * have a third octet of 230, so each maps to net 4 and to 4*256 = 1024.
	 */
	double [] transformResult2=
	{11,125,1,1024,1024,4,4,33216,80,1061,3635,0};
	String data2 = "2003-12-17 11:45:36.721165,2003-12-17 11:45:36.846316,1,193.5.230.66,33216,193.5.238.11,80,1061,3635,0";
	/**
	 * @param name
	 */
	public Transformer1Test(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
		cfg = null;
	}
	
	public void testForException(){

	}
	
	/**
	 * Test case on a real connection record.
	 * 
	 * @throws Exception
	 */
	public void testTransform1() throws Exception {
		// System properties stay visible as defaults behind the values loaded from the file.
		cfg = new Properties((Properties) System.getProperties().clone());
		FileInputStream propFile = new FileInputStream("../conf/test/transformer1test2.cfg");
		try { cfg.load(propFile); } finally { propFile.close(); }
		Transformer1 t = new Transformer1();
		t.init(cfg, null);
		String[] data2sa = data2.split("\\,");
		Instance inst = t.transform(data2sa);
		double[] idata = inst.toDoubleArray();
		// The vector is compared with the raw features, so the test passes only if the config's
		// min, max and weights leave every value unchanged. Its selector must also keep all twelve
		// fields.
		assertEquals("Vector lenghts does not match", transformResult2.length, idata.length);
		for (int i = 0; i< idata.length; i++){
			assertEquals("data should match", transformResult2[i], idata[i], .0);
		}
		// The third octet "0" is an unknown net, giving 4*256 + 0 = 1024.
		assertEquals("IP 0.0.0.255 should be represented by number 255", 1024, t.ipToNumber("0.0.0.255"), 0);
	}
	
	/**
	 * IP-address lookup test
	 * @throws Exception
	 */
	public void testIpToNumberAll1() throws Exception {
		cfg = new Properties();
		FileInputStream propFile = new FileInputStream("../conf/test/transformer1test1.cfg");
		try { cfg.load(propFile); } finally { propFile.close(); }
		Transformer1 t = new Transformer1();
		t.init(cfg, null);
		assertEquals("IP 0.0.0.0 should be represented by number 0", 0, t.ipToNumberAll("0.0.0.0"), 0);
	}
	
	/**
	 * IP-address lookup test, testing advanced IP-address handling.
	 * @throws Exception
	 */
	public void testIpToNumber1() throws Exception {
		cfg = new Properties();
		FileInputStream propFile = new FileInputStream("../conf/test/transformer1test1.cfg");
		try { cfg.load(propFile); } finally { propFile.close(); }
		Transformer1 t = new Transformer1();
		t.init(cfg, null);
		
		assertEquals("", 1024, t.ipToNumber("0.0.0.0"), 0);

		// Net 0 keeps the host octet, so 0*256 + 255 = 255. Likewise 201.44 gives 256 + 44 = 300,
		// and 203.255 gives 768 + 255 = 1023.
		assertEquals("", 255, t.ipToNumber("0.0.200.255"), 0);
		assertEquals("", 300, t.ipToNumber("0.0.201.44"), 0);
		assertEquals("", 0, t.ipToNumber("0.0.200.0"), 0);
		assertEquals("", 1023, t.ipToNumber("0.0.203.255"), 0);
		assertEquals("", 1024, t.ipToNumber("0.0.204.0"), 0);
	}
	
	public void testIpToNumberAll2() throws Exception {
		cfg = new Properties();
		FileInputStream propFile = new FileInputStream("../conf/test/transformer1test1.cfg");
		try { cfg.load(propFile); } finally { propFile.close(); }
		Transformer1 t = new Transformer1();
		t.init(cfg, null);
		assertEquals("IP 0.0.0.255 should be represented by number 255", 255, t.ipToNumberAll("0.0.0.255"), 0);
	}
	
	/**
	 * Length lookup test
	 * @throws Exception
	 */
	public void testComputeLength() throws Exception {
		cfg = new Properties();
		FileInputStream propFile = new FileInputStream("../conf/test/transformer1test1.cfg");
		try { cfg.load(propFile); } finally { propFile.close(); }
		Transformer1 t = new Transformer1();
		t.init(cfg, null);
		// Timestamp.getTime keeps whole milliseconds, so 846 - 721 = 125.
		assertEquals(125, t.computeLength("2003-12-17 11:45:36.721165", "2003-12-17 11:45:36.846316"), 0);
	}
}

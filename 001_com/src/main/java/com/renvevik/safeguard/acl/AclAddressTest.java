/*
 * JUnit 3 tests for AclAddress: they build addresses from parts and from URL strings, check each
 * getter and that toString rebuilds the same text, feed malformed URLs that must each raise
 * IllegalArgumentException, and compare parsed addresses for equality. The main method runs the
 * whole suite through the text runner.
 */
package com.renvevik.safeguard.acl;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Test for {@link AclAddress} class.
 */
public class AclAddressTest extends TestCase {
	
	public AclAddressTest(String name) {
		super(name);
	}
	
	public static void main(java.lang.String[] args) {
		TestRunner.run(AclAddressTest.class);
	}
	
	public void testAclAddress1() {
		String proto = "proto";
		String host = "host";
		int port = 8087;
		String path = "path/file/ext";
		
		AclAddress addr = new AclAddress(proto, host, port, path);
		assertEquals("protocol", addr.getProtocol(), proto);
		assertEquals("host", addr.getHost(), host);
		assertEquals("path", addr.getPath(), path);
		assertEquals("port", addr.getPort(), port);
		assertEquals("port", addr.toString(), proto + "://" + host + ":" + port + "/" + path);
	}

	public void testAclAddress2() {
		String proto = "proto";
		String host = "host";
		String path = "path/file/ext";
		
		AclAddress addr = new AclAddress(proto, host, path);
		assertEquals("protocol", addr.getProtocol(), proto);
		assertEquals("host", addr.getHost(), host);
		assertEquals("path", addr.getPath(), path);
		// No port was given, so the three-argument constructor stores -1 and toString leaves out
		// the ":port" part.
		assertEquals("port", addr.getPort(), -1);
		assertEquals("port", addr.toString(), proto + "://" + host + "/" + path);
	}

	public void testAclAddressParse() {
		String url1 = "tcp://203.0.113.25:80/1094571034572045aodsh";
		AclAddress addr = new AclAddress(url1);
		assertEquals("protocol", addr.getProtocol(), "tcp");
		assertEquals("host", addr.getHost(), "203.0.113.25");
		assertEquals("port", addr.getPort(), 80);
		assertEquals("path", addr.getPath(), "1094571034572045aodsh");
		assertEquals("string", addr.toString(), url1);
		
		// No colon follows the host, so the port stays -1 and everything after the first '/' past
		// "://", later slashes included, becomes the path.
		String url2 = "jms://mySuperQueue/109351-1340958714/35-140987214_24098aasdf";
		addr = new AclAddress(url2);
		assertEquals("protocol", addr.getProtocol(), "jms");
		assertEquals("host", addr.getHost(), "mySuperQueue");
		assertEquals("port", addr.getPort(), -1);
		assertEquals("path", addr.getPath(), "109351-1340958714/35-140987214_24098aasdf");
		assertEquals("string", addr.toString(), url2);
	}

	public void testParseIllegalUrl() {
		// Rejected because the first ':' after "://" lies beyond the first '/', so it cannot
		// separate host and port.
		parseBadInput("proto://host/:80/path");
		// The remaining inputs fail on a missing '/' after the host, a missing "://", an empty
		// protocol or host, a port that is not a number, and an empty path.
		parseBadInput("proto://host:80");
		parseBadInput("proto:/host:80");
		parseBadInput("");
		parseBadInput("://:/");
		parseBadInput("x://:200/xxx");
		parseBadInput("x://y:z/a");
		parseBadInput("x://y:2/");
	}

	public void testEquals() {
		
		String url1 = "tcp://203.0.113.25:80/1094571034572045aodsh";
		AclAddress addr = new AclAddress(url1);
		AclAddress addr2 = new AclAddress(url1);
		// Appending "/14097" only lengthens the path, so the inequality below must come from the
		// path alone.
		AclAddress addr3 = new AclAddress(url1 + "/14097");
		assertEquals("equals a=b", addr, addr2);
		assertEquals("equals b=a", addr2, addr);
		if (addr3.equals(addr)) {
			fail("Wrong: a==c !");
		}
	}

	/**
	 * Passes only when the constructor throws IllegalArgumentException; any other exception
	 * propagates and errors the test instead.
	 */
	private void parseBadInput(String url) {
		try {
			new AclAddress(url);
		} catch (IllegalArgumentException iae) {
			assertTrue(true);
			return;
		}
		fail("Parse bug. Invalid input accepted: " + url);
	}

}

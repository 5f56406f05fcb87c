/*
 * Groups the address, transport message and codec factory test classes of this package into one
 * suite, which can be run from the command line through the text runner.
 */
package com.renvevik.safeguard.acl;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AllTests { 
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public static Test suite() {
        TestSuite suite = new TestSuite("Test for com.renvevik.safeguard.acl");
        suite.addTest(new TestSuite(AclAddressTest.class));
        suite.addTest(new TestSuite(AclTransportMessageTest.class));
        suite.addTest(new TestSuite(AclCodecFactoryTest.class));
        return(suite);
    }

}

package se.ixvotia.rtslab;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs MischTest on its settings file conf/test/misctest.properties.
 */
public class MischSuiteTest extends TestCase {
    public static Test suite() {
        return new TestSuite(MischTest.class);
    }
}

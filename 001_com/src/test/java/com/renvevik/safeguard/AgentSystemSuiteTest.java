package com.renvevik.safeguard;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs AgentSystemTest on the shipped platform settings with a free TCP port.
 */
public class AgentSystemSuiteTest extends TestCase {
    public static Test suite() {
        try {
            PlatformTestConfig.install(PlatformTestConfig.properties());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new TestSuite(AgentSystemTest.class);
    }
}

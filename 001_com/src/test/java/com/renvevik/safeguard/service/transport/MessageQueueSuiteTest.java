/*
 * Hands the JUnit runner the suite that MessageQueueTest builds.
 */
package com.renvevik.safeguard.service.transport;

import junit.framework.Test;
import junit.framework.TestCase;

public class MessageQueueSuiteTest extends TestCase {
    public static Test suite() {
        return MessageQueueTest.suite();
    }
}

package com.renvevik.safeguard.acl;

import junit.framework.Test;
import junit.framework.TestCase;

/**
 * Runs the message codec tests of this package.
 */
public class AclSuiteTest extends TestCase {
    public static Test suite() {
        return AllTests.suite();
    }
}

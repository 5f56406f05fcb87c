/*
 * Names from separate BasicNamingService instances differ, and a name equals the name rebuilt from
 * its string.
 */
package com.renvevik.safeguard.service.naming;

import junit.framework.TestCase;

import org.meldeno.agent.AgentName;

public class BasicNamingServiceTest extends TestCase {

    public void testNamesAreUniqueAcrossServices() {
        AgentName a = new BasicNamingService().createAgentName();
        AgentName b = new BasicNamingService().createAgentName();
        AgentName c = new BasicNamingService().createAgentName();
        assertFalse(a.equals(b));
        assertFalse(b.equals(c));
        assertEquals(a, new BasicAgentName(a.toString()));
    }
}

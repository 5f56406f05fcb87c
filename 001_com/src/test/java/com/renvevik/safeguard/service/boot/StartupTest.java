package com.renvevik.safeguard.service.boot;

import com.renvevik.safeguard.AgentSystemFactory;
import com.renvevik.safeguard.PlatformTestConfig;

import junit.framework.TestCase;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentCreationException;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;

public class StartupTest extends TestCase {

    static int _ran;

    /** An agent that ends as soon as it runs. */
    public static class EndingAgent implements Agent {
        public void init(AgentName name, AgentSystem system) {
        }
        public void run() {
            synchronized (StartupTest.class) {
                _ran++;
            }
        }
        public void destroy() {
        }
        public void stop() {
        }
    }

    protected void setUp() throws Exception {
        PlatformTestConfig.install(PlatformTestConfig.properties());
        _ran = 0;
    }

    protected void tearDown() throws Exception {
        new AgentSystemFactory().createAgentSystem().shutdown();
    }

    public void testHostsAgentsByClassNameUntilTheyEnd() throws Exception {
        String name = EndingAgent.class.getName();
        new Startup(new String[] { name, name }).run();
        assertEquals(2, _ran);
    }

    public void testUnknownAgentClassFails() throws Exception {
        try {
            new Startup(new String[] { "no.such.Agent" }).run();
            fail();
        } catch (AgentCreationException e) {
        }
    }
}

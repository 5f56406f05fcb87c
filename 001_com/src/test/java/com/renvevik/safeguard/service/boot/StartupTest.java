/*
 * Runs Startup on the shipped settings with a free TCP port. Startup hosts agents by class name
 * and returns once they end. An unknown class name fails with AgentCreationException and leaves
 * the TCP port free. setUp reads the chosen port before installing the settings, and tearDown
 * shuts down the agent system built from those settings.
 */
package com.renvevik.safeguard.service.boot;

import com.renvevik.safeguard.AgentSystemFactory;
import com.renvevik.safeguard.PlatformTestConfig;
import com.renvevik.safeguard.service.ServicePropertiesImpl;

import java.net.ServerSocket;

import junit.framework.TestCase;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentCreationException;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;

public class StartupTest extends TestCase {

    /**
     * Static, because Startup creates the agents from their class name and the test never holds
     * them. Increments are done under the StartupTest class lock.
     */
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

    int _port;

    protected void setUp() throws Exception {
        ServicePropertiesImpl props = PlatformTestConfig.properties();
        // Kept so that the failure test can check that this port has been let go.
        _port = Integer.parseInt((String) props.get("service/transport/tcp/port"));
        PlatformTestConfig.install(props);
        _ran = 0;
    }

    protected void tearDown() throws Exception {
        // Shuts down the agent system the factory yields for the installed settings.
        new AgentSystemFactory().createAgentSystem().shutdown();
    }

    public void testHostsAgentsByClassNameUntilTheyEnd() throws Exception {
        String name = EndingAgent.class.getName();
        new Startup(new String[] { name, name }).run();
        // Two class names give two agents. A count of 2 after run returns means both agents had
        // run.
        assertEquals(2, _ran);
    }

    public void testUnknownAgentClassFailsAndShutsDown() throws Exception {
        try {
            new Startup(new String[] { "no.such.Agent" }).run();
            fail();
        } catch (AgentCreationException e) {
        }
        // Creating a ServerSocket on the port throws if the port is still bound.
        new ServerSocket(_port).close(); // the TCP service has let its port go
    }
}

/*
 * JUnit tests that build an agent system through the factory and start five dummy agents in each
 * case. The agents are then either removed one by one before waiting for inactivity, or the system
 * is shut down directly. Polite agents honour stop(). Rude agents ignore it, so AgentThread's
 * interrupt has to end their sleep loop. Each test shuts its system down, so the factory builds a
 * new one for the next test.
 */
package com.renvevik.safeguard;

import com.renvevik.log.Syslog;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.TransportSystem;

public class AgentSystemTest extends TestCase
{
    public AgentSystemTest(String arg0)
    {
        super(arg0);
        Syslog.configure(0);
    }

    public static void main(String[] args)
    {
        TestRunner.run(AgentSystemTest.class);
    }

    public static Test suite()
    {
        TestSuite suite= new TestSuite( AgentSystemTest.class );
        return suite;
    }

    /**
     * Polite agents leave their loop within about a second of stop(), well inside the three-second
     * join.
     */
    public void testPoliteAgents() throws Exception
    {
        AgentSystem agentSys = new AgentSystemFactory().createAgentSystem();
        ArrayList   agents   = new ArrayList();

        for (int i = 0; i < 5; i ++)
        {
            AgentName name = agentSys.startAgent(new DummyAgent(true));
            agents.add(name);
        }

        Iterator iAgents = agents.iterator();
        while (iAgents.hasNext())
        {
            AgentName name = (AgentName) iAgents.next();
            // removeAgent blocks in stopAgent until the thread ends or the waits time out.
            agentSys.removeAgent(name);
        }

        agentSys.waitForAllAgents();

        // After shutdown, the next factory call builds a new system instead of reusing this one.
        agentSys.shutdown();
    }

    /**
     * Rude agents ignore stop(), so each removal waits the full three seconds before the interrupt
     * breaks Thread.sleep; five agents take about fifteen seconds.
     */
    public void testRudeAgents() throws Exception
    {
        Syslog.configure(0);
        AgentSystem agentSys = new AgentSystemFactory().createAgentSystem();
        ArrayList agents     = new ArrayList();

        for (int i = 0; i < 5; i ++)
        {
            AgentName name = agentSys.startAgent(new DummyAgent(false));
            agents.add(name);
        }

        Iterator iAgents = agents.iterator();
        while (iAgents.hasNext())
        {
            AgentName name = (AgentName) iAgents.next();
            agentSys.removeAgent(name);
        }

        agentSys.waitForAllAgents();
        agentSys.shutdown();
    }

    /**
     * Shutdown stops every agent itself and signals the inactivity event, so the wait that follows
     * has nothing left to wait for.
     */
    public void testShutdown() throws Exception
    {
        Syslog.configure(0);
        AgentSystem agentSys = new AgentSystemFactory().createAgentSystem();

        ArrayList agents = new ArrayList();

        for (int i = 0; i < 5; i ++)
        {
            AgentName name = agentSys.startAgent(new DummyAgent(false));
            agents.add(name);
        }

        agentSys.shutdown();
        agentSys.waitForAllAgents();
    }

    /**
     * Sleeps in one-second steps until stopped, and the polite flag decides whether stop() has any
     * effect.
     */
    class DummyAgent implements Agent
    {
        volatile boolean _stopped = false;
        boolean _polite;

        MessageReceiver _receiver;

        public DummyAgent(boolean polite)
        {
            _polite = polite;
        }

        /**
         * Binds a message receiver to a new local locator, which exercises the transport service
         * from inside the agent; destroy closes it.
         */
        public void init(AgentName name, AgentSystem system)
            throws JasException
        {
            ServiceRoot svcRoot = system.getServiceRoot();
            TransportSystem transportSys = svcRoot.getTransportSystem();
            Locator localLoc = transportSys.newLocalLocator();

            _receiver = transportSys.newMessageReceiver();
            _receiver.bindToLocalLocator(localLoc);
            _receiver.addMessageListener(new DummyListener());
        }

        public void destroy()
        {
            try
            {
                // The receiver is null when init failed before creating it, and close errors are
                // ignored.
                if (_receiver != null) _receiver.close();
            }
            catch (Exception e)
            {}
        }

        public void stop()
        {
            // A rude agent sets the flag to false, so only an interrupt ends its loop.
            _stopped = _polite;
        }

        public void run()
        {
            // An InterruptedException from sleep leaves the loop, which ends run and the agent.
            try
            {
                // The flag is volatile so that a change made by stop() on another thread is seen
                // here.
                while (!_stopped)
                {
                    Thread.sleep(1000);
                }
            }
            catch (Exception e)
            {}
        }
    }

    class DummyListener implements MessageListener
    {
        public void receiveMessage(TransportMessage msg)
        {}
    }
}

/*
 * Runs agents, each on its own thread, on top of a service container and tracks them in a map
 * keyed by agent name. startAgent registers and starts an AgentThread. removeAgent takes the entry
 * out, stops the thread and signals the inactivity event once the map is empty, which is what
 * waitForAllAgents blocks on. shutdown stops every agent before shutting the container down. A JVM
 * shutdown hook runs the same teardown if nobody called shutdown.
 */
package com.renvevik.safeguard;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.service.ServiceContainer;
import com.renvevik.utils.SyncEvent;

import java.util.Enumeration;
import java.util.Hashtable;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentCreationException;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.service.ServiceRoot;

class AgentSystemImpl implements AgentSystem
{
    /**
     * Container passed in at construction; it is handed out as the service root and shut down
     * together with the system.
     */
    private final ServiceContainer _svcRoot;

    /**
     * Every agent thread started by this system is created in this group.
     */
    private final ThreadGroup _agentGroup;

    // stores [ agent name string, AgentThread ]
    private final Hashtable _agents;

    /**
     * Used only for thread names; agent names come from the naming service.
     */
    private long _lastAgentId;

    /**
     * Set last in shutdown, after agents are stopped and services closed; once true,
     * getServiceRoot throws.
     */
    private boolean _isShutdown;

    /**
     * Reset on each start and signalled when the agent map empties or all agents are removed.
     */
    private SyncEvent _inactivityEvent = new SyncEvent();

    public AgentSystemImpl(ServiceContainer svcRoot)
    {
        _svcRoot = svcRoot;
        _agents  = new Hashtable();
        _agentGroup = new ThreadGroup("Agents");
        // Each instance registers its own hook, which shuts the system down at JVM exit if that
        // has not happened yet.
        Runtime.getRuntime().addShutdownHook(new ExitHandler(this));
    }

    /**
     * Returns the services root.
     */
    public ServiceRoot getServiceRoot()
    {
        if (_isShutdown) throw new IllegalStateException(
            "Agent system has been shut down");

        return _svcRoot;
    }

    /**
     * Indicates the shutdown state.
     */
    public boolean isShutdown()
    {
        return _isShutdown;
    }

    /**
     * Shutdown the agent system.
     */
    public synchronized void shutdown()
    {
        // Repeat calls do nothing, and being synchronized keeps the exit handler and a caller from
        // both running the teardown.
        if (_isShutdown) return;

        Syslog.debug(this, "Shutting down agent system...");
        // Agents are stopped first, each given time to end, before the service container is shut
        // down.
        removeAllAgents();
        _svcRoot.shutdown();
        _isShutdown = true;
        Syslog.info(this, "Agent system was shutdown.");
    }

    /**
     * Starts an agent using the given implementation name.
     */
    public AgentName startAgent(String className)
        throws AgentCreationException
    {
        try
        {
            // The class needs a public no-argument constructor and must implement Agent; any
            // reflection or cast failure becomes an AgentCreationException.
            Agent agent = (Agent) Class.forName(className).newInstance();
            return startAgent(agent);
        }
        catch (Exception e)
        {
            throw new AgentCreationException("Agent creation failed", e);
        }
    }

    /**
     * Starts the given agent.
     */
    public AgentName startAgent(Agent agent)
        throws AgentCreationException
    {
        try
        {
            _inactivityEvent.reset(); // reset event, it isn't true after an agent is started

            // The counter starts at zero, so the first agent runs in thread "Agent 0" and the
            // second in "Agent 1".
            String threadName = new StringBuffer("Agent ").append(nextAgentId()).toString();
            AgentName name = _svcRoot.getAgentNamingService().createAgentName();
            AgentThread agThread = new AgentThread(this, agent, name, _agentGroup,threadName);

            // The entry is added before the thread starts, so a thread that ends at once still
            // finds its entry when it calls removeAgent.
            _agents.put(name.toString(), agThread);
            agThread.start();
            Syslog.debug(this, new StringBuffer("Agent ").append(name).append(" started").toString());

            return name;
        }
        catch (Exception e)
        {
            throw new AgentCreationException("Agent creation failed", e);
        }
    }

    /**
     * Removes the agent with a given agent name.
     */
    public void removeAgent(AgentName name)
    {
        // Called by outside callers and also by the agent's own thread when it ends; the second
        // removal finds nothing and only rechecks emptiness.
        AgentThread agThread = (AgentThread) _agents.remove(name.toString());
        if (agThread != null)
        {
            // When called from the agent's own thread, stopAgent returns at once instead of
            // joining itself.
            agThread.stopAgent();
        }

        // Emptiness is signalled even for an unknown name, so waiters wake whenever the map is
        // empty.
        if (_agents.isEmpty()) _inactivityEvent.signal();
    }

    private void removeAllAgents()
    {
        // Iterates a copy because each thread that ends calls removeAgent on the live map while
        // this loop runs.
        Hashtable t = (Hashtable) _agents.clone();
        Enumeration enumeration = t.elements();
        while (enumeration.hasMoreElements())
        {
            AgentThread agThread = (AgentThread) enumeration.nextElement();
            agThread.stopAgent();
        }

        // Entries whose threads did not end within stopAgent's waits are dropped here too.
        _agents.clear();
        _inactivityEvent.signal();
    }

    /**
     * Waits indefinitely until no agents remain to be run. This
     * method will only return once all agents have been removed. The caller
     * is responsible for killing the agents through one way or
     * another.
     *
     * @throws InterruptedException if the thread is interrupted
     */
    public void waitForAllAgents()
        throws InterruptedException
    {
        // The event is signalled by removeAgent when the map empties and by removeAllAgents during
        // shutdown.
        _inactivityEvent.waitFor();
    }

    private static class ExitHandler extends Thread
    {
        private final AgentSystemImpl _as;

        ExitHandler(AgentSystemImpl as)
        {
            super("Agent system exit handler");
            _as = as;
        }

        public void run()
        {
            Syslog.debug(this, "Handling agent system exit");

            try
            {
                // Holding the system's lock makes the check and the shutdown one step against a
                // concurrent synchronized shutdown call.
                synchronized (_as)
                {
                    if (!_as.isShutdown())
                        _as.shutdown();
                }
            }
            catch (Throwable t)
            {
                // Errors are logged rather than thrown because this runs as a JVM shutdown hook.
                Syslog.error(this, "Error shutting down agent system " +
                             " in exit handler thread.", t);
            }
        }
    }

    /**
     * Synchronized so that concurrent starts never get the same id; the post-increment returns the
     * value from before the increment.
     */
    private synchronized long nextAgentId()
    {
        return _lastAgentId ++;
    }
}

/*
 * Runs one agent on a dedicated thread: init, then run, then destroy in all cases, and finally
 * removal from the agent system. stopAgent is called from other threads. It asks the agent to
 * stop, waits up to three seconds, then interrupts it and waits up to two more before returning.
 * The shared _stopping flag makes the thread's own exit and the first stopAgent call end any later
 * stopAgent attempts.
 */
package com.renvevik.safeguard;

import com.renvevik.log.Syslog;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;

class AgentThread extends Thread
{
    private AgentSystem _system;

    private AgentName _name;

    private Agent _agent;

    /**
     * Set by the first stopAgent call or when the agent finishes, so later stopAgent calls return
     * at once.
     */
    private boolean _stopping = false;

    public AgentThread(AgentSystem system, Agent agent,
                       AgentName name, ThreadGroup group,
                       String threadName)
    {
        super(group, threadName);
        _system = system;
        _agent  = agent;
        _name   = name;
    }

    public void run()
    {
        try
        {
            try
            {
                // If init throws, run is skipped but destroy still runs.
                _agent.init(_name, _system);
                _agent.run();
            }
            finally
            {
                _agent.destroy();
                _stopping = true;
            }

            Syslog.debug(this, new StringBuffer("Agent ")
                         .append(_name)
                         .append(" ended").toString());
        }
        catch (Throwable t)
        {
            Syslog.error(this, new StringBuffer("Agent ").append(_name)
                         .append(" failed").toString(), t);
        }
        finally
        {
            // Runs on every path, failures included, so the system drops this agent's entry once
            // its thread ends.
            _system.removeAgent(_name);
        }
    }

    public void stopAgent()
    {
        // Only the first call acts, and never on the agent's own thread, which would join itself.
        if (_stopping || Thread.currentThread() == this) return;

        _stopping = true;

        _agent.stop();

        try
        {
            // Gives the agent up to three seconds to return on its own after stop().
            this.join(3000);
        }
        catch (InterruptedException e)
        {}

        if (isAlive())
        {
            Syslog.debug(this, new StringBuffer("Killing agent ").append(_name).toString());
            // An interrupt wakes a blocking sleep or wait, then the agent gets up to two more
            // seconds, and stopAgent returns whether or not it has ended.
            interrupt();
            try { join(2000); } catch (InterruptedException e2) {}
        }
    }
}

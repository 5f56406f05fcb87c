/*
 * Boots the agent platform: it configures logging from system properties, creates an AgentSystem
 * through AgentSystemFactory, starts one agent per command-line class name, waits for all of them,
 * then shuts the system down.
 */
package com.renvevik.safeguard.service.boot;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

public final class Startup {


    //data

    private AgentSystem _agentSystem;

    private String[] _agentClasses;

    //constructors

    public Startup( String[] agentClasses )
        throws Exception {

        _agentClasses = agentClasses;

        _agentSystem = new AgentSystemFactory().createAgentSystem();
    }


    //operations

    /**
     * Starts each agent class, waits until all agents have ended, then shuts the system down.
     */
    public void run()
        throws Exception {

        try {
            for ( int i = 0; i < _agentClasses.length; i++ ) {
                _agentSystem.startAgent( _agentClasses[i] );
            }
            _agentSystem.waitForAllAgents();
        } finally {
            // Runs in finally, so the system is shut down even when an agent fails to start or the
            // wait throws; agents listed after a failing one are never started.
            _agentSystem.shutdown();
        }
    }

    public static void main( String[] args ) {
        try {
            Syslog.configure( System.getProperties() );
            System.out.println( "Starting SAFEGUARD platform..." );
            Startup startup = new Startup( args );
            startup.run();
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

}

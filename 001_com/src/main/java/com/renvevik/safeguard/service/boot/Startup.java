package com.renvevik.safeguard.service.boot;

import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

public final class Startup {


    //data

    private AgentSystem _agentSystem;

    //constructors

    public Startup()
        throws Exception {

        // The agent system is built in the constructor, so creation errors surface before run.
        _agentSystem = new AgentSystemFactory().createAgentSystem();
    }


    //operations

    public void run()
        throws Exception {
    }

    public static void main( String[] args ) {
        try {
            System.out.println( "Starting SAFEGUARD platform..." );
            Startup startup = new Startup();
            startup.run();
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }

}

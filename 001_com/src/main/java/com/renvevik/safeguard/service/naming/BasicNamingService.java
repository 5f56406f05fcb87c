package com.renvevik.safeguard.service.naming;

import com.renvevik.safeguard.service.ServiceObject;

import java.rmi.dgc.VMID;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.service.naming.AgentNamingService;

/**
 * Gives each agent a name that is unique across virtual machines.
 */
public class BasicNamingService extends ServiceObject implements AgentNamingService {

    public AgentName createAgentName() {
        return new BasicAgentName( new VMID().toString() );
    }

    /**
     * ServiceContainer stores this service under this interface.
     */
    public Class getServiceClass() {
        return AgentNamingService.class;
    }
}

/*
 * Builds the shared agent system on demand: it reads platform properties from a config file, hands
 * them to a service loader to get a service container, and wraps that container in an agent
 * system. The result is kept in a static field. Every later call reuses it until it reports being
 * shut down, and the next call after that builds a fresh one.
 */
package com.renvevik.safeguard;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.service.ServiceContainer;
import com.renvevik.safeguard.service.ServiceLoader;
import com.renvevik.safeguard.service.ServicePropertiesImpl;

import java.io.FileInputStream;
import java.io.IOException;

import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

public class AgentSystemFactory
{
    /** Stores the singleton agent system */
    private static AgentSystemImpl _agentSystem = null;

    /** Default config file */
    private static final String DEF_CONFIG_FILE = "platform.ini";

    public AgentSystem createAgentSystem()
        throws JasException
    {
        try
        {
            // Reuse holds across factory instances because the field is static, and a system that
            // was shut down is replaced rather than returned.
            if (_agentSystem == null || _agentSystem.isShutdown())
            {
                Syslog.info(this, "Creating agent system");

                ServiceProperties props = loadProperties();
                ServiceContainer sc = loadServices(props);
                _agentSystem = new AgentSystemImpl(sc);
            }

            return _agentSystem;
        }
        catch (Exception e)
        {
            // Any failure, whether reading the file, loading services or building the system,
            // surfaces as a JasException carrying the cause. The cached field keeps its old value
            // because it is assigned only after construction succeeds.
            throw new JasException("Agent system creation failed", e);
        }
    }

    private ServiceProperties loadProperties()
        throws IOException
    {
        String cfgFile = System.getProperty("safeguard.config");
        // The safeguard.config system property overrides the default, and a relative name resolves
        // against the working directory.
        if (cfgFile == null) cfgFile = DEF_CONFIG_FILE;

        ServicePropertiesImpl props = new ServicePropertiesImpl();

        Syslog.debug(this,
                     new StringBuffer("Loading platform properties from file ")
                     .append(cfgFile).toString());
        props.loadFromStream(new FileInputStream(cfgFile));

        return props;
    }

    private ServiceContainer loadServices(ServiceProperties props)
        throws ServiceException, ServiceFailure
    {
        ServiceLoader svcLoader = new ServiceLoader(props);
        return svcLoader.loadServices();
    }
}

/*
 * Factory that builds a new transport system on each call, from the given settings, which select
 * the transport services it loads.
 */
package com.renvevik.safeguard.service.transport;

import com.renvevik.safeguard.service.spi.ServiceFactory;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

public class BasicTransportSystemFactory implements ServiceFactory
{
    public Service getService (ServiceProperties env)
        throws ServiceException, ServiceFailure
    {
        return new BasicTransportSystem(env);
    }
}

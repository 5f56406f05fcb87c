package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.service.spi.ServiceFactory;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

/**
 * Factory for TCP MTS service
 * Looks for the following named environment properties in order to
 * get initialization parameters: <br>
 * 
 * <p>
 * <ul>
 * <li> service/transport/tcp/port - Port number
 * </ul>
 */

public class TcpMtsFactory implements ServiceFactory
{
	/**
	 * Used whenever service/transport/tcp/port is absent or does not parse as an integer.
	 */
	static final int DEF_TCP_SERVER_PORT = 7821;

	/* 
	 * @see com.renvevik.safeguard.service.spi.ServiceFactory#getService(ServiceProperties)
	 */
	public Service getService(ServiceProperties env) throws ServiceException, ServiceFailure {
		try {
			int defPort = getTcpServerPort(env);
			return new TcpMts(defPort);
		} catch (Exception e) {
			// Any exception from reading the port or constructing TcpMts reaches the caller
			// wrapped as a ServiceFailure.
			throw new ServiceFailure("Error creating tcp message transport service", e);
		}
	}

	/**
	 * Returns the parsed port, or 7821 if the property is missing or not a decimal integer; only
	 * the second case logs a warning.
	 */
	private static int getTcpServerPort(ServiceProperties env) {
		String portStr = (String)env.get("service/transport/tcp/port");
		if (portStr != null) {
			try {
				return Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				Syslog.warn(TcpMtsFactory.class, "Invalid tcp port. Using defaults.", portStr);
			}
		}
		return DEF_TCP_SERVER_PORT;
	}
}

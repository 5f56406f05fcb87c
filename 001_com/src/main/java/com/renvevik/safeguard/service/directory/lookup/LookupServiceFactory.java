/*
 * Builds a LookupService from service properties, reading the server host, port and lease time
 * under service/directory/lookup and falling back to defaults when a value is missing or unusable;
 * any exception while creating the service is rethrown as ServiceFailure.
 */
package com.renvevik.safeguard.service.directory.lookup;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.service.spi.ServiceFactory;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

public class LookupServiceFactory implements ServiceFactory {
    // ms
    public static final int MIN_LEASING_TIME_MS = 90000;

    /**
     * Used both when no lease time is configured and when the configured one is too small.
     */
    public static final int DEF_LEASING_TIME_MS = 180000;

    public Service getService(ServiceProperties env) throws ServiceException,
            ServiceFailure {
        try {
            String host = getServerHost(env);
            int port = getServerPort(env);
            int leaseTimeMs = getLeaseTime(env);
            return new LookupService(host, port, leaseTimeMs);
        } catch (Exception e) {
            throw new ServiceFailure(
                    "Error creating lookup agent directory service", e);
        }
    }

    private String getServerHost(ServiceProperties env) {
        String hostName = (String) env.get("service/directory/lookup/hostName");
        if (hostName == null) {
            // Without a configured host the lookup server is expected on the local machine.
            hostName = "localhost";
        }
        return hostName;
    }

    private int getServerPort(ServiceProperties env) {
        int port = 7209;
        String portStr = (String) env.get("service/directory/lookup/port");
        if (portStr != null) {
            try {
                // A non-numeric port keeps 7209 and only logs a warning; the parsed number is not
                // range-checked.
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                Syslog.warn(this, "Invalid port number " + portStr
                        + ". Using default port " + port);
            }
        }
        return port;
    }

    public int getLeaseTime(ServiceProperties env) {
        int time = DEF_LEASING_TIME_MS;
        String str = (String) env
                .get("service/directory/lookup/leaseTimeMs");
        if (str != null) {
            try {
                time = Integer.parseInt(str);
                // Values under 90000 ms are replaced by the default, not by the minimum: e.g.
                // 60000 gives 180000, while 90000 is kept and leads to a renewal period of 85000
                // ms.
                if (time < MIN_LEASING_TIME_MS) {
                    Syslog.warn(this, "Too small leasing time value " + str
                            + ". Using default value " + DEF_LEASING_TIME_MS + " [ms]");
                    time = DEF_LEASING_TIME_MS;
                }
            } catch (NumberFormatException e) {
                Syslog.warn(this, "Invalid leasing time value " + str
                        + ". Using default value " + time + " [ms]");
            }
        }
        return time;
    }
}

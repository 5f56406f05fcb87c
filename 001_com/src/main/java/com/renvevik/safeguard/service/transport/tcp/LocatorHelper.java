/*
 * Static helpers that find the TCP endpoint in a locator's address list.
 */
package com.renvevik.safeguard.service.transport.tcp;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;

import org.meldeno.agent.Address;
import org.meldeno.agent.Locator;

class LocatorHelper
{
    /**
     * Scans addresses in list order. An empty list, or one with no address whose protocol is
     * exactly "tcp", gives false.
     */
    public static boolean isSupported (Locator locator)
    {
        List addresses = locator.getAddressList();
        Iterator iAddresses = addresses.iterator();
        while (iAddresses.hasNext()) {
            Address address = (Address) iAddresses.next();
            if ("tcp".equals (address.getProtocol())) {
                return (true);
            }
        }
        return false;
    }
    
    /**
     * If several addresses are tcp, the first in the list wins; none throws
     * IllegalArgumentException. The InetSocketAddress constructor tries to resolve the host name.
     */
    public static InetSocketAddress getAddress (Locator locator)
    {
        List addresses = locator.getAddressList();
        Iterator iAddresses = addresses.iterator();
        while (iAddresses.hasNext()) {
            Address address = (Address) iAddresses.next();
            if ("tcp".equals (address.getProtocol())) {
                return (new InetSocketAddress 
                               (address.getHost(), address.getPort()));
            }
        }
        throw new IllegalArgumentException ("Invalid tcp locator");
    }
}

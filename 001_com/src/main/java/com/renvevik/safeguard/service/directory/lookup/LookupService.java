/*
 * Implements the agent directory on top of a remote lookup server: each registered agent
 * description is turned into an entry, registered for a lease, and the lease kept in a LeaseMap. A
 * daemon timer runs a renewal task on that map for the service's lifetime unless leases never
 * expire. Deregister and modify keep the map in step with the server, search converts matching
 * entries back into descriptions, and close stops renewal before cancelling whatever leases
 * remain.
 */
package com.renvevik.safeguard.service.directory.lookup;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.lookup.Entry;
import com.renvevik.safeguard.lookup.Lease;
import com.renvevik.safeguard.lookup.LeaseList;
import com.renvevik.safeguard.lookup.LookupException;
import com.renvevik.safeguard.lookup.NameBoundException;
import com.renvevik.safeguard.lookup.NameNotFoundException;
import com.renvevik.safeguard.lookup.remote.RemoteLookup;
import com.renvevik.safeguard.service.ServiceObject;
import com.renvevik.safeguard.service.directory.BasicAgentDescription;
import com.renvevik.safeguard.service.naming.BasicAgentName;

import java.util.Iterator;
import java.util.Timer;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.directory.AlreadyRegisteredException;
import org.meldeno.agent.service.directory.DirectoryFailure;
import org.meldeno.agent.service.directory.NotRegisteredException;
import org.meldeno.agent.service.directory.SearchException;

/**
 * Agent directory service implementation based on the Lookup library.
 * 
 */
public class LookupService extends ServiceObject implements
        AgentDirectoryService {
    private RemoteLookup _remote;

    private LeaseMap _leaseMap;

    private long _leaseTimeMs;

    private Timer _timer;

    public LookupService(String serverHost, int serverPort, int leaseTimeMs) {
        _remote = new RemoteLookup(serverHost, serverPort);
        // Remote calls time out after half the lease time, e.g. 90000 ms for a 180000 ms lease.
        _remote.setTimeout(leaseTimeMs / 2);
        _leaseMap = new LeaseMap();
        _leaseTimeMs = leaseTimeMs;
        // Leases of Lease.FOREVER need no renewal, so _timer stays null and close skips cancelling
        // it.
        if (_leaseTimeMs != Lease.FOREVER) {
            startRenewal();
        }
    }

    /**
     * The period is the lease time minus 5000 ms, so for a 180000 ms lease the task first runs
     * after 5000 ms and then every 175000 ms.
     */
    private void startRenewal() {
        // Renew leases one time before expiration time
        long renewPeriodMs = _leaseTimeMs - DynamicRTT.MIN_RENEW_RTT;
        // A daemon timer does not keep the JVM alive.
        _timer = new Timer(true);
        _timer.schedule(new LeaseRenewalTask(_leaseMap, _remote, renewPeriodMs),
                DynamicRTT.MIN_RENEW_RTT, renewPeriodMs);
    }

    /**
     * Renewal is stopped first so no new run starts; the remaining leases are read from the map
     * and cancelled remotely before the map is cleared.
     */
    public void close() {
        if (_timer != null) {
            _timer.cancel();
        }
        ensureRemoteCancel();
        _remote.close();
        _leaseMap.clear();
    }

    // @see org.meldeno.agent.service.directory.AgentDirectoryService
    public AgentDescription createAgentDescription() {
        return new BasicAgentDescription();
    }

    // @see org.meldeno.agent.service.directory.AgentDirectoryService
    public void register(AgentDescription desc)
            throws AlreadyRegisteredException, DirectoryFailure {

        AgentName name = desc.getAgentName();
        if (name == null) {
            throw new DirectoryFailure("AgentName is empty");
        }
        try {
            Entry entry = desc2entry(desc);
            // The server's lease is stored so the renewal task picks it up.
            Lease lease = _remote.register(entry, _leaseTimeMs);
            _leaseMap.add(lease);
            Syslog.debug(this, entry.getName() + " registered");
        } catch (NameBoundException nbe) {
            throw new AlreadyRegisteredException(name.toString());
        } catch (Exception e) {
            throw new DirectoryFailure(name.toString(), e);
        }
    }

    // @see org.meldeno.agent.service.directory.AgentDirectoryService
    public void deregister(AgentDescription desc)
            throws NotRegisteredException, DirectoryFailure {

        AgentName name = desc.getAgentName();
        if (name == null) {
            throw new DirectoryFailure("AgentName is empty");
        }
        try {
            Entry entry = desc2entry(desc);
            // The lease is dropped locally before the remote call, so even if unregistering fails
            // it is no longer renewed or cancelled on close.
            Lease lease = _leaseMap.remove(entry);
            _remote.unregister(lease);
            Syslog.debug(this, entry.getName() + " unregistered");
        } catch (NameNotFoundException nnfe) {
            throw new NotRegisteredException(name.toString());
        } catch (Exception e) {
            throw new DirectoryFailure(name.toString(), e);
        }
    }

    // @see org.meldeno.agent.service.directory.AgentDirectoryService
    public void modify(AgentDescription desc) throws NotRegisteredException,
            DirectoryFailure {

        AgentName name = desc.getAgentName();
        if (name == null) {
            throw new DirectoryFailure("AgentName is empty");
        }
        try {
            Entry entry = desc2entry(desc);
            // The new lease is built locally with the full lease time; the server is updated
            // first, and if the name is not in the map the resulting IllegalArgumentException
            // surfaces as DirectoryFailure.
            Lease newLease = new Lease(entry, _leaseTimeMs);
            _remote.update(newLease);
            _leaseMap.update(newLease);
            Syslog.debug(this, entry.getName() + " updated");
        } catch (NameNotFoundException nnfe) {
            throw new NotRegisteredException(name.toString());
        } catch (Exception e) {
            throw new DirectoryFailure(name.toString(), e);
        }
    }

    // @see org.meldeno.agent.service.directory.AgentDirectoryService
    public AgentDescription[] search(AgentDescription desc)
            throws SearchException, DirectoryFailure {
        // Integer.MAX_VALUE serves as no result limit.
        return search(desc, Integer.MAX_VALUE);
    }

    // @see org.meldeno.agent.service.directory.AgentDirectoryService
    public AgentDescription[] search(AgentDescription desc, int maxResults)
            throws SearchException, DirectoryFailure {
        try {
            Entry entry = desc2entry(desc);
            Entry[] result = _remote.search(entry, maxResults);
            AgentDescription[] arr = new AgentDescription[result.length];
            for (int i = 0; i < result.length; i++) {
                arr[i] = entry2desc(result[i]);
            }
            return arr;
        } catch (LookupException e) {
            throw new SearchException("Search directory failed", e);
        } catch (Exception e) {
            throw new DirectoryFailure("Search directory failed", e);
        }
    }

    protected void finalize() throws Throwable {
        close();
    }

    // @see com.renvevik.safeguard.service.ServiceObject
    public Class getServiceClass() {
        return AgentDirectoryService.class;
    }

    /**
     * Failures are only logged so close still closes the connection and clears the map.
     */
    private void ensureRemoteCancel() {
        try {
            LeaseList list = _leaseMap.getLeaseList();
            if (list.size() > 0) {
                _remote.cancel(list);
                Syslog.debug(this, "Remaining leases (" + list.size()
                        + ") cancelled");
            }
        } catch (Exception e) {
            Syslog.warn(this, "Cancel remote leases failed", e);
        }
    }

    private static Entry desc2entry(AgentDescription desc) {
        // A missing agent name gives an entry with an empty name; register, deregister and modify
        // reject that case before calling here, search does not.
        String name = (desc.getAgentName() != null) ? desc.getAgentName()
                .toString() : "";
        Entry e = new Entry(name);
        // The locator is stored as a plain string attribute named locator, ahead of the
        // description's own keys, and each value is stored through toString, with null values kept
        // as null.
        if (desc.getLocator() != null) {
            e.setAttribute("locator", desc.getLocator().toString());
        }
        for (Iterator iKeys = desc.keys(); iKeys.hasNext();) {
            String key = (String) iKeys.next();
            Object obj = desc.get(key);
            if (obj != null) {
                e.setAttribute(key, obj.toString());
            } else {
                e.setAttribute(key, null);
            }
        }
        return e;
    }

    private static AgentDescription entry2desc(Entry e) {
        AgentDescription desc = new BasicAgentDescription();
        desc.setAgentName(new BasicAgentName(e.getName()));
        String locator = e.getAttribute("locator");
        if (locator != null) {
            desc.setLocator(AclLocator.parseLocator(locator));
        }
        // Every attribute, including locator, is also copied into the description as a string
        // value.
        Iterator it = e.getAttributeNames();
        while (it.hasNext()) {
            String key = (String) it.next();
            desc.set(key, e.getAttribute(key));
        }
        return desc;
    }
}

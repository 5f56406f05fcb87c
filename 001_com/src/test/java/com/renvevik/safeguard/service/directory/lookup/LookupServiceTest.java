/*
 * Starts a LookupServer on a free port in its own thread for each test. Two LookupService clients
 * connect to that server. The tests check that one client's registration is visible to the other,
 * that a short lease is kept alive over time, that duplicate registration and foreign
 * deregistration fail, and that a stopped server frees its port.
 */
package com.renvevik.safeguard.service.directory.lookup;

import com.renvevik.safeguard.PlatformTestConfig;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.lookup.remote.LookupServer;
import com.renvevik.safeguard.service.naming.BasicAgentName;

import java.net.ServerSocket;

import junit.framework.TestCase;

import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AlreadyRegisteredException;
import org.meldeno.agent.service.directory.NotRegisteredException;

/**
 * Platforms sharing a directory through a lookup server started on a free port.
 */
public class LookupServiceTest extends TestCase {

    private int _port;
    private LookupServer _server;
    private Thread _serverThread;
    private LookupService _a;
    private LookupService _b;

    /**
     * The server runs in its own thread so that setUp returns while it serves.
     */
    protected void setUp() throws Exception {
        _port = PlatformTestConfig.freePort();
        _server = new LookupServer(_port);
        _serverThread = new Thread(_server);
        _serverThread.start();
    }

    /**
     * Clients are closed before the server is stopped. The null checks cover tests that create
     * only one client.
     */
    protected void tearDown() throws Exception {
        if (_a != null) _a.close();
        if (_b != null) _b.close();
        _server.stopServer();
    }

    private AgentDescription describe(LookupService ds, String name) {
        AgentDescription d = ds.createAgentDescription();
        d.setAgentName(new BasicAgentName(name));
        d.set("NICK", "TACA");
        // A fixed locator. findTaca checks that every hit prints back as this exact text after
        // passing through the server.
        d.setLocator(AclLocator.parseLocator("tcp://127.0.0.1:7821/1;"));
        return d;
    }

    /**
     * Counts the descriptions with NICK TACA as seen by ds, and asserts each one's locator string.
     */
    private int findTaca(LookupService ds) throws Exception {
        AgentDescription template = ds.createAgentDescription();
        template.set("NICK", "TACA");
        AgentDescription[] found = ds.search(template);
        for (int i = 0; i < found.length; i++) {
            assertEquals("tcp://127.0.0.1:7821/1;", found[i].getLocator().toString());
        }
        return found.length;
    }

    public void testTwoClientsRegisterSearchDeregister() throws Exception {
        _a = new LookupService("localhost", _port, 90000);
        _b = new LookupService("localhost", _port, 90000);
        _a.register(describe(_a, "taca"));
        // _b finds what _a registered, so registrations are shared through the server rather than
        // kept per client.
        assertEquals(1, findTaca(_b));
        _a.deregister(describe(_a, "taca"));
        assertEquals(0, findTaca(_b));
    }

    public void testLeaseRenewedAcrossPeriods() throws Exception {
        _a = new LookupService("localhost", _port, 6000);
        _b = new LookupService("localhost", _port, 0);
        _a.register(describe(_a, "taca"));
        // the server drops expired leases every 10 s; the lease is 6 s
        Thread.sleep(22000);
        assertEquals(1, findTaca(_b));
    }

    public void testSecondRegisterAndUnknownDeregisterFail() throws Exception {
        _a = new LookupService("localhost", _port, 90000);
        _b = new LookupService("localhost", _port, 90000);
        _a.register(describe(_a, "taca"));
        try {
            // The name is already taken through _a, so _b's register fails. _b's deregister of
            // that name then fails too, so to _b the entry counts as not registered.
            _b.register(describe(_b, "taca"));
            fail();
        } catch (AlreadyRegisteredException e) {
        }
        try {
            _b.deregister(describe(_b, "taca"));
            fail();
        } catch (NotRegisteredException e) {
        }
    }

    public void testStoppedServerReleasesItsPort() throws Exception {
        _a = new LookupService("localhost", _port, 0);
        // A first search shows the server is serving before it is stopped.
        assertEquals(0, findTaca(_a));
        _server.stopServer();
        // The thread gets up to 5 s to end. Creating a ServerSocket on the port then throws if the
        // server still holds it.
        _serverThread.join(5000);
        assertFalse(_serverThread.isAlive());
        new ServerSocket(_port).close();
    }
}

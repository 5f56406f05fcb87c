/*
 * Sends "hello" through BasicTransportSystem, built either from the shipped settings or from
 * TCP-only settings. One test sends within a single system and another between two TCP-only
 * systems. A third checks that a locator holding only a jms address cannot be bound by a sender.
 * tearDown closes whichever systems a test created.
 */
package com.renvevik.safeguard.service.transport;

import com.renvevik.safeguard.PlatformTestConfig;
import com.renvevik.safeguard.acl.AclAddress;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.service.ServicePropertiesImpl;

import junit.framework.TestCase;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.NotLocatableException;

public class BasicTransportSystemTest extends TestCase {

    private BasicTransportSystem _a;
    private BasicTransportSystem _b;

    protected void tearDown() {
        if (_a != null) _a.close();
        if (_b != null) _b.close();
    }

    /**
     * Only the TCP factory and a free port are set. Two systems in one JVM therefore each get
     * their own port.
     */
    private static ServicePropertiesImpl tcpOnly() throws Exception {
        ServicePropertiesImpl p = new ServicePropertiesImpl();
        p.set("service/transport/tcp/factory",
              "com.renvevik.safeguard.service.transport.tcp.TcpMtsFactory");
        p.set("service/transport/tcp/port", String.valueOf(PlatformTestConfig.freePort()));
        return p;
    }

    /** Sends "hello" from system from to a receiver of system to and returns what arrives. */
    private static TransportMessage send(BasicTransportSystem from, BasicTransportSystem to)
        throws Exception {
        // The receiver is bound to toLoc before anything is sent, so the message has a destination
        // when it arrives.
        Locator toLoc = to.newLocalLocator();
        MessageReceiver receiver = to.newMessageReceiver();
        receiver.bindToLocalLocator(toLoc);
        // A second receiver on another fresh locator of the same system. The message must reach
        // the receiver bound to toLoc, not just any receiver.
        to.newMessageReceiver().bindToLocalLocator(to.newLocalLocator());

        MessageSender sender = from.newMessageSender();
        sender.bindToRemoteLocator(toLoc);
        // The sender field is a locator of the sending system. The TCP test checks that this
        // locator supports tcp.
        TransportMessage msg = sender.createTransportMessage(from.newLocalLocator());
        msg.getPayload().setMessage("hello");
        sender.sendMessage(msg);
        return receiver.getMessage();
    }

    public void testLocalMessageBetweenTwoAgents() throws Exception {
        _a = new BasicTransportSystem(PlatformTestConfig.properties());
        // Sender and receiver live in the same system.
        TransportMessage got = send(_a, _a);
        assertEquals("hello", got.getPayload().getMessage());
    }

    public void testTcpMessageBetweenTwoSystems() throws Exception {
        _a = new BasicTransportSystem(tcpOnly());
        _b = new BasicTransportSystem(tcpOnly());
        TransportMessage got = send(_a, _b);
        assertEquals("hello", got.getPayload().getMessage());
        assertTrue(got.getSender().isProtocolSupported("tcp"));
    }

    public void testUnsupportedLocatorIsNotLocatable() throws Exception {
        _a = new BasicTransportSystem(PlatformTestConfig.properties());
        AclLocator jms = new AclLocator();
        // The only address uses protocol jms. The test expects binding a sender of _a to it to
        // throw NotLocatableException.
        jms.add(new AclAddress("jms", "Q1", "1"));
        try {
            _a.newMessageSender().bindToRemoteLocator(jms);
            fail();
        } catch (NotLocatableException e) {
        }
    }
}

/*
 * Runs two BasicTransportSystems over JMS through a broker. setUp starts the broker with the
 * stubs/jms-broker script on a free port and waits for its "ready" line. One system sets input
 * queue AgentQueue, and the other leaves the input queue unset. A message goes from the first
 * system to the second and a reply comes back. A separate test checks how JmsSunProvider maps the
 * reconnect delay, retry count and port onto the client's connection factory.
 */
package com.renvevik.safeguard.service.transport.jms;

import com.renvevik.safeguard.PlatformTestConfig;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.service.ServicePropertiesImpl;
import com.renvevik.safeguard.service.transport.BasicTransportSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import junit.framework.TestCase;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;

/**
 * Two transport systems talking through a broker that stubs/jms-broker starts on a free port.
 */
public class JmsTransportTest extends TestCase {

    private Process _broker;
    private int _port;
    private BasicTransportSystem _a;
    private BasicTransportSystem _b;

    protected void setUp() throws Exception {
        _port = PlatformTestConfig.freePort();
        // Deleting the unique temp file hands the broker a home path that does not exist yet.
        File home = File.createTempFile("imq", "");
        home.delete();
        ProcessBuilder pb = new ProcessBuilder("bash", "../stubs/jms-broker",
                                               String.valueOf(_port), home.getPath());
        // stderr is merged into stdout so that one reader sees all broker output.
        pb.redirectErrorStream(true);
        _broker = pb.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(_broker.getInputStream()));
        String line;
        // Reads until a line contains "ready" or the stream ends. A null line means the output
        // ended first, and the next assertion fails.
        while ((line = out.readLine()) != null && line.indexOf("ready") < 0) {
        }
        assertNotNull("broker did not start", line);
        // Keeps reading the rest of the broker output until end of stream or an error, such as
        // when the process is destroyed, so that the output pipe keeps being emptied.
        new Thread() {
            public void run() {
                try {
                    while (_broker.getInputStream().read() >= 0) {
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * The transport systems close before the broker is destroyed. waitFor makes teardown wait
     * until the broker process has ended.
     */
    protected void tearDown() throws Exception {
        if (_a != null) _a.close();
        if (_b != null) _b.close();
        _broker.destroy();
        _broker.waitFor();
    }

    /**
     * JMS-only settings pointing at the local broker port. reconnectDelay 1000 and maxRetries 3
     * are the values the provider test expects to see again. A null inputQueue leaves that key
     * unset.
     */
    private ServicePropertiesImpl jms(String inputQueue) {
        ServicePropertiesImpl p = new ServicePropertiesImpl();
        p.set("service/transport/jms/factory",
              "com.renvevik.safeguard.service.transport.jms.JmsMtsFactory");
        p.set("service/transport/jms/hostName", "127.0.0.1");
        p.set("service/transport/jms/hostPort", String.valueOf(_port));
        p.set("service/transport/jms/reconnectDelay", "1000");
        p.set("service/transport/jms/maxRetries", "3");
        if (inputQueue != null) p.set("service/transport/jms/inputQueue", inputQueue);
        return p;
    }

    /** Sends text from fromLoc to loc, written out and parsed back as in a directory. */
    private static void send(BasicTransportSystem from, Locator fromLoc, Locator loc, String text)
        throws Exception {
        MessageSender sender = from.newMessageSender();
        // The locator is printed and parsed back, as it would come from a directory, so its text
        // form alone must be enough to reach the receiver.
        sender.bindToRemoteLocator(AclLocator.parseLocator(loc.toString()));
        TransportMessage msg = sender.createTransportMessage(fromLoc);
        msg.getPayload().setMessage(text);
        sender.sendMessage(msg);
    }

    public void testMessagesBothWaysThroughTheBroker() throws Exception {
        _a = new BasicTransportSystem(jms("AgentQueue"));
        _b = new BasicTransportSystem(jms(null));
        Locator aLoc = _a.newLocalLocator();
        Locator bLoc = _b.newLocalLocator();
        MessageReceiver aReceiver = _a.newMessageReceiver();
        aReceiver.bindToLocalLocator(aLoc);
        MessageReceiver bReceiver = _b.newMessageReceiver();
        bReceiver.bindToLocalLocator(bLoc);

        // _b has no inputQueue set, and its receiver is the one expected to get this text.
        send(_a, aLoc, bLoc, "to default queue");
        TransportMessage got = bReceiver.getMessage();
        assertEquals("to default queue", got.getPayload().getMessage());

        // The reply goes to the sender locator carried inside the received message, not to aLoc
        // itself. This shows that the locator names _a's queue well enough to reach aReceiver.
        send(_b, bLoc, got.getSender(), "reply");
        assertEquals("reply", aReceiver.getMessage().getPayload().getMessage());
    }

    public void testProviderSettingsReachTheClient() throws Exception {
        // Only the provider runs here, with no transport system. The settings reconnectDelay,
        // maxRetries and hostPort are expected as imqReconnectInterval, imqReconnectRetries and
        // imqBrokerHostPort.
        com.sun.messaging.QueueConnectionFactory f = (com.sun.messaging.QueueConnectionFactory)
            new JmsSunProvider().getQueueConnectionFactory(jms(null));
        assertEquals("1000", f.getProperty("imqReconnectInterval"));
        assertEquals("3", f.getProperty("imqReconnectRetries"));
        assertEquals(String.valueOf(_port), f.getProperty("imqBrokerHostPort"));
    }
}

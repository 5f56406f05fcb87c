/*
 * Round-trips message content through the binary encoder and decoder. A Date comes back equal to
 * the one sent, while a HashMap makes the round trip throw IOException.
 */
package com.renvevik.safeguard.acl;

import com.renvevik.utils.ByteStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import junit.framework.TestCase;

/**
 * Serializable content through the binary codec: the content classes pass, others are refused.
 */
public class AclContentTest extends TestCase {

    /**
     * Builds a message whose sender and receiver are the same one-address locator. It encodes the
     * message into an in-memory ByteStream and decodes a new message from those bytes, so a
     * refusal can come from either step.
     */
    private static AclTransportMessage roundTrip(Serializable content) throws IOException {
        AclTransportMessage msg = new AclTransportMessage();
        AclLocator loc = new AclLocator();
        loc.add(new AclAddress("tcp://127.0.0.1:7822/agent"));
        msg.setSender(loc);
        msg.setReceiver(loc);
        msg.getPayload().setMessage(content);
        ByteStream out = new ByteStream();
        AclCodecFactory f = AclCodecFactory.getInstance();
        f.createEncoder(out, AclEncoding.BINARY).encode(msg);
        return f.createDecoder(new ByteArrayInputStream(out.getBytes()), AclEncoding.BINARY).decode();
    }

    public void testOnlyContentClassesAreDecoded() throws Exception {
        // A fixed millisecond value keeps the equality check independent of the current time.
        Date date = new Date(86400000L);
        assertEquals(date, roundTrip(date).getPayload().getMessage());
        try {
            // Passing means an IOException escaped from encoding or decoding. If the round trip
            // returns normally, fail is reached.
            roundTrip(new HashMap());
            fail("a HashMap was decoded");
        } catch (IOException expected) {
        }
    }
}

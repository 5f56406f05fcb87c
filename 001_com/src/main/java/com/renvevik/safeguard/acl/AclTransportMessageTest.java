/*
 * JUnit tests for AclTransportMessage. One test checks that a sender and receiver set on the
 * message are visible both through the message and through its envelope. Two others build a
 * message with multi-address locators, encode it through the codec factory into a ByteStream,
 * decode it back from those bytes and require the result to equal the input. The round trip relies
 * on AclTransportMessage.equals comparing envelope and payload.
 */
package com.renvevik.safeguard.acl;

import com.renvevik.utils.ByteStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class AclTransportMessageTest extends TestCase {
    

    public void testSenderReceiver() {
        AclTransportMessage msg = new AclTransportMessage();
        AclLocator loc1 = new AclLocator();
        // A single address is enough here, because the test only checks that the locator is
        // stored, not how it is encoded.
        loc1.add(new AclAddress("proto://host:10/path1"));
        msg.setSender(loc1);

        assertEquals("Sender", msg.getSender(), loc1);
        // The message accessor and the envelope accessor must agree, since setSender writes
        // through to the envelope.
        assertEquals("Sender2", msg.getEnvelope().getSender(), loc1);

        AclLocator loc2 = new AclLocator();
        loc2.add(new AclAddress("proto://host2:10/path2"));
        msg.setReceiver(loc2);

        assertEquals("Receiver", msg.getReceiver(), loc2);
        assertEquals("Receiver2", msg.getEnvelope().getReceiver(), loc2);
    }

    public void testEncodeDecodeString() throws IOException {
        String s = "this is a set of bytes&#´Hóop()//%·Q%&`líáé´b´<>&nbsp<sma>";
        AclTransportMessage msgIn = new AclTransportMessage();
        AclLocator loc1 = new AclLocator();
        loc1.add(new AclAddress("proto://host:10/path1"));
        loc1.add(new AclAddress("proto2://host2/path2/file"));

        AclLocator loc2 = new AclLocator();
        loc2.add(new AclAddress("proto://203.0.113.10/21048752084975234"));

        msgIn.setSender(loc1);
        msgIn.setReceiver(loc2);
        msgIn.getPayload().setMessage(s);

        ByteStream out = new ByteStream();

        // The encoder and decoder are created with the same encoding code, and the round trip only
        // holds when both sides agree on it.
        short encoding = 1;
        AclCodecFactory f = AclCodecFactory.getInstance();
        AclEncoder encoder = f.createEncoder(out, encoding);
        encoder.encode(msgIn);

        // The decoder reads exactly the bytes the encoder wrote, so no transport is involved in
        // the test.
        ByteArrayInputStream in = new ByteArrayInputStream(out.getBytes());
        AclDecoder decoder = f.createDecoder(in, encoding);
        AclTransportMessage msgOut = decoder.decode();

        assertEquals("Encode==Decode string", msgIn, msgOut);
    }

    public void testEncodeDecodeBytes() throws IOException {
        // Same content as the string test, but as bytes in the platform default charset, so the
        // byte-array payload path is exercised.
        byte[] content = new String("this is a set of bytes&#´Hóop()//%·Q%&`líáé´b´<>&nbsp<sma>").getBytes();

        AclTransportMessage msgIn = new AclTransportMessage();
        AclLocator loc1 = new AclLocator();
        loc1.add(new AclAddress("proto://host:10/path1"));
        loc1.add(new AclAddress("proto2://host2/path2/file"));

        AclLocator loc2 = new AclLocator();
        loc2.add(new AclAddress("proto://203.0.113.10/21048752084975234"));

        msgIn.setSender(loc1);
        msgIn.setReceiver(loc2);
        msgIn.getPayload().setMessage(content);

        ByteStream out = new ByteStream();

        short encoding = 1;
        AclCodecFactory f = AclCodecFactory.getInstance();
        AclEncoder encoder = f.createEncoder(out, encoding);
        encoder.encode(msgIn);

        ByteArrayInputStream in = new ByteArrayInputStream(out.getBytes());
        AclDecoder decoder = f.createDecoder(in, encoding);
        AclTransportMessage msgOut = decoder.decode();

        assertEquals("Encode==Decode bytes ", msgIn, msgOut);
    }

    public static void main (String[] args) {
        TestRunner.run(AclTransportMessageTest.class);
    }

}

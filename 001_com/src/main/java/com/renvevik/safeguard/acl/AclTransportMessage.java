/*
 * Holds an ACL transport message as an envelope, which carries the sender and receiver locators,
 * plus a payload. The sender and receiver accessors forward to the envelope, creating an
 * AclEnvelope on demand if the envelope was set to null, and serialize hands the whole message to
 * the serializer. Equality compares the envelope, then the payload, then the inherited bean state.
 */
package com.renvevik.safeguard.acl;

import com.renvevik.safeguard.JasBeanImpl;

import org.meldeno.agent.Envelope;
import org.meldeno.agent.JasException;
import org.meldeno.agent.JasSerializer;
import org.meldeno.agent.Locator;
import org.meldeno.agent.Payload;
import org.meldeno.agent.TransportMessage;

/**
 * An ACL representation of the transport message.
 * <p>
 *
 * @see TransportMessage
 */

public class AclTransportMessage extends JasBeanImpl implements TransportMessage {
    //
    // Private Members
    //
    private Envelope _envelope;
    private Payload _payload;

    //
    // Constructors
    //

    public AclTransportMessage() {
        // Starting with an empty envelope and payload lets callers use
        // getPayload().setMessage(...) or the sender and receiver setters at once, without null
        // checks.
        setEnvelope(new AclEnvelope());
        setPayload(new AclPayload());
    }


    //
    // Public Methods
    //

    public Locator getSender() { return(_envelope != null?_envelope.getSender():null); }

    public void setSender(Locator sender) {
        // Recreates the envelope if setEnvelope(null) cleared it, so setting a sender never fails
        // on a missing envelope.
        if (_envelope == null)
            setEnvelope(new AclEnvelope());

        _envelope.setSender(sender);
    }

    public Locator getReceiver() {
        return(_envelope != null?_envelope.getReceiver():null);
    }

    public void setReceiver(Locator receiver) {
        if (_envelope == null)
            setEnvelope(new AclEnvelope());

        _envelope.setReceiver(receiver);
    }

    public Envelope getEnvelope() {	return(_envelope); }

    public void setEnvelope(Envelope envelope) {
        _envelope = envelope;
    }

    public Payload getPayload() {
        return(_payload);
    }
    public void setPayload(Payload payload) {
        _payload = payload;
    }

    /**
     * Acts as a path dispatcher through the serializer.
     */
    public void serialize(JasSerializer serializer) throws JasException {
        // Double dispatch: the serializer, not this class, decides how the message is written.
        serializer.serialize(this);
    }

    //
    // JasBean
    public boolean equals(Object o) {
        if (!(o instanceof TransportMessage))
            return(false);

        return(equals((TransportMessage)o));
    }

    public boolean equals(TransportMessage msg) {
        if (msg == this) return(true);

        // Uses the two-argument equals helper inherited from JasBeanImpl; a mismatch in envelope
        // or payload ends the check before the superclass comparison runs.
        if (!equals(_envelope, msg.getEnvelope())) return(false);
        if (!equals(_payload, msg.getPayload())) return(false);

        return(super.equals(msg));
    }
}

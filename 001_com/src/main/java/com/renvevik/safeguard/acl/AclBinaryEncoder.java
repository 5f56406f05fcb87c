/*
 * Writes a transport message in the binary layout AclBinaryDecoder reads: a version byte, then
 * envelope, payload and message attributes, each group in the same fixed order, all through one
 * DataOutputStream that encode flushes at the end. Content is written according to the payload's
 * content type, and attribute values are reduced to strings.
 */
package com.renvevik.safeguard.acl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.meldeno.agent.Envelope;
import org.meldeno.agent.JasBean;
import org.meldeno.agent.Locator;
import org.meldeno.agent.Payload;

/**
 * Encode ACL transport message to binary format.
 */
public class AclBinaryEncoder implements AclEncoder {

	private static final byte VERSION = 2;
	final DataOutputStream _out;

	/**
	 * @param out Stream to encode message to.
	 */	
	public AclBinaryEncoder(OutputStream out) {
		_out = new DataOutputStream(out);
	}

	public short getEncoding() {
		return AclEncoding.BINARY;
	}

	public void encode(AclTransportMessage message) 
	throws IOException {
		_out.writeByte(VERSION);
		body(message);
		_out.flush();
	}

	private void body(AclTransportMessage message) 
	throws IOException {
		envelope(message.getEnvelope());
		payload(message.getPayload());
		customAttributes(message);
	}

	private void envelope(Envelope env) 
	throws IOException {
		locator(env.getSender());
		locator(env.getReceiver());
		customAttributes(env);
	}

	private void locator(Locator loc) 
	throws IOException {
		List addresses = loc.getAddressList();
		StringBuffer addressSeq = new StringBuffer();
		for (Iterator iAddresses = addresses.iterator(); iAddresses.hasNext();) {
			addressSeq.append(iAddresses.next().toString());
			addressSeq.append(";");
		}
		_out.writeUTF(addressSeq.toString());
		customAttributes(loc);
	}

	private void payload(Payload p) 
	throws IOException {
		_out.writeUTF(p.getContentType());
		content(p.getContentType(), p.getMessage());
		customAttributes(p);
	}

	private void content(String contentType, Object content) 
	throws IOException {
		// The cast follows the declared content type, so content that does not match its type
		// fails with ClassCastException before any content bytes are written.
		if (AclContentTypes.BINARY.equals(contentType)) {
			encodeBytes((byte[])content);
		} else if (AclContentTypes.TEXT.equals(contentType)) { 
			encodeText((String)content);
		} else if (AclContentTypes.JAVA_SERIALIZABLE.equals(contentType)) {
			encodeSerializable((Serializable)content);
		} else {
			throw new IOException("Unsupported content type " + contentType);
		}
	}

	private void customAttributes(JasBean bean) 
	throws IOException {
		// The count written here must equal the number of keys iterated below, or the decoder
		// misreads every later field.
		int size = bean.size();
		_out.writeInt(size);
		if (size > 0) {
			String key;
			Object value;
			Iterator it = bean.keys();
			while (it.hasNext()) {
				key = (String)it.next();
				value = bean.get(key);
				_out.writeUTF(key);
				// Null values become "", so the decoder cannot tell a null from an empty string.
				if (value != null) {
					_out.writeUTF(value.toString());
				} else {
					_out.writeUTF("");
				}
			}
		}
	}

	private void encodeText(String text) 
	throws IOException {
		_out.writeUTF(text);
	}

	private void encodeSerializable(Serializable obj) 
	throws IOException {
		// A fresh ObjectOutputStream writes its own stream header before the object; the decoder
		// opens a matching ObjectInputStream per payload.
		ObjectOutputStream oos = new ObjectOutputStream(_out);
		oos.writeObject(obj);
	}

	private void encodeBytes(byte[] d) 
	throws IOException {
		// The length prefix lets the decoder allocate the exact array before reading the bytes.
		_out.writeInt(d.length);
		_out.write(d);
	}

}

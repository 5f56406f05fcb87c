/*
 * Reads one transport message back from the binary form the matching encoder writes: a version
 * byte, then the envelope (sender and receiver locators, each a ';'-joined address string plus
 * attributes), the payload (content-type string, content, attributes) and finally the message's
 * own attributes. Every step reads from the one shared DataInputStream in a fixed order, so a
 * field read out of turn shifts all later reads. Serialized content passes a class filter before
 * any class is loaded.
 */
package com.renvevik.safeguard.acl;

import com.renvevik.safeguard.JasBeanImpl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.meldeno.agent.Payload;

/**
 * Decode ACL transport message from binary format.
 */
public class AclBinaryDecoder implements AclDecoder {

	/**
	 * Must equal the byte AclBinaryEncoder writes; header rejects any other value with
	 * IOException.
	 */
	private static final byte VERSION = 2;
	/**
	 * The classes a serializable content may hold: names, or packages ending in '.'. Any other
	 * class in the stream is refused before it is loaded.
	 */
	private static final String[] CONTENT_CLASSES = {
		"java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
		"java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
		"java.lang.Boolean", "java.lang.Character", "java.util.Date", "java.sql.Timestamp",
		"se.ixvotia.rtslab.messages." };
	private DataInputStream _in;

	/**
	 * @param in Stream used to read incoming message.
	 */	
	public AclBinaryDecoder(InputStream in) {
		_in = new DataInputStream(in);
	}

	public short getEncoding() {
		return AclEncoding.BINARY;
	}

	public AclTransportMessage decode() 
	throws IOException {
		header();
		return body();
	}

	private void header() 
	throws IOException {
		byte version = _in.readByte();
		if (version != VERSION) {
			throw new IOException("Unsuported binary encoder version (" +
				version + ")");
		}
	}

	private AclTransportMessage body() 
	throws IOException {
		AclTransportMessage message = new AclTransportMessage();
		message.setEnvelope(envelope());
		message.setPayload(payload());
		customAttributes(message);
		return message;
	}

	private AclEnvelope envelope() 
	throws IOException {
		AclEnvelope envelope = new AclEnvelope();
		envelope.setSender(locator());
		envelope.setReceiver(locator());
		customAttributes(envelope);
		return envelope;
	}

	private AclLocator locator() 
	throws IOException {
		// parseLocator builds an AclAddress per token, so a malformed address surfaces as
		// IllegalArgumentException rather than IOException.
		AclLocator loc = AclLocator.parseLocator(_in.readUTF());
		customAttributes(loc);
		return loc;
	}

	private AclPayload payload() 
	throws IOException {
		AclPayload payload = new AclPayload();
		String contentType = _in.readUTF();
		payload.setContentType(contentType);
		content(payload, contentType);
		customAttributes(payload);
		return payload;
	}

	/**
	 * The content type read just before decides which form of content follows; an unknown type
	 * ends decoding with IOException.
	 */
	private void content(Payload payload, String contentType) 
	throws IOException {
		if (AclContentTypes.TEXT.equals(contentType)) { 
			payload.setMessage(decodeText());
		} else if (AclContentTypes.JAVA_SERIALIZABLE.equals(contentType)) {
			payload.setMessage(decodeSerializable());
		} else if (AclContentTypes.BINARY.equals(contentType)) {
			payload.setMessage(decodeBytes());
		} else {
			throw new IOException("Unsupported content type " + contentType);
		}
	}

	private String decodeText() 
	throws IOException {
		return _in.readUTF();
	}

	private Serializable decodeSerializable() 
	throws IOException {
		try {
			// A new ObjectInputStream per payload consumes the stream header that the encoder's
			// fresh ObjectOutputStream wrote.
			ObjectInputStream ois = new ObjectInputStream(_in) {
				// Called for each class descriptor in the stream, superclasses included, so
				// decoding an Integer also needs java.lang.Number to pass.
				protected Class resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException {
					if (!isContentClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Not a content class");
					return super.resolveClass(desc);
				}

				// Dynamic proxy classes are refused outright, whatever interfaces they name.
				protected Class resolveProxyClass(String[] interfaces)
				throws IOException {
					throw new InvalidClassException("Proxy", "Not a content class");
				}
			};
			return (Serializable)ois.readObject();
		} catch (ClassNotFoundException cnfe) {
			throw new IOException("Unknown content class");
		} catch (OptionalDataException ode) {
			throw new IOException("Invalid content format");
		}
	}

	/** Whether the class (or the element class of an array) is one of CONTENT_CLASSES. */
	private static boolean isContentClass(String name) {
		// Strips array brackets, the 'L' and the trailing ';': "[[Ljava.util.Date;" becomes
		// "java.util.Date", while "[I" becomes "I".
		String element = name.replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
		// A single character left from an array name is a primitive element type code.
		if (name.startsWith("[") && element.length() == 1)
			return true; // an array of a primitive type
		for (int i = 0; i < CONTENT_CLASSES.length; i++) {
			String allowed = CONTENT_CLASSES[i];
			// Entries ending in '.' match a whole package by prefix; other entries must match the
			// name exactly.
			if (allowed.endsWith(".") ? element.startsWith(allowed) : element.equals(allowed))
				return true;
		}
		return false;
	}

	private byte[] decodeBytes() 
	throws IOException {
		// Length prefix written by encodeBytes; a huge positive value is caught below when the
		// allocation fails.
		int length = _in.readInt();
		if (length < 0)
			throw new IOException("Data corrupt. Nagative data size (" + length +
				")");
		try {
			byte[] bytes = new byte[length];
			_in.readFully(bytes);
			return bytes;
		} catch (OutOfMemoryError e) {
			throw new IOException("Data corrupt. Invalid data size (" + length +
				")");
		}
	}

	private void customAttributes(JasBeanImpl bean) 
	throws IOException {
		// A count followed by that many key/value string pairs; values always come back as
		// strings, and a null the encoder met arrives as "".
		int size = _in.readInt();
		for (int i = 0; i < size; i++) {
			bean.set(_in.readUTF(), _in.readUTF());
		}
	}

}

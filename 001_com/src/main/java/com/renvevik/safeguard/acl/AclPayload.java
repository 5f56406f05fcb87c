package com.renvevik.safeguard.acl;

import com.renvevik.safeguard.JasBeanImpl;

import java.io.Serializable;
import java.util.Arrays;

import org.meldeno.agent.JasException;
import org.meldeno.agent.JasSerializer;
import org.meldeno.agent.Payload;

/**
 * Transferred data.
 * <p>
 * Payload contains data transferred to/from agents together with its content
 * type.
 */
public class AclPayload extends JasBeanImpl implements Payload {

	private Object _content;
	private String _contentType;

	public AclPayload() {
	}

	/**
	 * Get logical data transferred in this message.
	 */
	public Object getMessage() {
		if (_content instanceof ByteArray) {
			return ((ByteArray)_content).getBytes();
		}
		return _content;
	}

	/**
	 * Set serializable logical data. 
	 */
	public void setMessage(Serializable message) {
		_contentType = AclContentTypes.JAVA_SERIALIZABLE;
		_content = message;
	}

	/**
	 * Set simple string data as logical data. 
	 */
	public void setMessage(String message) {
		_contentType = AclContentTypes.TEXT;
		_content = message;
	}
	
	/**
	 * Set any data as array of bytes. 
	 */
	public void setMessage(byte[] message) {
		_contentType = AclContentTypes.BINARY;
		_content = new ByteArray(message);
	}

	/**
	 * Get content type.
	 */
	public String getContentType() {
		return _contentType;
	}

	/**
	 * Set content type.
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	public void serialize(JasSerializer serializer) 
	throws JasException {
		serializer.serialize(this);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Payload))
			return false;
		return equals((Payload)o);
	}
	
	public boolean equals(Payload p) {
		if (p == this)
			return true;
		if (!equals(_contentType, p.getContentType()))
			return false;
		if (!equals(_content, p.getMessage()))
			return false;
		return super.equals(p);
	}

	private static class ByteArray {
		
		byte[] _data;

		public ByteArray(byte[] data) {
			_data = data;
		}

		public byte[] getBytes() {
			return _data;
		}

		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof ByteArray) {
				return Arrays.equals(_data, ((ByteArray)o)._data);
			} else if (o instanceof byte[]) {
				return Arrays.equals(_data, (byte[])o);
			}
			return false;
		}
	}
}

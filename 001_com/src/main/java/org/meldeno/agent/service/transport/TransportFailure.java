/*
 * Transport failure carrying a message and, when given, the exception that caused it.
 */
package org.meldeno.agent.service.transport;

import org.meldeno.agent.JasException;

public class TransportFailure extends JasException {
	public TransportFailure(String msg) {
		super(msg);
	}
	public TransportFailure(String msg, Throwable cause) {
		super(msg, cause);
	}
}

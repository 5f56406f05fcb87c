package org.meldeno.agent.service.transport;

import org.meldeno.agent.JasException;

/**
 * No transport service can reach the locator.
 */
public class NotLocatableException extends JasException {
	public NotLocatableException(String msg) {
		super(msg);
	}
}

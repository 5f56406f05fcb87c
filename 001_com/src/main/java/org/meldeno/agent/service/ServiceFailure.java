/*
 * Service failure carrying a message and, optionally, the exception that caused it.
 */
package org.meldeno.agent.service;

import org.meldeno.agent.JasException;

public class ServiceFailure extends JasException {
	public ServiceFailure(String msg) {
		super(msg);
	}
	public ServiceFailure(String msg, Throwable cause) {
		super(msg, cause);
	}
}

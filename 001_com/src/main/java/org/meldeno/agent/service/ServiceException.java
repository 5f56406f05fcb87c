/*
 * Service error with a message and, optionally, the exception that caused it.
 */
package org.meldeno.agent.service;

import org.meldeno.agent.JasException;

public class ServiceException extends JasException {
	public ServiceException(String msg) {
		super(msg);
	}
	public ServiceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

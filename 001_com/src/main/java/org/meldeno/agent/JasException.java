/*
 * An exception that keeps its own cause, appends the cause's text to getMessage, and when a cause
 * exists prints this exception's line followed by the cause's stack trace instead of its own
 * frames.
 */
package org.meldeno.agent;

import java.io.PrintStream;

public class JasException extends Exception {
	public JasException(String msg) {
		super(msg);
	}
	public JasException(String msg, Throwable cause) {
		super(msg);  // msg is the return of Exception.getMessage()
		_cause = cause;
	}
	/**
	 * Construct a JasException with a cause and no additional detail message.
	 */
	public JasException(Throwable cause) {
		_cause = cause;
	}
	public Throwable getCause() {
		return _cause;
	}
	public String getMessage() {
		if (getCause() == null) {
			return super.getMessage();
		}
		return super.getMessage() + "\n Caused by: \n\t" + getCause();
	}
	public void printStackTrace() {
		printStackTrace(System.err);
	}
	public void printStackTrace(PrintStream ps) {
		if (getCause() == null) {
			super.printStackTrace(ps);
		} else {
			// Locking the stream keeps the header line and the cause's trace together.
			synchronized (ps) {
				ps.println(this);
				getCause().printStackTrace(ps);
			}
		}
	}
	
	private Throwable _cause;
}

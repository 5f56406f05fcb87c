package com.renvevik.utils;

/**
 * A checked exception that keeps the exception that caused it.
 */
public class ChainedException extends Exception {
	public ChainedException(String msg) {
		super(msg);
	}
	public ChainedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

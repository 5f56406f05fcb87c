package com.renvevik.utils;

/**
 * Provides a mechanism for synchronizing two or more threads around a
 * logical condition.  This class can be used for startup or shutdown
 * of an application when it needs to indicate one or more events have
 * occurred.  Note the following useful properties of this class:
 * <ul>
 *   <li>One or more threads may wait on the event.
 *   <li>An unlimited number of threads may signal the event.
 *   <li>An event can be active only once without being reset.
 * </ul>
 */
public class SyncEvent {
	
	// coordinating boolean
	private boolean _isSignalled;
	
	/**
	 * Create a new unsignalled SyncEvent.
	 */
	public SyncEvent() {
		reset();
	}
	
	/**
	 * Set this event to be unsignalled (use this to reset the state).
	 */
	public void reset() {
		_isSignalled = false;
	}
	
	/**
	 * Set this event to signalled (somebody should now know about this).
	 * @see #waitFor()
	 * @see #isSignalled()
	 */
	public synchronized void signal() {
		// The event stays signalled until reset(), so later waitFor() calls return immediately.
		_isSignalled = true;
		// notifyAll wakes every waiting thread, not just one.
		notifyAll();	// produce our signal
	}
	
	/**
	 * Block the caller until the event has been signalled.
	 * @see #isSignalled()
	 */
	public synchronized void waitFor() throws InterruptedException {
		// Wait until the event has been signalled.
		while (!_isSignalled) {
			// The loop re-checks the flag after each wakeup, so a wakeup before signal() goes back
			// to waiting.
			wait();
		}			
	}
	
	/**
	 * Determine if the event has been signalled.  Returns immediately - be
	 * careful.
	 * @see #waitFor()
	 */
	public boolean isSignalled() {
		return _isSignalled;
	}
}

package org.meldeno.agent;

/**
 * The identifier for an agent within a JVM.  Objects implementing this interface
 * must also override the equals method such that two names representing the
 * same agent will evaluate for equality.
 */
public interface AgentName {

	/**
	 * Return hash code, implemented for use as hash key.
	 */
	public int hashCode();

	/**
	 * Return whether this object is equal to another.
	 */
	public boolean equals(Object o);

	/**
	 * Convert to serialized format.
	 */
	public void serialize(JasSerializer e) throws JasException;

	/**
	 * Return as a string, in URI format.
	 */
	public String toString();
}

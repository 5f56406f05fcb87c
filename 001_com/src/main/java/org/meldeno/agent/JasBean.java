package org.meldeno.agent;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Superclass of all messages that are exchanged by AgentSystem
 * Is-a name-value mapping.  Elements inserted into a JasBean
 * subject to constraints of the Serializable framework.
 * @see java.io.Serializable
 */
public interface JasBean extends Serializable {

	/**
	 * Return the named element, or null
	 * if it doesn't exist.
	 */
	public Object get(String name);
	
	/**
	 * Set a named element, returning the element it replaced
	 * or null if it did not previously exist.
	 */
	public Object set(String name, Object value);
	
	/**
	 * Set all of the named elements of the incoming JasBean
	 * in this JasBean.
	 */
	public void setAll(JasBean values);

	/**
	 * Is the named key contained in this bean?
	 */
	public boolean containsKey(String name);
	
	/**
	 * Return an iterator over the keys of this bean
	 */
	public Iterator keys();
	
	/**
	 * Remove a named element, returning the element if it
	 * existed or null.
	 */
	public Object remove(String name);
	
	/**
	 * Remove all of the elements from this JasBean.
	 */
	public void removeAll();
	
	/**
	 * Get the number of elements in this bean.
	 */
	public int size();

	/**
	 * Accept a visitor that traverses the hierarchy.  For each 
	 * nested JasBean found within a JasBean, the visitor passed
	 * to this method will have its visit() method invoked.
	 */
	public void acceptVisitor(JasBeanVisitor v) throws JasException;
	
}

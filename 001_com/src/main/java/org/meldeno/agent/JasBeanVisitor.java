package org.meldeno.agent;

/**
 * Visitor pattern for JasBeans.
 * @see #visit(JasBean)
 */
public interface JasBeanVisitor {
	
	/**
	 * Visit a JasBean object.
	 * @see JasBean
	 */
	public void visit(JasBean aBean) throws JasException;
}

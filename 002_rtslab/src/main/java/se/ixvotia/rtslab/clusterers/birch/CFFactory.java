/*
 * An abstract factory for leaf and non-leaf CF summaries, built from an instance, from an existing
 * CF, or empty. It also carries the CFData settings they read, set through setCFData.
 */
package se.ixvotia.rtslab.clusterers.birch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import weka.core.Instance;

public abstract class CFFactory implements Serializable
{
	CFData cfData;

	public abstract CFLeaf createCFLeaf(Instance inst) throws Exception;

	public abstract CFNonLeaf createCFNonLeaf(Instance inst) throws Exception;
	
	public abstract CFLeaf createCFLeaf(CF cf) throws Exception;

	public abstract CFNonLeaf createCFNonLeaf(CF cf) throws Exception;

	public abstract CFLeaf createCFLeaf() throws Exception;

	public abstract CFNonLeaf createCFNonLeaf() throws Exception;
	
	
	public CFData getCFData()
	{
		return cfData;
	}
	
	
	public void setCFData( CFData cfData)
	{
		this.cfData = cfData;
	}
	
	
	//TODO : Figure out why this is necessary
	private void writeObject( ObjectOutputStream out) throws IOException {
	}
	
	
	/**
	 * Neither hook calls defaultWriteObject or defaultReadObject, so no fields are serialized. A
	 * deserialized factory has a null cfData until setCFData is called again.
	 */
	private void readObject( ObjectInputStream in) throws IOException, ClassNotFoundException {
	}
}

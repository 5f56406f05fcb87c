package com.renvevik.safeguard.acl;

import com.renvevik.safeguard.JasBeanImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.meldeno.agent.Address;
import org.meldeno.agent.JasException;
import org.meldeno.agent.JasSerializer;
import org.meldeno.agent.Locator;

/**
 * Agent locator holding addresses of an agent.
 */
public class AclLocator extends JasBeanImpl implements Locator {

	private List _addrList;

	/**
	 * Create empty AclLocator.
	 */
	public AclLocator() {
		_addrList = new ArrayList();
	}
	
	/**
	 * @param addrList Addresses identifying agent.
	 */
	public AclLocator(List addrList) {
		setAddressList(addrList);
	}
	
	/**
	 * Get addresses identifying agent.
	 */
	public List getAddressList() {
		return _addrList;
	}

	/**
	 * Set addresses identifying agent.
	 */
	public void setAddressList(List addrList) {
		_addrList = addrList;
	}

	public void serialize(JasSerializer serializer) 
	throws JasException {
		serializer.serialize(this);
	}

	public String toString() {
		List addresses = getAddressList();
		StringBuffer addressesSeq = new StringBuffer();
		for (Iterator iAddresses = addresses.iterator(); iAddresses.hasNext();) {
			addressesSeq.append(iAddresses.next().toString());
			addressesSeq.append(";");
		}
		return addressesSeq.toString();
	}

	/**
	 * Parse the string representation of locator. Address list should be split
	 * by ';' character.
	 */
	public static AclLocator parseLocator(String addrList) {
		AclAddress address;
		List addresses = new LinkedList();
		for (StringTokenizer tokenizer = new StringTokenizer(addrList, ";"); 
			tokenizer.hasMoreTokens();) {
			address = new AclAddress(tokenizer.nextToken());
			addresses.add(address);
		}
		return new AclLocator(addresses);
	}	

	/**
	 * Add address to locator.
	 */
	public void add(AclAddress addr) {
		List list = getAddressList();
		if (list == null) {
			list = new ArrayList();
			setAddressList(list);
		}
		list.add(addr);
	}

	/**
	 * Get address with given protocol.
	 * <p>
	 * Locator can hold multiple addresses. If address with recognized protocol
	 * can be found on locator, it will be returned.
	 * @return address or null if not found.
	 */
	public Address getAddressForProtocol(String protocol) {
		Iterator it = getAddressList().iterator();
		AclAddress addr;
		while (it.hasNext()) {
			addr = (AclAddress)it.next();
			if (addr.getProtocol().equals(protocol))
				return addr;
		}
		return null;
	}

	/**
	 * Check if locator can be addressed vie specified protocol.
	 * <p>
	 * Locator can hold multiple addresses using different protocols.
	 * @see #getAddressForProtocol(java.lang.String) getAddressForProtocol()
	 */
	public boolean isProtocolSupported(String protocol) {
		Iterator it = getAddressList().iterator();
		AclAddress addr;
		while (it.hasNext()) {
			addr = (AclAddress)it.next();
			if (addr.getProtocol().equals(protocol))
				return true;
		}
		return false;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof Locator))
			return false;
		if (!equals(_addrList, ((Locator)o).getAddressList()))
			return false;
		return super.equals(o);
	}
}

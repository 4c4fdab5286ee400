/*
 * Keeps string attributes by name in a serializable map, so a node's values can be set and read
 * back.
 */
package com.ibm.eserver.ic.server;

import java.io.Serializable;
import java.util.Hashtable;

public class TransferNode implements Serializable
{
	private Hashtable attributes = new Hashtable();
	public TransferNode()
	{
	
	}
	
	public void setAttribute(String name, String value)
	{
		// Hashtable rejects a null name or value, and setting a repeated name replaces its earlier
		// value.
		attributes.put(name,value);
	}
	
	public String getAttribute(String name)
	{
		// Returns null for a name never set.
		return (String) attributes.get(name);
	}
}

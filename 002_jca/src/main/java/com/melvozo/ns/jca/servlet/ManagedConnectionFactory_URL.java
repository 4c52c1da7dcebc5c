/*
 * Exposes the target URL as a string for reading and configuration.
 */
package com.melvozo.ns.jca.servlet;

public interface ManagedConnectionFactory_URL
{
	public String getURL();
	public void setURL(String URL);
}

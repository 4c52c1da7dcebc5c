/*
 * Holds the IP address and port for IP connections and logs each get and set through safeLog at a
 * level chosen for that accessor. It also reports AWDManagedConnection_IP as the managed
 * connection class it pairs with.
 */
package com.melvozo.ns.jca.ip;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.AWDManagedConnectionFactory_Base;
import com.melvozo.ns.jca.Loggable;

public class AWDManagedConnectionFactory_IP extends AWDManagedConnectionFactory_Base
{

	private static final long serialVersionUID = -4612331434957411083L;
	/**
	 * Taken from the class literal, so the name stays in step with the connection class.
	 */
	private static final String NAME_MANAGED_CONNECTION = AWDManagedConnection_IP.class.getName();

	private Integer port;
	private String iPAddress;

	public String getIPAddress()
	{
		safeLog(AWDLevel.AWD_ALL_METHODS, new Loggable.JCALogRecord(this, "ACCESSOR METHOD", this.iPAddress));
		return this.iPAddress;
	}

	public void setIPAddress(String ipAddress)
	{
		safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, "ENTERING", ipAddress));
		this.iPAddress = ipAddress;
		safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, "EXITING", new Object[] {this.iPAddress} , this.iPAddress));
	}

	public Integer getPort()
	{
		safeLog(AWDLevel.AWD_ALL_METHODS, new Loggable.JCALogRecord(this, "ENTERING"));
		// An unset port reads as 0 rather than null, so callers unboxing the result never meet a
		// null.
		Integer val = (this.port == null) ? new Integer(0) : this.port;
		safeLog(AWDLevel.AWD_ALL_METHODS, new Loggable.JCALogRecord(this, "ACCESSOR METHOD", val));
		return val;
	}

	public void setPort(Integer inPort)
	{
		safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, "ENTERING", inPort));
		this.port = inPort;
		safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, "EXITING", new Object[] {this.port}));
	}

	protected String getManagedConnectionName()
	{
		return NAME_MANAGED_CONNECTION;
	}

}

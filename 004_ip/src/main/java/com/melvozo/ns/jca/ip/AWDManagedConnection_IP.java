/*
 * Exchanges requests and replies with a remote system over a socket: sendRequest encodes the
 * request text to bytes, sends it through a SocketTool, reads the reply bytes and decodes them to
 * a string. The SocketTool is built on first use from the factory cast to its IP type, then shared
 * by isConnected, sendRequest and destroy. A request made while not connected fails with a
 * ResourceException, and destroy runs cleanup before tearing down the socket.
 */
package com.melvozo.ns.jca.ip;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.AWDManagedConnectionFactory;
import com.melvozo.ns.jca.AWDManagedConnection_XML;
import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.io.SocketTool;
import com.melvozo.ns.jca.io.StreamTool;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;

public class AWDManagedConnection_IP extends AWDManagedConnection_XML
{

	private static final String NAME_MANAGED_CONNECTION = "com.melvozo.ns.jca.ip.AWDManagedConnection_IP";
	private StreamTool socketTool = null;

	public AWDManagedConnection_IP(AWDManagedConnectionFactory managedConnectionFactory)
	{
		super(managedConnectionFactory);
		if (isLoggable(AWDLevel.AWD_INFREQUENT_INSTANTIATION))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", new Object[] {managedConnectionFactory}));
		}
		if (isLoggable(AWDLevel.AWD_INFREQUENT_INSTANTIATION))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[] {managedConnectionFactory}));
		}
	}

	protected String getManagedConnectionName()
	{
		return NAME_MANAGED_CONNECTION;
	}

	public void destroy()
	{
		if (isLoggable(AWDLevel.AWD_ALL_METHODS))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}
		cleanup();
		getSocketTool().destroy();
		if (isLoggable(AWDLevel.AWD_ALL_METHODS))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
		}
	}

	private StreamTool getSocketTool()
	{
		if (socketTool == null)
		{
			this.socketTool = new SocketTool(getManagedConnectionFactory_Typed());
		}
		return this.socketTool;
	}

	public boolean isConnected()
	{
		return getSocketTool().isConnected();
	}

	protected String sendRequest(String request)
		throws ResourceException, IOException
	{
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", request));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}
		ByteBuffer bb = null;
		String val = null;

		// The connection is checked first, so nothing is sent when the socket is not connected.
		if (isConnected())
		{
			// getBytes here and new String below both use the platform default charset.
			getSocketTool().send(ByteBuffer.wrap(request.getBytes()));
			// read back
			bb = getSocketTool().recieveBytes();

			// a buffer still in write mode is flipped so its contents can be read
			if (bb.position() > 0)
			{
				bb.flip();
			}
			// The array length is the buffer's limit; for example, a reply of 12 bytes left at
			// position 12 is flipped to position 0 and limit 12, giving a 12-byte array.
			byte[] b = new byte[bb.limit()];
			bb.get(b);

			val = new String(b);
			if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
			{
				getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[] {request} , val));
			}
			else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
			{
				getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
			}
			return val;
		}
		else
		{
			throw new ResourceException("The adapter could not connect to the remote EIS.");
		}
	}

	private AWDManagedConnectionFactory_IP getManagedConnectionFactory_Typed()
	{
		// The cast throws ClassCastException if this connection was built with a factory of
		// another type.
		return (AWDManagedConnectionFactory_IP) super.getManagedConnectionFactory();
	}
}

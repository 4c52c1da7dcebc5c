package com.melvozo.ns.jca.servlet;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.AWDManagedConnectionFactory;
import com.melvozo.ns.jca.AWDManagedConnection_XML;
import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.http.StateManager;
import com.melvozo.ns.jca.io.StreamTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;

/**
 * This class is the lowest level of functionality in this package for verifying
 * that the data necessary to send to transactions has been supplied and then
 * sending them.
 */
public class AWDManagedConnection_Servlet extends AWDManagedConnection_XML
{
	private StateManager	stateManager	= null;

	/**
	 * mcf must implement ManagedConnectionFactory_URL, or the cast below throws
	 * ClassCastException.
	 */
	public AWDManagedConnection_Servlet(AWDManagedConnectionFactory mcf)
		throws MalformedURLException
	{
		super(mcf);

		if (isLoggable(AWDLevel.AWD_INFREQUENT_INSTANTIATION))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}
		//
		// The call to this method will throw an exception if the
		// URL supplied to the adapter is malformed, which implies a
		// configuration error.
		//
		getStateManager().validateURL((ManagedConnectionFactory_URL) mcf);

		if (isLoggable(AWDLevel.AWD_INFREQUENT_INSTANTIATION))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
		}
	}

	/**
	 * Convenience method for maintaining a local reference to this connection's
	 * <code>StateManager</code>.
	 * 
	 * @return the non-<code>null</code> StateManager for this instance
	 */
	private StateManager getStateManager()
	{
		// Lazily created so the constructor's validation and all later calls share one state
		// manager.
		if (stateManager == null)
		{
			setStateManager(getManagedConnectionFactory());
		}

		return stateManager;
	}

	/**
	 * Assigns a local reference to the state manager associated with this
	 * connection.
	 * 
	 * @param factory
	 *            the non-null factory that creates this connection
	 */
	private void setStateManager(AWDManagedConnectionFactory factory)
	{
		// Any factory other than AWDManagedConnectionFactory_Servlet causes a ClassCastException
		// here.
		this.stateManager = ( (AWDManagedConnectionFactory_Servlet) factory ).createStateManager();
	}

	public boolean isConnected()
	{
		return getStateManager().isConnected(getManagedConnectionFactory_Typed());
	}

	public void destroy() throws ResourceException
	{
		getStateManager().destroy(this);
	}

	protected String sendRequest(String data) throws ResourceException, IOException
	{
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", new Object[] { data }));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}

		String response = null;

		if (isConnected())
		{
			StreamTool tool = getStateManager().getTool(getManagedConnectionFactory_Typed());

			// Request and response both use the platform default charset.
			tool.send(ByteBuffer.wrap(data.getBytes()));

			ByteBuffer buff = tool.recieveBytes();

			// A buffer still in write mode is flipped so the limit marks the end of the data: 10
			// bytes written gives position 0, limit 10. A buffer already at position 0 is read as
			// it is.
			if (buff.position() > 0)
			{
				buff.flip();
			}

			byte[] bytes = new byte[buff.limit()];
			buff.get(bytes);

			response = new String(bytes);

			// Reached only after a full read; an IOException from send or receive propagates and
			// leaves the flags unchanged.
			getStateManager().requestSucceeded();

			if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
			{
				getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[] { data }, response));
			}
			else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
			{
				getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
			}
		}
		else
		{
			getStateManager().requestFailed();
			throw new ResourceException("The adapter could not connect to the remote EIS.");
		}

		return response;
	}

	private ManagedConnectionFactory_URL getManagedConnectionFactory_Typed()
	{
		return (ManagedConnectionFactory_URL) getManagedConnectionFactory();
	}
}

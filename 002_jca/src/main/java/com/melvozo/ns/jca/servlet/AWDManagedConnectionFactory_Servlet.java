/*
 * Holds the configured target URL and creates servlet managed connections bound to this factory,
 * each of which gets a state manager from createStateManager. Building a connection checks the
 * URL, so a missing or malformed one becomes a logged ResourceException. The state manager keeps a
 * destroyed flag, a last-request flag and a lazily built HTTP POST stream tool. It combines them
 * with the URL to decide whether the connection counts as connected.
 */
package com.melvozo.ns.jca.servlet;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.AWDManagedConnectionFactory_Base;
import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.http.StateManager;
import com.melvozo.ns.jca.io.HttpTool_PostXML;
import com.melvozo.ns.jca.io.StreamTool;

import java.net.MalformedURLException;
import java.net.URL;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

/**
 * This specialized implementation of the <code>ManagedConnectionFactory</code>
 * interface supports the transport of XML messages to a servlet listening at
 * the specified URL.
 */
public class AWDManagedConnectionFactory_Servlet extends AWDManagedConnectionFactory_Base implements ManagedConnectionFactory_URL
{
	private static final long	serialVersionUID	= 5308145951051502551L;

	/**
	 * Null until setURL first parses a string successfully.
	 */
	private URL					url					= null;

	/**
	 * This is a shortcut for the name of the class that controls the lowest
	 * level details of managing the network.
	 */
	private static final String	NAME_MANAGED_CONNECTION	= AWDManagedConnection_Servlet.class.getName();

	protected String getManagedConnectionName()
	{
		return NAME_MANAGED_CONNECTION;
	}

	/**
	 * The connection constructor validates the URL; when it is malformed the error is logged and
	 * thrown on as a ResourceException.
	 */
	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info)
		throws ResourceException
	{
		AWDManagedConnection_Servlet conn = null;

		try
		{
			// The constructor validates the configured URL through a fresh state manager and
			// throws MalformedURLException on failure.
			conn = new AWDManagedConnection_Servlet(this);
		}
		catch (MalformedURLException e)
		{
			safeLog(AWDLevel.AWD_SEVERE, new Loggable.JCALogRecord(this, e));
			throw new ResourceException(e);
		}

		return conn;
	}

	public String getURL()
	{
		// The result is an empty string, not null, when no URL has been parsed, so validateURL's
		// new URL("") fails as malformed rather than with a null argument.
		String result = "";

		if (url != null)
		{
			result = url.toExternalForm();
		}

		safeLog(AWDLevel.AWD_ALL_METHODS, new Loggable.JCALogRecord(this, "ACCESSOR METHOD", result));

		return result;
	}

	public void setURL(String str)
	{
		safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, "ENTERING", str));

		try
		{
			this.url = new URL(str);
		}
		catch (MalformedURLException e)
		{
			// The error is only logged: configuration continues, and url keeps whatever it held
			// before.
			safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, e));
		}

		safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION, new Loggable.JCALogRecord(this, "EXITING", new Object[] { str }, url));
	}

	protected StateManager createStateManager()
	{
		// Each call builds a new manager, so its flags and stream tool are not shared between
		// callers.
		return new StateManagerBase(this)
		{
			// Starts true so a fresh connection counts as connected before any request has run;
			// once it is false, only requestSucceeded or requestFailed(true) sets it back.
			boolean		lastRequestSucceeded	= true;
			boolean		isDestroyed				= false;

			StreamTool	streamTool				= null;

			public void requestFailed()
			{
				this.lastRequestSucceeded = false;
			}

			public void requestSucceeded()
			{
				this.lastRequestSucceeded = true;
			}

			public StreamTool getStreamTool()
			{
				return streamTool;
			}

			public void setStreamTool(StreamTool streamTool)
			{
				this.streamTool = streamTool;
			}

			public boolean isDestroyed()
			{
				return this.isDestroyed;
			}

			public void setDestroyed(boolean isDestroyed)
			{
				this.isDestroyed = isDestroyed;
			}

			public boolean lastRequestSucceeded()
			{
				return this.lastRequestSucceeded;
			}

			public void requestFailed(boolean lastRequestSucceeded)
			{
				// Stores the argument itself as the outcome; true records success and false
				// records failure.
				this.lastRequestSucceeded = lastRequestSucceeded;
			}

			public StreamTool getTool(ManagedConnectionFactory_URL configProvider)
			{
				// The tool is created once on first use and reused afterwards; a tool set through
				// setStreamTool is returned instead.
				if (streamTool == null)
				{
					streamTool = new HttpTool_PostXML(configProvider);
				}

				return streamTool;
			}

			//
			// Throws an exception if the argument does not contain a valid URL.
			//
			public void validateURL(ManagedConnectionFactory_URL configProvider) throws MalformedURLException
			{
				new URL(configProvider.getURL());
			}

			public void destroy(ManagedConnection conn) throws ResourceException
			{
				if (isLoggable(AWDLevel.AWD_ALL_METHODS))
				{
					getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
				}

				// Cleanup runs first; if it throws, isDestroyed stays false and the exception
				// propagates to the caller.
				conn.cleanup();
				this.isDestroyed = true;

				if (isLoggable(AWDLevel.AWD_ALL_METHODS))
				{
					getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
				}
			}

			public boolean isConnected(ManagedConnectionFactory_URL configProvider)
			{
				if (isLoggable(AWDLevel.AWD_ALL_METHODS))
				{
					getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
				}

				String URL = configProvider.getURL();
				// All three conditions must hold; for example, a valid URL with
				// lastRequestSucceeded false still yields false.
				boolean result = !this.isDestroyed && stringIsValid(URL) && lastRequestSucceeded;

				if (isLoggable(AWDLevel.AWD_ALL_METHODS))
				{
					getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[] { URL, Boolean.valueOf(lastRequestSucceeded) }, Boolean.valueOf(result)));
				}

				return result;
			}

		};
	}

}

/*
 * Per-connection state for the binary connection, created lazily from its factory. init calls
 * validateURL, each send checks isConnected first and then reports requestSucceeded or
 * requestFailed, and destroy is delegated here.
 */
package com.melvozo.ns.jca.http;

import com.melvozo.ns.jca.io.StreamTool;
import com.melvozo.ns.jca.servlet.ManagedConnectionFactory_URL;

import java.net.MalformedURLException;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;

public interface StateManager {

	public StreamTool getStreamTool();
	public void setStreamTool(StreamTool tool);

	public boolean isDestroyed();

	public boolean lastRequestSucceeded();

	public void requestFailed();

	public void requestSucceeded();

	/**
	 * The binary connection casts this result to HTTPTool, so implementations must return one.
	 */
	public StreamTool getTool(ManagedConnectionFactory_URL connectionFactory);

	public void validateURL(ManagedConnectionFactory_URL connectionFactory) throws MalformedURLException;

	public void setDestroyed(boolean destroy);

	public void destroy(ManagedConnection connection) throws ResourceException;

	public boolean isConnected(ManagedConnectionFactory_URL connectionFactory);

}

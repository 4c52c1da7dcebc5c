package com.melvozo.ns.jca.servlet;

import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.http.StateManager;

/**
 * This class is a shell providing the settings and overrides associated with
 * the construction this package's <code>StateManager</code>.
 */
abstract class StateManagerBase extends Loggable implements StateManager
{
	private final AWDManagedConnectionFactory_Servlet	factory;

	/**
	 * Keeps the factory that created this manager; subclasses supply every StateManager method.
	 */
	StateManagerBase(AWDManagedConnectionFactory_Servlet factory)
	{
		this.factory = factory;
	}
}

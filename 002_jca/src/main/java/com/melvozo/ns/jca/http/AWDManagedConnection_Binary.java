package com.melvozo.ns.jca.http;

import com.melvozo.ns.jca.AWDManagedConnectionFactory;
import com.melvozo.ns.jca.AWDManagedConnection_Base;
import com.melvozo.ns.jca.servlet.ManagedConnectionFactory_URL;

import java.net.MalformedURLException;

/**
 * Base for the connection built in createManagedConnection; the urlFactory argument becomes the
 * superclass factory, and subclasses must implement init().
 */
abstract class AWDManagedConnection_Binary
  extends AWDManagedConnection_Base {
  	private final AWDManagedConnectionFactory_Binary factory;
    AWDManagedConnection_Binary(final AWDManagedConnectionFactory_Binary factory,
            final ManagedConnectionFactory_URL urlFactory) {
	  super((AWDManagedConnectionFactory)urlFactory);
	  this.factory = factory;
	}
    abstract void init() throws MalformedURLException;

}

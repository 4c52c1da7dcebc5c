package com.melvozo.ns.jca.http;

import com.melvozo.ns.jca.AWDManagedConnectionFactory;
import com.melvozo.ns.jca.AWDManagedConnection_Base;
import com.melvozo.ns.jca.servlet.ManagedConnectionFactory_URL;

import java.net.MalformedURLException;

/**
 * Base for the connection built in createManagedConnection; the url argument becomes the
 * superclass factory, and subclasses must implement init().
 */
abstract class AWDManagedConnectionFactory_Binary$1AWDManagedConnection_Binary
  extends AWDManagedConnection_Base {
  	private final AWDManagedConnectionFactory_Binary factory;
    AWDManagedConnectionFactory_Binary$1AWDManagedConnection_Binary(final AWDManagedConnectionFactory_Binary paramAWDManagedConnectionFactory_Binary,
            final ManagedConnectionFactory_URL url) {
	  super((AWDManagedConnectionFactory)url);
	  this.factory = paramAWDManagedConnectionFactory_Binary;
	}
    abstract void init() throws MalformedURLException;

}

/*
 * The managed connection contract that AWDConnection handles depend on: detaching a handle,
 * sending events and forwarding records.
 */
package com.melvozo.ns.jca;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

public interface AWDManagedConnection extends ManagedConnection {
    public int getConnectionCount();
    public boolean listenerExists(ConnectionEventListener listener);
    public void sendEvent(ConnectionEvent event);
    public void removeConnection(Connection connection);
    public boolean isConnected();
    /**
     * AWDConnection.send delegates here and lets any Exception propagate.
     */
    public Record send(Record record) throws Exception;
}

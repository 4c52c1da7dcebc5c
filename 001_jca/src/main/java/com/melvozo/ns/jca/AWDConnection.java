/*
 * A client-side connection handle that wraps one managed connection and forwards record sends to
 * it. It also creates interactions bound to itself. The managed connection reference is the
 * handle's only link to the backend: associateConnection moves it to another managed connection
 * after detaching from the old one. close detaches the handle, sends a CONNECTION_CLOSED event
 * through the managed connection and then clears the reference. Transactions and result sets are
 * always refused with NotSupportedException. Each method logs entry and exit only when the
 * matching AWDLevel is enabled.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

public class AWDConnection extends Loggable implements Connection {
    protected static final String MESSAGE_NO_RESULTSETS = "The AWD JCA Adapter framework does not support Result Sets";
    protected static final String MESSAGE_NOTRANSACTIONS = "The AWD JCA Adapter framework does not support transactions";
    /**
     * Null means the handle is closed or invalidated. send and associateConnection dereference it
     * without a check, so they need a live managed connection; only close tests it.
     */
    private AWDManagedConnection managedConnection = null;
    /**
     * Built once in the constructor and returned unchanged by every getMetaData call.
     */
    private ConnectionMetaData metaData;

    public AWDConnection(AWDManagedConnection managedConnection, MetaDataResource resource) {
        if(isLoggable(AWDLevel.AWD_FREQUENT_INSTANTIATION))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",new Object[] {managedConnection,resource}));
        this.managedConnection = managedConnection;
        metaData = new AWDConnectionMetaData(resource);
        if(isLoggable(AWDLevel.AWD_FREQUENT_INSTANTIATION))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
    }

    public boolean hasManagedConnection(ManagedConnection mc) {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",mc));
        // Uses reference identity, so only the very same managed connection instance matches,
        // never an equal one.
        boolean ret = managedConnection == mc;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{mc},ret));
        return ret;
    }

    public void associateConnection(AWDManagedConnection mc) {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",mc));
        // The old managed connection is told to drop this handle before the field is overwritten;
        // otherwise the old one would still count this handle as its own.
        managedConnection.removeConnection(this);
        managedConnection = mc;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
    }

    // ----------------------------------Interface Connection----------------

    public Interaction createInteraction() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        // Each call yields a new interaction. Its execute casts the connection back to
        // AWDConnection and calls send, so it depends on this concrete type.
        AWDInteraction interaction = new AWDInteraction(this);
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",interaction));
        return interaction;
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        if (isLoggable(AWDLevel.AWD_DEBUG))
            getLogger().log(new Loggable.JCALogRecord(this,MESSAGE_NOTRANSACTIONS));
        // Always throws, whatever the connection state.
        throw new NotSupportedException(MESSAGE_NOTRANSACTIONS);
    }

    public ConnectionMetaData getMetaData() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",metaData));
        return metaData;
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException {
        if (isLoggable(AWDLevel.AWD_DEBUG))
            getLogger().log(new Loggable.JCALogRecord(this,MESSAGE_NO_RESULTSETS));
        // Always throws, like getLocalTransaction.
        throw new NotSupportedException(MESSAGE_NO_RESULTSETS);
    }

    public void close() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        // The guard makes a repeated close a no-op, because the first close ends with invalidate
        // nulling the field.
        if (managedConnection != null) {
            // The event is built first because createSendEvent uses managedConnection as the event
            // source. After invalidate that would be null, and an event source may not be null.
            ConnectionEvent event = createSendEvent(ConnectionEvent.CONNECTION_CLOSED);

            managedConnection.removeConnection(this);
            managedConnection.sendEvent(event);
            // Clears the link only after the event has been sent through the managed connection.
            invalidate();
        }
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
    }

    private ConnectionEvent createSendEvent(int type) {
        // The managed connection is the event source, and the handle is attached so listeners can
        // tell which handle was closed.
        ConnectionEvent event = new ConnectionEvent(managedConnection, type);
        event.setConnectionHandle(this);
        return event;
    }

    public boolean isManagedConnectionNull() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        // True after close or invalidate, and also when the constructor was given null.
        boolean ret = managedConnection == null;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Boolean(ret)));
        return ret;
    }

    /**
     * Unlike close, this only drops the reference; it neither calls removeConnection nor sends any
     * event.
     */
    public void invalidate() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        managedConnection = null;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
    }

    /**
     * Logs the record contents only at AWD_MAJOR_METHOD_DATA, and plain entry and exit markers at
     * AWD_MAJOR_METHOD_NODATA. Any exception from the managed connection propagates unchanged.
     */
    public Record send(Record record) throws ResourceException,Exception {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",record));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        Record ret = managedConnection.send(record);
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{record},ret));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
        return ret;
    }
}

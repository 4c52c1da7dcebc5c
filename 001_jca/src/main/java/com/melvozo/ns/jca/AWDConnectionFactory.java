/*
 * A client-facing connection factory that works only under a container ConnectionManager. The
 * constructor refuses a null manager. Each getConnection asks that manager to allocate a
 * connection for the stored managed connection factory, passing null request info, and casts the
 * result to a CCI Connection. The adapter metadata is built once from the given resource. A JNDI
 * Reference set by the container is stored and returned. Record factories are created fresh on
 * each request.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

public class AWDConnectionFactory extends Loggable implements ConnectionFactory {
    protected static final String MESSAGE_NO_NONMANAGED = "Non Container Managed connections are not supported";

    /**
     * ConnectionFactory is Serializable, so this fixed value keeps serialized factories readable
     * after the class changes.
     */
    private static final long serialVersionUID = 7186705166545882614L;

    private ConnectionManager connectionManager;
    private Reference reference = null;
    private ManagedConnectionFactory managedConnectionFactory;
    private ResourceAdapterMetaData metaData;

    // Constructor
    public AWDConnectionFactory(ManagedConnectionFactory managedConnectionFactory, ConnectionManager connectionManager,MetaDataResource resource) throws NotSupportedException {
        if (isLoggable(AWDLevel.AWD_FREQUENT_INSTANTIATION))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",new Object[] {managedConnectionFactory,connectionManager,resource}));
        // A null manager means use outside a container. The check comes before any field is set,
        // so no half-built factory escapes.
        if (connectionManager == null) {
            if (isLoggable(AWDLevel.AWD_DEBUG))
                getLogger().log(new Loggable.JCALogRecord(this,MESSAGE_NO_NONMANAGED));
            throw new NotSupportedException(MESSAGE_NO_NONMANAGED);
        }
        this.managedConnectionFactory = managedConnectionFactory;
        metaData = new AWDResourceAdapterMetaData(resource);
        this.connectionManager = connectionManager;
        if (isLoggable(AWDLevel.AWD_FREQUENT_INSTANTIATION))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[] {managedConnectionFactory,connectionManager,resource}));
    }

    // Interface ConnectionFactory
    public Connection getConnection() throws ResourceException {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        // The request info is always null, so the container sees every request as identical. The
        // cast holds only if the managed connection hands out Connection handles.
        Connection ret = (Connection)getConnectionManager().allocateConnection(getManagedConnectionFactory(),null);
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",ret));
        return ret;
    }

    // Interface ConnectionFactory
    public Connection getConnection(ConnectionSpec cxSpec) throws ResourceException {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",cxSpec));
        // The ConnectionSpec is only logged and never used, so this behaves exactly like
        // getConnection().
        Connection ret = (Connection)getConnectionManager().allocateConnection(getManagedConnectionFactory(),null);
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{cxSpec},ret));
        return ret;
    }

    // methods
    protected ManagedConnectionFactory getManagedConnectionFactory() {
        return managedConnectionFactory;
    }

    protected ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public RecordFactory getRecordFactory() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        // A new AWDRecordFactory on every call; nothing is cached or shared between callers.
        RecordFactory ret = new AWDRecordFactory();
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",ret));
        return ret;
    }

    public ResourceAdapterMetaData getMetaData() {
        // Only an EXITING record is logged here, with no matching ENTERING.
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",metaData));
        return metaData;
    }

    public void setReference(Reference reference) {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",reference));
        // Kept only so getReference can return it; the factory itself never reads it.
        this.reference=reference;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{reference}));
    }

    public Reference getReference() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",reference));
        return reference;
    }
}

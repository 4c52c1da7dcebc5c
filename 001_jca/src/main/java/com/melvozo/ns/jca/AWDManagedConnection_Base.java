package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.client.AWDMappedRecord;

import java.io.PrintWriter;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * Abstract implementation of the {@link javax.resource.spi.ManagedConnection}
 * interface. Uses a {@link java.util.Vector} to maintain
 * connections. The {@link AWDConnection} instances created
 * in this class fulfill the role of connection handles.
 * <p>
 * This class is intended for extension by EIS-specific subclasses, adding
 * EIS-specific handling for each of the functional methods in this
 * interface.
 * <p>
 * The cleanup of this ManagedConnection instance consists of invoking
 * the invalidate method on all active connections. Then the active connection
 * list is cleared.
 *
 */
public abstract class AWDManagedConnection_Base extends Loggable implements AWDManagedConnection {

  protected static final String MESSAGE_XA_NOTSUPPORTED = "XAResource is not supported";
  private static final String EXCEPTION_NO_LOCAL_XA = "Local Transactions are not supported";
  private Vector listeners = null;
  private PrintWriter printWriter = null;
  private Vector connections = null;
  private AWDManagedConnectionMetaData metaData;

  /**
   * Creates a new managed connection from the managed connection factory,
   * keeping the factory and building the metadata from its metadata resource.
   * @param managedConnectionFactory the factory creating this managed connection
   */
  public AWDManagedConnection_Base(AWDManagedConnectionFactory managedConnectionFactory) {
    // The field initializer at the end of the class runs before this body, so its null does not
    // overwrite this assignment. The factory must not be null, and its metadata resource is read
    // once here to build the metadata.
    this.managedConnectionFactory = managedConnectionFactory;
    metaData = new AWDManagedConnectionMetaData(managedConnectionFactory.getMetaDataResource());
  }

  /**
   * Adds an event listener to the list of current
   * listeners for this managed connection.
   */
  public void addConnectionEventListener(ConnectionEventListener listener) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", new Object[]{listener}));
    // Duplicates are kept, so a listener added twice is notified twice, and one remove takes out
    // only one copy.
    getListenersVector().add(listener);
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{listener}));
  }

  public abstract boolean isConnected();

  /**
   * Adds the AWDConnection handle to the connection list and associates
   * it with this managed connection.
   */
  public void associateConnection(Object connection) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", connection));

    // The handle must be an AWDConnection or the cast throws. It is listed here before it is told
    // about this managed connection.
    AWDConnection cn = (AWDConnection) connection;
    getConnectionsVector().add(cn);
    cn.associateConnection(this);
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{connection}));

  }

  /**
   * Creates a connection handle for the client.
   * Adds the AWDConnection instance to the connection list.
   */
  public Object getConnection(Subject subject, ConnectionRequestInfo requestInfo) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", new Object[]{subject, requestInfo}));
    Object result = null;

    // A new handle is made on every call, and subject and requestInfo are not used. It stays
    // listed, and counted by getConnectionCount, until removeConnection or cleanup.
    AWDConnection cn = new AWDConnection(this, managedConnectionFactory.getMetaDataResource());
    getConnectionsVector().add(cn);
    result = cn;
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{subject, requestInfo}, result));

    return result;
  }

  /**
   * Gets the count of current connections in the connection list.
   */
  public int getConnectionCount() {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING"));
    int result = getConnectionsVector().size();
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING",
          new Integer(result)));
    return result;
  }

  /**
   * Always throws NotSupportedException, since local transactions are
   * not supported.
   */
  public LocalTransaction getLocalTransaction()
      throws ResourceException {
    if (isLoggable(AWDLevel.AWD_DEBUG))
      getLogger().log(new JCALogRecord(this, EXCEPTION_NO_LOCAL_XA));
    throw new NotSupportedException(EXCEPTION_NO_LOCAL_XA);
  }

  /**
   * Gets the current log writer for this object.
   */
  public PrintWriter getLogWriter() {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", printWriter));
    return printWriter;
  }

  /**
   * Gets the ManagedConnectionMetaData instance associated with this object.
   */
  public ManagedConnectionMetaData getMetaData() {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", metaData));
    return metaData;
  }

  /**
   * Always throws NotSupportedException, since XAResource is
   * not supported.
   */
  public XAResource getXAResource()
      throws ResourceException {
    if (isLoggable(AWDLevel.AWD_DEBUG))
      getLogger().log(new JCALogRecord(this, MESSAGE_XA_NOTSUPPORTED));
    throw new NotSupportedException(MESSAGE_XA_NOTSUPPORTED);
  }

  /**
   * Removes the listener from the list of current active listeners for
   * this managed connection.
   */
  public void removeConnectionEventListener(ConnectionEventListener listener) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", listener));
    getListenersVector().remove(listener);
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{listener}));

  }

  /**
   * Indicates whether the listener is in the current listeners list.
   * @return boolean is the listener in the current listeners list
   */
  public boolean listenerExists(ConnectionEventListener listener) {

    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", listener));

    boolean result = getListenersVector().contains(listener);
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{listener}, new Boolean(result)));
    return result;
  }

  /**
   *  Sends the event to all applicable registered listeners.
   */
  public void sendEvent(ConnectionEvent event) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", event));

    Vector currentListeners = getListenersVector();
    // Every event id other than CONNECTION_CLOSED is delivered as connectionErrorOccurred,
    // including transaction events.
    if (event.getId() == ConnectionEvent.CONNECTION_CLOSED) {
      sendEventClosed(event, currentListeners);
    } else {
      sendEventError(event, currentListeners);
    }
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{event}));

  }

  private final void sendEventClosed(ConnectionEvent event, Vector currentListeners) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", new Object[]{event, currentListeners}));
    // Reads the live vector by index and rechecks the size on each pass. A listener that removes
    // itself during its callback shifts the later listeners down one index. An exception from a
    // listener stops delivery to the rest.
    for (int i = 0; i < currentListeners.size(); i++) {
      ConnectionEventListener listener = (ConnectionEventListener) currentListeners.get(i);

      listener.connectionClosed(event);

    }
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{event, currentListeners}));
  }

  private final void sendEventError(ConnectionEvent event, Vector currentListeners) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", new Object[]{event, currentListeners}));
    for (int i = 0; i < currentListeners.size(); i++) {
      ConnectionEventListener listener = (ConnectionEventListener) currentListeners.get(i);

      listener.connectionErrorOccurred(event);

    }
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{event, currentListeners}));
  }

  /**
   * Gets the listeners list for this managed connection, instantiating
   * it if not yet instantiated.
   */
  private Vector getListenersVector() {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING"));
    if (listeners == null) {
      listeners = new Vector();
    }
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", listeners));
    return listeners;
  }

  /**
   * Gets the connections list for this managed connection, instantiating
   * it if not yet instantiated.
   */
  protected Vector getConnectionsVector() {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING"));
    if (connections == null) {
      connections = new Vector();
    }
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", connections));
    return connections;
  }

  /**
   * Removes the connections handle from the managed connection.
   */
  public void removeConnection(Connection connection) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", connection));
    // Removes only the first element equal to the argument, so the count drops by at most one.
    getConnectionsVector().remove(connection);
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{connection}));
  }

  /**
   * Sets the log writer for this object to the passed-in value.
   */
  public void setLogWriter(PrintWriter out) {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING", out));
    this.printWriter = out;
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING", new Object[]{out}));
  }

  /**
   * Cleans up the resources associated with this managed connection.
   * Iterates through the connections list, calling invalidate on
   * each connection, then clears the list.
   */
  public void cleanup() {
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "ENTERING"));
    // This local hides the field of the same name and refers to the same vector.
    Vector connections = getConnectionsVector();
    // Every listed element must be an AWDConnection. Handles are invalidated first and the list is
    // emptied afterwards. If an invalidate call throws, the list is not cleared.
    for (int i = 0; i < connections.size(); i++) {
      ((AWDConnection) connections.get(i)).invalidate();
    }
    connections.clear();
    if (isLoggable(AWDLevel.AWD_ALL_METHODS))
      getLogger().log(new JCALogRecord(this, "EXITING"));
  }

  protected abstract AWDMappedRecord send(AWDMappedRecord input) throws Exception;

  public Record send(Record input) throws Exception {
    // The cast selects the abstract AWDMappedRecord overload. Without it this call would resolve
    // to this same method and recurse. Any Record that is not an AWDMappedRecord throws
    // ClassCastException.
    return send((AWDMappedRecord) input);
  }

  protected void setManagedConnectionFactory(AWDManagedConnectionFactory managedConnectionFactory) {
    this.managedConnectionFactory = managedConnectionFactory;
  }

  protected AWDManagedConnectionFactory getManagedConnectionFactory() {
    return this.managedConnectionFactory;
  }

  /**
   * Static, so all managed connections share one encryptor and one decryptor. The slots are
   * indexed by INDEX_DECRYPT and INDEX_ENCRYPT.
   */
  private static final Encryptor[] cryptProcessors = new Encryptor[2];
  protected static final byte INDEX_DECRYPT = 0;
  protected static final byte INDEX_ENCRYPT = 1;

  private static final Encryptor[] getCryptProcessors() {
    // If either slot is empty, both are replaced with new instances.
    if (cryptProcessors[INDEX_ENCRYPT] == null || cryptProcessors[INDEX_DECRYPT] == null) {
      cryptProcessors[INDEX_ENCRYPT] = new Encryptor();
      cryptProcessors[INDEX_DECRYPT] = new Decryptor();
    }
    return cryptProcessors;
  }

  /**
   * The index must be INDEX_DECRYPT or INDEX_ENCRYPT, and any other value throws
   * ArrayIndexOutOfBoundsException. When the factory's encrypt flag is false, the value is
   * returned unchanged.
   */
  protected final String processCrypt(String value, byte index) throws ResourceException {
    String result;
    if (getManagedConnectionFactory().getEncrypt().booleanValue()) {
      result = getCryptProcessors()[index].execute(value);
    } else {
      result = value;
    }
    return result;
  }

  private AWDManagedConnectionFactory managedConnectionFactory = null;

}

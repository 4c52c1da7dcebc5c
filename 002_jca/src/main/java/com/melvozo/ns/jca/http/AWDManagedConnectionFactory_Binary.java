package com.melvozo.ns.jca.http;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.AWDManagedConnection_Base;
import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.io.HTTPTool;
import com.melvozo.ns.jca.client.AWDMappedRecord;
import com.melvozo.ns.jca.servlet.AWDManagedConnectionFactory_Servlet;
import com.melvozo.ns.jca.servlet.ManagedConnectionFactory_URL;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

public class AWDManagedConnectionFactory_Binary extends AWDManagedConnectionFactory_Servlet {

	private static final String CLASSNAME_MANAGEDCONNECTION = AWDManagedConnection_Base.class.getName();

	protected String getManagedConnectionName() {
		return CLASSNAME_MANAGEDCONNECTION;
	}

	/**
	 * When init() rejects the factory URL, the MalformedURLException is logged and thrown on as a
	 * ResourceException.
	 */
	public ManagedConnection createManagedConnection( final Subject subject, final ConnectionRequestInfo cxRequestInfo ) throws ResourceException {
		  AWDManagedConnection_Binary mc = null;
		  try {
			  mc = new AWDManagedConnection_Binary(this, this) {

				private StateManager stateManager = null;

				/**
				 * Validates the factory URL through the state manager
				 */
				void init() throws MalformedURLException {
					ManagedConnectionFactory_URL mcf = getManagedConnectionFactory_Typed();
					StateManager stateManager = getStateManager();
					stateManager.validateURL(mcf);
				}

				/**
				 * Lazily creates the state manager on first use
				 */
				StateManager getStateManager() {
					// The state manager is created from the owning factory on first access, so
					// every method here goes through getStateManager() rather than the field.
					if (this.stateManager == null) {
						setStateManager((AWDManagedConnectionFactory_Binary) getManagedConnectionFactory());
					}
					return this.stateManager;
				}

				/**
				 * Creates the StateManager field from the given factory
				 */
				void setStateManager(AWDManagedConnectionFactory_Binary mcf) {
					this.stateManager = mcf.createStateManager();
				}

				/**
				 * @return true if the state manager reports a connection for the factory
				 */
				public boolean isConnected() {
					ManagedConnectionFactory_URL mcf = getManagedConnectionFactory_Typed();
					return getStateManager().isConnected(mcf);
				}

				/**
				 * Delegates destruction to the state manager
				 */
				public void destroy() throws ResourceException {
					StateManager stateManager = getStateManager();
					stateManager.destroy(this);
				}

				/**
				 * @return the managedConnectionFactory typecast to the proper URL (potentially Servlet) type
				 */
				private ManagedConnectionFactory_URL getManagedConnectionFactory_Typed() {
					return ((ManagedConnectionFactory_URL) getManagedConnectionFactory());
				}

				/**
				 * @param input The MappedRecord containing the actual data to be sent by this connection
				 * @return MappedRecord The response data
				 * @throws ResourceException if the connection is not available
				 */
				protected AWDMappedRecord send( AWDMappedRecord input ) throws ResourceException {

				  // With data logging, the input record is logged; at the lower level only the
				  // method entry is recorded.
				  if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
					getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", new Object[]{input}));
				  } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
					getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
				  }

				  AWDMappedRecord result = null;
				  // When not connected, the failure is recorded on the state manager before the
				  // ResourceException is thrown.
				  if (isConnected()) {

				      Vector request = (Vector) input.get("request");
					  HashMap parameters = (HashMap) input.get(HttpMappedRecord.FIELDNAME_PARAMETERS);

				      HTTPTool tool = (HTTPTool) getStateManager().getTool(getManagedConnectionFactory_Typed());

					  tool.setRequestProperty(parameters);

				      result = send(request, tool);

				      // Reached only after a full read; an I/O error there is thrown on as a
				      // ResourceException and leaves the flags unchanged.
				      getStateManager().requestSucceeded();

					  if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
						getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[]{input}, result));
					  } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
						getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
					  }
				  } else {
					  getStateManager().requestFailed();
					  throw new ResourceException("The adapter could not connect to the remote EIS.");
				  }

				  return result;
				}

				AWDMappedRecord send(Vector request, HTTPTool socketTool) throws ResourceException {

					AWDMappedRecord response = new AWDMappedRecord("response");
					ByteBuffer buff = null;
					try {
						// Every element of the request vector must be a byte[]; all chunks are
						// sent in order before any response is read.
						for(int i=0; i<request.size(); i++) {
							socketTool.send(ByteBuffer.wrap((byte[])request.get(i)));
						}
						buff = socketTool.recieveBytes();
					} catch (NullPointerException npe) {
						handleException( npe );
					} catch (IOException ioe) {
						handleException( ioe );
					}

					// on failure handleException has already thrown
					if (buff != null) {
						// A buffer still in write mode is flipped so that limit marks the end of
						// the data; for example, 120 bytes written gives position 0 and limit 120.
						if (buff.position() > 0) {
							buff.flip();
						}
						byte[] b = new byte[buff.limit()];
						buff.get(b);
						response.put( "response", b);
					}

					return response;
				}

				private void handleException( Exception e ) throws ResourceException {
					if (isLoggable(AWDLevel.AWD_SEVERE)) {
						getLogger().log(new Loggable.JCALogRecord(this, e));
					}
					throw new ResourceException(e);
				}
			};
			// Runs after construction because validation needs the factory passed to the
			// superclass constructor.
			mc.init(); // validates the factory URL through the state manager
		} catch (MalformedURLException e) {
			if (isLoggable(AWDLevel.AWD_SEVERE)) {
				getLogger().log(new Loggable.JCALogRecord(this, e));
			}
			throw new ResourceException(e);
		}
		return mc;
	}
}

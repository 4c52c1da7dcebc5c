/*
 * Turns one input record into one AFT call. send first refuses a destroyed connection, then maps
 * the "function" entry to an Executer, which reads the other entries and calls its client. destroy
 * runs cleanup and then sets the flag that isConnected reports, so every later send fails with a
 * ResourceException. Each Executer builds its own logging client, so no client is shared between
 * calls. Entry and exit traces are built only when the logger accepts the matching AWD level.
 */
package com.melvozo.ns.jca.aft;

import com.dstsystems.awd.aft.AFTClient;
import com.dstsystems.awd.aft.AFTException;
import com.dstsystems.awd.aft.AFTURL;
import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.AWDManagedConnectionFactory;
import com.melvozo.ns.jca.AWDManagedConnection_Base;
import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.client.AWDMappedRecord;

import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;

/**
 * Managed connection that stores, retrieves and deletes documents through an AFT client. The
 * input record's "function" entry ("store", "retrieve" or "delete") picks the executer, which runs
 * with the entries "url", "document", "output", "params" and "security".
 */
public class AWDManagedConnection_AFT extends AWDManagedConnection_Base {

    /**
     * Only destroy sets this, to true; nothing in this class sets it back.
     */
    private boolean destroyed = false;

    public AWDManagedConnection_AFT(AWDManagedConnectionFactory managedConnectionFactory) {
        super(managedConnectionFactory);
        if (isLoggable(AWDLevel.AWD_INFREQUENT_INSTANTIATION)) {
            getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", new Object[] {managedConnectionFactory}));
        }
        if (isLoggable(AWDLevel.AWD_INFREQUENT_INSTANTIATION)) {
            getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[] {managedConnectionFactory}));
        }
    }

    public boolean isConnected() {
        return !destroyed;
    }

    public void destroy() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
        }
        // If cleanup throws, destroyed stays false and isConnected keeps reporting true.
        cleanup();
        destroyed = true;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
        }
    }

    protected AWDMappedRecord send(AWDMappedRecord input) throws ResourceException, AFTException {
        // AWD_MAJOR_METHOD_DATA (400) lies below AWD_MAJOR_METHOD_NODATA (500), so a logger at 400
        // passes both checks and the first branch logs the input record. A logger at 500 logs only
        // the bare marker.
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", new Object[] {input}));
        } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
        }
        // This is checked before the function is read, so a destroyed connection refuses even a
        // record with an unknown function.
        if (!isConnected()) {
            throw new ResourceException(EXCEPTION_NO_CONNECTION);
        }
        String function = (String) input.get("function");
        Executer executer;
        // The constant sits on the left, so a record with no "function" entry falls through to the
        // unknown-function exception instead of a NullPointerException. Matching is
        // case-sensitive: "Store" is refused.
        if ("store".equals(function)) {
            executer = new StoreExecuter(this);
        } else if ("retrieve".equals(function)) {
            executer = new RetrieveExecuter(this);
        } else if ("delete".equals(function)) {
            executer = new DeleteExecuter(this);
        } else {
            throw new ResourceException("Unknown AFT function: " + function);
        }
        // An exception from execute propagates past the exit trace below, so only successful calls
        // log EXITING.
        AWDMappedRecord result = (AWDMappedRecord) executer.execute(input);
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            // The input goes in as the parameters and the reply as the returned value.
            getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[] {input}, result));
        } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
        }
        return result;
    }

    /**
     * Runs one AFT function with a client of its own, whose trace goes to the adapter's log.
     */
    abstract class Executer {

        private final AFTClient client;

        Executer() throws AFTException {
            // send builds a new Executer for each call, so each request gets a fresh client.
            client = new AFTClient_Logging();
        }

        protected abstract MappedRecord execute(AFTClient client, MappedRecord securityRecord, AFTURL url,
                String document, String output, Object params) throws AFTException;

        /**
         * Each entry is cast by key: "security" must hold a MappedRecord, "url" a String for
         * AFTURL, and "document" and "output" Strings. A value of another type fails with
         * ClassCastException. "params" is passed on uncast.
         */
        MappedRecord execute(AWDMappedRecord input) throws AFTException {
            return execute(client, (MappedRecord) input.get("security"), new AFTURL((String) input.get("url")),
                    (String) input.get("document"), (String) input.get("output"), input.get("params"));
        }

        /**
         * The reply record, holding the client's result under "returncode".
         */
        protected MappedRecord createReturnResult(int result) {
            AWDMappedRecord returnRecord = new AWDMappedRecord();
            // The int that the subclass passes is boxed as an Integer, so callers must compare it
            // with an Integer.
            returnRecord.put("returncode", new Integer(result));
            return returnRecord;
        }
    }
}

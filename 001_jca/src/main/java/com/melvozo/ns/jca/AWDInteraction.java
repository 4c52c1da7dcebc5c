/*
 * Runs requests over one connection. The public execute methods ignore the InteractionSpec and
 * route to a private execute. That method casts the connection to AWDConnection, sends the input
 * record and copies the response map's entries into the output record. Any exception, or a null
 * response, turns into false, and the two-argument form turns false into a null result. close only
 * drops the connection reference, after which every execute fails. Resource warnings are always
 * refused.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.client.AWDMappedRecord;

import java.util.Map;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

public class AWDInteraction extends Loggable implements Interaction {
    protected static final String MESSAGE_NO_RESOURCE_WARNINGS = "Resource Warnings are not supported";
    /**
     * Set in the constructor and nulled by close. An execute after close hits a
     * NullPointerException, which the private execute catches and turns into false.
     */
    private Connection connection = null;

    // Constructor
    public AWDInteraction(Connection connection) {
        if (isLoggable(AWDLevel.AWD_FREQUENT_INSTANTIATION))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",connection));
        this.connection = connection;
        if (isLoggable(AWDLevel.AWD_FREQUENT_INSTANTIATION))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",this.connection));
    }

    // Interface Interaction
    public void close() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        connection = null;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",connection));
    }

    // Interface Interaction
    public Connection getConnection() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD",connection));
        return connection;
    }

    // Interface Interaction
    public boolean execute(InteractionSpec spec, Record input, Record output) {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(AWDLevel.AWD_ALL_METHODS,"ENTERING",new Object[]{spec,input,output});
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(AWDLevel.AWD_ALL_METHODS,"ENTERING");
        // The spec is dropped here; only the records reach the private execute.
        boolean ret = execute(input,output);
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{spec,input,output},ret));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(AWDLevel.AWD_ALL_METHODS,"EXITING");
        return ret;
    }

    private boolean execute(Record in, Record out) {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",new Object[]{in,out}));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        boolean ret = false;
        try {
            // A connection that is not an AWDConnection raises ClassCastException, which the catch
            // below turns into false.
            AWDConnection cxn = (AWDConnection) getConnection();
            Record response = cxn.send(in);
            // A null response leaves out untouched and returns false. Otherwise both records are
            // treated as Maps, and putAll overwrites shared keys and keeps the others. For
            // example, out {a=1,c=4} merged with response {a=2,b=3} becomes {a=2,b=3,c=4}.
            if (response != null) {
                ((Map) out).putAll((Map) response);
                ret = true;
            }
        } catch (Exception ex) {
            // Every exception from the cast, the send or the merge ends here and is logged at
            // SEVERE. None of them reach the caller.
            if (isLoggable(AWDLevel.SEVERE))
                getLogger().log(new Loggable.JCALogRecord(this,ex));
            ret = false;
        }
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{in,out},ret));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
        return ret;
    }

    public Record execute(InteractionSpec spec, Record in) {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",new Object[]{spec,in}));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
        // A fresh output record per call, which the private execute will cast to Map when merging
        // the response.
        Record ret = new AWDMappedRecord();
        // Null is returned both for a failed send and for a null response, so callers cannot tell
        // the two apart.
        if (execute(spec, in, ret) == false) {
            ret = null;
        }
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{spec,in},ret));
        else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA))
            getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
        return ret;
    }

    /**
     * Always throws; this interaction keeps no warnings.
     */
    public ResourceWarning getWarnings() throws ResourceException {
        if (isLoggable(AWDLevel.AWD_DEBUG))
            getLogger().log(new Loggable.JCALogRecord(this,MESSAGE_NO_RESOURCE_WARNINGS));
        throw new NotSupportedException(MESSAGE_NO_RESOURCE_WARNINGS);
    }

    /**
     * Always throws, matching getWarnings.
     */
    public void clearWarnings() throws ResourceException {
        if (isLoggable(AWDLevel.AWD_DEBUG))
            getLogger().log(new Loggable.JCALogRecord(this,MESSAGE_NO_RESOURCE_WARNINGS));
        throw new NotSupportedException(MESSAGE_NO_RESOURCE_WARNINGS);
    }
}

package com.melvozo.ns.jca.aft;

import com.dstsystems.awd.aft.AFTClient;
import com.dstsystems.awd.aft.AFTException;
import com.dstsystems.awd.aft.AFTURL;

import java.io.ByteArrayOutputStream;

import javax.resource.cci.MappedRecord;

/**
 * Executer that retrieves a document into the stream passed in params.
 */
class RetrieveExecuter
    extends AWDManagedConnection_AFT.Executer {

    RetrieveExecuter( AWDManagedConnection_AFT outer ) throws AFTException {
        outer.super( );
    }

    /**
     * Retrieve the document into the stream given in params and return
     * that stream in the result under "datastream".
     */
    protected MappedRecord execute( AFTClient client, MappedRecord securityRecord,
        AFTURL url, String document, String output, Object params
    ) throws AFTException {
        ByteArrayOutputStream outputStream;
        MappedRecord returnRecord;

        // params must be a ByteArrayOutputStream, or this cast throws ClassCastException.
        outputStream = (ByteArrayOutputStream) params;
        returnRecord = createReturnResult(
            client.retrieveDocument(
                document, output, url, outputStream
            )
        );
        // Put after the retrieve so the caller gets back its own stream, now filled, under
        // "datastream"; any earlier value under that key is replaced.
        returnRecord.put( "datastream", params );
        return returnRecord;
    }
}

/*
 * Stores a document read from a ByteArrayInputStream passed as params, giving the AFT client the
 * document name, output and URL, and wrapping its result with createReturnResult.
 */
package com.melvozo.ns.jca.aft;

import com.dstsystems.awd.aft.AFTClient;
import com.dstsystems.awd.aft.AFTException;
import com.dstsystems.awd.aft.AFTURL;

import java.io.ByteArrayInputStream;

import javax.resource.cci.MappedRecord;

/**
 * Executer that stores a document read from the stream passed in params.
 */
class StoreExecuter extends AWDManagedConnection_AFT.Executer {

    StoreExecuter( AWDManagedConnection_AFT outer ) throws AFTException {
        // The qualified super call binds this inner-class executer to the given connection.
        outer.super( );
    }
    
    protected MappedRecord execute( AFTClient client, MappedRecord securityRecord,
        AFTURL url, String document, String output, Object params
    ) throws AFTException {
        ByteArrayInputStream input;

        // params must be a ByteArrayInputStream or the cast throws ClassCastException.
        input = (ByteArrayInputStream ) params;
        return createReturnResult(
            client.storeDocument(
                document,
                output,
                url,
                input
            )
        );
    }
}

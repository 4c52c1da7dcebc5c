/*
 * Deletes a named document through the AFT client and wraps the client's result in a MappedRecord
 * via createReturnResult; each instance is bound to an enclosing AWDManagedConnection_AFT.
 */
package com.melvozo.ns.jca.aft;

import com.dstsystems.awd.aft.AFTClient;
import com.dstsystems.awd.aft.AFTException;
import com.dstsystems.awd.aft.AFTURL;

import javax.resource.cci.MappedRecord;

/**
 * Executer that deletes a document.
 */
class DeleteExecuter
    extends AWDManagedConnection_AFT.Executer {

    DeleteExecuter( AWDManagedConnection_AFT outer ) throws AFTException {
        // Executer is an inner class, so this qualified super call ties the executer to the given
        // connection.
        outer.super( );
    }

    /**
     * Delete the specified document.
     */
    protected MappedRecord execute( AFTClient client,
        MappedRecord securityRecord,
        AFTURL url,
        String document,
        String output, 
        Object params )
        throws AFTException {
        // Only document, output and url reach the client; securityRecord and params go unused.
        return createReturnResult(
            client.deleteDocument(
                document,
                output,
                url
            )
        );
    }
}

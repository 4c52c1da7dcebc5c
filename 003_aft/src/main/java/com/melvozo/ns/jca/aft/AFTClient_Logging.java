package com.melvozo.ns.jca.aft;

import com.melvozo.logging.AWDLevel;
import com.dstsystems.awd.aft.AFTClient;
import com.dstsystems.awd.aft.IPException;

import java.util.logging.LogRecord;

/**
 * Trivial sub class that simply turns on logging through an AWDlogger.
 */
public class AFTClient_Logging extends AFTClient { 

    private static LogAdapter logAdapter;

    // Shared log adapter for all clients.
    static {
        logAdapter = new LogAdapter( );
    }
    
    /**
     * Constructs the client.
     */
    public AFTClient_Logging( ) throws IPException {
        super( );
    }

    /**
     * Logs the <tt>msg</tt> at the <tt>AWDLevel.AWD_ALL_METHODS</tt>
     * level.
     */
    public void trace( String msg ) {
        // The record uses AWD_ALL_METHODS, the same level LogAdapter checks, so trace output
        // appears only when that level is enabled.
        logAdapter.log( new LogRecord( AWDLevel.AWD_ALL_METHODS, msg) );
    }
}

package com.melvozo.ns.jca.aft;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.Loggable;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Passes log records to the logger supplied by <tt>Loggable</tt>.
 */
class LogAdapter extends Loggable {

    /**
     * Logs <tt>record</tt> if the <tt>AWDLevel.AWD_ALL_METHODS</tt> level
     * is enabled.
     */
    public void log( LogRecord record ) {
        Logger logger;

        logger = getLogger( );
        // The check is against AWD_ALL_METHODS, not the record's own level, so any record is
        // dropped when that level is off.
        if ( logger.isLoggable( AWDLevel.AWD_ALL_METHODS ) ) {
            logger.log( record );
        }
    }
}

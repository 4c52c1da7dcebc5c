package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;

import javax.resource.spi.ManagedConnectionMetaData;

/**
 * Minimal implementation of the {@link ManagedConnectionMetaData} interface.
 *
 */
public class AWDManagedConnectionMetaData extends AWDConnectionMetaData implements ManagedConnectionMetaData {

    private int maxConnections = -1;

   
    public AWDManagedConnectionMetaData (MetaDataResource metaDataResource) {
        super(metaDataResource);
        // Reads MAX_CONNECTIONS from the metadata resource, offering -1 as the fallback. Nothing
        // else in this class assigns the field, so the value is fixed once the constructor
        // returns.
        maxConnections = safeAssignBundleValue(metaDataResource, "AWDManagedConnectionMetaData.MAX_CONNECTIONS", maxConnections);
    }
    
    /**
     * Gets the maximum number of connections allowed for conceptual 
     * managed connections.
     */
    public int getMaxConnections() {
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) 
            getLogger().log (new JCALogRecord (this, "EXITING", new Integer (maxConnections)));

        return maxConnections;
    }
}

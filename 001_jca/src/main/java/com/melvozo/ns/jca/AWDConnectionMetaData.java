/*
 * Connection metadata whose product name, product version and user name are read once from a
 * MetaDataResource in the constructor. The three values are cached in fields and returned by the
 * accessors, so later changes to the resource are not seen.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;

import javax.resource.cci.ConnectionMetaData;

public class AWDConnectionMetaData extends MetaData implements ConnectionMetaData {
    /**
     * These constants are the lookup keys passed to MetaDataResource.getString, not the displayed
     * values.
     */
    public static final String LABEL_EIS_USERNAME = "AWDConnectionMetaData.EIS_USERNAME";
    public static final String LABEL_EIS_PRODUCT_VERSION = "AWDConnectionMetaData.EIS_PRODUCT_VERSION";
    public static final String LABEL_EIS_PRODUCT_NAME = "AWDConnectionMetaData.EIS_PRODUCT_NAME";
    /**
     * The empty defaults are always replaced in the constructor by whatever getString returns,
     * including null.
     */
    private String eisProductName = "",eisProductVersion = "",eisUserName = "";
    protected MetaDataResource metaDataResource = null;
    // Constructor
    public AWDConnectionMetaData(MetaDataResource resource) {
        super();
        metaDataResource = resource;
        eisProductName = resource.getString(LABEL_EIS_PRODUCT_NAME);
        eisProductVersion = resource.getString(LABEL_EIS_PRODUCT_VERSION);
        // Reads through the field just assigned, which is the same resource object as the
        // parameter.
        eisUserName = this.metaDataResource.getString(LABEL_EIS_USERNAME);
    }

    // accessor methods
    public String getEISProductName() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD",eisProductName));
        return eisProductName;
    }

    public String getEISProductVersion() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD",eisProductVersion));
        return eisProductVersion;
    }

    public String getUserName() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS))
            getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD",eisUserName));
        return eisUserName;
    }
}

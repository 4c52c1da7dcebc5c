/*
 * Supplies the resource adapter's description to CCI clients. The constructor reads five text
 * values from the given MetaDataResource, one under each LABEL_ key, through the inherited
 * safeAssignBundleValue, and keeps them in fields. The accessors log and return those stored
 * values. The capability answers are fixed in code: execute with input and output records is
 * supported, execute with an input record only is supported, and local transaction demarcation is
 * not. getInteractionSpecsSupported returns null.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;

import javax.resource.cci.ResourceAdapterMetaData;

public class AWDResourceAdapterMetaData extends MetaData implements ResourceAdapterMetaData {

	/**
	 * Labels associated with MetaData attributes.
	 */
	public final static String LABEL_SPEC_VERSION              = "AWDResourceAdapterMetaData.SPEC_VERSION";
	/**
	 * These strings are the lookup keys passed to safeAssignBundleValue. Renaming one changes
	 * which entry in the resource is read.
	 */
	public final static String LABEL_ADAPTER_SHORT_DESCRIPTION = "AWDResourceAdapterMetaData.ADAPTER_SHORT_DESCRIPTION";
	public final static String LABEL_ADAPTER_NAME              = "AWDResourceAdapterMetaData.ADAPTER_NAME";
	public final static String LABEL_ADAPTER_VENDOR_NAME       = "AWDResourceAdapterMetaData.ADAPTER_VENDOR_NAME";
	public final static String LABEL_ADAPTER_VENDOR_VERSION    = "AWDResourceAdapterMetaData.ADAPTER_VENDOR_VERSION";
	
	/**
	 * MetaData attributes.
	 */
	private String adapterVendorVersion        = "";
	/**
	 * The empty-string defaults are replaced in the constructor by whatever safeAssignBundleValue
	 * returns.
	 */
	private String adapterVendorName           = "";
	private String adapterName                 = "";
	private String adapterShortDescription     = "";
	private String specVersion                 = "";
	/**
	 * This field is final and null, so getInteractionSpecsSupported returns null on every call.
	 */
	private final String[] interactionSpecsSupported = null;

	/**
	 * A reference to the resource is kept after construction. Subclasses can read it through this
	 * protected field.
	 */
	protected MetaDataResource metaDataResource = null;

	/**
	 * @param metaDataResource
	 */
	public AWDResourceAdapterMetaData(MetaDataResource metaDataResource) {
		super();

		this.metaDataResource = metaDataResource;

		// Each value is read once, here. Later calls return these stored strings and do not
		// consult the resource again.
		this.adapterVendorVersion    = safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_VENDOR_VERSION);
		this.adapterVendorName       = safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_VENDOR_NAME);
		this.adapterName             = safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_NAME);
		this.adapterShortDescription = safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_SHORT_DESCRIPTION);
		this.specVersion             = safeAssignBundleValue(metaDataResource, LABEL_SPEC_VERSION);
	}


	/**
	 * Accessor methods for the MetaData attributes.
	 */
	public String getAdapterVersion() {
		// The interface's adapter version is answered with the vendor-version value, which was
		// read under LABEL_ADAPTER_VENDOR_VERSION.
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", adapterVendorVersion));
		}
		return adapterVendorVersion;
	}
	public String getAdapterVendorName() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", adapterVendorName));
		}
		return adapterVendorName;
	}
	public String getAdapterName() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", adapterName));
		}
		return adapterName;
	}
	public String getAdapterShortDescription() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", adapterShortDescription));
		}
		return adapterShortDescription;
	}
	public String getSpecVersion() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", specVersion));
		}
		return specVersion;
	}
		
	/**
	 * @return
	 */
	public String[] getInteractionSpecsSupported() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", interactionSpecsSupported));
		}
		return interactionSpecsSupported;
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.ResourceAdapterMetaData#supportsExecuteWithInputAndOutputRecord()
	 */
	public boolean supportsExecuteWithInputAndOutputRecord() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			// The boolean is passed as the log record's value, so the log shows the same answer
			// the method returns.
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", true));
		}
		// True tells clients they may call execute with both an input and an output record.
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.ResourceAdapterMetaData#supportsExecuteWithInputRecordOnly()
	 */
	public boolean supportsExecuteWithInputRecordOnly() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", true));
		}
		// True tells clients they may call execute with only an input record and take the output
		// record it returns.
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.resource.cci.ResourceAdapterMetaData#supportsLocalTransactionDemarcation()
	 */
	public boolean supportsLocalTransactionDemarcation() {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this, "ACCESSOR METHOD", false));
		}
		// False tells clients this adapter gives them no local transaction they can begin or
		// commit themselves.
		return false;
	}

}

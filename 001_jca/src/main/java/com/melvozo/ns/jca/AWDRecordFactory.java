/*
 * Creates CCI records for this adapter and supports only mapped records. Each createMappedRecord
 * call returns a fresh, empty AWDMappedRecord. Any request for an indexed record fails with
 * ResourceException.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.client.AWDMappedRecord;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

public class AWDRecordFactory extends Loggable implements RecordFactory {

	private static final String EXCEPTION_NO_INDEXEDRECORDS = "IndexedRecords not supported";

	public AWDRecordFactory() {
		super();
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}
	}

	/**
	 * @param recordName
	 * @return
	 */
	public MappedRecord createMappedRecord(String recordName) {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",recordName));
		}
		// The record name is neither stored nor used to choose a type. It appears only in the log
		// records.
		AWDMappedRecord result = new AWDMappedRecord();
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{recordName},result));
		}
		return result;
	}

	/**
	 * @param recordName
	 * @return
	 * @throws ResourceException
	 */
	public IndexedRecord createIndexedRecord(String recordName)
		throws ResourceException {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",recordName));
		}
		// This always throws after the entry log, so no exit record is ever written for this
		// method.
		throw new ResourceException(EXCEPTION_NO_INDEXEDRECORDS);
	}

}

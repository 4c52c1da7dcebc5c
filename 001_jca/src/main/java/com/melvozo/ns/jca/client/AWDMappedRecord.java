/*
 * Keeps a record's entries in the inherited HashMap, so put and get work on the record itself. It
 * adds the name and short description that MappedRecord asks for; both stay null until the
 * constructor or a setter sets them.
 */
package com.melvozo.ns.jca.client;

import java.util.HashMap;

import javax.resource.cci.MappedRecord;

/**
 * A {@link MappedRecord} backed by a HashMap: the record that requests and replies travel in.
 */
public class AWDMappedRecord extends HashMap implements MappedRecord {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the no-argument constructor is used, until setRecordName is called.
     */
    private String recordName;
    private String recordShortDescription;

    public AWDMappedRecord() {
        super();
    }

    public AWDMappedRecord(String recordName) {
        super();
        this.recordName = recordName;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordShortDescription() {
        return recordShortDescription;
    }

    public void setRecordShortDescription(String description) {
        this.recordShortDescription = description;
    }
}

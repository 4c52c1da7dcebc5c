/*
 * Shared key and value strings for HTTP records: the binary connection's send reads request
 * headers under a field name, and the XML POST tool sets content-type and method.
 */
package com.melvozo.ns.jca.http;

import com.melvozo.ns.jca.client.AWDMappedRecord;

public abstract class HttpMappedRecord extends AWDMappedRecord {
	//parameter-related
    public static final String FIELDNAME_HEADERS =  "headers";
    public static final String FIELDNAME_REQUEST_METHOD = "method";
    /**
     * send casts this field's value to a HashMap and passes it to HTTPTool.setRequestProperty,
     * which sets each entry as a request header.
     */
    public static final String FIELDNAME_PARAMETERS = "parameters";  
    public static final String FIELDNAME_RETURNCODE = "returncode";

    //parameter keys
    public static final String KEY_HTTP_CONTENT_TYPE = "content-type";
    public static final String KEY_HTTP_METHOD = "method";
    
    //allowed parameter values
    public static final String VALUE_HTTP_METHOD_POST = "POST";
    public static final String VALUE_HTTP_CONTENTTYPE_TEXT_XML = "text/xml";
}

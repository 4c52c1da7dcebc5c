package com.melvozo.ns.jca.io;

import com.melvozo.ns.jca.http.HttpMappedRecord;
import com.melvozo.ns.jca.servlet.ManagedConnectionFactory_URL;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.ByteBuffer;

/**
 * A call with an XML document as the POST-data.
 */
public class HttpTool_PostXML extends HTTPTool {

    /**
     * A simple constructor that does not initialize the connection
     */
    public HttpTool_PostXML(ManagedConnectionFactory_URL mcf) {
		super(mcf);
    }

    /**
     * Defers initialization to super.initializeConnection, and sets
     *  POST as the default method and text/xml as the content-type.
     */
    protected void initializeConnection(HttpURLConnection conn) throws ProtocolException {
	// The superclass runs first so input and output are enabled; then POST and text/xml are set as
	// defaults on every connection this tool opens.
	super.initializeConnection(conn);
    	conn.setRequestProperty(HttpMappedRecord.KEY_HTTP_CONTENT_TYPE, HttpMappedRecord.VALUE_HTTP_CONTENTTYPE_TEXT_XML);
    	conn.setRequestMethod(HttpMappedRecord.VALUE_HTTP_METHOD_POST);
    }

    /**
     * defers to super.send
     */
    public void send(ByteBuffer bytes) throws IOException {
		super.send(bytes);
    }

}

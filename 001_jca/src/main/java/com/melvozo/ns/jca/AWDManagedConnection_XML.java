/*
 * Sends XML requests over an encrypted transport and returns the reply in the same form the
 * request came in: a String, a DOM4J Document or a W3C Document. send(AWDMappedRecord) takes the
 * "request" entry and hands it to a private dispatcher, which picks a path by the runtime type.
 * The document paths serialize to text, go through send_String, then parse the reply text into a
 * new document of the same kind. Every path ends in send(String), which wraps the subclass
 * transport sendRequest between the inherited processCrypt encrypt and decrypt steps. Subclasses
 * supply only the transport.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.client.AWDMappedRecord;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.resource.ResourceException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class AWDManagedConnection_XML extends AWDManagedConnection_Base {
	
	/**
	 * @param connector
	 */
	public AWDManagedConnection_XML(
		com.melvozo.ns.jca.AWDManagedConnectionFactory connector) {
		super(connector);
	}
	
	/**
	 * @param message
	 * @return
	 * @throws ResourceException
	 */
	protected abstract String sendRequest(String message)
		throws ResourceException, IOException;
		
	/**
	 * Encrypts the request, sends it and decrypts the response.
	 * @param inputXMLData
	 * @return
	 * @throws ResourceException
	 */
	protected String send(String inputXMLData) throws ResourceException, IOException {
		// Only one entry record is written: the data level, which carries the payload, is checked
		// first, and the no-data marker is logged only when that level is off.
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",inputXMLData));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}
		// The innermost call runs first. The plain request is encrypted with INDEX_ENCRYPT, the
		// cipher text goes through the subclass transport, and the reply is decrypted with
		// INDEX_DECRYPT. An exception from any step propagates and skips the exit log.
		String result = processCrypt(sendRequest(processCrypt(inputXMLData, INDEX_ENCRYPT)), INDEX_DECRYPT);
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{inputXMLData},result));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING"));
		}
		return result;
	}
	

	/**
	 * Sends the "request" entry of the record and returns a record holding
	 * the reply under "response", or null if there was no reply.
	 */
	protected AWDMappedRecord send(AWDMappedRecord input)
		throws ResourceException, DocumentException, TransformerException, ParserConfigurationException, SAXException, IOException {
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING", new Object[]{input}));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}
		// The value under "request" may be a String, a DOM4J Document or a W3C Document, and the
		// reply comes back in that same form.
		Object request =
			input.get("request");
		Object result = send(request);
		AWDMappedRecord output = null;
		// A null or unsupported request makes the dispatcher return null, so the caller gets null
		// rather than a record without a "response" entry.
		if(result != null) {
			output = new AWDMappedRecord();
			output.put("response", result);
		}
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{input,output},output));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING"));
		}
		return output;
	}
	

	/**
	 * @param inputXMLData
	 * @return
	 * @throws ResourceException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private Object send(Object inputXMLData)
		throws ResourceException, DocumentException, TransformerException, ParserConfigurationException, SAXException, IOException {
		Object result = null;
		// The checks run in order from DOM4J to W3C to String. Any other type, null included,
		// falls through with result still null.
		if (inputXMLData instanceof Document) { // DOM4J
			result = send_DOM4J(inputXMLData);
		} else if (inputXMLData instanceof org.w3c.dom.Document) { // W3C
			result = send_W3C(inputXMLData);
		} else if (inputXMLData instanceof String) {
			result = send_String((String)inputXMLData);
		}
		else if (isLoggable(AWDLevel.SEVERE)) { // ERROR
			getLogger().log(new JCALogRecord(this,"Input type not supported. Must be of type: String, DOM4J Document or W3C Document. ",new Object[]{inputXMLData}));
		}
		return result;
	}

	/**
	 * @param inputXMLData
	 * @return
	 * @throws ResourceException
	 */
	private String send_String(String inputXMLData) throws ResourceException, IOException {
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",inputXMLData));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}
		// Overload resolution picks send(String) because the argument's static type is String.
		// Passing it as Object would re-enter the dispatcher instead of reaching the crypt and
		// transport step.
		String response = send(inputXMLData);
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{inputXMLData},response));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING"));
		}
		return response;
	}
	
	/**
	 * @param inputXMLData
	 * @return
	 * @throws ResourceException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private Object send_W3C(Object inputXMLData) 
		throws ResourceException, TransformerException, ParserConfigurationException, SAXException, IOException {
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",inputXMLData));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}		
		// The W3C document is serialized to text first, so the encrypted exchange always works on
		// a String.
		String response = send_String(getStringFromDocument((org.w3c.dom.Document)inputXMLData));
		// A new factory is built on every call, so the entity settings below apply only to this
		// parse.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the response
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The decrypted reply must be well-formed XML, or parse throws SAXException. The caller
		// gets a new W3C Document, not the one it sent.
		org.w3c.dom.Document doc =
			factory
				.newDocumentBuilder()
				.parse(new InputSource(new StringReader(response)));
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{inputXMLData},doc));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING"));
		}
		return doc;
	}
    
    /**
     * @param doc
     * @return
     * @throws TransformerException
     */
    private String getStringFromDocument(org.w3c.dom.Document doc) throws TransformerException {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",doc));
		}
        // Only the root element is wrapped, not the Document node, so nodes outside it, such as a
        // doctype or top-level comments, are left out of the request text.
        DOMSource domSource = new DOMSource(doc.getDocumentElement());
        StringWriter writer = transformDocument(domSource);
        String result = writer.toString();
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{doc},result));
		}
        return result;
    }

    /**
     * @param domSource
     * @return
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerConfigurationException
     * @throws TransformerException
     */
    private StringWriter transformDocument(DOMSource domSource) throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",new Object[]{domSource}));
		}
        StringWriter sw = new StringWriter();
        StreamResult result =  new StreamResult(sw);
        // A transformer created without a stylesheet copies the source unchanged into the writer,
        // so this is plain serialization.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.transform(domSource, result);
		if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{domSource},sw));
		}
        // The writer is returned rather than its text, and getStringFromDocument calls toString on
        // it.
        return sw;
    }

	/**
	 * @param inputXMLData
	 * @return
	 * @throws ResourceException
	 * @throws DocumentException
	 * @throws SAXException
	 * @throws IOException
	 */
	private Object send_DOM4J(Object inputXMLData)
		throws ResourceException, DocumentException, SAXException, IOException {
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",inputXMLData));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}
		String response =
			send_String(((Document) inputXMLData).asXML());
		// A fresh reader is made on every call, so the feature settings below affect only this
		// reply.
		SAXReader reader = new SAXReader();
		// do not resolve external entities in the response
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A reply that is not well-formed XML makes read throw DocumentException. On success the
		// caller gets a new DOM4J Document.
		Document doc =
			reader.read(new StringReader(response));
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{inputXMLData},doc));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING"));
		}
		return doc;
	}
	

}

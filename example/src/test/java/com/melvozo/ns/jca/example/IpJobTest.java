/*
 * Sends requests to the EIS's TCP port through the IP factory and checks what comes back. The
 * reply has the same kind as the request: a String, a dom4j Document or a W3C Document. Any other
 * kind gives null. The file also checks pool reuse and a reply of about 100 KB.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;

import javax.resource.cci.ConnectionFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * XML over a framed TCP socket, through the IP factory.
 */
class IpJobTest extends EisTestBase {

    @Test
    void stringDom4jAndW3cRequestsComeBackAsTheSameKind() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(ipFactory(eis.getTcpPort()));

        assertEquals("<response><a>text</a></response>", send(factory, "<a>text</a>"));

        org.dom4j.Document dom4j = (org.dom4j.Document) send(factory, DocumentHelper.parseText("<a>dom4j</a>"));
        // The dom4j reply's root is <response>, and it holds the request's <a> element.
        assertEquals("dom4j", dom4j.getRootElement().element("a").getText());

        org.w3c.dom.Document w3c = (org.w3c.dom.Document) send(factory, DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new InputSource(new StringReader("<a>w3c</a>"))));
        // The root is checked by tag name, and its text content gathers the nested text, "w3c".
        assertEquals("response", w3c.getDocumentElement().getTagName());
        assertEquals("w3c", w3c.getDocumentElement().getTextContent());

        // An Integer is none of the three kinds, so send returns null rather than throwing.
        assertNull(send(factory, Integer.valueOf(42)));
    }

    @Test
    void twoRequestsInARowReuseOnePooledManagedConnection() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(ipFactory(eis.getTcpPort()));

        assertEquals("<response><a>1</a></response>", send(factory, "<a>1</a>"));
        assertEquals("<response><a>2</a></response>", send(factory, "<a>2</a>"));
        assertEquals(1, created.size());
    }

    @Test
    void aReplyOfAbout100KBComesBackWhole() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(ipFactory(eis.getTcpPort()));
        String request = "<a>" + "x".repeat(100_000) + "</a>";

        // The 100,007-character request comes back wrapped in response tags.
        assertEquals("<response>" + request + "</response>", send(factory, request));
    }
}

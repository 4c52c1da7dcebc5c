/*
 * Covers the servlet and binary HTTP factories against the EIS's HTTP port. Each factory is
 * subclassed so that createManagedConnection records its result in created. That lets the tests
 * assert that a run of requests, including a failed one, used one pooled managed connection. To
 * make a request fail, a test changes the factory's URL to /missing after deploy and then changes
 * it back. The next request on the same managed connection uses the new value.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melvozo.ns.jca.http.AWDManagedConnectionFactory_Binary;
import com.melvozo.ns.jca.servlet.AWDManagedConnectionFactory_Servlet;

import java.util.HashMap;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.MappedRecord;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

/**
 * XML posted to a servlet, and binary chunks posted over HTTP.
 */
class HttpJobTest extends EisTestBase {

    String url() {
        // The EIS answers under /eis; /missing on the same port is used as a failing URL.
        return "http://127.0.0.1:" + eis.getHttpPort() + "/eis";
    }

    AWDManagedConnectionFactory_Servlet servletFactory() {
        AWDManagedConnectionFactory_Servlet mcf = new AWDManagedConnectionFactory_Servlet() {
            public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
                return track(super.createManagedConnection(subject, info));
            }
        };
        mcf.setURL(url());
        return mcf;
    }

    @Test
    void servletRequestsInARowOnOnePooledManagedConnectionThenALargeReply() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(servletFactory());
        // A request of 100,007 characters, to check that a large reply comes back whole.
        String large = "<a>" + "x".repeat(100_000) + "</a>";

        assertEquals("<response><a>1</a></response>", send(factory, "<a>1</a>"));
        assertEquals("<response><a>2</a></response>", send(factory, "<a>2</a>"));
        assertEquals("<response>" + large + "</response>", send(factory, large));
        // Three requests and one managed connection: the pool handed the same one back each time.
        assertEquals(1, created.size());
    }

    @Test
    void aFailedServletRequestLeavesTheManagedConnectionWorking() throws Exception {
        AWDManagedConnectionFactory_Servlet mcf = servletFactory();
        ConnectionFactory factory = AdapterHost.deploy(mcf);

        // The request to /missing fails, and send returns null rather than throwing.
        mcf.setURL("http://127.0.0.1:" + eis.getHttpPort() + "/missing");
        assertNull(send(factory, "<a>1</a>"));
        mcf.setURL(url());
        // The same managed connection then succeeds with the restored URL, so the failure did not
        // make the pool create another.
        assertEquals("<response><a>2</a></response>", send(factory, "<a>2</a>"));
        assertEquals(1, created.size());
    }

    AWDManagedConnectionFactory_Binary binaryFactory() {
        AWDManagedConnectionFactory_Binary mcf = new AWDManagedConnectionFactory_Binary() {
            public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
                return track(super.createManagedConnection(subject, info));
            }
        };
        mcf.setURL(url());
        return mcf;
    }

    @Test
    void binaryChunksWithAHeaderTwiceInARow() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(binaryFactory());
        Vector<byte[]> chunks = new Vector<>();
        chunks.add(new byte[] {1, 2, 3});
        // 0xff checks that a byte above 127 passes through unchanged.
        chunks.add(new byte[] {(byte) 0xff, 0});
        HashMap<String, String> headers = new HashMap<>();
        // The header map travels in the record's "parameters" entry, next to the chunks.
        headers.put("content-type", "application/octet-stream");
        // The reply is the chunks joined in order between the response tags as raw bytes: 10 + 3 +
        // 2 + 11 = 26 bytes.
        byte[] expected = new byte[] {'<', 'r', 'e', 's', 'p', 'o', 'n', 's', 'e', '>', 1, 2, 3, (byte) 0xff, 0,
            '<', '/', 'r', 'e', 's', 'p', 'o', 'n', 's', 'e', '>'};

        // Two rounds, each closing its connection, to check that the managed connection can be
        // reused after a binary exchange.
        for (int i = 0; i < 2; i++) {
            MappedRecord input = record(factory, "request", chunks);
            input.put("parameters", headers);
            Connection connection = factory.getConnection();
            MappedRecord output = (MappedRecord) connection.createInteraction().execute(null, input);
            connection.close();
            assertArrayEquals(expected, (byte[]) output.get("response"));
        }
        assertEquals(1, created.size());
    }

    @Test
    void aFailedBinaryRequestGivesNoReplyAndLeavesTheManagedConnectionWorking() throws Exception {
        AWDManagedConnectionFactory_Binary mcf = binaryFactory();
        ConnectionFactory factory = AdapterHost.deploy(mcf);
        Vector<byte[]> chunks = new Vector<>();
        chunks.add(new byte[] {'b'});

        mcf.setURL("http://127.0.0.1:" + eis.getHttpPort() + "/missing");
        assertNull(send(factory, chunks));
        mcf.setURL(url());
        // For binary requests the "response" entry is a byte array; one chunk "b" comes back as
        // "<response>b</response>".
        assertArrayEquals("<response>b</response>".getBytes(), (byte[]) send(factory, chunks));
        assertEquals(1, created.size());
    }

    @Test
    void aBinaryFactoryWithoutAValidUrlGivesNoConnection() throws Exception {
        // With no URL set, getConnection fails with a ResourceException instead of handing out a
        // connection.
        ConnectionFactory factory = AdapterHost.deploy(new AWDManagedConnectionFactory_Binary());

        assertThrows(ResourceException.class, factory::getConnection);
    }
}

/*
 * Runs the three AFT functions through a deployed AFT factory against the test's temporary folder.
 * Two documents are stored, both are read back into byte streams, one is deleted, and an unknown
 * function is tried. Every call opens and closes a connection of its own.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melvozo.ns.jca.aft.AWDManagedConnectionFactory_AFT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.MappedRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Store, retrieve and delete documents through the AFT factory.
 */
class AftJobTest {

    @TempDir
    Path folder;

    MappedRecord execute(ConnectionFactory factory, String function, String document, Object params) throws Exception {
        MappedRecord input = EisTestBase.record(factory, "function", function);
        input.put("url", "aft://localhost" + folder.toUri().getPath());
        input.put("document", document);
        input.put("output", "pdf");
        input.put("params", params);
        Connection connection = factory.getConnection();
        try {
            return (MappedRecord) connection.createInteraction().execute(null, input);
        } finally {
            connection.close();
        }
    }

    @Test
    void storeRetrieveAndDeleteDocuments() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(new AWDManagedConnectionFactory_AFT());
        byte[] first = "first document".getBytes();
        byte[] second = "the second".getBytes();

        // After a store, "returncode" holds the stored byte count: 14 for "first document".
        assertEquals(first.length, execute(factory, "store", "doc1", new ByteArrayInputStream(first)).get("returncode"));
        execute(factory, "store", "doc2", new ByteArrayInputStream(second));

        MappedRecord retrieved = execute(factory, "retrieve", "doc1", new ByteArrayOutputStream());
        assertArrayEquals(first, ((ByteArrayOutputStream) retrieved.get("datastream")).toByteArray());
        assertEquals(first.length, retrieved.get("returncode"));
        retrieved = execute(factory, "retrieve", "doc2", new ByteArrayOutputStream());
        assertArrayEquals(second, ((ByteArrayOutputStream) retrieved.get("datastream")).toByteArray());

        // A delete also answers with the document's length, 14.
        assertEquals(first.length, execute(factory, "delete", "doc1", null).get("returncode"));
        // Once the document is deleted, retrieve yields no reply record at all, rather than an
        // exception.
        assertNull(execute(factory, "retrieve", "doc1", new ByteArrayOutputStream()));
        // The exception that send throws for an unknown function reaches the caller as a null
        // reply.
        assertNull(execute(factory, "rename", "doc2", null));
    }
}

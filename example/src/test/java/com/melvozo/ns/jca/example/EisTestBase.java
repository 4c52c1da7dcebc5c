package com.melvozo.ns.jca.example;

import com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP;

import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInEIS;

/**
 * Starts the stand-in EIS for each test and runs requests through the adapter as an application
 * does.
 */
abstract class EisTestBase {

    protected StandInEIS eis;
    /** The managed connections the factories below have created. */
    protected final List<ManagedConnection> created = new ArrayList<>();

    @BeforeEach
    void startEis() throws Exception {
        eis = new StandInEIS(0, 0, false);
    }

    @AfterEach
    void stopEis() throws Exception {
        eis.stop();
    }

    AWDManagedConnectionFactory_IP ipFactory(int port) {
        AWDManagedConnectionFactory_IP mcf = new AWDManagedConnectionFactory_IP() {
            public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
                return track(super.createManagedConnection(subject, info));
            }
        };
        mcf.setIPAddress("127.0.0.1");
        mcf.setPort(port);
        return mcf;
    }

    ManagedConnection track(ManagedConnection managedConnection) {
        created.add(managedConnection);
        return managedConnection;
    }

    static MappedRecord record(ConnectionFactory factory, String key, Object value) throws ResourceException {
        MappedRecord input = factory.getRecordFactory().createMappedRecord("request");
        input.put(key, value);
        return input;
    }

    /**
     * Executes the request on a connection of its own and gives the reply's "response" entry, or
     * null when execute returns null.
     */
    static Object send(ConnectionFactory factory, Object request) throws ResourceException {
        Connection connection = factory.getConnection();
        try {
            Record output = connection.createInteraction().execute(null, record(factory, "request", request));
            return output == null ? null : ((MappedRecord) output).get("response");
        } finally {
            connection.close();
        }
    }
}

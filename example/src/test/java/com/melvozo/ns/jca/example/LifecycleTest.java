/*
 * Checks lifecycle and refusals on the IP factory: a factory used without a connection manager,
 * reuse after close, unsupported CCI and SPI features, a managed connection class that can't be
 * found, and a port with nothing listening. created, filled through ipFactory, shows how many
 * managed connections the pool made.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP;

import java.net.ServerSocket;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;
import javax.resource.spi.ManagedConnection;

import org.junit.jupiter.api.Test;

/**
 * Connection lifecycle and refusals.
 */
class LifecycleTest extends EisTestBase {

    @Test
    void aFactoryWithoutAConnectionManagerRefuses() {
        // The no-argument createConnectionFactory has no manager to use and throws
        // NotSupportedException.
        assertThrows(NotSupportedException.class, () -> new AWDManagedConnectionFactory_IP().createConnectionFactory());
    }

    @Test
    void aClosedConnectionsManagedConnectionGoesBackToThePoolAndServesTheNext() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(ipFactory(eis.getTcpPort()));
        MappedRecord input = record(factory, "request", "<a/>");

        Connection first = factory.getConnection();
        Interaction interaction = first.createInteraction();
        assertNotNull(interaction.execute(null, input));
        first.close();
        // After close, the same interaction gives null rather than throwing.
        assertNull(interaction.execute(null, input));

        Connection second = factory.getConnection();
        assertEquals("<response><a/></response>", ((MappedRecord) second.createInteraction().execute(null, input)).get("response"));
        second.close();
        // Both connections were served by one managed connection, which went back to the pool when
        // the first closed.
        assertEquals(1, created.size());
    }

    @Test
    void transactionsResultSetsWarningsAndIndexedRecordsAreRefused() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(ipFactory(eis.getTcpPort()));
        Connection connection = factory.getConnection();
        Interaction interaction = connection.createInteraction();
        // By now getConnection has created exactly one managed connection: the one behind this
        // connection.
        ManagedConnection managedConnection = created.get(0);

        assertThrows(NotSupportedException.class, connection::getLocalTransaction);
        assertThrows(NotSupportedException.class, managedConnection::getLocalTransaction);
        assertThrows(NotSupportedException.class, managedConnection::getXAResource);
        assertThrows(NotSupportedException.class, connection::getResultSetInfo);
        assertThrows(NotSupportedException.class, interaction::getWarnings);
        assertThrows(NotSupportedException.class, interaction::clearWarnings);
        // Only mapped records are offered; asking for an indexed record throws ResourceException.
        assertThrows(ResourceException.class, () -> factory.getRecordFactory().createIndexedRecord("r"));
        connection.close();
    }

    @Test
    void aFactoryWhoseManagedConnectionClassIsMissingGivesNoConnection() throws Exception {
        ConnectionFactory factory = AdapterHost.deploy(new AWDManagedConnectionFactory_IP() {
            // A name with no class behind it; getConnection must report this as a
            // ResourceException.
            protected String getManagedConnectionName() {
                return "com.melvozo.ns.jca.ip.Missing";
            }
        });

        assertThrows(ResourceException.class, factory::getConnection);
    }

    @Test
    void executeReturnsNullWhereNothingListens() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a port with nothing listening on it,
        // so the connect is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // A refused connect gives a null reply, not an exception.
        assertNull(send(AdapterHost.deploy(ipFactory(port)), "<a/>"));
    }
}

/*
 * main builds the factory class named in the first argument by reflection. It applies each
 * following Name=value through setProperty, deploys the factory, and sends standard input as the
 * "request" entry of one interaction. It then prints the reply's "response" entry. deploy is also
 * used on its own to get a ConnectionFactory backed by a started pool. The process exits with 1
 * when execute returns null and with 0 otherwise.
 */
package com.melvozo.ns.jca.example;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.spi.ManagedConnectionFactory;

import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.NoTransactions;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.SinglePool;
import org.apache.geronimo.connector.outbound.connectiontracking.ConnectionTrackingCoordinator;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;

/**
 * Does a deployer's part for the adapter in Apache Geronimo's connection manager: it sets a
 * managed connection factory's config properties, starts a pooling connection manager for it and
 * hands out the adapter's CCI ConnectionFactory.
 * <p>
 * Usage: AdapterHost &lt;factory class&gt; [Name=value ...] &lt; request.xml
 */
public class AdapterHost {

    public static ConnectionFactory deploy(ManagedConnectionFactory mcf) throws Exception {
        // In SinglePool's parameter order: at most 10 managed connections, a minimum of 0, a 5000
        // ms wait for a free one, and a 15-minute idle timeout.
        SinglePool pool = new SinglePool(10, 0, 5000, 15, true, false, false);
        GenericConnectionManager manager = new GenericConnectionManager(NoTransactions.INSTANCE, pool, null,
                new ConnectionTrackingCoordinator(), new GeronimoTransactionManager(), mcf,
                mcf.getClass().getName(), AdapterHost.class.getClassLoader());
        // The manager is started before the factory is created, so that the first getConnection
        // finds a running pool.
        manager.doStart();
        // The cast holds only when the managed factory's createConnectionFactory, called with this
        // manager, returns a CCI ConnectionFactory.
        return (ConnectionFactory) manager.createConnectionFactory();
    }

    public static void main(String[] args) throws Exception {
        ManagedConnectionFactory mcf = (ManagedConnectionFactory) Class.forName(args[0]).getConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            String name = args[i].substring(0, args[i].indexOf('='));
            String value = args[i].substring(name.length() + 1);
            setProperty(mcf, name, value);
        }
        ConnectionFactory factory = deploy(mcf);
        MappedRecord input = factory.getRecordFactory().createMappedRecord("request");
        // All of standard input is decoded with the platform charset and trimmed, so a trailing
        // newline from a file never reaches the EIS.
        input.put("request", new String(System.in.readAllBytes(), Charset.defaultCharset()).trim());
        Connection connection = factory.getConnection();
        // A null InteractionSpec is passed, and the connection is closed before the reply is read.
        Record output = connection.createInteraction().execute(null, input);
        connection.close();
        if (output == null) {
            System.err.println("The interaction returned no reply.");
            System.exit(1);
        }
        System.out.println(((MappedRecord) output).get("response"));
        System.exit(0);
    }

    /**
     * Applies a config-property value through the factory's setter, as a deployer does.
     */
    private static void setProperty(Object bean, String name, String value) throws Exception {
        for (Method method : bean.getClass().getMethods()) {
            // The first public method with this exact name and one parameter wins. Matching is
            // case-sensitive, so "url" does not find setURL.
            if (method.getName().equals("set" + name) && method.getParameterCount() == 1) {
                Class<?> type = method.getParameterTypes()[0];
                // Only the Integer and Boolean wrapper types are converted; any other parameter
                // type receives the raw string.
                method.invoke(bean, type == Integer.class ? Integer.valueOf(value)
                        : type == Boolean.class ? Boolean.valueOf(value) : value);
                return;
            }
        }
        throw new IllegalArgumentException("No config property " + name + " on " + bean.getClass().getName());
    }
}

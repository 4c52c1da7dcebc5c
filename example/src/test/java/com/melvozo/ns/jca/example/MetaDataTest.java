/*
 * Deploys the IP factory with a chosen bundle name and reads three metadata views. The adapter's
 * comes from the ConnectionFactory, the EIS's from a Connection, and the managed connection's from
 * the first entry of created. A real bundle gives its values. An unknown name gives a marker
 * string for the text fields and -1 for the maximum connection count.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ManagedConnectionMetaData;

import org.junit.jupiter.api.Test;

/**
 * Adapter, connection and managed-connection metadata from the bundle that ResourceName_MetaData
 * names.
 */
class MetaDataTest extends EisTestBase {

    ConnectionFactory deployNaming(String bundle) throws Exception {
        AWDManagedConnectionFactory_IP mcf = ipFactory(eis.getTcpPort());
        mcf.setResourceName_MetaData(bundle);
        return AdapterHost.deploy(mcf);
    }

    @Test
    void theShippedBundleGivesTheMetaData() throws Exception {
        ConnectionFactory factory = deployNaming("AdapterMetaData");
        // The connection is opened first, so that created holds the managed connection whose
        // metadata is read below.
        Connection connection = factory.getConnection();

        ResourceAdapterMetaData adapter = factory.getMetaData();
        assertEquals("AWD JCA Adapter", adapter.getAdapterName());
        assertEquals("Melvozo", adapter.getAdapterVendorName());
        assertEquals("1.0", adapter.getAdapterVersion());
        assertEquals("1.5", adapter.getSpecVersion());
        ConnectionMetaData eis = connection.getMetaData();
        assertEquals("AWD", eis.getEISProductName());
        assertEquals("unspecified", eis.getEISProductVersion());
        ManagedConnectionMetaData managed = created.get(0).getMetaData();
        assertEquals("AWD", managed.getEISProductName());
        // With the shipped bundle, the maximum connection count reads as 0.
        assertEquals(0, managed.getMaxConnections());
        connection.close();
    }

    @Test
    void aNameWithNoBundleGivesTheMissingMarker() throws Exception {
        ConnectionFactory factory = deployNaming("NoSuchBundle");
        Connection connection = factory.getConnection();

        assertEquals("<MISSING RESOURCE BUNDLE>", factory.getMetaData().getAdapterName());
        assertEquals("<MISSING RESOURCE BUNDLE>", factory.getMetaData().getSpecVersion());
        // The numeric field cannot take the marker string and reads as -1 instead.
        assertEquals(-1, created.get(0).getMetaData().getMaxConnections());
        connection.close();
    }
}

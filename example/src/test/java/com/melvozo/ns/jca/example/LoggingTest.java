/*
 * Writes a logging.properties that sets the adapter's package logger to AWD_MAJOR_METHOD_DATA,
 * with a FileHandler writing into the temporary folder. It hands the file's path to the factory
 * through setLogProperties, sends one request and reads the resulting log file.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging configured from the file that LogProperties names. Logging is configured once per JVM,
 * and surefire runs each test class in a JVM of its own.
 */
class LoggingTest extends EisTestBase {

    @TempDir
    Path folder;

    @Test
    void aPropertiesFileTurnsOnMethodTracingAtItsLevel() throws Exception {
        Path log = folder.resolve("adapter.log");
        Path properties = folder.resolve("logging.properties");
        // Handler level ALL leaves all filtering to the logger level, which the AWD level name
        // sets.
        Files.writeString(properties, String.join("\n",
                "com.melvozo.ns.jca.level = AWD_MAJOR_METHOD_DATA",
                "com.melvozo.ns.jca.handlers = java.util.logging.FileHandler",
                "java.util.logging.FileHandler.pattern = " + log,
                "java.util.logging.FileHandler.formatter = java.util.logging.SimpleFormatter",
                "java.util.logging.FileHandler.level = ALL"));
        AWDManagedConnectionFactory_IP mcf = ipFactory(eis.getTcpPort());
        mcf.setLogProperties(properties.toString());

        send(AdapterHost.deploy(mcf), "<a>logged</a>");

        String written = Files.readString(log);
        // SimpleFormatter puts the source class and method on one line and the level and message
        // on the next; these checks pin the entry and exit records of send.
        assertTrue(written.contains("com.melvozo.ns.jca.AWDManagedConnection_XML send\nSEVERE: ENTERING RETURN: <a>logged</a>"), written);
        assertTrue(written.contains("com.melvozo.ns.jca.AWDManagedConnection_XML send\nSEVERE: EXITING PARAMETERS: <a>logged</a>"), written);
        // AWD_ALL_METHODS (300) lies below the configured 400, so no record at that level may
        // appear.
        assertFalse(written.contains("AWD_ALL_METHODS"), written);
        assertFalse(written.contains("ACCESSOR METHOD"), written);
    }
}

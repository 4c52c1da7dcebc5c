package com.melvozo.logging;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

/**
 * Loads the java.util.logging configuration of the AWD Adapter from a properties file or stream.
 * AWDLevel must be loaded before, so that its level names are known; Loggable logs at one first.
 */
public class AWDLogFacility {

    public static void configureLogging(String fileName) throws IOException {
        try (InputStream input = new FileInputStream(fileName)) {
            configureLogging(input);
        }
    }

    /**
     * The source's properties replace the current ones. Unlike readConfiguration, this also sets
     * the handlers of loggers that exist already, such as the adapter's own.
     */
    public static void configureLogging(InputStream input) throws IOException {
        LogManager.getLogManager().updateConfiguration(input, key -> (oldValue, newValue) -> newValue);
    }
}

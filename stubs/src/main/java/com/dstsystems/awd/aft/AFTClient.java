/*
 * Stand-in for the outside AFT client; not the real class. It keeps each document as a file in the
 * folder that the URL's path names on this machine, keyed by document and output, and returns
 * the number of bytes stored, retrieved or deleted. Each operation calls trace.
 */
package com.dstsystems.awd.aft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AFTClient {

    public AFTClient() throws IPException {
    }

    /**
     * Receives the client's trace messages; subclasses send them to a log.
     */
    public void trace(String msg) {
    }

    public int storeDocument(String document, String output, AFTURL url, InputStream in) throws AFTException {
        trace("storeDocument " + document + " " + output + " " + url);
        try {
            Path file = file(document, output, url);
            Files.createDirectories(file.getParent());
            Files.write(file, in.readAllBytes());
            return (int) Files.size(file);
        } catch (IOException e) {
            throw new AFTException("Cannot store " + document, e);
        }
    }

    public int retrieveDocument(String document, String output, AFTURL url, OutputStream out) throws AFTException {
        trace("retrieveDocument " + document + " " + output + " " + url);
        try {
            byte[] content = Files.readAllBytes(file(document, output, url));
            out.write(content);
            return content.length;
        } catch (IOException e) {
            throw new AFTException("Cannot retrieve " + document, e);
        }
    }

    public int deleteDocument(String document, String output, AFTURL url) throws AFTException {
        trace("deleteDocument " + document + " " + output + " " + url);
        try {
            Path file = file(document, output, url);
            int size = (int) Files.size(file);
            Files.delete(file);
            return size;
        } catch (IOException e) {
            throw new AFTException("Cannot delete " + document, e);
        }
    }

    private Path file(String document, String output, AFTURL url) {
        return Paths.get(url.getPath(), document + "." + output);
    }
}

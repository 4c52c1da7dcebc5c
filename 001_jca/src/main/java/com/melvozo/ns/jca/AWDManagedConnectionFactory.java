/*
 * Extends ManagedConnectionFactory with bean properties for logging, a metadata resource name and
 * an encryption flag. It also exposes the MetaDataResource that metadata is read from.
 */
package com.melvozo.ns.jca;

import java.io.PrintWriter;

import javax.resource.spi.ManagedConnectionFactory;

public interface AWDManagedConnectionFactory extends ManagedConnectionFactory {
    /**
     * These are redeclared without throws ResourceException, so implementations of this interface
     * may not throw it.
     */
    public void setLogWriter(PrintWriter log);
    public PrintWriter getLogWriter();
    public String getLogProperties();
    public void setLogProperties(String logProperties);
    public String getResourceName_MetaData();
    public void setResourceName_MetaData(String name);
    public Boolean getEncrypt();
    public void setEncrypt(Boolean encrypt);
    public MetaDataResource getMetaDataResource();
}

package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

/**
 * Abstract class implementing the basic behaviors of the
 * {@link javax.resource.spi.ManagedConnectionFactory}
 * interface as well as other required components defined in the JCA specification.
* <p>
 * In addition, this class provides infrastructure support for the use of
 * resource bundles for retrieving metadata information about the implementation.
 * 
 */
public abstract class AWDManagedConnectionFactory_Base extends Loggable implements AWDManagedConnectionFactory {
    
    private String hashcode;

    private PrintWriter printWriter;

    private MetaDataResource metaDataResource = null;

    
    // Constructor does not have any settings, but is included for the purpose
    // of logging its loading
    public AWDManagedConnectionFactory_Base() {
        super();
        // Logged at the infrequent-instantiation level so that each factory creation is recorded.
        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, new JCALogRecord (this, "ENTERING"));
    }
    
    /**
     * Performs a comparison of hashcodes between this instance and another
     * instance of an AWDManagedConnectionFactory
     */
    public boolean equals(Object obj) {
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "ENTERING", obj));
        }
        
        // Two factories are equal exactly when their hash codes match. Each hash code comes from a
        // per-instance string of time and random digits, so in practice a factory equals only
        // itself. Null and objects that are not factories are never equal.
        boolean result = (obj instanceof AWDManagedConnectionFactory && obj.hashCode() == hashCode());

            if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "EXITING", new Object [] {obj}, new Boolean (result)));
        }
        return result;
    }
    
    /**
     * Returns a unique hashcode value generated on the first call to this method.
     */
    public int hashCode() {
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "ENTERING"));
        }
        if (hashcode == null) {
            // Generated once and kept, so the value stays fixed for the life of the instance. For
            // example, a time of 1234 ms and a random value of 0.5 give the string "12340.5", and
            // that string's hash is returned.
            hashcode = new StringBuffer ().append (String.valueOf(System.currentTimeMillis())).append(String.valueOf(Math.random())).toString();
        }
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "EXITING", hashcode));
        }
        return hashcode.hashCode();
    }
    
    
    /**
     * Creates a functional connection for use by the client.
     */
    public Object createConnectionFactory (ConnectionManager cxManager) 
       throws ResourceException {
        if (isLoggable (AWDLevel.AWD_FREQUENT_INSTANTIATION)) {
            getLogger().log (new JCALogRecord (this, "ENTERING", cxManager));
        }        
        AWDConnectionFactory result = new AWDConnectionFactory (this, cxManager, getMetaDataResource());
        if (isLoggable (AWDLevel.AWD_FREQUENT_INSTANTIATION)) {
            getLogger().log (new JCALogRecord (this, "EXITING", new Object [] {cxManager}, result));
        }
        return result;
    }

    /**
     * Implements the getter method for the MetaDataResource instance.
     * <p>
     * If the MetaDataResource instance is not set yet, then it is initialized
     * as an instance of MetaDataResource_impl.
     */
    public MetaDataResource getMetaDataResource () {
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "ENTERING"));
        }        
        if (metaDataResource == null) {
            // Uses the resource name current at the first call. A later setResourceName_MetaData
            // does not replace the cached resource.
            metaDataResource = new MetaDataResource_impl (getResourceName_MetaData());
        }
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "ENTERING", new Object [] {metaDataResource}));
        }        
        return metaDataResource;
    }

    /**
     * Creates a functional connection for use by the client.
     * <p>
     * This method simply invokes the {@link #createConnectionFactory(ConnectionManager)}
     * method.
     */
    public Object createConnectionFactory() 
       throws ResourceException {
        
    	if (isLoggable (AWDLevel.AWD_FREQUENT_INSTANTIATION)) {
            getLogger().log (new JCALogRecord (this, "ENTERING"));
        }        
        // Passes a null ConnectionManager to the one-argument form.
        Object result = createConnectionFactory (null);
        if (isLoggable (AWDLevel.AWD_FREQUENT_INSTANTIATION)) {
            getLogger().log (new JCALogRecord (this, "EXITING", result));
        }        
        return result;
    }

    /**
     * Simple implementation for matching connections.  This method
     * currently only returns the first connection in the list, if
     * populated.
     */
    public ManagedConnection matchManagedConnections (Set candidateSet, Subject subject,
                                              ConnectionRequestInfo requestInfo) {
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "ENTERING", new Object [] {candidateSet, subject, requestInfo}));
        }        
        ManagedConnection result = null;
        if (candidateSet != null && candidateSet.size() > 0) {
            // Takes whichever element the set yields first, and subject and requestInfo are not
            // consulted. A null or empty set gives null. Every element must be a ManagedConnection
            // or the cast throws ClassCastException.
            result = (ManagedConnection) candidateSet.toArray()[0];
        }
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "EXITING", new Object [] {candidateSet, subject, requestInfo}, result));
        }        

        return result;
    }
    /**
     * Sets the PrintWriter held by this instance.
     */
    public void setLogWriter (PrintWriter logWriter) {
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "ENTERING", logWriter));
        }        
        this.printWriter = logWriter;
        if (isLoggable (AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log (new JCALogRecord (this, "EXITING", new Object [] {logWriter}));
        }        
    }
    
    /**
     * Gets the current value of the logWriter.
     */
    public PrintWriter getLogWriter () {
        safeLog (AWDLevel.AWD_ALL_METHODS, new JCALogRecord (this, "EXITING", printWriter));
        return printWriter;
    }

    /**
     * Gets the text that sets the logging properties.
     *
     * @return the logging properties text
    **/
    public String getLogProperties() {
        safeLog (AWDLevel.AWD_ALL_METHODS, new JCALogRecord (this, "ACCESSOR METHOD", logProperties));
        return logProperties;
    }

    /**
     * Implements the setter method for the text that sets the logging properties.
     * @param properties
    **/
    public void setLogProperties (String properties) {
        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, "ENTERING", properties);
        this.logProperties = properties;
        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, "EXITING", this.logProperties);
    }


    private String resourceName_MetaData="";

    /**
     * Implements the getter method for the name of the MetaData Resource.
     * @return java.lang.String the MetaData Resource name
     */
    public String getResourceName_MetaData() {

        safeLog (AWDLevel.AWD_ALL_METHODS, new JCALogRecord (this, "ACCESSOR METHOD", resourceName_MetaData));
        return this.resourceName_MetaData;
    }

    /**
     * Implements the setter method for the name of the MetaData Resource.
     * @param name
     */
    public void setResourceName_MetaData(String name) {

        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, "ENTERING", name);
        resourceName_MetaData = name;
        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, "EXITING", resourceName_MetaData);
    }


    /**
     * MetaDataResource_impl is used as a wrapper to the java.util.ResourceBundle class.
     */
    class MetaDataResource_impl extends Loggable implements MetaDataResource {
        private final String BUNDLE_PACKAGE = "com.melvozo.ns.jca.";
        private ResourceBundle resourceBundle = null;

        /**
         * Creates a new MetaDataResource instance, based on the java.util.ResourceBundle class.
         */
        public MetaDataResource_impl (String bundleName) {
            // A null name or a failed load leaves the bundle null, so isAvailable returns false. A
            // load failure is logged, not thrown.
            if (bundleName != null) {
                try {
                    // The name is appended to the package prefix, so "Foo" loads the bundle
                    // "com.melvozo.ns.jca.Foo".
                    resourceBundle = ResourceBundle.getBundle (new StringBuffer ().append(BUNDLE_PACKAGE).append(bundleName).toString());

                }
                catch (Exception ex) {
                    if (this.isLoggable (AWDLevel.SEVERE))
                        getLogger().log (new JCALogRecord (this, ex));
                }
            }
        }
        public boolean isAvailable () {
            return (resourceBundle != null);
        }
        /**
         * Gets the resource for the supplied key.
         * <p>
         * If the resource is not present, it will return a string containing
         * "!" plus key plus "!", so that parsing methods can detect the
         * unavailable resource.
         * 
         * @param key
         */
        public String getString (String key) {
            String result = "";
            try {
               if (resourceBundle != null) result = resourceBundle.getString(key);
            }
            catch (MissingResourceException ex) {
                // No log, it's okay. Simply set value of result and return.
                result = new StringBuffer ().append('!').append(key).append('!').toString();
            }

            return result;
        }
    }
    
    private boolean encrypt=false;

    public Boolean getEncrypt() {

        safeLog (AWDLevel.AWD_ALL_METHODS, new JCALogRecord (this, "ACCESSOR METHOD", encrypt));
        return new Boolean(encrypt);
    }

    public void setEncrypt(Boolean boolValue) {

        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, new JCALogRecord (this, "ENTERING", new Object[] {boolValue}));
        // Unboxes the argument, so a null Boolean throws NullPointerException before the field
        // changes.
        encrypt = boolValue;
        safeLog (AWDLevel.AWD_INFREQUENT_INSTANTIATION, new JCALogRecord (this, "EXITING", new Object[] {new Boolean(encrypt)}));
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo requestInfo)
       throws ResourceException {

        safeLog (AWDLevel.AWD_ALL_METHODS, new JCALogRecord (this, "ENTERING", new Object[] {subject, requestInfo}));

        ManagedConnection retval = null;
        try {
            // Subject and requestInfo play no part in construction. Every reflective failure is
            // logged and thrown on as a ResourceException.
            retval = (ManagedConnection) getManagedConnectionConstructor().newInstance(getManagedConnectionParams());
        } catch (SecurityException ex) {
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        } catch (IllegalArgumentException ex) {
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        } catch (NoSuchMethodException ex) {
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        } catch (ClassNotFoundException ex) {
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        } catch (InstantiationException ex) {
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        } catch (IllegalAccessException ex) {
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        } catch (InvocationTargetException ex) {
            // Only this failure also prints its message and its cause to standard output. The
            // cause is the exception thrown inside the managed connection constructor.
            System.out.println(ex.getMessage());
            System.out.println(ex.getCause());
            safeLog (AWDLevel.SEVERE, new JCALogRecord (this, ex));            
            throw new ResourceException (ex);
        }

        safeLog (AWDLevel.AWD_ALL_METHODS, new JCALogRecord (this, "EXITING",new Object[] {subject, requestInfo}, retval));
        return retval;
    }

    private Object[] managedConnectionParams=null;
    protected Object[] getManagedConnectionParams() {
        if (managedConnectionParams == null) {
            // Built once and reused, so every managed connection from this factory gets the same
            // one-element array holding this factory.
            managedConnectionParams = new Object[] {this};
        }
        return managedConnectionParams;
    }

    private Constructor managedConnectionConstructor=null;
    
    protected Constructor getManagedConnectionConstructor() 
        throws NoSuchMethodException, SecurityException, ClassNotFoundException {
        
        if (managedConnectionConstructor == null) {
            Class[] classParams = new Class[] {
                AWDManagedConnectionFactory.class
            };
                // The class named by getManagedConnectionName must have a public constructor
                // taking exactly one AWDManagedConnectionFactory. The constructor is looked up
                // once and cached, so a later change to that name has no effect on this factory.
                managedConnectionConstructor = Class.forName (getManagedConnectionName()).getConstructor(classParams);
        }
        return managedConnectionConstructor;
    }
    protected abstract String getManagedConnectionName ();
}

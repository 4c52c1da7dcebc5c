/*
 * Gives adapter classes one logger shared by all instances, plus a log record type that formats
 * method entry and exit data. The first getLogger call, made directly or through isLoggable,
 * configures java.util.logging. It uses the file named by logProperties, else an
 * AWDLogging.properties resource on the class path, else it keeps the existing setup. safeLog
 * writes records without starting that configuration, so the configuration steps can log through
 * it. A JCALogRecord finds its source class and method from the stack when a handler first asks,
 * unless one was set first.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;
import com.melvozo.logging.AWDLogFacility;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Base class for generating logging activity of the AWD Adapter.
 * <p>
 * The following logging levels are used by the <code>Loggable</code>
 * class and therefore the AWD Adapter.
 * <p>
 * <ul>
 *   <li>SEVERE - Exceptions or errors that should be fixed immediately</li>
 *   <li>AWD_INFREQUENT_INSTANTIATION - Represents minimal logging.<br>
 *               <b>Note:</b> this should only be used by anything run
 *       exactly ONCE per instance. (e.g. constructors)</li>
 *   <li>AWD_MAJOR_METHOD_NODATA - Any method that can be reasonably called
 *    in tight loop or hundreds of times in its lifetime in an application
 *               should flag that it has been entered and exited using this
 *    level.  In addition, any class variables that a method <em>may</em>
 *    update should be logged on exit with this level.</li>
 *     <li>AWD_MAJOR_METHOD_DATA - Exactly the same as the one above but it
 *    <i>should</i> include the data that it updates from its arguments for
 *    that specific call.</li>
 *   <li>AWD_ALL_METHODS - Any method that exists with its own data and should
 *       also be monitored should represent data at this level (e.g.
 *        <code>toString()</code>)</li>
 * </ul>
 */
public abstract class Loggable {

    private static final String MESSAGE_LOGGING_STARTED = "Logging started: ";
    /**
     * Class name findCaller matches against stack frames to find where a logging call entered the
     * framework.
     */
    private static final String NAME_J2SE_LOGGER = Logger.class.getName();
    /**
     * Frames with this method name, in any class, are never chosen as the source by findCaller.
     */
    private static final String METHODNAME_SAFELOG = "safeLog";
    public static final String LOGGING_PROPERTIES_FILENAME = "AWDLogging.properties";
    /**
     * Name of the shared logger; both getLogger and safeLog request this name.
     */
    protected static final String packageName = Loggable.class.getPackage().getName();
    protected static final String LOG_MSG_EXIT = "EXITING";
    protected static final String LOG_MSG_ENTER = "ENTERING";
    protected static final String LOG_MSG_SOCKET = "Closing Socket";
    protected static final String LOG_MSG_ACCESSOR = "ACCESSOR METHOD";
    protected static final String LOG_MSG_THROWNERROR = "An error was thrown! ";
    protected static final String LOG_MSG_INVALID_INPUT_TYPE
                                                    = "Input type not supported. Must be of type: String, DOM4J Document or W3C Document. ";
    protected static final String LOG_LABEL_PARAMETERS = " PARAMETERS: ";
    protected static final String LOG_LABEL_RETURN = " RETURN: ";
    protected static final String EMPTY_STRING = "";
    /**
     * Level given to every JCALogRecord, whatever level the caller passed to isLoggable or
     * safeLog. The caller's level decides whether a record is built and sent, not the level it
     * carries.
     */
    private static final Level LEVEL_LOGGING_AT = AWDLevel.SEVERE;
    private static boolean loggingConfiged = false;
    /**
     * Shared by all instances; safeLog may set it before getLogger's configuration stores its own.
     */
    private static Logger logger = null;
    /**
     * Properties file path, read only on the first getLogger call, so setting it afterwards has no
     * effect.
     */
    protected static String logProperties = null;
    protected static final String EXCEPTION_NO_CONNECTION = "The adapter could not connect to the remote EIS.";

    public Logger getLogger() {
        Logger toReturn = null;
        try {
            // Logging is configured on the first call only; later calls
            // reuse the shared logger. Other threads wait here until that first call is done.
            synchronized (Loggable.class) {
                if (loggingConfiged) {
                    toReturn = logger;
                } else {
                    // Set before configuring, so a failed configuration is never retried. Nested
                    // calls during configuration return whatever the shared field holds: possibly
                    // the unconfigured logger safeLog created, possibly null.
                    loggingConfiged = true;
                    configureLogFacility(logProperties);
                    toReturn = generateLogger();
                    logger = toReturn;
                }
            }
        } catch (Exception ioxcept) {
            ioxcept.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Fetches the named logger and logs at INFO the level in force above it. getParentLevel starts
     * at the parent, so a level set on this logger itself is not reported.
     */
    private Logger generateLogger(String name) {
        Logger newlog = Logger.getLogger(name);
        Level parentLevel = getParentLevel(
                    newlog.getParent());
        newlog.info(MESSAGE_LOGGING_STARTED + parentLevel);
        return newlog;
    }

    private Logger generateLogger() {
        return generateLogger(packageName);
    }

    private final void configureLogFacility(String propertiesFilename)
                                    throws Exception {
        // Logs through safeLog rather than getLogger, because getLogger is still inside its first
        // call at this point.
        safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION,
                    new JCALogRecord(this, LOG_MSG_ENTER, new Object[] {propertiesFilename}));
        try {
            // A null name makes the File constructor throw NullPointerException, which the catch
            // below turns into the class path fallback, the same as a missing file.
            File propertiesFile = new File(propertiesFilename);
            if (propertiesFile.exists()) {
                safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION,
                            new JCALogRecord(this,
                            "Configuring logging with the file '"
                            + propertiesFilename + "'"));
                AWDLogFacility.configureLogging(propertiesFilename);
            } else {
                configureLogFacility(getResourceStream());
            }
        } catch (NullPointerException nullxcept) {
            configureLogFacility(getResourceStream());
        } catch (Exception e) {
            safeLog(AWDLevel.SEVERE, new JCALogRecord(this, e));
        } //end try/catch
    }

    private final void configureLogFacility(InputStream input)
                                    throws Exception {
        // A null stream means neither the file nor the resource was found, so the current
        // configuration is kept.
        if (input != null) {
            safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION,
                        new JCALogRecord(this, "Configuring logging with input stream."));
            AWDLogFacility.configureLogging(input);
        } else {
            configureLogFacility();
        }
    }
        
    private final void configureLogFacility() throws Exception {
        safeLog(AWDLevel.AWD_INFREQUENT_INSTANTIATION,
                    new JCALogRecord(this,
                    "No valid logging configuration given.  Using pre-existing logging file."));
    }

    /**
     * Uses the class loader of the runtime subclass, so the resource is searched where that
     * subclass was loaded from.
     */
    private final InputStream getResourceStream() {
        ClassLoader loader = this.getClass().getClassLoader();
        return loader.getResourceAsStream(LOGGING_PROPERTIES_FILENAME);
    }

    /**
     * Walks up from target until a logger with an explicit level is found, returning null if none
     * has one. Example: a package logger without a level, whose parent is the root at INFO, yields
     * INFO.
     */
    private static final Level getParentLevel(Logger target) {
        Level toReturn = null;
        if (target != null) {
            Level parentLevel = target.getLevel();
            if (parentLevel != null) {
                toReturn = parentLevel;
            } else {
                toReturn = getParentLevel(target.getParent());
            }
        }
        return toReturn;
    }

    /**
     * True only for a non-null string of at least one character.
     */
    protected boolean stringIsValid(String verify) {
        return (verify != null && verify.length() > 0);
    }

    /**
     * Maps null to the empty string so callers can concatenate without a check.
     */
    protected String nullEmpty(Object value) {
        String toReturn = EMPTY_STRING;
        if (value != null) {
            toReturn = value.toString();
        }

        return toReturn;
    }

    /**
     * Goes through getLogger, so the first call here also configures logging.
     */
    protected boolean isLoggable(Level checking) {
        return getLogger().isLoggable(checking);
    }

    /**
     * Wraps the single parameter string in an array, giving a message of the form message
     * PARAMETERS: {0}  RETURN: {1} with a null return value.
     */
    protected void safeLog(Level level, String message, String parameters) {
        safeLog(level,
                    new JCALogRecord(this, message, new Object[] {parameters}));
    }

    /**
     * Never starts configuration: it creates the shared logger on demand and swallows any
     * exception, so a logging failure does not reach the caller.
     */
    protected void safeLog(Level level, JCALogRecord message) {
        try {
            if (logger == null) {
                logger = generateLogger(packageName);
            }
            if ((logger != null) && logger.isLoggable(level)) {
                logger.log(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } //end try/catch
    }

    /**
     * Logger information for AWD JCA Adapter.
     */
    public static class JCALogRecord extends LogRecord {

        /**
         * True until a source is found or set; transient, so a deserialized record does not search
         * the stack again.
         */
        private transient boolean shouldDetermineSource;

        private static final long serialVersionUID =
                    8390766632290394064L;
        private final Loggable owner;
        @Override
        public String getSourceClassName() {
            if (shouldDetermineSource) {
                findCaller();
            }
            return super.getSourceClassName();
        }

        @Override
        public String getSourceMethodName() {
            if (shouldDetermineSource) {
                findCaller();
            }
            return super.getSourceMethodName();
        }

        @Override
        public void setSourceClassName(String sourceClassName) {
            super.setSourceClassName(sourceClassName);
            shouldDetermineSource = false;
        }

        @Override
        public void setSourceMethodName(String sourceMethodName) {
            super.setSourceMethodName(sourceMethodName);
            shouldDetermineSource = false;
        }

        /**
         * Searches the current stack, which during a log call runs from here up through handler
         * and Logger frames to the code that logged. The first loop skips to the first Logger
         * frame; the second skips every Logger or safeLog frame and takes the next. Example:
         * configureLogFacility calls safeLog, which calls Logger.log, whose handler asks for the
         * source; the result is Loggable and configureLogFacility. With no Logger frame on the
         * stack, nothing is set.
         */
        private void findCaller() {
            // Cleared first so that either a successful search or a failed one ends the lazy
            // search for good.
            shouldDetermineSource = false;
            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            int startIndex = 0;
            while (startIndex < elements.length) {
                final StackTraceElement element = elements[startIndex];
                if (element.getClassName().equals(NAME_J2SE_LOGGER)) {
                    break;
                }
                startIndex++;
            }
            while (startIndex < elements.length) {
                final StackTraceElement element = elements[startIndex];
                final String className = element.getClassName();
                final String methodName = element.getMethodName();
                if (className.equals(NAME_J2SE_LOGGER)
                            || methodName.equals(METHODNAME_SAFELOG)) {
                    // Do nothing.
                } else {
                    setSourceClassName(className);
                    setSourceMethodName(element.getMethodName());
                    break;
                }
                startIndex++;
            }
        }

        public JCALogRecord(Loggable object, String message) {
            // Plain message without parameters; the source is found later from the stack.
            super(LEVEL_LOGGING_AT, message);
            this.owner = object;
            shouldDetermineSource = true;
        }

        public JCALogRecord(Loggable object, Throwable exception) {
            // Fixed error message with the throwable attached to the record.
            super(LEVEL_LOGGING_AT, LOG_MSG_THROWNERROR);
            this.owner = object;
            shouldDetermineSource = true;
            setThrown(exception);
        }

        public JCALogRecord(Loggable owner,
                        String message,
                        Object[] parameters) {
            this(owner, message, parameters, null);
        }

        public JCALogRecord(Loggable owner, String message, Object result) {
            this(owner, message, null, result);
        }

        public JCALogRecord(Loggable owner,
                        String message,
                        boolean result) {
            // Wraps the primitive result so it fills the RETURN placeholder.
            this(owner, message, null, new Boolean(result));
        }

        public JCALogRecord(Loggable owner,
                        String message,
                        Object[] parameters,
                        Object result) {
            // The message given to the superclass here is replaced below by the formatted one.
            super(LEVEL_LOGGING_AT, LOG_MSG_EXIT);
            this.owner = owner;
            shouldDetermineSource = true;
            StringBuffer newMsg = new StringBuffer(message);

            // Format the message
            int paramLength = (parameters != null ? parameters.length : 0);
            int totalLength = paramLength + 1;
            Object[] allParams = new Object[totalLength];

            if (paramLength > 0) {
                newMsg.append(LOG_LABEL_PARAMETERS);

                for (int iCnt = 0; iCnt < paramLength; iCnt++) {
                    newMsg.append("{").append(iCnt).append("} ");
                    allParams[iCnt] = parameters[iCnt];
                }
            }

            // The last slot is filled even when result is null, so the RETURN placeholder always
            // has a matching parameter.
            allParams[allParams.length - 1] = result;

            newMsg.append(LOG_LABEL_RETURN)
                  .append("{").append(allParams.length - 1).append("}");


            this.setParameters(allParams);
            this.setMessage(newMsg.toString());
        }

        public JCALogRecord(Loggable owner,
                        String message,
                        Object[] parameters,
                        boolean result) {
            this(owner, message, parameters, new Boolean(result));
        }

        public JCALogRecord(Loggable owner,
                        String message,
                        Object[] parameters,
                        int result) {
            // Wraps the int result so it fills the RETURN placeholder.
            this(owner, message, parameters, new Integer(result));
        }
    }
}

package com.melvozo.logging;

import java.util.logging.Level;

/**
 * Logging levels of the AWD Adapter, most severe first. The tracing levels lie below INFO, so a
 * default configuration logs only errors and warnings. Each name can be used as a level in a
 * logging properties file once this class is loaded.
 */
public class AWDLevel extends Level {

    private static final long serialVersionUID = 1L;

    public static final Level AWD_SEVERE = new AWDLevel("AWD_SEVERE", 1000);
    public static final Level AWD_WARNING = new AWDLevel("AWD_WARNING", 900);
    public static final Level AWD_INFREQUENT_INSTANTIATION = new AWDLevel("AWD_INFREQUENT_INSTANTIATION", 700);
    public static final Level AWD_FREQUENT_INSTANTIATION = new AWDLevel("AWD_FREQUENT_INSTANTIATION", 600);
    public static final Level AWD_MAJOR_METHOD_NODATA = new AWDLevel("AWD_MAJOR_METHOD_NODATA", 500);
    public static final Level AWD_MAJOR_METHOD_DATA = new AWDLevel("AWD_MAJOR_METHOD_DATA", 400);
    public static final Level AWD_ALL_METHODS = new AWDLevel("AWD_ALL_METHODS", 300);
    public static final Level AWD_DEBUG = new AWDLevel("AWD_DEBUG", 200);

    protected AWDLevel(String name, int value) {
        super(name, value);
    }
}

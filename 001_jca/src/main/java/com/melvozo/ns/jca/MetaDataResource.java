package com.melvozo.ns.jca;

/**
 * MetaData substitutes these markers itself when a bundle is unavailable or returns null, so
 * callers may see them even if an implementation never returns them.
 */
interface MetaDataResource {

    /**
     * String that the getString method should return if the
     * bundle could not be loaded.
     */
    public static final String RESPONSE_MISSING_BUNDLE        = "<MISSING RESOURCE BUNDLE>";
    /**
     * String that the getString method should return if the entry wasn't there.
     */
    public static final String RESPONSE_MISSING_ENTRY = "<ENTRY NOT IN RESOURCE BUNDLE>";

    /**
     * @return true if the bundle was loaded successfully
     * and no errors occurred, false otherwise.
     */
    public boolean isAvailable();

    /**
     * Generic method to return a String value for a given key.
     * @param key Key for value in question.
     * @return The System's lexicon for the key, or either an empty
     * string or one of the <em>RESPONSE_MISSING_</em> constants if
     * the value couldn't be retrieved or doesn't exist in the lexicon.
     */
    public String getString(String key);

}

package com.melvozo.ns.jca;

/**
 * Helper base class for reading meta information from a
 * {@link MetaDataResource}.
 *
 * <p>This class provides methods that load values from a resource
 *    and fall back to marker strings or default values when the
 *    resource or the entry is missing.</p>
 */
class MetaData extends Loggable {

    /**
     * Loads a value from a given bundle.
     * @param bundle Bundle to load the value from.  In the case that
     * the value is null, the appropriate string is returned.
     * @param key Key to lookup value for.  Should NOT be null or empty string,
     * although nothing bad will happen.  This value isn't checked so, here be dragons.
     * @return The value for the requested bundle or a message indicating a
     * loading error occurred.
     */
    public String safeAssignBundleValue(MetaDataResource bundle,
                        String key) {
        // Never returns null. An absent or unavailable bundle gives RESPONSE_MISSING_BUNDLE, and a
        // null entry gives RESPONSE_MISSING_ENTRY. An empty string from the bundle is returned as
        // is.
        String toReturn = EMPTY_STRING;
        if ((bundle != null)
                    && bundle.isAvailable()) {
            toReturn = bundle.getString(key);
            if (toReturn == null) {
                toReturn = MetaDataResource.RESPONSE_MISSING_ENTRY;
            }
        } else {
            toReturn = MetaDataResource.RESPONSE_MISSING_BUNDLE;
        } //end if/else

        return toReturn;
    }

    /**
     * Loads a value from a given bundle.
     * @param bundle Bundle to load value from.
     * @param key Key to lookup value for.  Should NOT be null or empty string,
     * although nothing bad will happen.  This value isn't checked so, here be dragons.
     * @param defaultValue Value to return if the bundle was null, not initialized, or
     *  couldn't load the requested value.
     * @return The value for the requested bundle or the default value given.
     */
    public int safeAssignBundleValue(MetaDataResource bundle,
                        String key,
                        int defaultValue) {
        int toReturn = defaultValue;
        String temp = safeAssignBundleValue(bundle, key);
        // An empty string keeps the default silently. The marker strings are not empty, so they
        // reach parseInt, fail, print a stack trace and also keep the default. "42" gives 42.
        if (stringIsValid(temp)) {
            try {
                toReturn = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } //end try/catch
        }
        return toReturn;
    }
}

/*
 * Stand-in for the outside AFT client's exception; not the real class.
 */
package com.dstsystems.awd.aft;

public class AFTException extends Exception {

    private static final long serialVersionUID = 1L;

    public AFTException(String message) {
        super(message);
    }

    public AFTException(String message, Throwable cause) {
        super(message, cause);
    }
}

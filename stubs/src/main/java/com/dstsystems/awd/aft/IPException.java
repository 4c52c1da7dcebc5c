/*
 * Stand-in for the outside AFT client's network exception; not the real class.
 */
package com.dstsystems.awd.aft;

public class IPException extends AFTException {

    private static final long serialVersionUID = 1L;

    public IPException(String message) {
        super(message);
    }
}

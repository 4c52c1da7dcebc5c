package com.melvozo.ns.jca.aft;

import com.melvozo.ns.jca.AWDManagedConnectionFactory_Base;

/**
 * A sub class of <tt>AWDManagedConnectionFactory_Base</tt> that creates
 * managed connections to AFT.
 */
public class AWDManagedConnectionFactory_AFT
    extends AWDManagedConnectionFactory_Base {

    /**
     * Keep this unchanged so factories serialized earlier can still be read.
     */
    private static final long serialVersionUID = -6383616136392582595L;

    /**
     * Class name of the managed connection created by this factory.
     */
    private static final String NAME_MANAGED_CONNECTION =
        AWDManagedConnection_AFT.class.getName( );

    /**
     * Returns a class name, not an instance, and it always names AWDManagedConnection_AFT.
     */
    protected String getManagedConnectionName( ) {
        return NAME_MANAGED_CONNECTION;
    }
}

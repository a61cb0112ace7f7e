/*
 * Exposes the C2D_MESSAGE permission name, scoped to this package, as a string constant.
 */
package com.oblerex.plaseplaystation;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.oblerex.plaseplaystation.permission.C2D_MESSAGE";
    }
}

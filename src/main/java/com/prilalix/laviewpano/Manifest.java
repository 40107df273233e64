/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.prilalix.laviewpano;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.prilalix.prilalix.permission.C2D_MESSAGE";
    }
}

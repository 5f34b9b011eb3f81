/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.fs.snoopify;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fs.snoopify.permission.C2D_MESSAGE";
    }
}

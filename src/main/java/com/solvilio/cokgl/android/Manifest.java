/*
 * Declares the custom C2D_MESSAGE permission name string for this package.
 */
package com.solvilio.cokgl.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solvilio.cokgl.android.permission.C2D_MESSAGE";
    }
}

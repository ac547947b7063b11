/*
 * Declares the C2D_MESSAGE permission name as a string constant.
 */
package com.dallevan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="evnevel.com.permission.C2D_MESSAGE";
    }
}

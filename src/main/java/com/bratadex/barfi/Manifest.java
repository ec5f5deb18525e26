/*
 * Exposes a package-scoped permission name as a compile-time string constant, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.bratadex.barfi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bratadex.barfi.permission.C2D_MESSAGE";
    }
}

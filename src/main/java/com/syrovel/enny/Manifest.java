package com.syrovel.enny;

/**
 * Wrapper class for Manifest
 *
 */
public final class Manifest {

    /**
     * Wrapper class for Manifest.permission
     *
     */
    public static final class permission {
        /**
         * Permission name built on the package name com.syrovel.enny.
         */
        public static final String C2D_MESSAGE = "com.syrovel.enny.permission.C2D_MESSAGE";

    }
}

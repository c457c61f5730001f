package com.quatarel.smartsante;

/**
 * Shares its simple name with android.Manifest, so code in this package must write
 * android.Manifest in full for platform permissions.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Allows an application to receive MAPS APIV2 data.
         */
        public static final String MAPS_RECEIVE = "com.quatarel.smartsante.permission.MAPS_RECEIVE";
    }
}

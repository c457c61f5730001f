/*
 * Stand-in for Fabric, the loader of the Crashlytics kit, which no package registry serves. It
 * starts no kit and sends nothing, so that QuatarelApp runs.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}

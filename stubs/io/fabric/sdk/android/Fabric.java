/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android): the real one can't be had here (Fabric is
 * shut down and no registry serves it). Only what the app calls: Fabric.with(Context, Kit...).
 * It sets up nothing; the kits are plain no-ops.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}

/*
 * Stand-in for Crashlytics (com.crashlytics.android): the real one can't be had here (the Fabric
 * SDK is shut down and no registry serves it). A plain no-op kit for Fabric.with; crashes are
 * not reported anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

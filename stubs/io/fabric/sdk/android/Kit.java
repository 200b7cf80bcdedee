/*
 * Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android): the real one can't be had here
 * (Fabric is shut down and no registry serves it). A kit is handed to Fabric.with; it does nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

/*
 * Stand-in for the desugar runtime's ThrowableExtension
 * (com.google.devtools.build.android.desugar.runtime): the real one can't be had here (it is
 * added by the Android build tools and no registry serves it). Only printStackTrace is called.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

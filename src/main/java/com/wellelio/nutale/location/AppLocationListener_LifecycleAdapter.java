/*
 * Dispatches lifecycle events to AppLocationListener: ON_START calls start and ON_STOP calls stop.
 * Every other event, and any ON_ANY dispatch, does nothing. When a MethodCallsLogger is supplied,
 * each call runs only if the logger approves it for that method name with call type 1.
 */
package com.wellelio.nutale.location;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AppLocationListener_LifecycleAdapter implements GeneratedAdapter {

    final AppLocationListener listener;

    AppLocationListener_LifecycleAdapter(AppLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("start", 1)) {
                listener.start();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("stop", 1)) {
                listener.stop();
            }
            return;
        }
    }
}

/*
 * Base type for one push backend: register it with a context, then switch delivery on or off.
 */
package com.wellelio.nutale.push;

import android.content.Context;

public abstract class PushClient {

    public abstract void register(Context context);

    public abstract void setPushEnabled(Context context,boolean enable);
}

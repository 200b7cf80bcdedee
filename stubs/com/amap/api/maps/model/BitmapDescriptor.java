// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A marker image: a bitmap, or a drawable resource drawn the first time the map needs it. */
public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.resourceId = 0;
        this.bitmap = bitmap;
    }

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The resource may be a shape or a vector, so it is drawn rather than decoded. */
    Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            Drawable drawable = context.getResources().getDrawable(resourceId);
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}

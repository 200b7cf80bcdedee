// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    /** A snapshot of a view that has no parent: measured at its own size, laid out, drawn. */
    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /** A pin in the given hue (0 is red): a disc with a white centre, pointing down at its spot. */
    public static BitmapDescriptor defaultMarker(float hue) {
        // AMap draws its default marker from its own pin images; this stub paints a 30 by 42 pixel
        // pin instead, so default markers may differ in size and look from AMap's.
        Bitmap bitmap = Bitmap.createBitmap(30, 42, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
        Path point = new Path();
        point.moveTo(4, 22);
        point.lineTo(26, 22);
        point.lineTo(15, 42);
        point.close();
        canvas.drawPath(point, paint);
        canvas.drawCircle(15, 15, 15, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(15, 15, 5, paint);
        return new BitmapDescriptor(bitmap);
    }
}

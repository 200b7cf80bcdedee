// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.Projection;

public final class Polyline {

    private final PolylineOptions options;

    /** Made by the map, which draws its polylines. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    /** Stand-in: called by the map to draw the line. */
    public void draw(Canvas canvas, Projection projection) {
        Path path = new Path();
        for (int i = 0; i < options.points.size(); i++) {
            Point spot = projection.toScreenLocation(options.points.get(i));
            if (i == 0) path.moveTo(spot.x, spot.y);
            else path.lineTo(spot.x, spot.y);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.width);
        paint.setColor(options.color);
        canvas.drawPath(path, paint);
    }
}

// Part of the Google Maps stand-in: the plain view a stand-in map is shown on (a FrameLayout, as the real
// map's view is, so that screens can be laid over it). The camera target is the
// centre; at zoom z a degree of longitude spans 256 * 2^z / 360 pixels (latitude drawn on the same scale).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapCanvasView extends android.widget.FrameLayout {

    private static final float MARKER_RADIUS = 12f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private GoogleMap map;

    public MapCanvasView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(200, 225, 200));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a marker also reaches the map-click listener here, whereas Google Maps
                // sends marker taps to its marker listeners and not to onMapClick.
                if (map != null && map.getMapClickListener() != null) {
                    map.getMapClickListener().onMapClick(toLatLng(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && map.getInfoWindowLongClickListener() != null) {
                    map.getInfoWindowLongClickListener().onInfoWindowLongClick(marker);
                }
            }
        });
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getZoom()) / 360.0;
    }

    public float[] toScreen(LatLng latLng) {
        double scale = pixelsPerDegree();
        LatLng c = map.getCameraTarget();
        return new float[]{(float) (getWidth() / 2.0 + (latLng.longitude - c.longitude) * scale),
                (float) (getHeight() / 2.0 - (latLng.latitude - c.latitude) * scale)};
    }

    public LatLng toLatLng(float x, float y) {
        double scale = pixelsPerDegree();
        LatLng c = map.getCameraTarget();
        return new LatLng(c.latitude - (y - getHeight() / 2.0) / scale, c.longitude + (x - getWidth() / 2.0) / scale);
    }

    private Marker markerAt(float x, float y) {
        if (map == null) {
            return null;
        }
        for (Marker marker : map.getMarkers()) {
            float[] p = toScreen(marker.getPosition());
            if (Math.hypot(p[0] - x, p[1] - y) <= MARKER_RADIUS * 2) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and long presses are handled, so dragging or pinching never moves or zooms the
        // camera, unlike the Google Maps view.
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        for (Marker marker : map.getMarkers()) {
            float[] p = toScreen(marker.getPosition());
            paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 0.9f, 0.9f}));
            canvas.drawCircle(p[0], p[1], MARKER_RADIUS, paint);
        }
    }
}

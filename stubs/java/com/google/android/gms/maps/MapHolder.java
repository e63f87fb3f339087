// Part of the Google Maps stand-in: what SupportMapFragment and MapFragment share. It makes the map's view
// and hands the GoogleMap to each OnMapReadyCallback once that view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class MapHolder {

    private GoogleMap map;
    private View view;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    View createView(Context context) {
        MapCanvasView canvas = new MapCanvasView(context);
        map = new GoogleMap(canvas);
        view = canvas;
        return canvas;
    }

    void viewCreated() {
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (view != null) {
            view.post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }
}

// Stand-in for Google Maps' GoogleMap. Google Maps draws only through Google Play services on a device,
// so this map keeps its markers and camera and shows them on a plain view (see MapCanvasView):
// markers are dots, a tap is turned into a LatLng, a long press on a marker is an info-window long click.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private final MapCanvasView view;

    GoogleMap(MapCanvasView view) {
        this.view = view;
        view.setMap(this);
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    OnMapClickListener getMapClickListener() {
        return mapClickListener;
    }

    OnInfoWindowLongClickListener getInfoWindowLongClickListener() {
        return infoWindowLongClickListener;
    }
}

// Stand-in for Google Maps' BitmapDescriptor: the colour (hue) a marker is drawn in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}

/*
 * Reads, once and only at construction, the last position the system has cached, asking GPS first
 * and the network provider only if GPS gave nothing. No location updates are requested, so every
 * later call sees that same fix. canGetLocation tells whether a fix was found, and the coordinate
 * getters return 0 otherwise. showSettingsAlert uses the stored context to show its dialog and
 * open the location settings.
 */
package com.zalsavia.COSMA.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Last known position of the device from the first enabled location provider (GPS, then network).
 */
public class GpsTracker {

    /**
     * Kept so showSettingsAlert can build its dialog and start the settings screen.
     */
    private final Context context;
    private Location location;

    @SuppressLint("MissingPermission")
    public GpsTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Checking location first keeps the network provider from replacing a GPS fix.
                // getLastKnownLocation may still return null, which lets the next provider try.
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                // Without the location permission there is no position.
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Returns 0 without a fix, which looks the same as a real position at 0 degrees, so
        // callers check canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Offers to open the location settings when no position is available.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS")
                .setMessage("La ubicación no está disponible. ¿Desea abrir los ajustes de ubicación?")
                .setPositiveButton("Ajustes", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel())
                .show();
    }
}

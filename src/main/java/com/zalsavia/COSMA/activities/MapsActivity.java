/*
 * Shows one installation on a map and, when started with editable=true, lets the user pick a new
 * location and saves it to the web service. Position and title come from intent extras; a map tap
 * asks for confirmation, and on Ok cambiarUbicacion posts the user id and hash stored at login,
 * the installation id and the new coordinates to "instalacionesupdate/". When the server reports
 * success the activity finishes with RESULT_OK and the chosen latitude and longitude as double
 * extras; each failure shows the same error alert and leaves the activity open.
 */
package com.zalsavia.COSMA.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private LatLng position;
    /**
     * Set on each map tap before the confirmation dialog; cambiarUbicacion reads it and in this
     * class is called only from that dialog's Ok button.
     */
    private LatLng selectedPosition;
    private String titulo;
    private RequestQueue requestQueue;
    /**
     * Taken from the "instalacionID" extra; 0 when the caller passes none, and sent unchanged in
     * the update request.
     */
    private int instalacionID;

    Boolean editable;
    /**
     * Set in cambiarUbicacion and cleared in every callback path, so it is true only while an
     * update request is pending.
     */
    boolean loading;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Without this extra the map is read-only: onMapReady installs no tap listener.
        editable = getIntent().getBooleanExtra("editable", false);

        if(editable) {
            this.setTitle(getString(R.string.seleccione_nueva_ubicacion));
        } else {
            this.setTitle(getString(R.string.title_activity_maps));
        }

        instalacionID = getIntent().getIntExtra("instalacionID", 0);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Double latitud = 0.0;
        Double longitud = 0.0;

        // Coordinates arrive as strings; a missing or empty value falls back to a fixed default
        // for that axis, while non-numeric text makes Double.valueOf throw NumberFormatException.
        String aux = getIntent().getStringExtra("latitud");

        if(aux==null || aux.isEmpty())
            aux = "43.532906";

        latitud = Double.valueOf(aux);

        aux = getIntent().getStringExtra("longitud");

        if(aux==null || aux.isEmpty())
            aux = "-8.175588";

        longitud = Double.valueOf(aux);

        titulo = getIntent().getStringExtra("titulo");

        this.position = new LatLng(latitud, longitud);
        mMap.addMarker(new MarkerOptions().position(position).title(titulo));
        // The camera is centred first and then zoomed to level 15 as a separate update.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
        this.mMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        if(editable) {

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    // Stored before clearing so the Ok path knows which point to send; until the
                    // user answers, the map shows only the tapped point.
                    selectedPosition = latLng;
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(latLng));

                    new AlertDialog.Builder(MapsActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(getString(R.string.esta_seguro_seleccionar_nueva_ubicacion))
                            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel redraws the original titled marker that the tap
                                    // cleared; selectedPosition keeps the rejected point until the
                                    // next tap.
                                    mMap.clear();
                                    mMap.addMarker(new MarkerOptions().position(position).title((titulo)));
                                }
                            })
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cambiarUbicacion();
                                }
                            }).show();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, if a queue was ever created, when the activity is
        // destroyed.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    private void showAlertDialog(){
    }

    private void showErrorAlertDialog(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    protected void cambiarUbicacion() {
        progressDialog = ProgressDialog.show(MapsActivity.this, getString(R.string.app_name), getString(R.string.guardando), true);

        this.loading = true;

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When no session was stored the id goes out as "0" and the hash as an empty string.
        Integer usuarioId = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> map = new HashMap<String, String>();

        // Every value is sent as a string, e.g. a tap at latitude 43.5 gives "latitud":"43.5".
        map.put("idUser", String.valueOf(usuarioId));
        map.put("Hash", hash);
        map.put("idInstalacion", String.valueOf(instalacionID));
        map.put("latitud", String.valueOf(selectedPosition.latitude));
        map.put("longitud", String.valueOf(selectedPosition.longitude));

        JSONObject aux = new JSONObject((map));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("instalacionesupdate/"),
                aux,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            ResultadoObject resultado = new ResultadoObject(response);

                            // Only a flag of 1 counts as success; any other value shows the error
                            // alert.
                            if (resultado.Flag == 1) {
                                new AlertDialog.Builder(MapsActivity.this)
                                        .setTitle(R.string.app_name)
                                        .setMessage(getString(R.string.ubicacion_actualizada))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent returnIntent = new Intent();
                                                // Results are double extras named "latitude" and
                                                // "longitude", unlike the string extras "latitud"
                                                // and "longitud" read in onMapReady, so callers read
                                                // them with getDoubleExtra.
                                                returnIntent.putExtra("latitude",selectedPosition.latitude);
                                                returnIntent.putExtra("longitude",selectedPosition.longitude);
                                                setResult(RESULT_OK,returnIntent);
                                                finish();
                                            }
                                        }).show();
                            } else {
                                showErrorAlertDialog();
                            }

                            // The progress dialog closes right after the result dialog is shown,
                            // on success and on a non-success flag alike.
                            loading = false;
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            // A reply that cannot be turned into a ResultadoObject, or any other
                            // exception here, is handled like a failed request.
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                            showErrorAlertDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("*********************************");
                        Log.d("Mapas", "Error Respuesta en JSON: " + error.getMessage());
                        // Network and HTTP failures also clear loading and close the progress
                        // dialog before the error alert.
                        loading = false;
                        progressDialog.dismiss();
                        showErrorAlertDialog();
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

}

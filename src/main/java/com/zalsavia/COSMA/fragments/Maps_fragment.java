/*
 * Shows a Google map centred on a location taken from the fragment arguments and, when the
 * "editable" argument is set, lets the user pick and save a new location for an installation.
 * onCreateView reads the arguments and asks for the map asynchronously. onMapReady then places the
 * marker and, in editable mode, listens for taps that store selectedPosition and open a
 * confirmation dialog. Confirming calls cambiarUbicacion, which posts the user credentials,
 * installation id and chosen coordinates as JSON through a Volley queue. On success the new
 * coordinates are returned to the host activity as its result and the activity finishes.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Maps_fragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the click listener and the dialog callbacks are only installed
     * or shown after that point.
     */
    private GoogleMap mMap;
    /**
     * Original location from the arguments, kept so a cancelled selection can redraw the first
     * marker.
     */
    private LatLng position;
    private String titulo;
    /**
     * Chooses both the activity title and whether map taps are handled at all.
     */
    Boolean editable;
    private int instalacionID;

    /**
     * Set by each map tap and read later by the request parameters and the result intent, so a tap
     * must happen before cambiarUbicacion runs; the confirmation dialog only opens after a tap.
     */
    private LatLng selectedPosition;

    ProgressDialog progressDialog;
    /**
     * True from the start of cambiarUbicacion until the response or error listener clears it.
     */
    boolean loading;
    private RequestQueue requestQueue;


    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        android.view.View v = inflater.inflate(R.layout.fragment_maps, container, false);
        // Records this fragment as the last one shown in the GlobalData singleton.
        GlobalData.getInstance().setLastFragment(this);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Mapa");

        MapFragment mMapFragment = (MapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map is not ready yet; the marker and tap handling are set up in onMapReady once it
        // is.
        mMapFragment.getMapAsync((OnMapReadyCallback) this);


        // Bundle.getBoolean yields false when the key is absent, giving the read-only mode.
        editable = getArguments().getBoolean("editable");
        if(editable){
            getActivity().setTitle(getString(R.string.seleccione_nueva_ubicacion));
        }else{
            getActivity().setTitle(getString(R.string.title_activity_maps));
        }

        // Bundle.getInt yields 0 when the key is absent.
        instalacionID = getArguments().getInt("instalacionID");

        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Double latitude = 0.0;
        Double longitude = 0.0;
        // Fall back to default coordinates when none are given
        String latitud = getArguments().getString("latitud");
        if (latitud == null || latitud.isEmpty()) {
            latitud ="43.532906";
        }
        // Double.valueOf throws NumberFormatException if the argument is present but not numeric.
        latitude = Double.valueOf(latitud);
        String longitud = getArguments().getString("longitud");
        if (longitud == null || longitud.isEmpty()) {
            longitud ="-8.175588";
        }
        longitude = Double.valueOf(longitud);
        titulo = getArguments().getString("titulo");

        // With neither coordinate given this becomes (43.532906, -8.175588).
        position =  new LatLng(latitude, longitude);

        mMap.addMarker(new MarkerOptions().position(position).title(titulo));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
        // Zoom is applied as a second camera update after centring.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));



        if(editable){
            // Tapping again before confirming simply replaces selectedPosition and the marker and
            // opens another dialog.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    selectedPosition = latLng;
                    // Clearing first removes the original marker, so only the tapped point is
                    // shown, without a title.
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(latLng));
                    showAlertDialog();
                }
            });
        }

    }

    private void showAlertDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getActivity().getString(R.string.esta_seguro_seleccionar_nueva_ubicacion))
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the original titled marker; selectedPosition still holds the
                        // rejected tap.
                        mMap.clear();
                        mMap.addMarker(new MarkerOptions().position(position).title(titulo));
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cambiarUbicacion();
                    }
                })
                .show();
    }

    /**
     * Generic failure message shared by the non-success response, a parse exception and a network
     * error; its button only dismisses it.
     */
    private void showErrorAlertDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getActivity().getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    protected void cambiarUbicacion(){
        // Indeterminate progress dialog kept open until one of the listeners dismisses it.
        progressDialog = ProgressDialog.show(getActivity(),getActivity().getString(R.string.app_name),
                getActivity().getString(R.string.guardando), true);
        loading = true;
        // The request queue is created on the first save and reused afterwards.
        if (requestQueue == null) {
            // Created once and reused for later saves; onDestroy stops it and sets it back to
            // null.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to user 0 and an empty hash when nothing is stored.
        Integer userId = prefs.getInt("usuario", 0);
        String hash = prefs.getString("hash", "");
        Map<String, String> params = new HashMap<String, String>();

            // Every value is sent as a string; for example a tap at latitude 43.5 sends "43.5".
            params.put("idUser", String.valueOf(userId));
            params.put("Hash", hash);
            params.put("idInstalacion", String.valueOf(instalacionID));
            params.put("latitud", String.valueOf(selectedPosition.latitude));
            params.put("longitud", String.valueOf(selectedPosition.longitude));

        JSONObject jsonObj = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, WebserviceConnection.getAbsoluteUrl("instalacionesupdate/"), jsonObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ResultadoObject Resultado = new ResultadoObject(response);
                            // A Flag of 1 counts as success; any other value shows the error
                            // dialog and the activity stays open.
                            if(Resultado.Flag == 1) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.app_name)
                                        .setMessage(getActivity().getString(R.string.ubicacion_actualizada))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The caller receives the new coordinates as double
                                                // extras "latitude" and "longitude" along with
                                                // RESULT_OK.
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("latitude",selectedPosition.latitude);
                                                returnIntent.putExtra("longitude",selectedPosition.longitude);
                                                getActivity().setResult(Activity.RESULT_OK,returnIntent);
                                                getActivity().finish();
                                            }
                                        })
                                        .show();
                            } else {
                               showErrorAlertDialog();
                            }
                            // Runs after the success or error dialog has been shown, so the
                            // progress dialog closes behind it.
                            loading = false;
                            progressDialog.dismiss();

                        } catch (Exception ex) {
                            // Catches failures while reading the response or building the dialog,
                            // and handles them the same way as a server-side failure.
                            ex.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                            showErrorAlertDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("*********************************");
                        // Volley reported a network or HTTP failure, so no ResultadoObject is
                        // built.
                        Log.d("Mapas", "Error Respuesta en JSON: " + error.getMessage());
                        loading = false;
                        progressDialog.dismiss();
                        showErrorAlertDialog();
                    }
                });

        requestQueue.add(jsObjRequest);

    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue on destroy keeps it from dispatching requests after the fragment
            // is gone.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}

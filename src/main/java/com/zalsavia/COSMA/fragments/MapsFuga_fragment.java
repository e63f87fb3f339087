/*
 * Shows a map centred on a location passed in the fragment arguments and, when the editable
 * argument is true, lets the user tap a new spot and save it. Coordinates arrive as strings and
 * fall back to fixed defaults when missing or empty. A tap replaces the marker and opens a
 * confirmation dialog; confirming calls cambiarUbicacion, which POSTs the chosen point for
 * instalacionID as JSON and, on a Flag of 1, hands the coordinates to the host activity as its
 * result and finishes it. The fragment registers itself with GlobalData as the last fragment and
 * owns a Volley queue that onDestroy stops.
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

public class MapsFuga_fragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Original location from the arguments; the cancel path redraws its marker from this and
     * titulo.
     */
    private LatLng position;
    private int instalacionID;
    private String titulo;
    private GoogleMap mMap;
    /**
     * Last tapped point, set before the confirmation dialog opens, so it is filled whenever
     * cambiarUbicacion is reached through that dialog.
     */
    private LatLng selectedPosition;
    Boolean editable;

    ProgressDialog progressDialog;
    boolean loading; // Indica si hay una carga en curso.
    /**
     * Queue owned by this fragment, created on the first save and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_maps, container, false);

        // Registering here makes this fragment the target that MainActivity.getActiveFragment
        // returns.
        GlobalData.getInstance().setLastFragment(this);

        // The cast requires the host to be an AppCompatActivity with a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Mapa");

        MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives through onMapReady, which also relies on the arguments read below.
        mapFragment.getMapAsync(this);

        // Si es editable, permitir seleccionar una nueva ubicacion.
        editable = getArguments().getBoolean("editable");
        // getBoolean yields false when the key is absent, so the map opens read-only unless
        // editable is passed as true.
        if (editable) {
            getActivity().setTitle(getString(R.string.seleccione_nueva_ubicacion));
        } else {
            getActivity().setTitle(getString(R.string.title_activity_maps));
        }
        instalacionID = getArguments().getInt("instalacionID");


        return v;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Double latitud = 0.0;
        Double longitud = 0.0;

        String s = getArguments().getString("latitud");
        // A null or empty string falls back to the default latitude; any other text must parse as
        // a double, e.g. "43.5" gives 43.5, or Double.valueOf throws NumberFormatException.
        if (s==null || s.isEmpty())
            latitud = 43.532906;
        else
            latitud = Double.valueOf(s);

        s = getArguments().getString("longitud");
        if (s==null || s.isEmpty())
            longitud = -8.175588;
        else
            longitud = Double.valueOf(s);

        titulo = getArguments().getString("titulo");

        position =  new LatLng(latitud, longitud);
        mMap.addMarker(new MarkerOptions().position(position).title(titulo));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
        // The camera is centred first and then zoomed to level 15; the marker title is null when
        // no titulo argument was given.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));

        // Si el modo edicion esta activo, mostramos un nuevo Marker en la nueva posicion
        // y preguntamos al usuario si desea cambiar la a la nueva ubicacion.
        if(editable){
            // Only in edit mode does a tap do anything. Each tap wipes all markers, including the
            // original, and places an untitled marker at the tapped point before asking for
            // confirmation.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    selectedPosition = latLng;
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(latLng));

                    AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(getActivity().getString(R.string.esta_seguro_seleccionar_nueva_ubicacion))
                            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Si cancela, mostrar de nuevo el marker anterior.
                                    mMap.clear();
                                    // Cancel restores the original marker; selectedPosition keeps
                                    // the rejected point, but it is only sent after a
                                    // confirmation.
                                    mMap.addMarker(new MarkerOptions().position(position).title(titulo));
                                }

                            })
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ok saves the tapped point through the web service.
                                    cambiarUbicacion();
                                }
                            });

                    builder.show();

                }
            });
        }


    }

    /**
     * Mostrar AlertDialog en caso de error en la recepción de los datos.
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


    /**
     * Posts selectedPosition for instalacionID with the session user id and hash from default
     * preferences, 0 and empty when absent, while a progress dialog is shown.
     */
    protected void cambiarUbicacion() {

        // progress bar
        progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.app_name),
                getActivity().getString(R.string.guardando), true);
        loading = true;

        // Initializa request queue JSON
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Cargar datos usuario y hash desde preferencias
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer idUser = pref.getInt("usuario",0);
        String hash = pref.getString("hash", "");

        // Creamos los parametros para la peticion
        Map<String, String> params = new HashMap<>();

        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);
        params.put("idInstalacion", String.valueOf(instalacionID));
        params.put("latitud", String.valueOf(selectedPosition.latitude));
        params.put("longitud", String.valueOf(selectedPosition.longitude));

        // The parameters go out as a JSON object body rather than as form fields.
        JSONObject parameters = new JSONObject(params);
        String url = WebserviceConnection.getAbsoluteUrl("instalacionesupdate/");

        // Stablish request
        int method = Request.Method.POST;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ResultadoObject res = new ResultadoObject(response);
                    // A Flag of 1 counts as success; any other value shows the generic error
                    // dialog.
                    if(res.Flag == 1){
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.app_name)
                                .setMessage(getActivity().getString(R.string.ubicacion_actualizada))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The result carries latitude and longitude as doubles,
                                        // and the host activity is finished, not just this
                                        // fragment removed.
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("latitude",selectedPosition.latitude);
                                        returnIntent.putExtra("longitude",selectedPosition.longitude);
                                        getActivity().setResult(Activity.RESULT_OK,returnIntent);
                                        getActivity().finish();
                                    }
                                })
                                .show();

                    }else{
                        // Mostrar AlertDialog
                        showErrorAlertDialog();
                    }

                    // Dismiss progress dialog
                    loading = false;
                    // The progress dialog is dismissed on every path: success, other Flag values,
                    // exceptions while reading the response, and network errors.
                    progressDialog.dismiss();

                } catch (Exception e) {
                    // If reading the response or building the success dialog throws, progress is
                    // dismissed and the same error dialog is shown.
                    e.printStackTrace();

                    loading = false;
                    progressDialog.dismiss();

                    showErrorAlertDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("*********************************");

                Log.d("Mapas", "Error Respuesta en JSON: " + error.getMessage());

                loading = false;
                progressDialog.dismiss();
                showErrorAlertDialog();
            }
        });

        // Add request to request queue
        requestQueue.add(jsObjRequest);
    }


    @Override
    public void onDestroy() {
        // Stops this fragment's queue and drops it; a later cambiarUbicacion would build a fresh
        // one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }


    private void showAlertDialog(){

    }


}

/*
 * Shows, for a year picked on a number picker, a list of records fetched from a web service, and
 * lets the user open one, start a new one, or delete one by long press if the stored admin flag is
 * set. The user id, hash and admin flag come from the default shared preferences in onCreateView,
 * which then loads the current year. A scroll that stops on the picker reloads the list. The list
 * request and the delete request share one lazily built request queue and one progress dialog
 * field. onDestroy stops and discards the queue.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.InspeccionPlanObject;
import com.zalsavia.COSMA.utils.InspeccionPlanAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener for the picker, the new button, and both kinds of row click; each
 * callback handles one source.
 */
public class InspeccionesPlanesFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private NumberPicker pickerEjercicio;
    /**
     * Written only when a picker scroll ends, so it is 0 until the first scroll.
     */
    private int añoSelect = 0;
    private Button btnNuevo;
    private ListView lvInspeccionesPlanes;
    /**
     * Credential string from preferences, sent with each request; empty string when the key is
     * absent.
     */
    private String hash;
    private InspeccionPlanAdapter inspeccionPlanAdapter;
    /**
     * User id from preferences, 0 when the key is absent.
     */
    private int usuario;
    /**
     * Shared by the list and delete requests: each request stores a new dialog here, and its
     * callbacks dismiss whatever the field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first request, reused afterwards, and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Row saved on long press so the confirmation listener can read its id after the dialog
     * closes.
     */
    private InspeccionPlanObject inspeccionPlanSelect;
    private SharedPreferences preferences;
    /**
     * From the "admin" preference, default false; decides whether long press offers deletion.
     */
    private boolean esAdministrador;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        view =  inflater.inflate(R.layout.fragment_prl_inspecciones_planes, container, false);

        //Titulo
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.listado_planes_inspeccion);

        //Contenido de la ventana
        lvInspeccionesPlanes = view.findViewById(R.id.lvPRLInspeccionesPlanesLista);
        btnNuevo = view.findViewById(R.id.btnInspeccionesPlanesNuevo);

        pickerEjercicio = view.findViewById(R.id.pickerPRLInspeccionesPlanes);
        // Selectable years run from 1900 to 2200, starting on the current calendar year.
        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        pickerEjercicio.setValue(Calendar.getInstance().get(Calendar.YEAR));
        pickerEjercicio.requestFocus();
        // Listening for the scroll state, not each value change, means one reload when the picker
        // comes to rest.
        pickerEjercicio.setOnScrollListener(this);

        btnNuevo.setOnClickListener(this);

        lvInspeccionesPlanes.setOnItemClickListener(this);
        lvInspeccionesPlanes.setOnItemLongClickListener(this);

        //Preferencias de usuario
        preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With null preferences the defaults stay: user 0, null hash, no admin rights.
        if (preferences != null){
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash","");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // Initial load for the year the picker starts on.
        getInspeccionesPlanes(pickerEjercicio.getValue());

        return view;
    }

    /**
     * Shows a blocking indeterminate progress dialog, POSTs the user, hash and year, all as
     * strings, to the list endpoint, and on success replaces the adapter. For example, user 7 and
     * year 2023 send [{"usuario":"7","hash":…,"numAnho":"2023"}].
     */
    private void getInspeccionesPlanes(int numAnho){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        Map<String, String> mapParameters = new HashMap<String, String>();
        mapParameters.put("usuario", String.valueOf(usuario));
        mapParameters.put("hash", hash);
        mapParameters.put("numAnho", String.valueOf(numAnho));

        JSONObject jsonObjectParameters;
        jsonObjectParameters = new JSONObject(mapParameters);

        // Wrapped in a one-element array because JsonArrayRequest takes a JSONArray body.
        JSONArray jsonArrayParameters = new JSONArray();
        try {
            jsonArrayParameters.put(0, jsonObjectParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLInspeccionesPlanes/"), jsonArrayParameters, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    // Closed before parsing so the dialog goes away even when parsing throws.
                    progressDialog.dismiss();

                    // A fresh adapter per response replaces the whole list rather than adding to
                    // it.
                    ArrayList<InspeccionPlanObject> lista = InspeccionPlanObject.InspeccionesArray(response);
                    inspeccionPlanAdapter = new InspeccionPlanAdapter(lista, getActivity());
                    lvInspeccionesPlanes.setAdapter(inspeccionPlanAdapter);
                }
                catch (Exception ex) {
                    progressDialog.dismiss();

                    // The fragment may have been detached by the time the response arrives, and
                    // then getActivity returns null, so the toast is skipped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Error cargando el listado de inspecciones planes.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failure: the dialog closes and the list keeps its previous
                // contents.
                progressDialog.dismiss();

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error cargando el listado de inspecciones planes.", Toast.LENGTH_LONG).show();
                }
            }
        }
        );
        // Sent asynchronously; Volley delivers both callbacks on the main thread, where the views
        // can be touched.
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onClick(View v) {

        // Only the new button is handled; it opens an empty detail fragment, and the back stack
        // entry lets back return here.
        switch (v.getId()) {
            //Boton Nuevo
            case R.id.btnInspeccionesPlanesNuevo: {
                //Carga la ventana para una nueva inspección
                InspeccionPlanFragment nuevoFragment = new InspeccionPlanFragment();
                //Ingreso la ventana de inspección a la actividad principal
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContenedor, nuevoFragment).commit();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        InspeccionPlanFragment nuevoFragment = new InspeccionPlanFragment();
        // The row is handed to the detail fragment as a Serializable under the key
        // "PRLInspeccionPlanObject", which the detail fragment must read under that same key.
        InspeccionPlanObject item = (InspeccionPlanObject) lvInspeccionesPlanes.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("PRLInspeccionPlanObject", item);
        nuevoFragment.setArguments(bundle);

        //Ingreso la ventana de inspección a la actividad principal
        getFragmentManager().beginTransaction().replace(R.id.flContenedor, nuevoFragment).addToBackStack(null).commit();
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // 0 equals SCROLL_STATE_IDLE: the user has stopped scrolling.
        if (scrollState == 0)
        {
            //Drag & Drop finalizado.
            añoSelect = pickerEjercicio.getValue();

            // Reloads on every stop, even if the year is unchanged.
            getInspeccionesPlanes(añoSelect);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Only users flagged as administrator get the delete confirmation; others get an
        // explanation dialog.
        if (esAdministrador)
        {
            inspeccionPlanSelect = (InspeccionPlanObject) parent.getItemAtPosition(position);
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("¿Desea eliminar esta inspección?")
                    .setCancelable(true)
                    .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Runs only after confirmation; cancelling sends nothing.
                            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
                            if (requestQueue == null) {
                                requestQueue = Volley.newRequestQueue(getActivity());
                            }

                            Map<String, String> mapParameters = new HashMap<String, String>();
                            // Keys here are idUser and Hash, not the usuario and hash of the list
                            // request.
                            mapParameters.put("idUser", String.valueOf(usuario));
                            mapParameters.put("Hash", hash);
                            mapParameters.put("inspeccionPlan", String.valueOf(inspeccionPlanSelect.inspeccionPlan));

                            JSONObject jsonObjectParameters;
                            jsonObjectParameters = new JSONObject(mapParameters);

                            // Body is a bare JSON object, not wrapped in an array, and the
                            // response is parsed as an object.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLInspeccionesPlanesDelete/"), jsonObjectParameters, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    progressDialog.dismiss();
                                    Toast toast = Toast.makeText(getActivity(), "Inspección eliminada correctamente.", Toast.LENGTH_SHORT);
                                    toast.show();

                                    // Reloads the year on the picker so the deleted row
                                    // disappears.
                                    getInspeccionesPlanes(pickerEjercicio.getValue());

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // On failure nothing is reloaded.
                                    progressDialog.dismiss();

                                    Toast toast = Toast.makeText(getActivity(), "Error eliminando la inspección.", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            );
                            requestQueue.add(jsonObjectRequest);
                        }
                    }).show();
        }
        else
        {
            // The explanation dialog cannot be cancelled; its button only closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar la inspección. Consulte al administrador.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }

        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers so queued requests are not sent after the
        // fragment is destroyed; nulling it lets a later call build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}

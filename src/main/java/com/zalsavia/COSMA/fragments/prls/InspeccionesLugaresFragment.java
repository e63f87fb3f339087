/*
 * Shows, for a year picked on a number picker, a list of records fetched from a web service, and
 * lets the user open one, start a new one, or delete one by long press if the stored admin flag is
 * set. onCreateView reads the user id, hash and admin flag from the default shared preferences,
 * then loads the current year. A scroll that comes to rest on the picker reloads the list. The
 * list request and the delete request share one lazily built request queue and one progress dialog
 * field. Each successful load replaces the list adapter with a new one built from the parsed
 * response.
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
import com.zalsavia.COSMA.model.InspeccionLugarObject;
import com.zalsavia.COSMA.utils.InspeccionLugarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener for the picker, the new button, and both item click and item long
 * click, so each callback below handles one of those sources.
 */
public class InspeccionesLugaresFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private NumberPicker pickerEjercicio;
    /**
     * Set only when a picker scroll ends, so it stays 0 until the user first scrolls; the initial
     * load reads the picker directly.
     */
    private int añoSelect = 0;
    private Button btnNuevo;
    private ListView lvInspeccionesLugares;
    /**
     * Credential string from preferences, sent with every request; empty string when the key is
     * absent.
     */
    private String hash;
    private InspeccionLugarAdapter inspeccionLugarAdapter;
    /**
     * User id from preferences, 0 when the key is absent.
     */
    private int usuario;
    /**
     * One field shared by the list and delete requests: each request stores a new dialog here, and
     * its callbacks dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first request and reused for every later one.
     */
    private RequestQueue requestQueue;
    /**
     * Row captured on long press so the confirmation button's listener can read its id later.
     */
    private InspeccionLugarObject inspeccionLugarSelect;
    private SharedPreferences preferences;
    /**
     * Read from the "admin" preference, default false; only gates the delete dialog on long press.
     */
    private boolean esAdministrador;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        view =  inflater.inflate(R.layout.fragment_prl_inspecciones_lugares, container, false);

        //Titulo
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.listado_lugares_inspeccion);

        //Contenido de la ventana
        lvInspeccionesLugares = view.findViewById(R.id.lvPRLInspeccionesLugaresLista);

        btnNuevo = view.findViewById(R.id.btnInspeccionesLugaresNuevo);

        // Years from 1900 to 2200 are selectable, starting on the current calendar year.
        pickerEjercicio = view.findViewById(R.id.pickerPRLInspeccionesLugares);
        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        pickerEjercicio.setValue(Calendar.getInstance().get(Calendar.YEAR));
        pickerEjercicio.requestFocus();
        // A scroll listener, not a value-change listener, so the list reloads when scrolling stops
        // rather than on every value the picker passes through.
        pickerEjercicio.setOnScrollListener(this);

        btnNuevo.setOnClickListener(this);

        lvInspeccionesLugares.setOnItemClickListener(this);
        lvInspeccionesLugares.setOnItemLongClickListener(this);

        //Preferencias de usuario
        preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        // If preferences were null the fields would keep their defaults: user 0, a null hash and
        // no admin rights.
        if (preferences != null){
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash","");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // First load, for the year the picker starts on.
        getInspeccionesLugares(pickerEjercicio.getValue());

        return view;
    }

    /**
     * Shows a blocking indeterminate progress dialog, POSTs the user, hash and year to the list
     * endpoint, and on success swaps in a new adapter. Every value is sent as a string, so user 7
     * and year 2023 give the body [{"usuario":"7","hash":…,"numAnho":"2023"}].
     */
    private void getInspeccionesLugares(int numAnho){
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

        // The parameters go inside a one-element array because JsonArrayRequest takes a JSONArray
        // as its body.
        JSONArray jsonArrayParameters = new JSONArray();
        try {
            jsonArrayParameters.put(0, jsonObjectParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLInspeccionesLugares/"), jsonArrayParameters, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    // Dismissed before parsing so the dialog closes even if parsing throws.
                    progressDialog.dismiss();

                    // A new adapter per response replaces the whole list, so rows from the
                    // previous year do not remain.
                    ArrayList<InspeccionLugarObject> lista = InspeccionLugarObject.InspeccionesArray(response);
                    inspeccionLugarAdapter = new InspeccionLugarAdapter(lista, getActivity());
                    lvInspeccionesLugares.setAdapter(inspeccionLugarAdapter);
                }
                catch (Exception ex) {
                    progressDialog.dismiss();

                    // Reached when parsing or adapter setup throws; the list keeps whatever it
                    // showed before.
                    Toast.makeText(getActivity(), "Error cargando el listado de inspecciones lugares.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failure: close the dialog and report; the list is left
                // unchanged.
                progressDialog.dismiss();

                Toast.makeText(getActivity(), "Error cargando el listado de inspecciones lugares.", Toast.LENGTH_LONG).show();
            }
        }
        );
        // The request runs asynchronously, and Volley delivers both callbacks on the main thread,
        // where touching the views is allowed.
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onClick(View v) {

        // Only the new button is handled; the detail fragment opens with no arguments, and the
        // back stack entry lets back return to this list.
        switch (v.getId()) {
            //Boton Nuevo
            case R.id.btnInspeccionesLugaresNuevo: {
                //Carga la ventana para una nueva inspección
                InspeccionLugarFragment nuevoFragment = new InspeccionLugarFragment();
                //Ingreso la ventana de inspección a la actividad principal
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContenedor, nuevoFragment).commit();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked row is passed to the detail fragment as a Serializable under the key
        // "PRLInspeccionPlanObject", which the detail fragment must read under that same key.
        InspeccionLugarFragment nuevoFragment = new InspeccionLugarFragment();
        InspeccionLugarObject item = (InspeccionLugarObject) lvInspeccionesLugares.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("PRLInspeccionPlanObject", item);
        nuevoFragment.setArguments(bundle);

        //Ingreso la ventana de inspección a la actividad principal
        getFragmentManager().beginTransaction().replace(R.id.flContenedor, nuevoFragment).addToBackStack(null).commit();
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // 0 is NumberPicker.OnScrollListener.SCROLL_STATE_IDLE, meaning scrolling has stopped.
        if (scrollState == 0)
        {
            //Drag & Drop finalizado.
            añoSelect = pickerEjercicio.getValue();

            // Every stop reloads, even when the year did not change.
            getInspeccionesLugares(añoSelect);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The long-press menu offers delete only to users flagged as administrator; others get an
        // explanation dialog.
        if (esAdministrador)
        {
            inspeccionLugarSelect = (InspeccionLugarObject) parent.getItemAtPosition(position);
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("¿Desea eliminar esta inspección?")
                    .setCancelable(true)
                    .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Nothing runs until the user confirms; cancelling the dialog sends no
                            // request.
                            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
                            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

                            Map<String, String> mapParameters = new HashMap<String, String>();
                            // The delete request uses the keys idUser and Hash, not the usuario
                            // and hash keys of the list request.
                            mapParameters.put("idUser", String.valueOf(usuario));
                            mapParameters.put("Hash", hash);
                            mapParameters.put("inspeccionLugar", String.valueOf(inspeccionLugarSelect.inspeccionLugar));

                            JSONObject jsonObjectParameters;
                            jsonObjectParameters = new JSONObject(mapParameters);

                            // Unlike the list request, the body is a single JSON object, not
                            // wrapped in an array, and the response is parsed as an object.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLInspeccionesLugaresDelete/"), jsonObjectParameters, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    progressDialog.dismiss();
                                    Toast toast = Toast.makeText(getActivity(), "Inspección eliminada correctamente.", Toast.LENGTH_SHORT);
                                    toast.show();

                                    // Reloads the year still shown on the picker so the deleted
                                    // row drops out of the list.
                                    getInspeccionesLugares(pickerEjercicio.getValue());

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // On failure the list is not reloaded.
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
            // The explanation dialog cannot be dismissed by back or an outside touch; its only
            // button just closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar la inspección. Consulte al administrador.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

}

/*
 * Lists height-work verifications for the year chosen on a picker, loading them from a web
 * service, and lets the user open one, start a new one, or delete one when they are an
 * administrator. onCreateView configures the picker, reads the user id, hash and admin flag from
 * the default SharedPreferences, and triggers the first load for the current year. Further loads
 * happen when the picker stops scrolling and after a delete succeeds. Both network paths reuse one
 * lazily created Volley queue and store their progress dialog in the same field. Opening and
 * creating both place VerificacionAlturaTrabajoFragment into flContenedor on the back stack.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.zalsavia.COSMA.model.VerificacionAlturaTrabajoObject;
import com.zalsavia.COSMA.utils.PRLGenericoAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the four listener interfaces here lets every callback read the same picker, list,
 * credentials and queue fields.
 */
public class VerificacionesAlturaTrabajoFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private NumberPicker pickerEjercicio;
    /**
     * Replaced on each successful load; the previous adapter and its items are discarded.
     */
    private PRLGenericoAdapter PRLGenericoAdapter;
    private Button btnNuevo;
    private ListView lvVerificacionesAlturaTrabajo;

    /**
     * These credentials are filled once in onCreateView and attached to both the list and delete
     * requests. They default to 0, "" and false when a key is absent.
     */
    private String hash;
    private int usuario;
    private boolean esAdministrador;

    /**
     * The load and delete paths both assign this field, so a later request replaces the reference
     * held for an earlier one.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on first use by either request path and kept for the life of the fragment instance.
     */
    private RequestQueue requestQueue;
    private int añoSelect = 0;

    private SharedPreferences preferences;

    /**
     * Captured on long press so the anonymous delete listener, which runs after the user confirms,
     * knows which verification to remove.
     */
    private VerificacionAlturaTrabajoObject verificacionAlturaTrabajoSelect;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_prl_verificaciones_altura_trabajo, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.listado_verificaciones_altura);

        // initializing
        lvVerificacionesAlturaTrabajo = (ListView) rootView.findViewById(R.id.lvPRLVerificacionesAlturaTrabajoLista);
        btnNuevo = (Button) rootView.findViewById(R.id.btnVerificacionesAlturaTrabajoNuevo);
        pickerEjercicio = (NumberPicker) rootView.findViewById(R.id.pickerPRLVerificacionesAlturaTrabajo);

        // The picker accepts years from 1900 to 2200, and the current calendar year is selected
        // initially.
        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        pickerEjercicio.setValue(Calendar.getInstance().get(Calendar.YEAR));
        pickerEjercicio.requestFocus();
        // Reloading is driven only by scroll state, so a value change without a scroll does not
        // refresh the list.
        pickerEjercicio.setOnScrollListener(this);

        btnNuevo.setOnClickListener(this);

        lvVerificacionesAlturaTrabajo.setOnItemClickListener(this);
        lvVerificacionesAlturaTrabajo.setOnItemLongClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When preferences are missing, the request fields keep their initial values and are sent
        // as they are.
        if (preferences != null) {
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // The initial list is for the year the picker starts on.
        getVerificacionesAlturaTrabajo(pickerEjercicio.getValue());

        return rootView;
    }

    /**
     * Shows an indeterminate progress dialog, then POSTs [{usuario, hash, numAnho}] as a
     * one-element array. The JSON array response is turned into verification objects by
     * VerificacionArray and bound to the list through a new adapter.
     */
    private void getVerificacionesAlturaTrabajo(int ejercicio) {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        Map<String, String> params = new HashMap<>();

        params.put("usuario", String.valueOf(usuario));
        params.put("hash", hash);
        params.put("numAnho", String.valueOf(ejercicio));

        // JsonArrayRequest needs a JSONArray body, so the parameter object is put at index 0 of an
        // empty array. For example, year 2021 yields [{"numAnho":"2021",…}].
        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            // A failure here is only logged; the request is sent anyway.
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("PRLVerificacionesAlturaTrabajo/"), jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Dismissing before parsing ensures the dialog closes even if
                            // VerificacionArray or the adapter throws. Such failures surface as
                            // the same toast used for network errors.
                            progressDialog.dismiss();

                            ArrayList<VerificacionAlturaTrabajoObject> permisos = VerificacionAlturaTrabajoObject.VerificacionArray(response);
                            PRLGenericoAdapter = new PRLGenericoAdapter(permisos, getActivity());
                            lvVerificacionesAlturaTrabajo.setAdapter(PRLGenericoAdapter);

                        } catch (Exception ex) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error cargando el listado de verificaciones de trabajo en altura.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error cargando el listado de verificaciones de trabajo en altura.", Toast.LENGTH_LONG).show();
            }
        });

        // Queued asynchronously; results arrive later through the listeners above.
        requestQueue.add(jsonObjReq);

    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Waiting for the idle state sends one request per settled year instead of one per
        // scrolled value.
        if (scrollState == SCROLL_STATE_IDLE) {
            añoSelect = pickerEjercicio.getValue();
            getVerificacionesAlturaTrabajo(añoSelect);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the "new" button is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.btnVerificacionesAlturaTrabajoNuevo:

                // Created without arguments, so the detail fragment has no verification to show
                // and starts a blank entry.
                VerificacionAlturaTrabajoFragment fragment = new VerificacionAlturaTrabajoFragment();
                // The back stack entry lets Back restore this list after replace has taken its
                // place in flContenedor.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.flContenedor, fragment);
                fragmentTransaction.commit();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        VerificacionAlturaTrabajoFragment fragment = new VerificacionAlturaTrabajoFragment();
        // The cast relies on the adapter holding only VerificacionAlturaTrabajoObject items, which
        // is what VerificacionArray returns.
        VerificacionAlturaTrabajoObject VerificacionAlturaTrabajo = (VerificacionAlturaTrabajoObject) lvVerificacionesAlturaTrabajo.getItemAtPosition(position);

        Bundle args = new Bundle();
        // The detail fragment reads the selected verification from this key, so both sides must
        // use the same string.
        args.putSerializable("PRLPermisoTrabajoAltura", VerificacionAlturaTrabajo);
        fragment.setArguments(args);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.flContenedor, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only administrators reach the confirmation and delete request; other users see an
        // informational dialog.
        if (esAdministrador) {


            verificacionAlturaTrabajoSelect = (VerificacionAlturaTrabajoObject) parent.getItemAtPosition(position);

            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("\u00bfDesea eliminar esta verificaci\u00f3n de trabajo?")
                    .setCancelable(true)
                    .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
                            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

                            Map<String, String> params = new HashMap<>();

                            // Unlike the list request, this body is a plain JSON object and
                            // identifies the user as "idUser".
                            params.put("idUser", String.valueOf(usuario));
                            params.put("hash", hash);
                            // The selected item's VerificacionAlturaTrabajo field identifies which
                            // record to delete.
                            params.put("VerificacionAlturaTrabajo", String.valueOf(verificacionAlturaTrabajoSelect.VerificacionAlturaTrabajo));

                            JSONObject jsonObject = new JSONObject(params);

                            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                                    WebserviceConnection.getAbsoluteUrl("PRLVerificacionesAlturaDelete/"), jsonObject,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            progressDialog.dismiss();

                                            Toast.makeText(getActivity(), "Verificaci\u00f3n eliminado correctamente.", Toast.LENGTH_SHORT).show();

                                            // A successful delete reloads the year currently on
                                            // the picker so the removed entry leaves the list.
                                            getVerificacionesAlturaTrabajo(pickerEjercicio.getValue());
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();

                                    Toast.makeText(getActivity(), "Error eliminando la verificaci\u00f3n.", Toast.LENGTH_SHORT).show();
                                }
                            });

                            requestQueue.add(jsonObjReq);
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar el verificaci\u00f3n. Consulte al administrador.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }


        // Consuming the long press with true stops the same touch from also triggering onItemClick
        // and opening the verification.
        return true;
    }
}

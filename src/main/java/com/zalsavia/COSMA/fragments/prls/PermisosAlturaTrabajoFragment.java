/*
 * Lists work-at-height permits for a year picked on a number picker, loaded from a web service,
 * and routes taps, the new button and long presses to the editor or to a delete request.
 * Credentials and the admin flag come from the default shared preferences in onCreateView, before
 * the first load for the current year. Each load shows a progress dialog, posts a one-element JSON
 * array with the user, hash and year, and replaces the list adapter with the parsed permits. A
 * delete posts a single object for the chosen permit and, on success, reloads the same year. One
 * lazily created request queue serves every call and is stopped when the fragment is destroyed.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.zalsavia.COSMA.model.PermisoAlturaTrabajoObject;
import com.zalsavia.COSMA.utils.PRLGenericoAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance listens to the picker, the new button and both list click kinds, so each
 * handler below works on the shared fields.
 */
public class PermisosAlturaTrabajoFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * The field has the same name as its class; in the new expression the name resolves to the
     * type, and elsewhere it refers to this field.
     */
    private PRLGenericoAdapter PRLGenericoAdapter;
    private Button btnNuevo;
    private NumberPicker pickerEjercicio;
    private ListView lvPermisosAlturaTrabajo;
    private String hash;
    private int usuario;
    /**
     * Set only when the picker settles after scrolling; it is 0 before that.
     */
    private int añoSelect = 0;
    /**
     * Reused by the list request and the delete request; each callback dismisses the dialog stored
     * here at the time it runs.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Built on the first request by either loader and cleared in onDestroy.
     */
    private RequestQueue requestQueue;
    private boolean esAdministrador;
    /**
     * Saved on the long press so the later confirmation callback knows which permit to delete.
     */
    private PermisoAlturaTrabajoObject permisoAlturaTrabajoSelect;

    public PermisosAlturaTrabajoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prl_permisos_altura_trabajo, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.listado_permisos_altura);
        lvPermisosAlturaTrabajo = view.findViewById(R.id.lvPRLPermisosAlturaTrabajoLista);
        btnNuevo = view.findViewById(R.id.btnPermisosAlturaTrabajoNuevo);
        pickerEjercicio = view.findViewById(R.id.pickerPRLPermisosAlturaTrabajo);
        // Bounds are set before setValue because NumberPicker clamps the value into its current
        // range, so the current year is shown when it lies within 1900 to 2200.
        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        int ejercicio = Calendar.getInstance().get(Calendar.YEAR);
        pickerEjercicio.setValue(ejercicio);
        pickerEjercicio.requestFocus();
        pickerEjercicio.setOnScrollListener(this);
        btnNuevo.setOnClickListener(this);
        lvPermisosAlturaTrabajo.setOnItemClickListener(this);
        lvPermisosAlturaTrabajo.setOnItemLongClickListener(this);

        //Recuperamos preferencias
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These reads must come before getPermisosAlturaTrabajo below, since the request body uses
        // usuario and hash; the defaults are 0, the empty string and false.
        if (preferences != null) {
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // Loads the picker's starting value, the current year.
        getPermisosAlturaTrabajo(pickerEjercicio.getValue());
        return view;
    }

    @Override
    public void onDestroy() {
        // A stopped queue dispatches nothing more, so pending requests stay unsent after
        // destruction; the null lets a later call create a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Every path through the callbacks dismisses the progress dialog; success swaps in a new
     * adapter, and both failure paths show the same long toast.
     */
    private void getPermisosAlturaTrabajo(int ejercicio) {

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", String.valueOf(usuario));
        params.put("hash", hash);
        params.put("numAnho", String.valueOf(ejercicio));
        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            // The listing endpoint expects an array, so the single filter object goes in at index
            // 0.
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("PRLPermisosAlturaTrabajo/"), jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    //Parseamos el json y cargamos el datagrid
                    progressDialog.dismiss();
                    // Parsing and binding share one try block; any exception leaves the old
                    // adapter on the list and shows the error toast.
                    ArrayList<PermisoAlturaTrabajoObject> permisos = PermisoAlturaTrabajoObject.PermisosArray(response);
                    PRLGenericoAdapter = new PRLGenericoAdapter(permisos, getActivity());
                    lvPermisosAlturaTrabajo.setAdapter(PRLGenericoAdapter);

                } catch (Exception e) {

                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Error cargando el listado de permisos de trabajo (AlturaTrabajo).", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error cargando el listado de permisos de trabajo (AlturaTrabajo).", Toast.LENGTH_LONG).show();
            }
        });

        // Callbacks arrive on the main thread, so the list and dialog can be touched inside them.
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onClick(View view) {
        // Only btnNuevo is registered here, and the id check guards against other views being
        // added to this listener.
        if (view.getId() == R.id.btnPermisosAlturaTrabajoNuevo){

            // No arguments are set, whereas onItemClick passes the tapped permit; the back stack
            // entry returns to this list.
            Fragment fragment = new PermisoAlturaTrabajoFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.flContenedor, fragment)
                    .commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Fragment fragment = new PermisoAlturaTrabajoFragment();
        // The cast assumes the adapter built from the permits list returns
        // PermisoAlturaTrabajoObject items.
        PermisoAlturaTrabajoObject permisoAlturaTrabajoObject = (PermisoAlturaTrabajoObject) lvPermisosAlturaTrabajo.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // The receiving fragment has to read the permit under this same key,
        // PRLPermisoTrabajoAltura.
        bundle.putSerializable("PRLPermisoTrabajoAltura", permisoAlturaTrabajoObject);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.flContenedor, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onScrollStateChange(NumberPicker numberPicker, int i) {

        // 0 is SCROLL_STATE_IDLE, so one reload happens when scrolling stops, not one for every
        // value passed.
        if (i == 0) {
            añoSelect = pickerEjercicio.getValue();
            getPermisosAlturaTrabajo(añoSelect);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Only administrators reach the delete confirmation; everyone else sees a dialog that must
        // be dismissed with its button, since it is not cancellable.
        if (esAdministrador) {
            permisoAlturaTrabajoSelect = (PermisoAlturaTrabajoObject)parent.getItemAtPosition(position);
            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("¿Desea eliminar este permiso de trabajo?")
                    .setCancelable(true)
                    .setPositiveButton("Eliminar",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    //Borrar permiso
                                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
                                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                                    // The delete body is a plain JSON object holding the user id,
                                    // the hash and the permit's PermisoAlturaTrabajo id.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("idUser", String.valueOf(usuario));
                                    params.put("hash", hash);
                                    params.put("permisoAlturaTrabajo", String.valueOf(permisoAlturaTrabajoSelect.PermisoAlturaTrabajo));
                                    JSONObject jsonObject = new JSONObject(params);

                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                            WebserviceConnection.getAbsoluteUrl("PRLPermisosAlturaTrabajoDelete/"), jsonObject, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {

                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), "Permiso eliminado correctamente.", Toast.LENGTH_SHORT).show();
                                            // Reloads the year on the picker so the deleted permit
                                            // drops out of the list.
                                            getPermisosAlturaTrabajo(pickerEjercicio.getValue());
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            progressDialog.dismiss();
                                            // A failed delete keeps the current list.
                                            Toast.makeText(getActivity(), "Error eliminando el permiso.", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    requestQueue.add(jsonObjectRequest);
                                }
                            }).show();
        } else {

            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar el permiso. Consulte al administrador.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
        }

        // True marks the long press as handled, so the item click that would open the editor is
        // not also triggered.
        return true;
    }
}

/*
 * Lists PermisoConfinadosObject records for one year from the PRLPermisosConfinados/ web service,
 * and lets the user open a record, start a new one, or delete one if they are an admin.
 * onCreateView binds the picker, button and list to this fragment's own callbacks and takes the
 * user id, hash and admin flag from default shared preferences. It then fetches the current year.
 * getPermisosConfinados is the single load path, called at startup, when the picker settles, and
 * after a delete succeeds, and each call installs a new adapter. Tapping a row or the new button
 * shows PermisoConfinadosFragment in flContenedor, with the row's object as an argument only on a
 * tap. A Volley queue created on first use serves all requests; onDestroy stops it and clears the
 * field.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.zalsavia.COSMA.model.PermisoConfinadosObject;
import com.zalsavia.COSMA.utils.PRLGenericoAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the picker, the button, and both list click kinds.
 */
public class PermisosConfinadosFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Built lazily by the first load or delete; onDestroy stops it and sets it back to null.
     */
    private RequestQueue requestQueue;

    private ListView lvPermisosConfinados;
    private PRLGenericoAdapter PRLGenericoAdapter;
    private Button btnNuevo;
    private NumberPicker pickerEjercicio;

    /**
     * Updated whenever the picker settles; the delete path reloads from the picker itself, not
     * from this field.
     */
    private int añoSelect = 0;
    /**
     * Points at the latest progress dialog, which every callback dismisses through this field.
     */
    private ProgressDialog progressDialog;

    // Shared Preferences
    private SharedPreferences preferences;
    /**
     * Read from preferences on view creation and included in every request body; it stays 0 if the
     * key is missing.
     */
    private int usuario;
    private String hash;
    private boolean esAdministrador;

    /**
     * Remembers the long-pressed row until the user confirms the delete in the dialog.
     */
    private PermisoConfinadosObject permisoConfinadosSelect;

    public PermisosConfinadosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_prl_permisos_confinados, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.listado_permisos_confinados);

        lvPermisosConfinados = v.findViewById(R.id.lvPRLPermisosConfinadosLista);

        btnNuevo = v.findViewById(R.id.btnPermisosConfinadosNuevo);
        pickerEjercicio = v.findViewById(R.id.pickerPRLPermisosConfinados);

        // Allowed years run from 1900 to 2200, with the current device year preselected.
        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        pickerEjercicio.setValue(Calendar.getInstance().get(Calendar.YEAR));
        pickerEjercicio.requestFocus();

        pickerEjercicio.setOnScrollListener(this);

        btnNuevo.setOnClickListener(this);
        lvPermisosConfinados.setOnItemClickListener(this);
        lvPermisosConfinados.setOnItemLongClickListener(this);

        // Shared Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Absent keys leave the defaults in place, such as user 0 and admin off.
        if (preferences != null) {
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // The list first shows the current year, since the picker was just set to it.
        getPermisosConfinados(pickerEjercicio.getValue());

        return v;
    }

    /**
     * Wraps user id, hash and year in a one-element JSON array, posts it, and fills the list from
     * the array returned; failures end in a long toast.
     */
    private void getPermisosConfinados(int ejercicio) {
        // Indeterminate dialog that stays until the response or error callback closes it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        // Each call reuses one queue, so requests from earlier calls may still be pending.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // SELECT PERMISOS CONFINADOS POST DATA
        Map<String, String> postData = new HashMap<> ();
        postData.put("usuario", String.valueOf(usuario));
        postData.put("hash", hash);
        postData.put("numAnho", String.valueOf(ejercicio));

        // Values are all strings, so the year 2023 is sent as "2023".
        JSONObject jsonPostData = new JSONObject(postData);

        JSONArray jSONArray = new JSONArray ();

        try {
            // The single object goes in at index 0, making the body an array of one; the checked
            // JSONException is only logged.
            jSONArray.put(0, jsonPostData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("PRLPermisosConfinados/"),
                jSONArray,
                new Response.Listener<JSONArray> () {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            progressDialog.dismiss();

                            // Parsing and adapter setup share one try, so a malformed response
                            // shows the same toast as a failed request.
                            ArrayList<PermisoConfinadosObject> listadoPermisos = PermisoConfinadosObject.PermisosArray(response);
                            // Replacing the adapter discards the rows of the previously chosen
                            // year.
                            PRLGenericoAdapter = new PRLGenericoAdapter(listadoPermisos, getActivity());
                            lvPermisosConfinados.setAdapter(PRLGenericoAdapter);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error cargando el listado de permisos de trabajo (Confinados).", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network or server error; the rows shown before stay on screen.
                Toast.makeText(getActivity(), "Error cargando el listado de permisos de trabajo (Confinados).", Toast.LENGTH_LONG).show();
            }
        });

        // Add the request to the RequestQueue.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPermisosConfinadosNuevo:
                // Created without arguments, so the new fragment starts with no record; the tap
                // path adds one.
                Fragment fragment = new PermisoConfinadosFragment();

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Being on the back stack lets Back return here.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.flContenedor, fragment);
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment = new PermisoConfinadosFragment();

        // The cast holds because the adapter only ever receives PermisosArray's list.
        PermisoConfinadosObject PermisoConfinadosObject = (PermisoConfinadosObject)lvPermisosConfinados.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        // The tapped record is passed whole as a Serializable under this key.
        bundle.putSerializable("PRLPermisoConfinadosObject", PermisoConfinadosObject);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContenedor, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // 0 is NumberPicker.OnScrollListener.SCROLL_STATE_IDLE, so one request goes out when
        // scrolling ends; moving from 2024 to 2020 fetches only 2020.
        if(scrollState == 0){
            añoSelect = pickerEjercicio.getValue();
            getPermisosConfinados(añoSelect);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Deletion is offered only when the stored "admin" flag is true; otherwise an information
        // dialog appears.
        if (esAdministrador) {
            permisoConfinadosSelect = (PermisoConfinadosObject) parent.getItemAtPosition(position);

            AlertDialog permisoConfinadosDeleteAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("¿Desea eliminar este permiso de trabajo?")
                    .setCancelable(true)
                    .setPositiveButton("Eliminar", new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The queue may not exist yet if no load has run, so it is built here
                            // too.
                            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
                            if (requestQueue == null) {
                                requestQueue = Volley.newRequestQueue(getActivity());
                            }

                            Map<String, String> postData = new HashMap<> ();
                            // This endpoint takes the user under idUser, while the list request
                            // sends usuario.
                            postData.put("idUser", String.valueOf(usuario));
                            postData.put("hash", hash);
                            // Uses the row saved at long press; a later long press before
                            // confirming overwrites it.
                            postData.put("permisoConfinado", String.valueOf(permisoConfinadosSelect.PermisoConfinado));

                            JSONObject jsonPostData = new JSONObject(postData);

                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                    Request.Method.POST,
                                    WebserviceConnection.getAbsoluteUrl("PRLPermisosConfinadosDelete/"),
                                    jsonPostData,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), "Permiso eliminado correctamente.", Toast.LENGTH_SHORT).show();
                                            // Fetches the picker's current year again so the list
                                            // no longer shows the removed record.
                                            getPermisosConfinados(pickerEjercicio.getValue());
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Error eliminando el permiso.", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Add the request to the RequestQueue.
                            requestQueue.add(jsonObjectRequest);
                        }
                    })
                    .show();
        }
        else {
            // Cannot be dismissed by Back or an outside touch; Aceptar's empty listener just
            // closes it.
            AlertDialog permisoConfinadosDeleteAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar el permiso. Consulte al administrador.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        // Consuming the long press keeps onItemClick from also firing for the same touch.
        return true;
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            // Nulling the field makes any later request on this instance build a new queue instead
            // of using the stopped one.
            requestQueue = null;
        }
        super.onDestroy();
    }
}

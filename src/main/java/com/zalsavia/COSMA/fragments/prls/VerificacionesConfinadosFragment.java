/*
 * Lists the Confinados work verifications of one year, fetched from a web service, and lets the
 * user open, create or delete them. onCreateView wires the widgets, reads the user id, hash and
 * admin flag from the default shared preferences, and then loads the current year; when the year
 * picker settles, the list reloads for the picked year. Tapping an item or the new button swaps
 * VerificacionConfinadosFragment into flContenedor on the back stack. A long press lets admins
 * confirm a delete request, after which the list reloads for the year shown on the picker.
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
import com.zalsavia.COSMA.model.VerificacionConfinadosObject;
import com.zalsavia.COSMA.utils.PRLGenericoAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificacionesConfinadosFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    //GUI
    private ListView        lvVerificacionesConfinados;
    /**
     * Year selector limited to 1900–2200; its value becomes the numAnho request parameter.
     */
    private NumberPicker    pickerEjercicio;
    private Button          btnNuevo;
    /**
     * Holds the most recently shown progress dialog; the list load and the delete each overwrite
     * it, and their callbacks dismiss whichever dialog it holds when they run.
     */
    private ProgressDialog  progressDialog;

    //Webservice
    private RequestQueue    requestQueue;
    /**
     * Replaced by a new adapter after every successful load, so the list shows only the latest
     * response.
     */
    private PRLGenericoAdapter PRLGenericoAdapter;

    //Preferences
    private SharedPreferences preferences;
    /**
     * Filled from preferences in onCreateView, with defaults of 0, "" and false when a key is
     * absent.
     */
    private int usuario;
    private String hash;
    private boolean esAdministrador;

    /**
     * Year read when the picker last settled; 0 until then. The reload after a delete reads the
     * picker directly instead.
     */
    private int añoSelect = 0;
    //Select
    private VerificacionConfinadosObject verificacionConfinadosSelect;

    /**
     * Fragment needs a public no-argument constructor so the framework can re-create it.
     */
    public VerificacionesConfinadosFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_prl_verificaciones_confinados, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.listado_verificaciones_confinados);

        lvVerificacionesConfinados = (ListView)view.findViewById(R.id.lvPRLVerificacionesConfinadosLista);
        btnNuevo = (Button) view.findViewById(R.id.btnVerificacionesConfinadosNuevo);
        pickerEjercicio = (NumberPicker)view.findViewById(R.id.pickerPRLVerificacionesConfinados);

        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        // The current year from Calendar falls inside the 1900–2200 range, so the picker always
        // starts on today's year.
        pickerEjercicio.setValue(Calendar.getInstance().get(Calendar.YEAR));
        pickerEjercicio.requestFocus();
        // The scroll listener reloads only once scrolling goes idle; see onScrollStateChange.
        pickerEjercicio.setOnScrollListener(this);

        btnNuevo.setOnClickListener(this);
        lvVerificacionesConfinados.setOnItemClickListener(this);
        lvVerificacionesConfinados.setOnItemLongClickListener(this);

        //PREFERENCES
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(preferences != null)
        {
            // These values are read before the first load below, so that request already carries
            // the stored id and hash rather than 0 and "".
            usuario = preferences.getInt("usuario",0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin",false);
        }

        getVerificacionesConfinados(pickerEjercicio.getValue());

        return view;
    }

    /**
     * Shows an indeterminate progress dialog and posts a one-element JSON array to
     * PRLVerificacionesConfinados/. On success it builds the list with VerificacionesArray and
     * sets a fresh adapter; a parsing failure or a network error dismisses the dialog and shows a
     * toast. For ejercicio 2023 and usuario 7, the body is
     * [{"usuario":"7","hash":…,"numAnho":"2023"}], and every value is sent as a string.
     */
    private void getVerificacionesConfinados(int ejercicio)
    {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        // The queue is created lazily and then reused by every later load and delete.
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        final Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("usuario",String.valueOf(usuario));
        jsonParams.put("hash",hash);
        jsonParams.put("numAnho",String.valueOf(ejercicio));

        //Creo un json desde los parametros enviados.
        JSONObject parameter = new JSONObject(jsonParams);

        //Creo un array de json
        JSONArray parameters = new JSONArray();
        try
        {
            // JSONArray.put(int, Object) declares JSONException, so the call has to be wrapped;
            // the error is only printed.
            parameters.put(0,parameter);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // JsonArrayRequest sends the array as the POST body and expects a JSON array in reply.
        JsonArrayRequest lectura = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesConfinados/"), parameters,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try
                        {
                            // The dialog is dismissed before parsing, and the catch dismisses it
                            // again, so it closes on both paths.
                            progressDialog.dismiss();
                            ArrayList<VerificacionConfinadosObject> lista = VerificacionConfinadosObject.VerificacionesArray(response);
                            PRLGenericoAdapter = new PRLGenericoAdapter(lista, getActivity());
                            lvVerificacionesConfinados.setAdapter(PRLGenericoAdapter);
                        }
                        catch (Exception e)
                        {
                            // Catches any exception from parsing or from building the adapter; the
                            // previous adapter, if any, stays in place.
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(),"Error cargando el listado de verificaciones de trabajo (Confinados).",Toast.LENGTH_LONG).show();
                        }
                    }
                },
                //Funcion que se ejecuta al obtener error en la consulta.
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(),"Error cargando el listado de verificaciones de trabajo (Confinados).",Toast.LENGTH_LONG).show();
                    }
                });

        // Volley delivers both callbacks on the main thread, so they can touch the views directly.
        requestQueue.add(lectura);
    }

    @Override
    public void onClick(View view)
    {
        // Only btnNuevo registers this listener; the id check keeps other views from triggering
        // navigation.
        if(view.getId() == R.id.btnVerificacionesConfinadosNuevo)
        {
            // Created without arguments, unlike onItemClick, which passes the tapped object.
            VerificacionConfinadosFragment fragment_nueva = new VerificacionConfinadosFragment();
            // Because of the back stack, Back returns here, and since replace recreates this view,
            // the picker resets to the current year and reloads.
            getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContenedor,fragment_nueva).commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        VerificacionConfinadosFragment fragment_nueva = new VerificacionConfinadosFragment();

        //SELECCIONO EL OBJETO DE VerificacionConfinadosObject
        VerificacionConfinadosObject objeto = (VerificacionConfinadosObject)lvVerificacionesConfinados.getItemAtPosition(position);

        //LO CARGO EN LE BUDLE
        Bundle bundle = new Bundle();
        // The receiving fragment must read the object under this exact key; putSerializable
        // requires it to be Serializable.
        bundle.putSerializable("PRLVerificacionConfinadosObject", objeto);
        fragment_nueva.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.flContenedor,fragment_nueva).addToBackStack(null).commit();
    }

    @Override
    public void onScrollStateChange(NumberPicker picker, int scrollState)
    {
        // Reacting only to the idle state gives one request per finished scroll instead of one per
        // step.
        if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
        {
            añoSelect = pickerEjercicio.getValue();
            getVerificacionesConfinados(añoSelect);
        }
    }

    /**
     * Admins get a confirmation dialog that sends a delete request; everyone else gets a dialog
     * that only informs. Returning true consumes the long press, so onItemClick does not fire as
     * well.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(esAdministrador)
        {
            //SELECCIONO EL OBJETO
            verificacionConfinadosSelect = (VerificacionConfinadosObject) parent.getItemAtPosition(position);

            // The dialog's positive callback runs later and reads the chosen object from
            // verificacionConfinadosSelect, which is set just above.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("¿Desea eliminar esta verificación de trabajo?")
                    .setCancelable(true)
                    .setPositiveButton("Eliminar", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
                            if(requestQueue == null)
                                requestQueue = Volley.newRequestQueue(getActivity());
                            final Map<String, String> jsonParams = new HashMap<String, String>();
                            // The delete service takes the user id under idUser, not usuario, and
                            // the record id from the object's VerificacionConfinado field.
                            jsonParams.put("idUser",String.valueOf(usuario));
                            jsonParams.put("hash",hash);
                            jsonParams.put("verificacionConfinado",String.valueOf(verificacionConfinadosSelect.VerificacionConfinado));

                            //Creo un json desde los parametros enviados.
                            JSONObject parameter = new JSONObject(jsonParams);

                            // A single JSON object is posted here, not the one-element array that
                            // the list load sends.
                            JsonObjectRequest lectura = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesConfinadosDelete/"), parameter,
                                    new Response.Listener<JSONObject>()
                                    {
                                        @Override
                                        public void onResponse(JSONObject response)
                                        {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(),"Verificacion eliminado correctamente.", Toast.LENGTH_SHORT).show();
                                            // Reloads using the picker's current value, so the
                                            // list reflects the deletion for the year on screen.
                                            getVerificacionesConfinados(pickerEjercicio.getValue());
                                        }
                                    },
                                    //Funcion que se ejecuta al obtener error en la consulta.
                                    new Response.ErrorListener()
                                    {
                                        @Override
                                        public void onErrorResponse(VolleyError error)
                                        {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(),"Error eliminando la verificación.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            requestQueue.add(lectura);
                        }
                    })
                    .show();
        }
        else
        {
            // This dialog cannot be cancelled, so Aceptar, whose handler does nothing, is the only
            // way to dismiss it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar l verificación. Consulte al administrador.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();
        }

        // Returned on both branches, so every long press counts as handled.
        return true;
    }
}

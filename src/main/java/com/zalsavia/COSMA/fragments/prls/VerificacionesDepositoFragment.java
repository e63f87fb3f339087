/*
 * Lists the Deposito work verifications of one year, fetched from a web service, and supports
 * opening, creating and deleting them. When the view is created, it reads the user id, hash and
 * admin flag from the default preferences and loads the current year; each time the year picker
 * comes to rest, the list reloads. Tapping an item or the new button replaces flContenedor with
 * VerificacionDepositoFragment and pushes the change onto the back stack. Admins can delete an
 * item with a long press and a confirmation, after which the list is fetched again for the
 * picker's year.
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
import com.zalsavia.COSMA.model.VerificacionDepositoObject;
import com.zalsavia.COSMA.utils.PRLGenericoAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificacionesDepositoFragment extends Fragment implements NumberPicker.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    //GUI
    private ListView lvVerificacionesDeposito;
    /**
     * Picker bounded to 1900–2200, whose value is sent as numAnho.
     */
    private NumberPicker    pickerEjercicio;
    private Button          btnNuevo;
    /**
     * Shared by the list load and the delete request; each one stores a new dialog here, and each
     * callback dismisses the dialog stored at the moment it runs.
     */
    private ProgressDialog  progressDialog;

    //Webservice
    private RequestQueue    requestQueue;
    /**
     * Rebuilt from scratch on each successful response.
     */
    private PRLGenericoAdapter PRLGenericoAdapter;

    //Preferences
    private SharedPreferences preferences;
    /**
     * Read from preferences in onCreateView, falling back to 0, "" and false.
     */
    private int usuario;
    private String hash;
    private boolean esAdministrador;

    /**
     * Last settled picker year; it stays 0 until the first settle.
     */
    private int añoSelect = 0;
    //Select
    private VerificacionDepositoObject verificacionDepositoSelect;

    /**
     * The public no-argument constructor lets the framework re-create the fragment.
     */
    public VerificacionesDepositoFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Not attached here; the framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_prl_verificaciones_deposito, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.listado_verificaciones_deposito);

        lvVerificacionesDeposito = (ListView)view.findViewById(R.id.lvPRLVerificacionesDepositoLista);
        btnNuevo = (Button) view.findViewById(R.id.btnVerificacionesDepositoNuevo);
        pickerEjercicio = (NumberPicker)view.findViewById(R.id.pickerPRLVerificacionesDeposito);

        pickerEjercicio.setMaxValue(2200);
        pickerEjercicio.setMinValue(1900);
        // The current year always lies within the picker's range, so setValue does not clamp it.
        pickerEjercicio.setValue(Calendar.getInstance().get(Calendar.YEAR));
        pickerEjercicio.requestFocus();
        // The year change is handled in onScrollStateChange once scrolling stops.
        pickerEjercicio.setOnScrollListener(this);

        btnNuevo.setOnClickListener(this);
        lvVerificacionesDeposito.setOnItemClickListener(this);
        lvVerificacionesDeposito.setOnItemLongClickListener(this);

        //PREFERENCES
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(preferences != null)
        {
            // The preferences are read before the first load, so its request carries these values.
            usuario = preferences.getInt("usuario",0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin",false);
        }

        getVerificacionesDeposito(pickerEjercicio.getValue());

        return view;
    }

    /**
     * Opens an indeterminate progress dialog, then posts [{"usuario":…,"hash":…,"numAnho":…}] to
     * PRLVerificacionesDeposito/, with every value converted to a string; for ejercicio 2022,
     * numAnho is "2022". A successful reply is turned into a list by VerificacionesArray and shown
     * through a new adapter; an exception or a network error closes the dialog and shows a toast.
     */
    private void getVerificacionesDeposito(int ejercicio)
    {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        // Lazy creation keeps a single queue for all requests of this fragment.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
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
            // The checked JSONException from put(int, Object) is caught and only printed.
            parameters.put(0,parameter);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // POSTs the array as the body and expects a JSON array response.
        JsonArrayRequest lectura = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesDeposito/"), parameters,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try
                        {
                            // Dismissed first, and again in the catch, so the dialog never stays
                            // open.
                            progressDialog.dismiss();
                            ArrayList<VerificacionDepositoObject> lista = VerificacionDepositoObject.VerificacionesArray(response);
                            PRLGenericoAdapter = new PRLGenericoAdapter(lista, getActivity());
                            lvVerificacionesDeposito.setAdapter(PRLGenericoAdapter);
                        }
                        catch (Exception e)
                        {
                            // Any parsing or adapter failure leaves the list that was shown
                            // before.
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(),"Error cargando el listado de verificaciones de trabajo (Deposito).",Toast.LENGTH_LONG).show();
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
                        Toast.makeText(getActivity(),"Error cargando el listado de verificaciones de trabajo (Deposito).",Toast.LENGTH_LONG).show();
                    }
                });

        // Responses arrive on the main thread, as is Volley's default delivery.
        requestQueue.add(lectura);
    }

    @Override
    public void onClick(View view)
    {
        // Navigation happens only for the new button, the sole view that registers this listener.
        if(view.getId() == R.id.btnVerificacionesDepositoNuevo)
        {
            // No arguments are set, whereas onItemClick passes the chosen object.
            VerificacionDepositoFragment fragment_nueva = new VerificacionDepositoFragment();
            // Pushed onto the back stack so Back shows this list again; its view is recreated, the
            // picker resets to the current year and the list reloads.
            getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContenedor,fragment_nueva).commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        VerificacionDepositoFragment fragment_nueva = new VerificacionDepositoFragment();

        //SELECCIONO EL OBJETO DE VerificacionDepositoObject
        VerificacionDepositoObject objeto = (VerificacionDepositoObject)lvVerificacionesDeposito.getItemAtPosition(position);

        //LO CARGO EN LE BUDLE
        Bundle bundle = new Bundle();
        // The key must match the one the receiving fragment reads; the object must be
        // Serializable.
        bundle.putSerializable("PRLVerificacionDepositoObject", objeto);
        fragment_nueva.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.flContenedor,fragment_nueva).addToBackStack(null).commit();
    }

    @Override
    public void onScrollStateChange(NumberPicker picker, int scrollState)
    {
        // Loading only when idle avoids one request per picker step.
        if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
        {
            añoSelect = pickerEjercicio.getValue();
            getVerificacionesDeposito(añoSelect);
        }
    }

    /**
     * Admins get a confirmation dialog that sends a delete request; other users get a notice.
     * Returning true marks the long press as handled, so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(esAdministrador)
        {
            //SELECCIONO EL OBJETO
            verificacionDepositoSelect = (VerificacionDepositoObject) parent.getItemAtPosition(position);

            // The confirmation callback reads the chosen object from verificacionDepositoSelect,
            // which is set just before.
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
                            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                            final Map<String, String> jsonParams = new HashMap<String, String>();
                            // The user id goes under idUser, and the record id comes from the
                            // object's VerificacionDeposito field.
                            jsonParams.put("idUser",String.valueOf(usuario));
                            jsonParams.put("hash",hash);
                            jsonParams.put("verificacionDeposito",String.valueOf(verificacionDepositoSelect.VerificacionDeposito));

                            //Creo un json desde los parametros enviados.
                            JSONObject parameter = new JSONObject(jsonParams);

                            // Posts a single JSON object to the delete service instead of the
                            // array the list load uses.
                            JsonObjectRequest lectura = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesDepositoDelete/"), parameter,
                                    new Response.Listener<JSONObject>()
                                    {
                                        @Override
                                        public void onResponse(JSONObject response)
                                        {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(),"Verificación eliminado correctamente.", Toast.LENGTH_SHORT).show();
                                            // Reloads the year still shown on the picker once the
                                            // server confirms.
                                            getVerificacionesDeposito(pickerEjercicio.getValue());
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
            // Not cancellable, so the user has to press Aceptar, whose empty handler just lets the
            // button close the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Eliminar")
                    .setMessage("No puede eliminar la verificación. Consulte al administrador.")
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

        // True on both branches, consuming every long press.
        return true;
    }
}

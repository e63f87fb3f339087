/*
 * Shows the app's main menu and moves the user from it into each area. Submenu buttons swap a new
 * fragment into R.id.flContenedor and add the change to the back stack; each submenu gets this
 * fragment's own argument bundle. The Instalaciones button works differently: it first POSTs the
 * stored user id and hash to the "tipoinstalaciones/" endpoint while a progress dialog is shown,
 * and only opens Instalaciones_fragment from the Volley success callback once the list has been
 * parsed. progressDialog and arrayTiposInstalaciones are shared between getTiposInstalacion, its
 * two callbacks and goToInstalaciones.
 */
package com.zalsavia.COSMA.fragments.menus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.activities.LoginActivity;
import com.zalsavia.COSMA.fragments.Configuracion_fragment;
import com.zalsavia.COSMA.fragments.Instalaciones_fragment;
import com.zalsavia.COSMA.fragments.Puente;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.TipoInstalacionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuMainV2_fragment extends Fragment implements View.OnClickListener{

    /**
     * Created in getTiposInstalacion and dismissed by whichever callback ends the request:
     * goToInstalaciones on success, the catch block if parsing fails, or the error listener.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first Instalaciones tap and kept, so later taps add their requests to the same
     * Volley queue.
     */
    private RequestQueue requestQueue;
    /**
     * Filled by the success listener and passed to Instalaciones_fragment; the error listener
     * replaces it with an empty list.
     */
    private ArrayList<TipoInstalacionObject> arrayTiposInstalaciones;
    /**
     * Set from the "admin" argument and read only on logout, where it is passed on to
     * LoginActivity.
     */
    private boolean esAdministrador=false;
    ImageButton btnInstalaciones, btnMantenimientos, btnConfiguracion,btnCerrarSesion,btnPRL, btnMenuv2ControlesAmbientales, btnMenuv2Fugas;
    /**
     * Only created when the arguments carry "getTiposInstalacion" set to true.
     */
    Puente puente;

    public MenuMainV2_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_main_v2, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_principal);
        // All seven buttons use this fragment as their click listener, and onClick tells them
        // apart by view id.
        btnInstalaciones = view.findViewById(R.id.btnMenuV2Instalaciones);
        btnMantenimientos = view.findViewById(R.id.btnMenuV2Mantenimientos);
        btnConfiguracion = view.findViewById(R.id.btnMenuV2Configuracion);
        btnCerrarSesion = view.findViewById(R.id.btnMenuV2CerrarSesion);
        btnPRL=view.findViewById(R.id.btnMenuV2PRL);
        btnMenuv2Fugas = view.findViewById(R.id.btnMenuv2Fugas);
        btnMenuv2ControlesAmbientales= view.findViewById(R.id.btnMenuv2ControlesAmbientales);
        btnInstalaciones.setOnClickListener(this);
        btnMantenimientos.setOnClickListener(this);
        btnConfiguracion.setOnClickListener(this);
        btnCerrarSesion.setOnClickListener(this);
        btnPRL.setOnClickListener(this);
        btnMenuv2Fugas.setOnClickListener(this);
        btnMenuv2ControlesAmbientales.setOnClickListener(this);

        // Without arguments esAdministrador stays false and no Puente is made; getBoolean also
        // gives false for a missing "admin" key.
        if (getArguments()!=null){
            esAdministrador= getArguments().getBoolean("admin");
            if(getArguments().getBoolean("getTiposInstalacion",false)){
                puente= new Puente(getActivity());
                puente.getTiposInstalacion();
            }
        }
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Except for Instalaciones and CerrarSesion, each branch replaces the contents of
        // R.id.flContenedor and adds the change to the back stack, so Back returns to this menu.
        switch (v.getId()){
            case R.id.btnMenuV2Instalaciones:
                // Does not navigate yet: Instalaciones_fragment is opened only after the download
                // succeeds.
                getTiposInstalacion();
                break;
            case R.id.btnMenuV2Mantenimientos:
                MenuMantenimientosFragment fMenuMant= new MenuMantenimientosFragment();
                // Passing on this fragment's own arguments carries the "admin" flag and the rest
                // of the bundle down to the submenu.
                fMenuMant.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fMenuMant)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuV2Configuracion:
                // Unlike the submenus, Configuracion_fragment is given no arguments.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new Configuracion_fragment())
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuV2CerrarSesion:
                // The admin flag goes to LoginActivity together with "pedirsesion" set to true.
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.putExtra("admin", esAdministrador);
                i.putExtra("pedirsesion", true);
                startActivity(i);
                break;
            case R.id.btnMenuV2PRL:
                MenuPRLFragment fMenuPRL= new MenuPRLFragment();
                fMenuPRL.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fMenuPRL)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuv2Fugas:
                MenuFugasFragment fMenuFugas= new MenuFugasFragment();
                fMenuFugas.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fMenuFugas)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuv2ControlesAmbientales:
                MenuControlesAmbientalesFragment fMenuControlesAmbientales= new MenuControlesAmbientalesFragment();
                fMenuControlesAmbientales.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fMenuControlesAmbientales)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
    /**
     * Called only from the success listener, after arrayTiposInstalaciones is filled, so
     * progressDialog has already been shown. putParcelableArrayList needs TipoInstalacionObject to
     * be Parcelable.
     */
    private void goToInstalaciones() {
        Instalaciones_fragment i;
        i = new Instalaciones_fragment();
        Bundle args= new Bundle();
        args.putParcelableArrayList("tipos_instalacion_array_list", arrayTiposInstalaciones);
        i.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.flContenedor, i)
                .addToBackStack(null)
                .commit();
        // The dialog is closed only after the transaction is committed, so the spinner stays up
        // until the switch is scheduled.
        progressDialog.dismiss();
    }

    /**
     * Checks connectivity, shows a progress dialog and sends the request; the result arrives later
     * through the listeners below, not as a return value.
     */
    public void getTiposInstalacion(){
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        //COMPROBAR SI ESTA CONECTADO
        if (networkInfo!=null && networkInfo.isConnected()){
            // The final true makes the progress indicator indeterminate.
            progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.descargando),true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            if (requestQueue == null) {
                requestQueue= Volley.newRequestQueue(getActivity());
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // If nothing is stored, the id falls back to 0 and the hash to an empty string.
            Integer id_usuario = prefs.getInt("usuario", 0);
            String hash = prefs.getString("hash", "");
            JSONObject jsonParam;
            Map<String, String> params = new HashMap<String, String>();
            params.put("idUser", String.valueOf(id_usuario));
            params.put("Hash", hash);
            // The body is an array with one object holding both values as strings; for user 42 it
            // is [{"idUser":"42","Hash":<stored hash>}].
            jsonParam = new JSONObject(params);
            JSONArray jsonParamArray = new JSONArray();
            try {
                jsonParamArray.put(0,jsonParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // POST with a JSONArray body; Volley runs both listeners on the main thread, so they
            // may touch views and dialogs.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("tipoinstalaciones/"), jsonParamArray, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                arrayTiposInstalaciones = TipoInstalacionObject.tiposInstalacionesArray(response);
                                System.out.println("TiposInstalacion: " + arrayTiposInstalaciones.size());
                                goToInstalaciones();
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            arrayTiposInstalaciones = new ArrayList<TipoInstalacionObject>();
                            progressDialog.dismiss();
                            // getActivity is null once the fragment is detached, so the toast is
                            // skipped if the error arrives after the user has left.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(),"Error de conexi\u00f3n",Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            requestQueue.add(jsonArrayRequest);
        }else {
            // With no connection, no dialog is shown and no request is sent; only this alert
            // appears.
            showAlertDialog(getResources().getString(R.string.network_error));
        }
    }


    /**
     * The Ok listener is empty: tapping the button just closes the dialog.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }
}

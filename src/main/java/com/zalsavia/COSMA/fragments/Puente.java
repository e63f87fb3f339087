/*
 * Fetches lookup lists from a web service for the signed-in user and then opens the screen that
 * needs them inside the host activity's container. getTiposInstalacion posts to
 * "tipoinstalaciones/" and, on success, goToInstalaciones shows Instalaciones_fragment with the
 * parsed installation types. getTiposEquipo does the same with "tipoequipos/" and
 * goToInspecciones, also forwarding a tag that picks the inspection filter. Both share one lazily
 * created request queue and one progress dialog field: the dialog is shown before the request and
 * dismissed in the success, parse-failure or error path. The context must be an Activity, because
 * navigation casts it to one.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboEquipoObject;
import com.zalsavia.COSMA.model.ComboInstalacionObject;
import com.zalsavia.COSMA.model.MantenimientoObject;
import com.zalsavia.COSMA.model.TipoEquipoObject;
import com.zalsavia.COSMA.model.TipoInstalacionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Puente {
	
    /**
     * Each fetch overwrites this, and callbacks read the field when they run, so they dismiss
     * whichever dialog the most recent call showed.
     */
    private ProgressDialog progressDialog;
    
    private RequestQueue requestQueue;
	/**
	 * Must be an Activity: goToInstalaciones and goToInspecciones cast it, and any other Context
	 * fails there with a ClassCastException.
	 */
	private Context context;
	MantenimientoObject mantenimiento;
    
    /*Lista de tipos de Instalacion del Usuario*/
	private ArrayList<TipoInstalacionObject> arrayTiposInstalaciones;
	/*Lista de tipos de Equipo del Usuario*/
	private ArrayList<TipoEquipoObject> arrayTiposEquipo;
	
	//Listas Mantenimiento Nuevo
	/*Lista de Tipos de Instalacion*/
	Spinner tipoInstalacionSpinner;
	ArrayAdapter<String> tiposInstalacionAdapter;
	ArrayList<String> arrayTipoInstalacion;
	TipoInstalacionObject tipoInstalacionSeleccionado;
	/*Lista de Instalaciones*/
	Spinner instalacionesSpinner;
	ArrayAdapter<String> instalacionesAdapter;
	ArrayList<String> arrayInstalaciones;
	ComboInstalacionObject instalacionSeleccionada;
	/*Lista de Equipos*/
	Spinner equiposSpinner;
	ArrayAdapter<String> equiposAdapter;
	ArrayList<String> arrayEquipos;
	ComboEquipoObject equipoSeleccionado;
	
	
	
	public Puente(Context context){
		this.context = context;
	}

	/**
	 * Does nothing over the network when there is no active connected network; it only shows the
	 * network error alert and opens no screen.
	 */
	public void getTiposInstalacion(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected){
           progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.descargando), true);
           progressDialog.setOnCancelListener(new OnCancelListener() {                
               public void onCancel(DialogInterface dialog) {
                   dialog.dismiss();
               }
           });
           // The queue is created on the first call and reused by later calls.
           if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
		   final SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
		   // Missing preferences fall back to user 0 and an empty hash, and the request is still
		   // sent with those values.
		   Integer userId = preferencias.getInt("usuario", 0);
		   String hash = preferencias.getString("hash", "");
		   Map<String, String> params = new HashMap<String, String>();
		   params.put("idUser", String.valueOf(userId));
		   params.put("Hash", hash);
			
		   // The body is a one-element array holding one object with string values, e.g. user 5
		   // and hash "abc" give [{"idUser":"5","Hash":"abc"}].
		   JSONObject jsonobj = new JSONObject(params);
			   // Declaramos un array de JSON
		   JSONArray jsonArray = new JSONArray();
				
		   try {
			   jsonArray.put(0, jsonobj);
		   } catch (JSONException e) {
			e.printStackTrace();
		   }
		   
		   // The response must itself be a JSON array; a JSON object reply reaches the error
		   // listener rather than onResponse.
		   JsonArrayRequest req = new JsonArrayRequest(Method.POST, WebserviceConnection.getAbsoluteUrl("tipoinstalaciones/"), jsonArray,
	                new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                        // On success the dialog is dismissed by goToInstalaciones, so only the
	                        // parse-failure branch dismisses it here and the current screen stays.
	                        try {
								arrayTiposInstalaciones = TipoInstalacionObject.tiposInstalacionesArray(response);
	                        	System.out.println("TiposInstalacion: "+arrayTiposInstalaciones.size());
	                        	goToInstalaciones();
	                        } catch (Exception e) { 
	                        	e.printStackTrace();
	                        	progressDialog.dismiss();
	                        }
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// On a failed request the list becomes empty but no screen is opened;
	                    	// the user stays where they were.
	                    	arrayTiposInstalaciones = new ArrayList<TipoInstalacionObject>();
	                    	progressDialog.dismiss();
	                    	System.out.println("**********************************************OnErrorResponse");
	                        Log.d("MainMenuActivity", "Error Respuesta en JSON: " + error.getMessage());
	                    }
	                });
	     // Adding request to request queue
	     requestQueue.add(req);
		}
		
        else {
             showAlertDialog(context.getResources().getString(R.string.network_error));
        }
	}
	
	/**
	 * Hands the parsed list to the new fragment as a parcelable array under
	 * "tipos_instalacion_array_list", the key the fragment reads it back by.
	 */
	protected void goToInstalaciones(){
		Activity activity = (Activity) context;
		Instalaciones_fragment fragment = new Instalaciones_fragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("tipos_instalacion_array_list", arrayTiposInstalaciones);
		fragment.setArguments(bundle);
		// Replacing the container and adding to the back stack lets the back button return to the
		// previous screen.
		activity.getFragmentManager().beginTransaction()
			.replace(R.id.flContenedor, fragment)
			.addToBackStack(null)
			.commit();
		// Dismissed only after the transaction is committed, so the dialog stays up until
		// navigation is queued.
		progressDialog.dismiss();
		}
	
	/**
	 * Same flow as getTiposInstalacion, with the tag captured as final so the response callback
	 * can pass it on to goToInspecciones.
	 */
	protected void getTiposEquipo(final int tag){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected){
           progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.descargando), true);
           progressDialog.setOnCancelListener(new OnCancelListener() {                
               public void onCancel(DialogInterface dialog) {
                   dialog.dismiss();
               }
           });
           if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
		   final SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
		   // Same credentials and payload shape as the installation-types request.
		   Integer userId = preferencias.getInt("usuario", 0);
		   String hash = preferencias.getString("hash", "");
		   Map<String, String> params = new HashMap<String, String>();
		   params.put("idUser", String.valueOf(userId));
		   params.put("Hash", hash);
			
		   JSONObject jsonobj = new JSONObject(params);
			   // Declaramos un array de JSON
		   JSONArray jsonArray = new JSONArray();
				
		   try {
			   jsonArray.put(0, jsonobj);
		   } catch (JSONException e) {
			e.printStackTrace();
		   }
		   
		   JsonArrayRequest req = new JsonArrayRequest(Method.POST, WebserviceConnection.getAbsoluteUrl("tipoequipos/"), jsonArray,
	                new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                        try {
								// A parse failure dismisses the dialog here and skips navigation;
								// on success goToInspecciones dismisses it.
								arrayTiposEquipo = TipoEquipoObject.tiposEquiposArray(response);
	                        	System.out.println("TiposEquipo: "+arrayTiposEquipo.size());
	                        	goToInspecciones(tag);
	                        } catch (Exception e) { 
	                        	e.printStackTrace();
	                        	progressDialog.dismiss();
	                        }
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// The list is reset to empty and no screen opens, so the tag is not
	                    	// used on this path.
	                    	arrayTiposEquipo = new ArrayList<TipoEquipoObject>();
	                    	progressDialog.dismiss();
	                    	System.out.println("**********************************************OnErrorResponse");
	                        Log.d("MainMenuActivity", "Error Respuesta en JSON: " + error.getMessage());
	                    }
	                });
	     // Adding request to request queue
	     requestQueue.add(req);
		}
		
        else {
             showAlertDialog(context.getResources().getString(R.string.network_error));
        }
	}
	
	/**
	 * Builds the arguments for Inspecciones_fragment from the tag and the equipment types fetched
	 * just before.
	 */
	private void goToInspecciones(int tag){
		Activity activity = (Activity) context;
		Inspecciones_fragment fragment = new Inspecciones_fragment();
		Bundle bundle = new Bundle();
    	// The tag travels under this key, alongside the equipment types; the list reads the filter
    	// it names: 23 not reviewed (3), 24 pending (1), 28 overdue (2).
    	bundle.putInt("tipo_inspecciones_activity", tag);
    	// Any tag other than 23 or 24 falls through to 2, not only 28; e.g. tag 30 also gives
    	// filtro 2.
    	bundle.putInt("filtro", tag == 23 ? 3 : tag == 24 ? 1 : 2);
		// Stored under "tipos_equipo_array_list"; the list must be the parcelable type list set by
		// the response callback.
		bundle.putParcelableArrayList("tipos_equipo_array_list", arrayTiposEquipo);
		fragment.setArguments(bundle);
		activity.getFragmentManager().beginTransaction()
			.replace(R.id.flContenedor, fragment)
			.addToBackStack(null)
			.commit();
		// As with installations, the dialog closes only after the fragment transaction is
		// committed.
		progressDialog.dismiss();
		}
	
    /**
     * Shows a titled message with a single Ok button; the empty handler relies on the dialog
     * closing itself when a button is pressed.
     */
    private void showAlertDialog(String message) {
    new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {                      
            public void onClick(DialogInterface dialog, int which) {
               
            }
        }).show();
    } 
}

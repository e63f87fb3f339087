/*
 * Shows one installation on a Google map and, when opened as editable, lets the user tap a new
 * spot and save it to the web service. onCreate reads the editable flag and installation id from
 * the launching intent and asks for the map. onMapReady places the starting marker from the
 * intent's latitude, longitude and title extras and, only when editable, installs a tap listener.
 * A confirmed tap stores selectedPosition and calls cambiarUbicacion, which posts it with the
 * stored user id and hash through Volley; on success the new coordinates go back to the caller as
 * the activity result.
 */
package com.zalsavia.COSMA.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MapsFugaActivity extends AppCompatActivity implements OnMapReadyCallback {

	private GoogleMap mMap;
	/**
	 * Starting marker location taken from the intent; the cancel button of the tap dialog rebuilds
	 * the marker here.
	 */
	private LatLng position;
	/**
	 * Last tapped point, set before cambiarUbicacion runs; that method reads it both for the
	 * request and for the returned result.
	 */
	private LatLng selectedPosition;
	private String titulo;
	private int instalacionID;
	Boolean editable;
	
	/**
	 * Created lazily on the first save and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	boolean loading;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_fuga_activity);

		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		
		// A missing extra yields false, so the map is read-only unless the caller asks otherwise;
		// onMapReady checks the same flag to decide whether taps are handled.
		editable = getIntent().getBooleanExtra("editable", Boolean.FALSE);
		if(editable){
			setTitle(getString(R.string.seleccione_nueva_ubicacion));
		}else{
			setTitle(getString(R.string.title_activity_maps));
		}
		// A missing id falls back to 0, and that value is what gets sent as idInstalacion on save.
		instalacionID = getIntent().getIntExtra("instalacionID", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue exists only after a save was attempted, hence the null check; stop halts its
		// dispatchers.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}


	/**
	 * Manipulates the map once available.
	 * This callback is triggered when the map is ready to be used.
	 * Adds a marker at the received position (or a default one) and, if editable,
	 * lets the user pick a new location.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// Add a marker at the position and move the camera
		String latitudStr = "";
		Double latitud = 0.0;
		String longitudStr = "";
		Double longitud = 0.0;


		// Missing or empty coordinate extras fall back to fixed default coordinates, so the map
		// has a point to center on.
		latitudStr = getIntent().getStringExtra("latitud");
		if(latitudStr == null || latitudStr.isEmpty()) latitudStr = "43.532906";
		latitud = Double.valueOf(latitudStr);
		longitudStr = getIntent().getStringExtra("longitud");
		if(longitudStr == null || longitudStr.isEmpty()) longitudStr = "-8.175588";
		longitud = Double.valueOf(longitudStr);
		titulo = getIntent().getStringExtra("titulo");
		
		position = new LatLng(latitud, longitud);
		mMap.addMarker(new MarkerOptions().position(position).title(titulo));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));

		// Zoom is a second camera move after centering; level 15 keeps the centered point in
		// place.
		mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		
		if(editable){
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
				@Override
				public void onMapClick(LatLng latlng) {
					
					selectedPosition = latlng;
					
					// Clearing also removes the original marker, so only the tapped point shows
					// while the dialog is open.
					mMap.clear();
					
			        mMap.addMarker(new MarkerOptions().position(latlng));
			        
					AlertDialog alertDialog = new AlertDialog.Builder(MapsFugaActivity.this)
					.setTitle(R.string.app_name)
					.setMessage(getString(R.string.esta_seguro_seleccionar_nueva_ubicacion))
					.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel rebuilds the starting marker from position and titulo;
							// selectedPosition keeps the rejected tap but is only used if OK is
							// pressed on a later tap.
							mMap.clear();
							
							mMap.addMarker(new MarkerOptions().position(position).title(titulo));
						}
					})
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cambiarUbicacion();
						}
					})
					.show();
				}
			});
		}
		
	}

	private void showAlertDialog() {

	}

	// Diálogo de error genérico
	private void showErrorAlertDialog() {

		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente))
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	protected void cambiarUbicacion() {
		
		// The indeterminate dialog stays up until the response or error listener dismisses it.
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.guardando), true);
		loading = true;
		
		
		// Instantiate the RequestQueue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Integer idUser_defaultValue = 0;
		// User id and session hash come from default shared preferences; absent values become 0
		// and an empty string.
		Integer idUser = preferences.getInt("usuario", idUser_defaultValue);
		String hash_defaultValue = "";
		String hash = preferences.getString("hash", hash_defaultValue);			
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("idUser", String.valueOf(idUser));
		params.put("Hash", hash);
		params.put("idInstalacion", String.valueOf(instalacionID));
		params.put("latitud", String.valueOf(selectedPosition.latitude));
		params.put("longitud", String.valueOf(selectedPosition.longitude));
		
		// The map becomes a flat JSON object of strings, e.g. a tap at 43.5, -8.1 sends latitud
		// "43.5" and longitud "-8.1".
		JSONObject parameters = new JSONObject(params);
		
		// Request a JSONObject response from the provided URL.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("instalacionesupdate/"), parameters, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject respuestaJSON) { 
				try {
					
					ResultadoObject resultado = new ResultadoObject(respuestaJSON);
					
					// Flag 1 is the only success value; anything else shows the generic error
					// dialog and keeps the activity open.
					if(resultado.Flag == 1){	
						
						AlertDialog alertDialog = new AlertDialog.Builder(MapsFugaActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(getString(R.string.ubicacion_actualizada))
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								
								// Coordinates return as double extras "latitude" and "longitude",
								// unlike the string extras "latitud" and "longitud" this activity
								// reads on start.
								Intent data = new Intent();
								data.putExtra("latitude", selectedPosition.latitude);
								data.putExtra("longitude", selectedPosition.longitude);
								MapsFugaActivity.this.setResult(RESULT_OK, data);
							    finish();
							}
						})
						.show();
					}else{
						showErrorAlertDialog();
					}
					
					// Runs right after show(), so the progress dialog closes while the success
					// dialog stays up.
					loading = false;
					progressDialog.dismiss();
					
				} catch (Exception e) {

					// Any exception while reading the response, including one from
					// ResultadoObject, ends here and shows the generic error dialog.
					e.printStackTrace();

					loading = false;

					progressDialog.dismiss();

					// Diálogo de error genérico
					showErrorAlertDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("*********************************");
				// Network or HTTP errors are only logged; the progress dialog is dismissed and no
				// dialog is shown to the user.
				Log.d("Mapas", "Error Respuesta en JSON: " + error.getMessage());
				loading = false;
				progressDialog.dismiss();
			}
		});

		requestQueue.add(jsonObjectRequest);
		
	}
	
}

/*
 * Shows the details of one installation passed in as a parcelable argument, fills its text fields
 * and offers navigation to its equipment, documents, electrical readings, inspections and a map.
 * In onCreateView it builds the views, wires each navigation button to replace the fragment in
 * R.id.flContenedor on the back stack, then calls getImagenes. getImagenes posts the user
 * credentials and installation id with Volley, and each returned image becomes a thumbnail button
 * through createImageButtonInstalacion. Tapping a thumbnail swaps the scroll view for a fullscreen
 * image and hides the action bar until the close button restores both. The map editor reports back
 * through onActivityResult, which overwrites the installation's coordinates.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.activities.MapsActivity;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.CustomRequest;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ImagenInstalacionObject;
import com.zalsavia.COSMA.model.InstalacionObject;
import com.zalsavia.COSMA.utils.Constants;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instalacion_fragment extends Fragment implements View.OnClickListener{

	/**
	 * Read from the "instalacion" argument in onCreateView and shared by every click listener and
	 * the image request, so it must be set before any of them runs.
	 */
	public InstalacionObject instalacion;
	private Button equipo_ver_documentos_button, equipo_ver_lecturas_electricas_button;
	private Button instalacion_ver_inspecciones_button;
	/**
	 * Set to true once the map editor returns new coordinates for this installation.
	 */
	boolean cambios;
	ScrollView instalacion_scrollview;

	ImageButton demo_imagen_button;
	HorizontalScrollView imagenes_scrollview;
	LinearLayout imagenes_scrollview_layout;
	TextView instalacion_no_hay_imagenes_tv;
	Button subirImagenButton;
	
	ImageView imagen_fullscreen;
	ImageButton imagen_cerrar;
	
	private RequestQueue requestQueue;
	/**
	 * Mirrors the thumbnail buttons added to imagenes_scrollview_layout; getImagenes reads their
	 * tags to avoid adding the same image twice.
	 */
	private ArrayList<ImageButton> arrayImagesButton;
	
	boolean loading;
	ProgressDialog progressDialog;
	
	CustomRequest customRequest = new CustomRequest();
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_instalacion, container, false);
		GlobalData.getInstance().setLastFragment(this);
		
		AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
		appCompatActivity.getSupportActionBar().setTitle(getResources().getString(R.string.instalacion));
		
		// Without this argument instalacion stays null, and the unconditional field reads below
		// would fail, so callers must supply it.
		if (getArguments() != null)
		 	instalacion = getArguments().getParcelable("instalacion");
		
		instalacion_scrollview = (ScrollView) view.findViewById(R.id.instalacion_scrollview);
		TextView nombreTv = (TextView) view.findViewById(R.id.instalacion_nombre_tv);
		TextView fechaTv = (TextView) view.findViewById(R.id.instalacion_fecha_tv);
		TextView tipo_descTv = (TextView) view.findViewById(R.id.instalacion_tipodesc_tv);
		TextView telefonoTv = (TextView) view.findViewById(R.id.instalacion_telefono_tv);
		TextView direccionTv = (TextView) view.findViewById(R.id.instalacion_direccion_tv);
		ImageButton ubicacion_instalacion_ib = (ImageButton) view.findViewById(R.id.instalacion_ubicacion_ib);
		ImageButton ubicacion_add_instalacion_ib = (ImageButton) view.findViewById(R.id.instalacion_ubicacion_add_ib);

		//DATOS ADICIONALES D LA INSTALACIÓ
		TextView referenciaContratoTv = (TextView) view.findViewById(R.id.tvReferenciaContrato);
		TextView empresaSuministradoraTv = (TextView) view.findViewById(R.id.tvEmpresaSuministradora);
		TextView cupsTv = (TextView) view.findViewById(R.id.tvCUPS);
		TextView discriminacionHorariaTv = (TextView) view.findViewById(R.id.tvDiscriminacionHoraria);
		TextView peajeTv = (TextView) view.findViewById(R.id.tvPeaje);
		TextView potenciaContratadaTv = (TextView) view.findViewById(R.id.tvPotenciaContratada);
		TextView finalizacionContratoTv = (TextView) view.findViewById(R.id.tvFinalizacionContrato);

		TextView observacionesTv = (TextView) view.findViewById(R.id.instalacion_observaciones_tv);
		
		imagenes_scrollview = (HorizontalScrollView) view.findViewById(R.id.instalacion_imagenes_scrollview);
		imagenes_scrollview_layout = (LinearLayout) view.findViewById(R.id.instalacion_imagenes_layout);
		demo_imagen_button = (ImageButton) view.findViewById(R.id.instalacion_imagen_demo_ib);
		instalacion_no_hay_imagenes_tv = (TextView) view.findViewById(R.id.instalacion_no_hay_imagenes_tv);
		subirImagenButton = (Button) view.findViewById(R.id.instalacion_subir_imagen_button);
		subirImagenButton.setOnClickListener(this);
		
		imagen_fullscreen = (ImageView) view.findViewById(R.id.imgDisplay);
		imagen_cerrar = (ImageButton) view.findViewById(R.id.btnCerrar);
		

		// Created before getImagenes so its response handler can test for an empty list and take
		// the add-all path.
		arrayImagesButton = new ArrayList<ImageButton>();
		
		

		Button ver_equipos_button = (Button) view.findViewById(R.id.instalacion_ver_equipos_button);
		
		ver_equipos_button.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Equipos_fragment equipos_fragment = new Equipos_fragment();

				 Bundle args = new Bundle();
				 // Only the numeric installation id is passed here, while the inspections screen
				 // receives the whole parcelable object.
				 args.putInt("instalacion", instalacion.Instalacion);
				 equipos_fragment.setArguments(args);

				 getFragmentManager().beginTransaction().replace(R.id.flContenedor, equipos_fragment).addToBackStack(null).commit();
			 }
		});

		
		nombreTv.setText(instalacion.Nombre);
		fechaTv.setText(FechaObject.dateToFecha(instalacion.FechaInstalacion));
		tipo_descTv.setText(instalacion.TipoInstalacionDesc);
		telefonoTv.setText(instalacion.Telefono);

		direccionTv.setText(instalacion.Direccion);

		observacionesTv.setText(instalacion.Observaciones);

		//DATOS ADICIONALES D LA INSTALACIÓ

		referenciaContratoTv.setText(instalacion.referenciaContrato);
		empresaSuministradoraTv.setText(instalacion.empresaSuministradora);

		cupsTv.setText(instalacion.cups);
		discriminacionHorariaTv.setText(instalacion.discriminacionHoraria);

		peajeTv.setText(instalacion.peajeAccesoRed);

		potenciaContratadaTv.setText(instalacion.potenciaContratada);

		finalizacionContratoTv.setText(FechaObject.dateToFecha(instalacion.fechaFinalizacionContrato));

		// Both coordinate strings must be non-empty for the read-only map button to show; with
		// either one empty it is disabled and removed from the layout.
		if (!instalacion.Longitud.isEmpty() && !instalacion.Latitud.isEmpty()) {
			ubicacion_instalacion_ib.setEnabled(true);
			ubicacion_instalacion_ib.setVisibility(View.VISIBLE);
		} else {
			ubicacion_instalacion_ib.setEnabled(false);
			ubicacion_instalacion_ib.setVisibility(View.GONE);
		}

		ubicacion_instalacion_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MapsActivity.class);
				intent.putExtra("latitud", instalacion.Latitud);
				intent.putExtra("longitud", instalacion.Longitud);

				intent.putExtra("titulo", instalacion.Nombre);
				// Opens the map in view-only mode; no result is requested, unlike the add-location
				// button.
				intent.putExtra("editable", false);

				getActivity().startActivity(intent);
			}
		});

		ubicacion_add_instalacion_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MapsActivity.class);

				// Existing coordinates are preloaded only when both are present, so the editor
				// receives no position for a partly filled location.
				if (!instalacion.Longitud.isEmpty() && !instalacion.Latitud.isEmpty()) {
					intent.putExtra("latitud", instalacion.Latitud);
					intent.putExtra("longitud", instalacion.Longitud);
				}
				intent.putExtra("titulo", instalacion.Nombre);
				intent.putExtra("editable", true);
				intent.putExtra("instalacionID", instalacion.Instalacion);

				// The result comes back to onActivityResult under REQUEST_CODE_INSTALACION_MAPA,
				// which stores the picked coordinates.
				startActivityForResult(intent, Constants.REQUEST_CODE_INSTALACION_MAPA);
			}
		});
		
		// Reverses what a thumbnail click does: hides the fullscreen image and this button, shows
		// the details scroll view again and restores the action bar.
		imagen_cerrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imagen_fullscreen.setVisibility(View.GONE);
				imagen_cerrar.setVisibility(View.GONE);
				instalacion_scrollview.setVisibility(View.VISIBLE);
				AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
				appCompatActivity.getSupportActionBar().show();
			}
		});

		equipo_ver_documentos_button = (Button) view.findViewById(R.id.equipo_ver_documentos_button);
		equipo_ver_documentos_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Documentos_fragment documentos_fragment = new Documentos_fragment();

				Bundle args = new Bundle();
				// The documents and electrical readings screens receive the same three arguments:
				// tipoDocumentos, the installation name and its id.
				args.putInt("tipoDocumentos", 3);
				args.putString("nombre", instalacion.Nombre);
				args.putInt("id", instalacion.Instalacion);
				documentos_fragment.setArguments(args);

				getFragmentManager().beginTransaction().replace(R.id.flContenedor, documentos_fragment).addToBackStack(null).commit();

			}
		});

		equipo_ver_lecturas_electricas_button = view.findViewById(R.id.equipo_ver_lecturas_electricas_button);
		equipo_ver_lecturas_electricas_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Lecturas_electricas_fragment lecturasElectricasFragment = new Lecturas_electricas_fragment();

				Bundle args = new Bundle();
				args.putInt("tipoDocumentos", 3);
				args.putString("nombre", instalacion.Nombre);
				args.putInt("id", instalacion.Instalacion);
				lecturasElectricasFragment.setArguments(args);

				getFragmentManager().beginTransaction().replace(R.id.flContenedor, lecturasElectricasFragment).addToBackStack(null).commit();

			}
		});

		instalacion_ver_inspecciones_button = (Button) view.findViewById(R.id.instalacion_ver_inspecciones_button);
		instalacion_ver_inspecciones_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Inspecciones_fragment inspecciones_fragment = new Inspecciones_fragment();

				Bundle args = new Bundle();
				// The inspections screen gets the full InstalacionObject rather than just its id.
				args.putParcelable("instalacion", instalacion);
				inspecciones_fragment.setArguments(args);

				getFragmentManager().beginTransaction().replace(R.id.flContenedor, inspecciones_fragment).addToBackStack(null).commit();

			}
		});

		//Hacemos la llamada al webservice para cargar todas las imágenes de la instalación
		getImagenes(); 
		
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and only the map request code is recognised.
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case (Constants.REQUEST_CODE_INSTALACION_MAPA):
					// The editor returns doubles under "latitude" and "longitude"; they default to
					// 0 when absent and are stored back as strings on the model. Only the model
					// changes here, since the map button's visibility was decided in onCreateView.
					instalacion.Latitud = String.valueOf(data.getDoubleExtra("latitude", 0));
					instalacion.Longitud = String.valueOf(data.getDoubleExtra("longitude", 0));
					cambios = true;
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending image requests when the fragment is destroyed; nulling the queue makes a
		// later getImagenes call create a fresh one.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the upload button is registered with this fragment as its listener, so that is the
		// only id handled.
		switch (v.getId()) {
		case R.id.instalacion_subir_imagen_button:
			subirImagen();
			break;
		}
	}
	
	/**
	 * Opens the image picker dialog with a default PickSetup; the cast requires the hosting
	 * activity to be a FragmentActivity.
	 */
	protected void subirImagen(){
		System.out.println("SUBIR IMAGEN");
		PickSetup setup = new PickSetup();


		PickImageDialog dialog = PickImageDialog.build(setup);

		dialog.show((FragmentActivity) getActivity());
	}
	
	/**
	 * Shows a blocking progress dialog, posts the credentials and installation id as a one-element
	 * JSON array, and adds a thumbnail for each returned image not already shown. The dialog is
	 * dismissed in the success path, in the parse-failure path and in the error listener.
	 */
	protected void getImagenes(){
		
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
		loading = true;

		// The queue is created on the first call and reused afterwards.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Credentials come from the default shared preferences under the keys "usuario" and
		// "hash".
		Integer idUser = prefs.getInt("usuario", 0);
		String hash = prefs.getString("hash", "");
		Map<String, String> postParam= new HashMap<String, String>();
		postParam.put("idUser", String.valueOf(idUser));
		postParam.put("Hash", hash);
		postParam.put("idInstalacion", String.valueOf(instalacion.Instalacion));
		JSONObject jsonObject = new JSONObject(postParam);

		JSONArray jsonArray = new JSONArray();
		try {
			// The parameter object is placed at index 0, so the request body is a JSON array
			// holding exactly one object.
			jsonArray.put(0, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("instalacionesgetimagenes/"), jsonArray, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
	            if (response != null) {
	            	try{
	                    String s = response.toString();
	                    // Turns every backslash-slash pair in the serialized response into a plain
	                    // slash before the text is parsed again.
	                    s = s.replace("\\/","/");
	                    
	                    JSONArray jsonArray = new JSONArray(s);
	                    ArrayList<ImagenInstalacionObject> imagenesDescargadas = ImagenInstalacionObject.imagenesArray(jsonArray);
	                    System.out.println("Imágenes Descargadas: " + imagenesDescargadas.size());

	                    // An empty result shows the "no images" label and leaves existing
	                    // thumbnails untouched; a non-empty one hides the label.
	                    if (imagenesDescargadas.size() > 0) {
	                    	instalacion_no_hay_imagenes_tv.setVisibility(View.GONE);
							// With no thumbnails yet, every downloaded image is added without
							// checking for duplicates.
							if (arrayImagesButton.size() == 0) {
								for (ImagenInstalacionObject imagen : imagenesDescargadas){
									createImageButtonInstalacion(imagen);
								}
							} else {
								//hay al menos un imageButton así que verificamos cuales ya estan en el scroll y cuales no
								for (ImagenInstalacionObject imagenesdescargada : imagenesDescargadas){
									boolean existe = false;
									for (ImageButton imageButton : arrayImagesButton) {
										ImagenInstalacionObject iInstalacion = (ImagenInstalacionObject) imageButton.getTag();
										if ( imagenesdescargada.InstalacionImagen == iInstalacion.InstalacionImagen)
											existe = true;
									}
									if (!existe) {
										createImageButtonInstalacion(imagenesdescargada);
									}
								}
							}
	                    } else {
	                    	instalacion_no_hay_imagenes_tv.setVisibility(View.VISIBLE);
	                    }

	                    loading = false;
	                    progressDialog.dismiss();

	                } catch (Exception e) {
						e.printStackTrace();
						loading = false;
						progressDialog.dismiss();
	                }
	            }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike the success path, the loading flag is not reset here.
				progressDialog.dismiss();
				System.out.println("**********************************************OnErrorResponse");
				Log.d("MainMenuActivity", "Error Respuesta en JSON: " + error.getMessage());
			}
		});

		requestQueue.add(jsonArrayRequest);
	}


	/**
	 * Clones the look of the hidden demo_imagen_button template for each image and appends the
	 * result to the horizontal strip. The tag holds the image object, which the duplicate check in
	 * getImagenes reads, and the view id is set to the image id.
	 */
	public void createImageButtonInstalacion(final ImagenInstalacionObject imagen){
		
		Log.i("Crear ib instalación:", ""+imagen.InstalacionImagen);

		ImageButton temp = new ImageButton(getActivity());
		temp.setTag(imagen);
		temp.setId(imagen.InstalacionImagen);
		temp.setBackground(demo_imagen_button.getBackground());
		temp.setLayoutParams(demo_imagen_button.getLayoutParams());

		temp.setAdjustViewBounds(true);
		temp.setScaleType(demo_imagen_button.getScaleType());
		
		temp.setVisibility(View.VISIBLE);
		
		// Every "~" in the compressed image path is replaced by a fixed host prefix, and Picasso
		// loads the result asynchronously into the thumbnail.
		String url = imagen.RutaImagenComprimida.replace("~", "https://www.images-host.example/");
		Picasso.with(getActivity()).load(url).into(temp);
		
		temp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fullscreen view loads the original-size image, not the compressed thumbnail,
				// with the same "~" substitution.
				String url_grande = imagen.RutaImagenOriginal;
				url_grande = url_grande.replace("~", "https://www.images-host.example/");
				Picasso.with(getActivity()).load(url_grande).into(imagen_fullscreen);
				
				imagen_fullscreen.setVisibility(View.VISIBLE);
				imagen_cerrar.setVisibility(View.VISIBLE);
				
				// The details scroll view and the action bar are hidden while the fullscreen image
				// is shown; the imagen_cerrar listener brings them back.
				instalacion_scrollview.setVisibility(View.GONE);
				
				AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
				appCompatActivity.getSupportActionBar().hide();  
			}
		});
		
		imagenes_scrollview_layout.addView(temp);
		// The button is recorded only after it has been added to the layout, keeping the list in
		// step with the strip.
		arrayImagesButton.add(temp);
	}


}

/*
 * Shows one piece of equipment passed in the "equipo" argument: its details, a horizontal strip of
 * thumbnail images and buttons that open its documents, maintenances and inspections. onCreateView
 * fills the text views and starts getImagenes, which posts the user id, hash and equipment id
 * through Volley and hands each returned image to createImageButtonEquipo, which adds a thumbnail
 * copied from a template button. Tapping a thumbnail loads the original image into a fullscreen
 * view and hides the details and action bar; the close button reverses that. The upload button
 * opens an image picker dialog.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.CustomRequest;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.EquipoObject;
import com.zalsavia.COSMA.model.ImagenEquipoObject;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Equipo_fragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView from the arguments and read by the navigation handlers, getImagenes and
     * the detail text views.
     */
    public EquipoObject equipo;

    ScrollView equipo_scrollview;

    HorizontalScrollView imagenes_scrollview;
    LinearLayout imagenes_scrollview_layout;
    ImageButton demo_imagen_button;
    ImageView imagen_fullscreen;
    ImageButton imagen_cerrar;
    Button subirImagenButton;

    TextView equipo_no_hay_imagenes_tv;

    private Button equipo_ver_documentos_button;
    /**
     * Thumbnails already added to this view; getImagenes scans their tags to skip images already
     * shown. It is recreated empty on each onCreateView.
     */
    private ArrayList<ImageButton> arrayImagesButton;
    /**
     * Created lazily by getImagenes; stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    boolean loading;
    ProgressDialog progressDialog;

    private Button ver_inspecciones_button;
    private Button ver_mantenimientos_button;
    CustomRequest customRequest = new CustomRequest();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equipo, container, false);

        GlobalData globalData = GlobalData.getInstance();
        // Guardar referencia al último fragment
        globalData.setLastFragment(this);

        AppCompatActivity mainActivity = ((AppCompatActivity) getActivity());
        mainActivity.getSupportActionBar().setTitle("Equipo");

        // Requires a Parcelable under "equipo"; the same object is handed on to the maintenance
        // and inspection fragments.
        equipo = (EquipoObject) getArguments().getParcelable("equipo");

        equipo_scrollview = (ScrollView) view.findViewById(R.id.equipo_scrollview);

        TextView nombreTv = (TextView) view.findViewById(R.id.equipo_nombre_tv);
        TextView fechaAltaTv = (TextView) view.findViewById(R.id.equipo_fecha_alta_tv);
        TextView tipoInstalacionTv = (TextView) view.findViewById(R.id.equipo_tipodesc_tv);
        TextView telefonoTv = (TextView) view.findViewById(R.id.equipo_telefono_tv);
        TextView tvEquipoMarca = (TextView) view.findViewById(R.id.tvEquipoMarca);
        TextView tvEquipoModelo = (TextView) view.findViewById(R.id.tvEquipoModelo);
        TextView tvEquipoPotencia = (TextView) view.findViewById(R.id.tvEquipoPotencia);
        TextView tvEquipoTipoFase = (TextView) view.findViewById(R.id.tvEquipoTipoFase);
        TextView direccionTv = (TextView) view.findViewById(R.id.instalacion_direccion_tv);
        ImageButton ubicacionIb = (ImageButton) view.findViewById(R.id.instalacion_ubicacion_ib);
        TextView observacionesTv = (TextView) view.findViewById(R.id.equipo_observaciones_tv);

        imagenes_scrollview = (HorizontalScrollView) view.findViewById(R.id.equipo_imagenes_scrollview);
        imagenes_scrollview_layout = (LinearLayout) view.findViewById(R.id.equipo_imagenes_layout);
        // Template button whose background, layout params and scale type each thumbnail copies.
        demo_imagen_button = (ImageButton) view.findViewById(R.id.equipo_imagen_demo_ib);
        equipo_no_hay_imagenes_tv = (TextView) view.findViewById(R.id.equipo_no_hay_imagenes_tv);

        subirImagenButton = (Button) view.findViewById(R.id.equipo_subir_imagen_button);
        subirImagenButton.setOnClickListener(this);

        // IMAGEN FULLSCREEN
        imagen_fullscreen = (ImageView) view.findViewById(R.id.imgDisplay);
        imagen_cerrar = (ImageButton) view.findViewById(R.id.btnCerrar);

        // ARRAY IMAGEN DE LA TABLA
        arrayImagesButton = new ArrayList<ImageButton>();

        // TIPOS DOCUMENTOS
        equipo_ver_documentos_button = (Button) view.findViewById(R.id.equipo_ver_documentos_button);
        equipo_ver_documentos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Documentos_fragment documentos_fragment = new Documentos_fragment();

                Bundle bundle = new Bundle();
                // Documentos_fragment gets type code 1 plus the equipment name and id rather than
                // the whole object.
                bundle.putInt("tipoDocumentos", 1);
                bundle.putString("nombre", equipo.Nombre);
                bundle.putInt("id", equipo.Equipo);

                documentos_fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                // Replacing the container and adding to the back stack lets Back return here,
                // which runs onCreateView again and fetches the images again.
                fragmentManager.beginTransaction().replace(R.id.flContenedor, documentos_fragment).addToBackStack(null).commit();

            }
        });

        // MANTENIMIENTOS
        ver_mantenimientos_button = (Button) view.findViewById(R.id.equipo_ver_mantenimientos_button);
        ver_mantenimientos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mantenimientos_fragment mantenimientos_fragment = new Mantenimientos_fragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("equipo",equipo);
                mantenimientos_fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.flContenedor, mantenimientos_fragment).addToBackStack(null).commit();
            }
        });

        // INSPECCIONES
        ver_inspecciones_button = (Button) view.findViewById(R.id.equipo_ver_inspecciones_button);
        ver_inspecciones_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Inspecciones_fragment inspecciones_fragment = new Inspecciones_fragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("equipo",equipo);
                inspecciones_fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.flContenedor, inspecciones_fragment).addToBackStack(null).commit();
            }
        });

        nombreTv.setText(equipo.Nombre);
        fechaAltaTv.setText(FechaObject.dateToFecha(equipo.FechaInstalacion));
        tipoInstalacionTv.setText(equipo.TipoInstalacionDesc);
        telefonoTv.setText(equipo.Telefono);
        observacionesTv.setText(equipo.Observaciones);
        tvEquipoMarca.setText(equipo.marca);
        tvEquipoModelo.setText(equipo.modelo);
        tvEquipoPotencia.setText(equipo.potencia);

        // Null checks come before unboxing; monofasica is tested first, so it wins if both are
        // true, and with neither true the label keeps its layout text.
        if(equipo.monofasica != null && equipo.monofasica == true){
            tvEquipoTipoFase.setText(R.string.equipo_monofasico);
        }else if(equipo.trifasica != null && equipo.trifasica == true){
            tvEquipoTipoFase.setText(R.string.equipo_trifasico);
        }

        imagen_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Undoes a thumbnail tap: hides the fullscreen image and close button and brings
                // back the details and the action bar.
                imagen_fullscreen.setVisibility(View.GONE);
                imagen_cerrar.setVisibility(View.GONE);

                equipo_scrollview.setVisibility(View.VISIBLE);
                AppCompatActivity mainActivity = ((AppCompatActivity) getActivity());
                mainActivity.getSupportActionBar().show();
            }
        });

        // The fetch starts once per created view, and its progress dialog stays until the response
        // or error listener dismisses it.
        getImagenes();

        return view;
    }

    @Override
    public void onClick(View view) {
        //  SUBIR IMAGEN

        if (view.getId() == R.id.equipo_subir_imagen_button) {
            subirImagen();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping and nulling before super means a later getImagenes would build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    protected void subirImagen() {
        System.out.println("SUBIR IMAGEN");
        PickSetup setup = new PickSetup();
        PickImageDialog pickImageDialog = PickImageDialog.build(setup);
        // The cast requires the host activity to be a FragmentActivity; any other host throws
        // ClassCastException.
        pickImageDialog.show((FragmentActivity) getActivity());
    }

    /**
     * Called from onCreateView; shows a blocking progress dialog and posts the request, whose
     * listeners fill the thumbnail strip or report the failure.
     */
    protected void getImagenes() {

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        loading = true;

        // Instantiate the RequestQueue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer idUser_defaultValue = 0;
        // User id and session hash come from default shared preferences; absent values become 0
        // and an empty string.
        Integer idUser = preferences.getInt("usuario", idUser_defaultValue);
        String hash_defaultValue = "";
        String hash = preferences.getString("hash", hash_defaultValue);

        Map<String, String> params = new HashMap<String, String>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);
        params.put("idEquipo", String.valueOf(equipo.Equipo));

        JSONObject parameters = new JSONObject(params);

        // The request body must be a JSON array, so the single parameter object goes in at index
        // 0, giving an array of one object with idUser, Hash and idEquipo.
        JSONArray jArray = new JSONArray();
        try {
            jArray.put(0, parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("equiposgetimagenes/"), jArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    try {

                        // The response is turned into text, escaped slashes "\/" are turned back
                        // into "/", and the text is parsed again into imagenesJSON.
                        String CorregirJsonArrayOneObject = response.toString();
                        CorregirJsonArrayOneObject = CorregirJsonArrayOneObject.replace("\\/", "/");

                        JSONArray imagenesJSON = new JSONArray(CorregirJsonArrayOneObject);

                        // An exception while building the list lands in the catch below, which
                        // dismisses the dialog without changing the strip.
                        ArrayList<ImagenEquipoObject> imagenesList = ImagenEquipoObject.imagenesArray(imagenesJSON);

                        System.out.println("Imágenes Descargadas: " + imagenesList.size());
                        // An empty list shows the no-images label; a non-empty one hides it.
                        if (imagenesList.size() > 0) {

                            equipo_no_hay_imagenes_tv.setVisibility(View.GONE);
                            // CREAR BOTONES DE IMAGENES
                            if (arrayImagesButton.size() == 0){
                                for (ImagenEquipoObject imagen : imagenesList) {
                                    createImageButtonEquipo(imagen);
                                }
                                // Comprobar que no hay imágenes repetidas
                            } else {
                                for (ImagenEquipoObject imagen : imagenesList) {
                                    boolean encontrada = false;
                                    for (ImageButton imageButton : arrayImagesButton) {
                                        ImagenEquipoObject imagenEquipo = (ImagenEquipoObject)imageButton.getTag();
                                        // EquipoImagen is compared as an int, the same value used
                                        // as the button id.
                                        if (imagen.EquipoImagen == imagenEquipo.EquipoImagen){
                                            encontrada = true;
                                            break;
                                        }
                                    }
                                    if(! encontrada){
                                        createImageButtonEquipo(imagen);
                                    }
                                }
                            }

                        } else {
                            equipo_no_hay_imagenes_tv.setVisibility(View.VISIBLE);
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
                        // On error the dialog is dismissed and a toast is shown; the image strip
                        // is left as it was.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Se ha producido un error", Toast.LENGTH_LONG).show();
                    }
        });

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Builds one thumbnail button from the template, loads the compressed image into it and adds
     * it to both the visible strip and arrayImagesButton.
     */
    public void createImageButtonEquipo(ImagenEquipoObject imagen) {
        Log.i("Crear ib equipo:", "" + imagen.EquipoImagen);
        final ImageButton clone = new ImageButton(getActivity());
        // The tag holds the ImagenEquipoObject; getImagenes reads it back to detect images already
        // shown.
        clone.setTag(imagen);
        // The image id also serves as the view id.
        clone.setId(imagen.EquipoImagen);   // Copiar tamaño, fondo, scale,..
        clone.setBackground(demo_imagen_button.getBackground());
        // Reusing the template's LayoutParams gives each thumbnail the template's size and
        // margins.
        clone.setLayoutParams(demo_imagen_button.getLayoutParams());
        clone.setAdjustViewBounds(true);    // Importante para conservar dimensiones de la imagen
        clone.setScaleType(demo_imagen_button.getScaleType());
        clone.setVisibility(View.VISIBLE);
        // Picasso loads the compressed version into the button asynchronously; every "~" in the
        // stored path is replaced with the image host prefix to form an absolute URL.
        Picasso.with(getActivity()).load(imagen.RutaImagenComprimida.replace("~", "https://www.images-host.example/")).into(clone);

        clone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fullscreen view loads the original path instead of the compressed one,
                // resolved the same way.
                Picasso.with(getActivity()).load(imagen.RutaImagenOriginal.replace("~", "https://www.images-host.example/")).into(imagen_fullscreen);
                imagen_fullscreen.setVisibility(View.VISIBLE);
                imagen_cerrar.setVisibility(View.VISIBLE);

                // Hiding the details and the action bar leaves only the image and close button on
                // screen until imagen_cerrar is tapped.
                equipo_scrollview.setVisibility(View.GONE);
                AppCompatActivity mainActivity = ((AppCompatActivity) getActivity());
                mainActivity.getSupportActionBar().hide();

            }
        });
        // Añadir como hijo el clon
        imagenes_scrollview_layout.addView(clone);
        // Tracking the button here is what lets later fetches in this view skip this image.
        arrayImagesButton.add(clone);

    }
}

/*
 * Shows a form that creates or edits one inspection, which belongs either to an equipment item or
 * to an installation, using the parcelable passed in the fragment arguments. onCreateView binds
 * the views, copies the inspection's IDs and calls checkCreacionEdicion. That method picks create
 * or edit mode from whether inspeccionID is zero, and sets the title, the visible sections and the
 * button label to match. Saving posts the form fields, the stored user ID and the hash to an
 * update endpoint chosen by esInspeccionEquipo, and a nonzero Flag in the reply becomes the
 * inspection ID and switches the screen to edit mode. In edit mode getImagenes fetches the
 * inspection's image records and createImageButton adds one thumbnail per record; tapping a
 * thumbnail shows the full image over the form. Whichever request runs first creates the single
 * Volley queue, and onDestroy stops it.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.CustomRequest;
import com.zalsavia.COSMA.lib.DatePickerFragment;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ImagenInspeccionObject;
import com.zalsavia.COSMA.model.InspeccionObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspeccion_fragment extends Fragment implements View.OnClickListener{

    /**
     * Zero means the inspection has not been saved yet. checkCreacionEdicion reads this field to
     * choose create or edit mode, and a successful save overwrites it with the Flag from the
     * server reply.
     */
    public int inspeccionID;
    /**
     * Selects the equipment or installation variant of every endpoint, title and document type,
     * and decides which owner ID is posted as "id".
     */
    public boolean esInspeccionEquipo;
    /**
     * Posted as "id" only when esInspeccionEquipo is true; otherwise instalacionID is posted
     * instead.
     */
    int equipoID;
    int instalacionID;
    /**
     * Both requests assign a new dialog here, and their listeners dismiss whichever dialog is
     * current at that moment.
     */
    ProgressDialog progressDialog;

    /**
     * Set only by checkCreacionEdicion. onCreateView uses it to decide whether to fill the fields
     * and load the images.
     */
    boolean edicion;
    /**
     * Set to true when a request starts and back to false when its success listener finishes.
     */
    boolean loading;

    ScrollView inspeccion_scrollview;
    LinearLayout layoutDatos;
    LinearLayout layoutDocumentos;
    LinearLayout layoutBoton;
    LinearLayout layoutCreador;
    LinearLayout layoutCheckRevisada;
    Button guardarButton;
    Button subirImagenButton;
    private Button inspeccion_ver_documentos_button;
    EditText editTextDescripcion;
    EditText editTextDetalle;
    EditText editTextDetalleTrabajo;
    EditText editTextFechaLimite;
    EditText editTextFecha;
    EditText editTextFechaRealizada;
    private TextView tvUsuarioCreador;
    private TextView tvUsuarioUltimaEdicion;
    CheckBox checkBoxRevisada;
    /**
     * Becomes true after a save the server accepts.
     */
    boolean cambios;
    ImageButton buttonClearFecha;
    ImageButton buttonClearFechaLimite;
    ImageButton buttonClearFechaRealizada;

    /**
     * Template view: createImageButton copies its background, layout params and scale type onto
     * every thumbnail it builds.
     */
    ImageButton demo_imagen_button;
    /**
     * Holds every thumbnail added so far. Each one is tagged with its ImagenInspeccionObject,
     * which lets a later getImagenes reply skip images that are already on screen.
     */
    private ArrayList<ImageButton> arrayImagesButton;
    HorizontalScrollView imagenes_scrollview;
    LinearLayout imagenes_scrollview_layout;
    TextView inspeccion_no_hay_imagenes_tv;

    /**
     * Full-size viewer laid over the form when a thumbnail is tapped; imagen_cerrar hides it
     * again.
     */
    ImageView imagen_fullscreen;
    ImageButton imagen_cerrar;

    CustomRequest customRequest = new CustomRequest();
    /**
     * Created lazily by setInspeccion or getImagenes and reused by later calls. onDestroy stops it
     * and resets it to null.
     */
    private RequestQueue requestQueue;
    private SharedPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inspeccion, container, false);

        // Records this fragment as the most recent one in the shared GlobalData singleton.
        GlobalData.getInstance().setLastFragment(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The fragment expects an arguments bundle; without one, getParcelable would be called on
        // null.
        Bundle bundle = this.getArguments();
        InspeccionObject object = bundle.getParcelable("inspeccion");
        // If no inspection is passed, the four fields keep their current values. With inspeccionID
        // still zero, the screen then opens in create mode.
        if (object != null){
            inspeccionID = object.Inspeccion;
            equipoID = object.Equipo;
            instalacionID = object.Instalacion;
            esInspeccionEquipo = object.InspeccionEquipo;
        }

        layoutDatos = view.findViewById(R.id.editar_inspeccion_layout_datos);
        layoutDocumentos = view.findViewById(R.id.editar_inspeccion_layout_documentos);
        layoutBoton = view.findViewById(R.id.editar_inspeccion_layout_button);
        layoutCreador = view.findViewById(R.id.editar_inspeccion_creador);
        layoutCheckRevisada = view.findViewById(R.id.inspeccion_layout_revisada);

        inspeccion_scrollview = view.findViewById(R.id.inspeccion_scrollview);

        guardarButton = view.findViewById(R.id.inspeccion_guardar_button);
        guardarButton.setOnClickListener(this);

        subirImagenButton = view.findViewById(R.id.inspeccion_subir_imagen_button);
        subirImagenButton.setOnClickListener(this);

        editTextDescripcion = view.findViewById(R.id.inspeccion_edit_descripcion);
        editTextDetalle = view.findViewById(R.id.inspeccion_edit_detalle);
        editTextDetalleTrabajo = view.findViewById(R.id.inspeccion_edit_detalle_trabajo_realizado);

        editTextFecha = view.findViewById(R.id.inspeccion_edit_fecha);
        editTextFechaLimite = view.findViewById(R.id.inspeccion_edit_fecha_limite);
        editTextFechaRealizada = view.findViewById(R.id.inspeccion_edit_fecha_realizada);

        editTextFecha.setOnClickListener(this);
        editTextFechaLimite.setOnClickListener(this);
        editTextFechaRealizada.setOnClickListener(this);

        tvUsuarioCreador = view.findViewById(R.id.tvUsuarioCreadorInspeccion);
        tvUsuarioUltimaEdicion = view.findViewById(R.id.tvUsuarioUltimaEdicionInspeccion);

        checkBoxRevisada = view.findViewById(R.id.inspeccion_revisada_checkbox);

        buttonClearFecha = view.findViewById(R.id.inspeccion_button_clear_fecha);
        buttonClearFechaLimite = view.findViewById(R.id.inspeccion_button_clear_fecha_limite);
        buttonClearFechaRealizada = view.findViewById(R.id.inspeccion_button_clear_fecha_realizada);

        buttonClearFecha.setOnClickListener(this);
        buttonClearFechaLimite.setOnClickListener(this);
        buttonClearFechaRealizada.setOnClickListener(this);

        imagenes_scrollview = view.findViewById(R.id.editar_inspeccion_imagenes_scrollview);
        imagenes_scrollview_layout = view.findViewById(R.id.inspeccion_layout_imagenes);

        demo_imagen_button = view.findViewById(R.id.inspeccion_imagen_demo_ib);

        inspeccion_no_hay_imagenes_tv = view.findViewById(R.id.inspeccion_no_hay_imagenes_tv);

        imagen_fullscreen = view.findViewById(R.id.imgDisplay);
        imagen_cerrar = view.findViewById(R.id.btnCerrar);

        arrayImagesButton = new ArrayList<>();

        inspeccion_ver_documentos_button = view.findViewById(R.id.inspeccion_ver_documentos_button);
        // Opens the document list for this inspection in flContenedor. Equipment inspections pass
        // tipoDocumentos 2 and installation inspections pass 5. The transaction is added to the
        // back stack, so Back returns to this form.
        inspeccion_ver_documentos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Documentos_fragment documentos_fragment = new Documentos_fragment();

                Bundle bundle = new Bundle();
                if (esInspeccionEquipo){
                    bundle.putInt("tipoDocumentos", 2);
                }else{
                    bundle.putInt("tipoDocumentos", 5);
                }
                bundle.putInt("id", inspeccionID);
                documentos_fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.flContenedor,documentos_fragment).addToBackStack(null).commit();
            }
        });

        // Has to run after the views are bound, because it changes their visibility and label. It
        // also has to run before the edicion check below, because it sets that flag.
        checkCreacionEdicion();

        // edicion is true only when inspeccionID is nonzero, and that can happen only when object
        // was non-null, so object's fields are available in this branch.
        if (edicion){
            editTextDescripcion.setText(object.Descripcion);
            editTextDetalle.setText(object.Detalle);
            editTextDetalleTrabajo.setText(object.DetalleTrabajo);
            // FechaObject.dateToFecha turns each stored date into the text format the form shows.
            editTextFecha.setText(FechaObject.dateToFecha(object.Fecha));
            editTextFechaLimite.setText(FechaObject.dateToFecha(object.FechaLimite));
            editTextFechaRealizada.setText(FechaObject.dateToFecha(object.FechaRealizada));
            checkBoxRevisada.setChecked(object.Revisada);
            // The reviewed checkbox appears only when the inspection has a completion date, and an
            // empty value counts as none. For example, a null FechaRealizada hides the row.
            if (object.FechaRealizada == null || object.FechaRealizada.toString().isEmpty()){
                layoutCheckRevisada.setVisibility(View.GONE);
            }else{
                layoutCheckRevisada.setVisibility(View.VISIBLE);
            }
            tvUsuarioCreador.setText(object.UsuarioCreadorDesc);
            // Turning off focus keeps the creator and last-editor labels display-only.
            tvUsuarioCreador.setFocusable(false);
            tvUsuarioUltimaEdicion.setText(object.UsuarioRealizadorDesc);
            tvUsuarioUltimaEdicion.setFocusable(false);

            layoutCreador.setVisibility(View.VISIBLE);

            // Images are fetched only in edit mode, because the image query needs an existing
            // inspection ID.
            getImagenes();

        }else{
            layoutCreador.setVisibility(View.GONE);
        }

        // Closing the viewer brings back the scroll view and the action bar that a thumbnail tap
        // hid.
        imagen_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagen_fullscreen.setVisibility(View.GONE);
                imagen_cerrar.setVisibility(View.GONE);
                inspeccion_scrollview.setVisibility(View.VISIBLE);
                ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            }
        });

        return view;
    }

    /**
     * Runs at creation and again after each successful save, so a newly created inspection
     * switches to edit mode in place: the title and button label change, and the image and
     * document sections appear.
     */
    protected void checkCreacionEdicion(){
        if (inspeccionID == 0){
            edicion = false;
            if (!esInspeccionEquipo){
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Nueva inspección de instalación");
            }else{
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Nueva inspección de equipo");
            }
            layoutDatos.setVisibility(View.VISIBLE);
            // In create mode the image and document sections stay hidden, because they are tied to
            // an inspection ID that does not exist yet.
            imagenes_scrollview_layout.setVisibility(View.GONE);
            layoutDocumentos.setVisibility(View.GONE);
            layoutBoton.setVisibility(View.VISIBLE);

            guardarButton.setText(R.string.crear);

        }else{
            edicion = true;
            if (!esInspeccionEquipo){
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Editar inspección de instalación");
            }else{
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Editar inspección de equipo");
            }
            layoutDatos.setVisibility(View.VISIBLE);
            imagenes_scrollview_layout.setVisibility(View.VISIBLE);
            layoutDocumentos.setVisibility(View.VISIBLE);
            layoutBoton.setVisibility(View.VISIBLE);

            guardarButton.setText(R.string.guardar);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener handles every click and routes it by view ID. Date fields open a picker,
        // and each clear button empties only its own date field.
        switch (v.getId()){
            case R.id.inspeccion_guardar_button:
                guardar();
                break;
            case R.id.inspeccion_subir_imagen_button:
                subirImagen();
                break;
            case R.id.inspeccion_edit_fecha:
                showDatePickerDialog(editTextFecha);
                break;
            case R.id.inspeccion_edit_fecha_limite:
                showDatePickerDialog(editTextFechaLimite);
                break;
            case R.id.inspeccion_edit_fecha_realizada:
                showDatePickerDialog(editTextFechaRealizada);
                break;
            case R.id.inspeccion_button_clear_fecha:
                editTextFecha.setText("");
                break;
            case R.id.inspeccion_button_clear_fecha_limite:
                editTextFechaLimite.setText("");
                break;
            case R.id.inspeccion_button_clear_fecha_realizada:
                editTextFechaRealizada.setText("");
                break;
        }
    }

    /**
     * Opens a date picker that writes the chosen date into the given field. DatePicker months
     * start at zero, so one is added: day 7 and month 0 give "7/1/" followed by the year.
     */
    private void showDatePickerDialog(final EditText editText) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Day and month are not zero-padded. FechaObject.fechaForPost converts this text
                // when the form is posted.
                final String fecha = dayOfMonth + "/" + (month + 1) + "/" + year;
                editText.setText(fecha);
            }
        });
        newFragment.show(getFragmentManager(), "datePicker");
    }

    protected void guardar(){
        System.out.println("GUARDAR");
        setInspeccion();
    }

    protected void subirImagen(){
        System.out.println("SUBIR IMAGEN");
        // The cast assumes the hosting activity is a FragmentActivity, which the picker dialog
        // needs in order to show itself.
        PickImageDialog.build(new PickSetup()).show((FragmentActivity)getActivity());
    }

    /**
     * Reads every form field into a flat string map, adds the credentials and the owner ID, and
     * posts the map as a JSON object. A nonzero Flag in the reply counts as success; zero shows a
     * failure alert.
     */
    protected void setInspeccion(){
        // An indeterminate, non-cancelable-by-touch progress dialog stays up until one of the
        // listeners dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando),true);
        loading = true;

        // One request queue is created and then reused by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // The form shows dates as day/month/year text; fechaForPost converts each one into the
        // format the server receives.
        String fecha = FechaObject.fechaForPost(editTextFecha.getText().toString());
        String fecha_limite = FechaObject.fechaForPost(editTextFechaLimite.getText().toString());
        String fecha_realizada = FechaObject.fechaForPost(editTextFechaRealizada.getText().toString());

        String descripcion = editTextDescripcion.getText().toString().trim();
        String detalle = editTextDetalle.getText().toString().trim();
        String detalle_trabajo = editTextDetalleTrabajo.getText().toString().trim();

        // The checkbox is sent as "1" or "0".
        int revisada = checkBoxRevisada.isChecked() ? 1 : 0;

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Credentials come from the default preferences. When they are missing, user 0 and an
        // empty hash are sent.
        Integer usuario = prfs.getInt("usuario", 0);
        String hash = prfs.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(usuario));
        params.put("Hash", hash);
        // idInspeccion is 0 for a new inspection and the loaded ID when editing; both cases post
        // to the same endpoint.
        params.put("idInspeccion", String.valueOf(inspeccionID));

        params.put("fecha", fecha);
        params.put("descripcion", descripcion);
        params.put("detalle", detalle);
        params.put("fechaLimite", fecha_limite);
        params.put("revisar", String.valueOf(revisada));
        params.put("fechaRealizado", fecha_realizada);
        params.put("detalleTrabajo", detalle_trabajo);

        String url;

        // The owner ID and the endpoint are chosen together, so an equipment inspection sends
        // equipoID to EquiposInspeccionesUpdate.
        if (esInspeccionEquipo){
            params.put("id", String.valueOf(equipoID));
            url = WebserviceConnection.getAbsoluteUrl("EquiposInspeccionesUpdate/");
        }else{
            params.put("id", String.valueOf(instalacionID));
            url = WebserviceConnection.getAbsoluteUrl("InstalacionesInspeccionesUpdate/");
        }

        // Every value in the map is a string, so the JSON body carries numbers and flags as text.
        JSONObject jsonParameters = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //Parsear la respuesta JSON en un objeto ResultadoObject
                ResultadoObject resultadoObject = new ResultadoObject(response);

                //El flag en 0 significa que no se ha realizado correctamente.
                if (resultadoObject.Flag != 0) {
                    loading = false;
                    progressDialog.dismiss();
                    // The nonzero Flag is taken as the inspection's ID. For example, a Flag of 42
                    // after creating sets inspeccionID to 42. checkCreacionEdicion then switches
                    // to edit mode, and the next save sends idInspeccion 42 instead of 0.
                    cambios = true;
                    inspeccionID = resultadoObject.Flag;
                    checkCreacionEdicion();
                    showAlertDialog("Inspección guardada correctamente");
                } else {
                    loading = false;
                    progressDialog.dismiss();
                    showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the Volley error message is shown as a toast after
                // the dialog is dismissed.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonRequest);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatcher threads. Setting the field to null means any
        // later request builds a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a one-button alert with the app name as its title; Ok only closes it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(R.string.app_name);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dlgAlert.show();
    }

    /**
     * Posts the credentials and the inspection ID to an image-list endpoint chosen by
     * esInspeccionEquipo. ImagenInspeccionObject.imagenesArray parses the reply, and a thumbnail
     * is created for each image that is not already displayed.
     */
    protected void getImagenes(){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando),true);
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = prfs.getInt("usuario", 0);
        String hash = prfs.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(usuario));
        params.put("Hash", hash);
        params.put("idInspeccion", String.valueOf(inspeccionID));

        String url;

        if (esInspeccionEquipo){
            url = WebserviceConnection.getAbsoluteUrl("EquiposInspeccionesGetImagenes/");
        }else{
            url = WebserviceConnection.getAbsoluteUrl("InstalacionesInspeccionesGetImagenes/");
        }

        JSONObject jsonParameters = new JSONObject(params);
        JSONArray jsonArrayParameters = new JSONArray();
        try {
            // The request body is a JSON array whose only element, at index 0, is the parameter
            // object.
            jsonArrayParameters.put(0, jsonParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, url, jsonArrayParameters,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray JSONImagenes) {

                        if (JSONImagenes != null){

                            // The reply is turned back into text and every escaped "\/" is
                            // replaced with "/" before it is parsed again, so image paths reach
                            // the model with plain slashes.
                            String responseString = JSONImagenes.toString();
                            responseString = responseString.replace("\\/", "/");

                            try {
                                JSONArray jsonInspeccionImagenes = new JSONArray(responseString);
                                ArrayList<ImagenInspeccionObject> arrayInspeccionImagenes = ImagenInspeccionObject.imagenesArray(jsonInspeccionImagenes);

                                System.out.println("Imágenes Descargadas: " + arrayInspeccionImagenes.size());

                                // An empty list shows the "no images" label and leaves any
                                // existing thumbnails in place.
                                if (arrayInspeccionImagenes.size() > 0){
                                    inspeccion_no_hay_imagenes_tv.setVisibility(View.GONE);

                                    // On the first load every image gets a button without any
                                    // check. On later loads each image's ID is compared with the
                                    // tags of the existing buttons. For example, with buttons for
                                    // 3 and 5 and a reply of 3, 5 and 8, only 8 is added.
                                    if (arrayImagesButton.size() == 0){
                                        for (ImagenInspeccionObject imagen :
                                                arrayInspeccionImagenes) {
                                            createImageButton(imagen);
                                        }
                                    }else{

                                        // Only add buttons for images that are not shown yet
                                        for (ImagenInspeccionObject imagen :
                                                arrayInspeccionImagenes) {

                                            boolean existeIB = false;
                                            for (ImageButton ib : arrayImagesButton
                                                 ) {

                                                ImagenInspeccionObject imagenIB = (ImagenInspeccionObject) ib.getTag();

                                                // IDs are compared as int values. A match anywhere
                                                // in the list marks the image as already shown.
                                                if(imagen.InspeccionImagen != imagenIB.InspeccionImagen){

                                                }else{
                                                    existeIB = true;
                                                }
                                            }

                                            if (!existeIB){
                                                createImageButton(imagen);
                                            }

                                        }

                                    }

                                }else{
                                    inspeccion_no_hay_imagenes_tv.setVisibility(View.VISIBLE);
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
                progressDialog.dismiss();
                // Every error from this request shows the same fixed toast text.
                Toast.makeText(getActivity(), "Error al guardar", Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Builds one thumbnail styled like the template button and loads the compressed image into it.
     * The ImagenInspeccionObject is set as the button's tag and its image ID as the view ID. The
     * button is added to both the layout and arrayImagesButton, and getImagenes relies on that
     * list for de-duplication.
     */
    public void createImageButton(final ImagenInspeccionObject imagen){

        Log.i("Crear ib inspección:", ""+imagen.InspeccionImagen);
        final ImageButton imageButton = new ImageButton(getActivity());
        imageButton.setTag(imagen);
        imageButton.setId(imagen.InspeccionImagen);
        imageButton.setBackground(demo_imagen_button.getBackground());
        imageButton.setLayoutParams(demo_imagen_button.getLayoutParams());
        imageButton.setAdjustViewBounds(true);
        imageButton.setScaleType(demo_imagen_button.getScaleType());
        imageButton.setVisibility(View.VISIBLE);

        // The stored path starts with "~", which is replaced by the server's base address to form
        // an absolute URL for Picasso.
        String url = imagen.RutaImagenComprimida.replace("~", "https://www.app-server.example/");
        Picasso.with(getActivity()).load(url).into(imageButton);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap loads the original image, not the compressed one, into the full-screen
                // view. It also hides the scroll view and the action bar until imagen_cerrar
                // restores them.
                String url = imagen.RutaImagenOriginal.replace("~", "https://www.app-server.example/");
                Picasso.with(getActivity()).load(url).into(imagen_fullscreen);

                imagen_fullscreen.setVisibility(View.VISIBLE);
                imagen_cerrar.setVisibility(View.VISIBLE);
                inspeccion_scrollview.setVisibility(View.GONE);
                ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

            }
        });

        imagenes_scrollview_layout.addView(imageButton);
        arrayImagesButton.add(imageButton);
    }

}

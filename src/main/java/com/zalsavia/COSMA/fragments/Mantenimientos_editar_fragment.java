/*
 * Lets the user create or edit one maintenance record for an equipment item and saves its fields
 * through a web service. onCreateView reads the record and equipment IDs from the arguments.
 * checkCreacionEdicion then picks creation or edit mode from mantenimientoID, and checkIfHasEquipo
 * shows or hides the data form from equipoID. In creation mode three chained requests fill the
 * installation-type, installation and equipment spinners, and each selection sets an ID and loads
 * the next list. Saving posts every field. On success the returned ID is written to the fields and
 * the arguments and the mode is re-derived, so the screen turns into an edit screen. All requests
 * share one lazily created request queue and one progressDialog field.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.CustomRequest;
import com.zalsavia.COSMA.lib.DatePickerFragment;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboEquipoObject;
import com.zalsavia.COSMA.model.ComboInstalacionObject;
import com.zalsavia.COSMA.model.MantenimientoObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.model.TipoInstalacionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the save button, the image button, the three date fields and the four clear
 * buttons by view id. The document button and the fullscreen close button get their own anonymous
 * listeners in onCreateView.
 */
public class Mantenimientos_editar_fragment extends Fragment implements  View.OnClickListener{

    private TextView tvUsuarioCreador, tvUsuarioUltimaEdicion;
    LinearLayout layoutCombos, layoutDatos, layoutBoton, layoutCreador;
    Button guardarButton;
    EditText editTextDescripcion, editTextDetalle, editTextDetalleTrabajo, editTextFecha, editTextFechaLimite,
            editTextFechaRealizado, editTextCoste;
    ImageButton buttonClearFecha, buttonClearFechaLimite, buttonClearFechaRealizado, buttonClearCoste;

    ScrollView mantenimiento_scrollview;
    ImageButton Mantenimiento_Subir_Documento_button, Mantenimiento_Subir_imagen_button;
    ImageView imagen_fullscreen;
    ImageButton imagen_cerrar;
    private ArrayList<ImageButton> arrayImagesButton;
    /**
     * True exactly when mantenimientoID is nonzero. Only checkCreacionEdicion sets it, so it must
     * be re-run whenever mantenimientoID changes.
     */
    boolean edicion;
    /**
     * 0 means the record does not exist on the server yet. The value comes from the arguments or
     * from a save response, and is sent as idMantenimiento and as the id for the image and
     * document screens.
     */
    public int mantenimientoID;
    /**
     * 0 means nothing is chosen. Choosing a zero type clears instalacionID and equipoID, and
     * choosing a zero installation clears equipoID, so downstream IDs never outlive their parent
     * choice.
     */
    int equipoID, instalacionID, tipoInstalacionID;
    CustomRequest customRequest = new CustomRequest();
    /**
     * Every request method overwrites this field with a new non-cancelable dialog, and that
     * request's callbacks dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Set true when a request starts and false when its response or failure is handled.
     */
    boolean loading;
    //Spinners
    Spinner equiposSpinner;
    Spinner instalacionesSpinner;
    Spinner tipoInstalacionSpinner;
    ArrayAdapter<String> instalacionesAdapter;
    ArrayAdapter<String> tiposInstalacionAdapter;
    ArrayAdapter<String> equiposAdapter;
    /**
     * Backing lists for the three spinner adapters. Each string's index matches the position of
     * its object in the parsed list kept by the selection listener.
     */
    public ArrayList<String> arrayEquipos;
    public ArrayList<String> arrayInstalaciones;
    public ArrayList<String> arrayTipoInstalacion;

    /**
     * Created by the first request method that needs it and reused by all later requests.
     * onDestroy stops it.
     */
    private RequestQueue requestQueue;
    private SharedPreferences preferences;    // para guardar datos
    boolean cambios;    // indica si se guardaron cambios

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mantenimiento_editar, container, false);

        // Registers this instance as the last fragment in the GlobalData singleton.
        GlobalData.getInstance().setLastFragment(this);

        // The IDs are reset because onCreateView runs again on the same instance when it returns
        // from the back stack. Only the arguments then decide the IDs, not values left over from
        // the old view.
        equipoID = 0;
        instalacionID = 0;
        tipoInstalacionID = 0;
        mantenimientoID = 0;

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // getArguments() must be set by the caller. When the "mantenimiento" entry is missing and
        // no save has stored the IDs in the arguments, both IDs stay 0 and the screen opens as a
        // new maintenance with the combos.
        MantenimientoObject mantenimientoObject = getArguments().getParcelable("mantenimiento");
        // A passed record supplies both IDs. Its fields are copied into the form further down, but
        // only in edit mode.
        if(mantenimientoObject != null){
            mantenimientoID = mantenimientoObject.Mantenimiento;
            equipoID = mantenimientoObject.Equipo;
        }
        // These entries win over the parcel because setMantenimiento writes them after each
        // successful save. For example, if a save returns ID 57, the arguments hold 57, and the
        // rebuilt view opens in edit mode for 57 even when no "mantenimiento" parcel was given.
        if (getArguments().getInt("idMantenimiento", 0) != 0) {
            mantenimientoID = getArguments().getInt("idMantenimiento");
            equipoID = getArguments().getInt("idEquipo");
        }

        layoutCombos = view.findViewById(R.id.editar_mantenimiento_layout_combos);
        layoutDatos = view.findViewById(R.id.editar_mantenimiento_layout_datos);
        layoutBoton = view.findViewById(R.id.editar_mantenimiento_layout_button);
        layoutCreador = view.findViewById(R.id.editar_mantenimineto_creador);
        mantenimiento_scrollview = view.findViewById(R.id.editar_mantenimiento_scrollview);
        tipoInstalacionSpinner = view.findViewById(R.id.spinner_tipo_instalacion);
        instalacionesSpinner = view.findViewById(R.id.spinner_instalaciones);
        equiposSpinner = view.findViewById(R.id.spinner_equipos);
        arrayTipoInstalacion = new ArrayList<String>();
        arrayInstalaciones = new ArrayList<String>();
        arrayEquipos = new ArrayList<String>();
        guardarButton = view.findViewById(R.id.editar_mantenimiento_guardar_button);
        // The save button goes through onClick to guardar, which calls setMantenimiento.
        guardarButton.setOnClickListener(this);

        Mantenimiento_Subir_Documento_button = view.findViewById(R.id.Mantenimiento_Subir_Documento_button);
        Mantenimiento_Subir_imagen_button = view.findViewById(R.id.Mantenimiento_Subir_imagen_button);
        // Only the image button is routed through onClick. The document button gets its own
        // listener near the end of this method.
        Mantenimiento_Subir_imagen_button.setOnClickListener(this);

        editTextDescripcion = view.findViewById(R.id.editar_mantenimiento_edit_descripcion);
        editTextDetalle = view.findViewById(R.id.editar_observaciones);
        editTextDetalleTrabajo = view.findViewById(R.id.editar_mantenimiento_edit_detalle_trabajo_realizado);
        editTextFecha = view.findViewById(R.id.editar_mantenimiento_edit_fecha);
        editTextFechaLimite = view.findViewById(R.id.editar_mantenimiento_edit_fecha_limite);
        editTextFechaRealizado = view.findViewById(R.id.editar_mantenimiento_edit_fecha_realizado);
        editTextCoste = view.findViewById(R.id.editar_mantenimiento_edit_coste);

        // The date fields open a date picker when tapped. The picker writes the chosen date back
        // into the tapped field.
        editTextFecha.setOnClickListener(this);
        editTextFechaLimite.setOnClickListener(this);
        editTextFechaRealizado.setOnClickListener(this);

        tvUsuarioCreador = view.findViewById(R.id.tvUsuarioCreadorMantenimiento);
        tvUsuarioUltimaEdicion = view.findViewById(R.id.tvUsuarioUltimaEdicionMantenimiento);


        buttonClearFecha = view.findViewById(R.id.editar_mantenimiento_button_clear_fecha);
        buttonClearFechaLimite = view.findViewById(R.id.editar_mantenimiento_button_clear_fecha_limite);
        buttonClearFechaRealizado = view.findViewById(R.id.editar_mantenimiento_button_clear_fecha_realizado);
        buttonClearCoste = view.findViewById(R.id.editar_mantenimiento_button_clear_coste);

        // Each clear button empties its own field. A cleared date is sent as whatever
        // FechaObject.fechaForPost makes of empty text.
        buttonClearFecha.setOnClickListener(this);
        buttonClearFechaLimite.setOnClickListener(this);
        buttonClearFechaRealizado.setOnClickListener(this);
        buttonClearCoste.setOnClickListener(this);

        // The fullscreen image and its close button overlay the form. The close listener below
        // hides both again and brings back the scroll view and action bar.
        imagen_fullscreen = view.findViewById(R.id.imgDisplay);
        imagen_cerrar = view.findViewById(R.id.btnCerrar);
        arrayImagesButton = new ArrayList<ImageButton>();
        // This runs only after every view is looked up, because it and checkIfHasEquipo change the
        // visibility of the combo, data, button and creator layouts.
        checkCreacionEdicion();

        if(edicion && mantenimientoObject != null) {   // si es editar, seteamos los campos
            // edicion is true only when mantenimientoID is nonzero. An object whose
            // Mantenimiento is 0 opens in creation mode.
            editTextDescripcion.setText(mantenimientoObject.Descripcion);
            editTextDetalle.setText(mantenimientoObject.Detalle);
            editTextDetalleTrabajo.setText(mantenimientoObject.DetalleTrabajo);
            // Stored dates go through FechaObject.dateToFecha to get the text shown in the date
            // fields.
            editTextFecha.setText(FechaObject.dateToFecha(mantenimientoObject.Fecha));
            editTextFechaLimite.setText(FechaObject.dateToFecha(mantenimientoObject.FechaLimite));
            editTextFechaRealizado.setText(FechaObject.dateToFecha(mantenimientoObject.FechaRealizado));
            // Any comma in the text form of the cost becomes a dot. For example, "12,5" is shown
            // as "12.5", and setMantenimiento turns it back into "12,5" when posting.
            editTextCoste.setText(String.valueOf(mantenimientoObject.Coste).replace(",", "."));
            // String.valueOf writes the text "null" if a user description is null.
            tvUsuarioCreador.setText(String.valueOf(mantenimientoObject.UsuarioCreadorDesc));   // mostrar los usuarios
            tvUsuarioUltimaEdicion.setText(String.valueOf(mantenimientoObject.UsuarioRealizadorDesc));
            layoutCreador.setVisibility(View.VISIBLE);
        } else if (!edicion) {    // si es creación, cargamos los combos
            // A new record has no creator or last editor yet, so the row that shows them stays
            // hidden.
            layoutCreador.setVisibility(View.GONE);
            // Starts the spinner chain: types, then installations for the chosen type, then
            // equipment for the chosen installation.
            getTiposInstalacion();
        }


        imagen_cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imagen_fullscreen.setVisibility(View.GONE);
                imagen_cerrar.setVisibility(View.GONE);
                mantenimiento_scrollview.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();


            }
        });

        // Because replace() destroys this view, coming back runs onCreateView again, and the IDs
        // are re-read from the arguments, where each successful save also stores them. The value 2 for
        // "tipoDocumentos" is passed through as is.
        Mantenimiento_Subir_Documento_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkIfHasEquipo hides this button while mantenimientoID or equipoID is 0, so
                // the document screen only opens for a saved record.
                VerDocumentos_fragment verDocumentosAlbaran = new VerDocumentos_fragment();
                Bundle args = new Bundle();
                args.putInt("id",mantenimientoID);
                args.putInt("tipoDocumentos",2);
                verDocumentosAlbaran.setArguments(args);
                // With replace plus addToBackStack, pressing back destroys the document screen and
                // rebuilds this view from the arguments.
                getFragmentManager().beginTransaction()
                        .replace(R.id.flContenedor, verDocumentosAlbaran).addToBackStack(null).commit();
            }
        });

        return view;
    }


    /**
     * Picks one of three states. With equipoID 0, the form, save button and attachment buttons are
     * all hidden. With equipment chosen but mantenimientoID 0, the form and save button show but
     * the attachment buttons stay hidden and fechaRealizado is disabled. With both IDs set,
     * everything shows and fechaRealizado can be edited.
     */
    private void checkIfHasEquipo() {
        // dependiendo de si hay equipos o no, activamos los campos del fragment
        if (equipoID == 0) {
            layoutDatos.setVisibility(View.GONE);
            Mantenimiento_Subir_Documento_button.setVisibility(View.GONE);
            Mantenimiento_Subir_imagen_button.setVisibility(View.GONE);
            layoutBoton.setVisibility(View.GONE);
            // The completion date can only be entered once the record exists and an equipment item
            // is set.
            editTextFechaRealizado.setEnabled(false);
        } else {
            // Si hay equipo elegido ponemos visibles los campos de los datos del mantenimiento
            // si ya está creado lo activamos para meter los datos
            if (mantenimientoID != 0) {
                layoutDatos.setVisibility(View.VISIBLE);
                Mantenimiento_Subir_Documento_button.setVisibility(View.VISIBLE);
                Mantenimiento_Subir_imagen_button.setVisibility(View.VISIBLE);
                layoutBoton.setVisibility(View.VISIBLE);
                editTextFechaRealizado.setEnabled(true);
            }
            // si no está creado el mantenimiento, no ponemos visibles los botones de docs e imágenes, ni es editable el fecharealizado
            else {
                layoutDatos.setVisibility(View.VISIBLE);
                Mantenimiento_Subir_Documento_button.setVisibility(View.GONE);
                Mantenimiento_Subir_imagen_button.setVisibility(View.GONE);
                editTextFechaRealizado.setEnabled(false);
                layoutBoton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Called from onCreateView and after each successful save. A first save therefore moves the
     * screen from creation to edit mode: the combos hide, the button label changes and the
     * attachment buttons appear.
     */
    protected void checkCreacionEdicion() {
        if (mantenimientoID == 0) {
            edicion = false;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.nuevo_mantenimiento));
            layoutCombos.setVisibility(View.VISIBLE);
            guardarButton.setText(R.string.crear);
        } else {
            edicion = true;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.editar_mantenimiento));
            layoutCombos.setVisibility(View.GONE);
            guardarButton.setText(R.string.guardar);
            // In edit mode the creator row is shown and the equipment combos are hidden. The
            // equipment can no longer be changed here, and equipoID keeps the value it has.
            layoutCreador.setVisibility(View.VISIBLE);
        }
        // que active campos dependiendo de si hay equipo seleccionado o no
        checkIfHasEquipo();
    }


    @Override
    public void onClick(View v) {
        // Dispatch by view id. Any view not listed here does nothing.
        switch (v.getId()) {
            case R.id.Mantenimiento_Subir_imagen_button:
                subirImagen();
                break;

            case R.id.editar_mantenimiento_button_clear_fecha:
                // Clearing only empties the text. Nothing is sent until the save button is
                // pressed.
                editTextFecha.setText("");
                break;

            case R.id.editar_mantenimiento_button_clear_fecha_limite:
                editTextFechaLimite.setText("");
                break;

            case R.id.editar_mantenimiento_button_clear_fecha_realizado:
                editTextFechaRealizado.setText("");
                break;

            case R.id.editar_mantenimiento_button_clear_coste:
                // An emptied cost is posted as empty text, because the dot-to-comma replace leaves
                // it empty.
                editTextCoste.setText("");
                break;

            case R.id.editar_mantenimiento_edit_fecha:
                // Each date field passes itself so the picker writes its result back into the same
                // field.
                showDatePickerDialog(editTextFecha);
                break;

            case R.id.editar_mantenimiento_edit_fecha_limite:
                showDatePickerDialog(editTextFechaLimite);
                break;

            case R.id.editar_mantenimiento_edit_fecha_realizado:
                showDatePickerDialog(editTextFechaRealizado);
                break;

            case R.id.editar_mantenimiento_guardar_button:
                guardar();
                break;
            default:
                break;

        }
    }

    // abre diálogo de selección de fecha
    private void showDatePickerDialog(final EditText editText) {
        DialogFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // guarda en textView, el formato en el que se visualiza
                final String selectedDate = day + "/" + (month + 1) + "/" + year;
                editText.setText(selectedDate);
            }
        });
        // llama al fragmento del DatePicker
        newFragment.show(getFragmentManager(), "datePicker");
    }


    // los siguientes tres métodos son para los tres spinners
    protected void getTiposInstalacion() {
        // The four-argument show gives an indeterminate, non-cancelable dialog, so the screen
        // stays blocked until a callback dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        loading = true;

        String uri = "tipoinstalaciones/";
        // Every request method creates the queue lazily the same way, so whichever runs first
        // builds it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The user id and hash come from the default preferences under "usuario" and "hash", and
        // are sent in the body of every request in this class.
        Integer IDUsuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("idUser", String.valueOf(IDUsuario));
        jsonParams.put("Hash", hash);

        // Every value in the map is already a string, so the web service gets all parameters, IDs
        // included, as JSON strings.
        JSONObject parametro = new JSONObject(jsonParams);
        JSONArray jsonArray = new JSONArray();

        // insertamos el objeto jSONObject con los parámetros para el WS en la posición 0 del JSONArray
        try {
            // JsonArrayRequest needs a JSONArray body, so the one parameter object goes at index 0
            // of an empty array.
            jsonArray.put(0, parametro);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A POST whose body and expected response are both JSON arrays. The response listener runs
        // on the main thread, so the views can be touched directly.
        JsonArrayRequest requestTiposInstalacion = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(uri), jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        System.out.println("*********onResponse");
                        if (response != null) {  // si hay respuesta no nula, recibimos el JSON
                            try {
                                // The parsed list is final so the selection listener can map a
                                // spinner position back to its object. This works because the
                                // strings are added in the same order.
                                final ArrayList<TipoInstalacionObject> tipos =  TipoInstalacionObject.tiposInstalacionesArray(response);
                                System.out.println("Tipos Equipo Descargados: " + tipos.size());
                                // metemos en el array de string la descripción de cada tipo de instalación
                                for (int i = 0; i < tipos.size(); i++) {
                                    arrayTipoInstalacion.add(i, (String) tipos.get(i).Descripcion);
                                }
                                tiposInstalacionAdapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item, arrayTipoInstalacion);
                                tipoInstalacionSpinner.setAdapter(tiposInstalacionAdapter);
                                // A spinner reports its initial selection after the adapter is
                                // set. The first type is therefore chosen at once, and if its ID
                                // is nonzero the installations load straight away.
                                tipoInstalacionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // obtenemos el objeto tipo instalación elegido en el combo y obtenemos el atributo TipoInstalacion
                                        TipoInstalacionObject tipoInstalacion = tipos.get(position);
                                        System.out.println("Tipo instalacion seleccionado: " + tipoInstalacion.Descripcion);
                                        tipoInstalacionID = tipoInstalacion.TipoInstalacion;

                                        // si se elige un tipo de instalación, se buscan sus instalaciones y activamos el combo
                                        if (tipoInstalacionID != 0) {
                                            instalacionesSpinner.setVisibility(View.VISIBLE);
                                            getComboInstalaciones();
                                        } else {
                                            instalacionesSpinner.setVisibility(View.GONE);
                                            equiposSpinner.setVisibility(View.GONE);
                                            instalacionID = 0;
                                            equipoID = 0;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }

                                });

                                // The dialog is dismissed both on the normal path and when parsing
                                // throws, so a bad response never leaves the screen blocked.
                                loading = false;
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                loading = false;
                                progressDialog.dismiss();
                            }
                        } else {
                            System.out.println("********Error. Mantenimiento no creado/editado correctamente.");
                            loading = false;
                            progressDialog.dismiss();
                            // No se ha podido completar la operación
                            showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                progressDialog.dismiss();
                // The user only gets a toast on network or HTTP failure, and the error message
                // goes to the log.
                Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
                System.out.println("****************************OnErrorResponse");
                Log.d("Editar mantenimientos", "Error Respuesta en JSON: " + error.getMessage());
            }
        });

        requestQueue.add(requestTiposInstalacion);
    }


    /**
     * Second link of the chain. It runs again each time a nonzero type is picked, with
     * tipoInstalacionID added to the parameters, and the response replaces the previous
     * installation list.
     */
    protected void getComboInstalaciones() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        loading = true;

        String uri = "instalacionescombo/";
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer IDUsuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("idUser", String.valueOf(IDUsuario));
        jsonParams.put("Hash", hash);
        jsonParams.put("tipoInstalacion", String.valueOf(tipoInstalacionID));

        JSONObject parametro = new JSONObject(jsonParams);
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray.put(0, parametro);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest requestInstalaciones = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(uri), jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response != null) {
                                final ArrayList<ComboInstalacionObject> instalaciones = ComboInstalacionObject.instalacionesComboArray(response);
                                // The list is cleared because this method can run many times per
                                // view, once for every type chosen.
                                arrayInstalaciones.clear();
                                for (int i = 0; i < instalaciones.size(); i++) {
                                    arrayInstalaciones.add(i, (String) instalaciones.get(i).Nombre);
                                }
                                instalacionesAdapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item, arrayInstalaciones);
                                instalacionesSpinner.setAdapter(instalacionesAdapter);
                                // Setting a new adapter fires the initial selection again, so the
                                // first installation is picked and its equipment starts loading
                                // without user action.
                                instalacionesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // selección de la instalación
                                        ComboInstalacionObject instalacion = instalaciones.get(position);
                                        System.out.println("Instalación seleccionada: " + instalacion.Nombre);
                                        instalacionID = instalacion.Instalacion;

                                        // si se elige la instalación, se buscan sus equipos y activamos el combo
                                        if (instalacionID != 0) {
                                            equiposSpinner.setVisibility(View.VISIBLE);
                                            getComboEquipos();
                                        } else {
                                            equiposSpinner.setVisibility(View.GONE);
                                            equipoID = 0;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }

                                });


                            }
                            // The dialog is dismissed even when the response is null, in which
                            // case the spinner keeps its previous contents.
                            loading = false;
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here only dismisses the dialog and shows a toast.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
            }
        });
        // añadimos la request a la cola
        requestQueue.add(requestInstalaciones);
    }


    /**
     * Last link of the chain, sent with the chosen installation. Picking equipment sets equipoID
     * and re-runs checkIfHasEquipo, which reveals the form and save button in creation mode.
     */
    protected void getComboEquipos() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        loading = true;

        String uri = "equiposcombo/";
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer IDUsuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("idUser", String.valueOf(IDUsuario));
        jsonParams.put("Hash", hash);
        jsonParams.put("idInstalacion", String.valueOf(instalacionID));

        JSONObject parametro = new JSONObject(jsonParams);
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray.put(0, parametro);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest requestEquipos = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(uri), jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response != null) {
                                final ArrayList<ComboEquipoObject> equipos = ComboEquipoObject.comboEquiposArray(response);
                                System.out.println("Equipos Descargados: " + equipos.size());
                                // The list is cleared because this runs again for every
                                // installation chosen.
                                arrayEquipos.clear();
                                for (int i = 0; i < equipos.size(); i++) {
                                    arrayEquipos.add(i, (String) equipos.get(i).Nombre);
                                }
                                equiposAdapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item, arrayEquipos);
                                equiposSpinner.setAdapter(equiposAdapter);
                                equiposSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // selección del equipo
                                        ComboEquipoObject equipo = equipos.get(position);
                                        System.out.println("Equipo seleccionado: " + equipo.Nombre);
                                        equipoID = equipo.Equipo;
                                        // The first equipment item is selected automatically once
                                        // the list loads, so the form can appear before the user
                                        // touches this spinner.
                                        checkIfHasEquipo();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }

                                });


                            }
                            loading = false;
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(requestEquipos);
    }


    // metodo que dado unos datos te crea o edita el mantenimiento
    protected void guardar() {
        System.out.println("GUARDAR");
        setMantenimiento();
    }


    // función que abre un nuevo fragmento para ver las imágenes asociadas al mantenimiento y en él se pueden añadir
    protected void subirImagen() {

        try {
            VerImagenes_fragment verImagenesAlbaran = new VerImagenes_fragment();
            Bundle args = new Bundle();
            args.putInt("id", mantenimientoID);
            verImagenesAlbaran.setArguments(args);

            FragmentManager fragmentManager = getFragmentManager();
            // The image screen is added on top in the same container and put on the back stack.
            fragmentManager.beginTransaction().hide(this).add(R.id.flContenedor, verImagenesAlbaran).addToBackStack(null).commit();
            args.putInt("tipoDocumentos", 2);

        } catch (Throwable e) {
            // Any error while starting the transaction is shown in an alert instead of being
            // thrown.
            showAlertDialog(e.getMessage());
        }

    }


    // metodo web service que crea o edita el mantenimiento segun los datos guardados
    protected void setMantenimiento() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        loading = true;

        String uri = "mantenimientosupdate/";
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        // parse de fecha de mantenimiento desde el dd/mm/aaaa para guardar el mantenimiento correctamente
        String fecha = FechaObject.fechaForPost(editTextFecha.getText().toString());
        String fechaLimite = FechaObject.fechaForPost(editTextFechaLimite.getText().toString());
        String fechaRealizado = FechaObject.fechaForPost(editTextFechaRealizado.getText().toString());
        String descripcion = editTextDescripcion.getText().toString().trim();
        String detalle = editTextDetalle.getText().toString().trim();
        String detalleTrabajo = editTextDetalleTrabajo.getText().toString().trim();
        String coste = editTextCoste.getText().toString().trim();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer IDUsuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("idUser", String.valueOf(IDUsuario));
        jsonParams.put("Hash", hash);
        // This is 0 until the first successful save returns an ID.
        jsonParams.put("idMantenimiento", String.valueOf(mantenimientoID));
        jsonParams.put("idEquipo", String.valueOf(equipoID));
        jsonParams.put("fecha", fecha);
        jsonParams.put("descripcion", descripcion);
        jsonParams.put("detalle", detalle);
        jsonParams.put("fechaLimite", fechaLimite);
        jsonParams.put("fechaRealizado", fechaRealizado);
        jsonParams.put("detalleTrabajo", detalleTrabajo);
        // This reverses the comma-to-dot change made when the form was filled. For example, "12.5"
        // is sent as "12,5".
        jsonParams.put("coste", coste.replace(".", ","));

        JSONObject parametro = new JSONObject(jsonParams);

        // Unlike the combo requests, the body is the parameter object itself and not an array.
        JsonObjectRequest requestMantenimiento = new JsonObjectRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(uri), parametro,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("*********onResponse");
                        final ResultadoObject res = new ResultadoObject(response);
                        // Success needs both a nonzero Flag and a nonzero returned ID. Anything
                        // else shows the server's MensajeError in an alert.
                        if (res.Flag != 0 && res.IDMantenimiento != 0) {
                            loading = false;
                            progressDialog.dismiss();
                            // recibimos el id del mantenimiento si es correcto

                            cambios = true;
                            mantenimientoID = res.IDMantenimiento;
                            // Writing the IDs into the arguments lets the view rebuilt after the
                            // document screen reopen in edit mode for this record.
                            getArguments().putInt("idMantenimiento", mantenimientoID);
                            getArguments().putInt("idEquipo", equipoID);
                            // Re-deriving the mode after the ID changes hides the combos, relabels
                            // the button, shows the attachment buttons and enables fechaRealizado.
                            checkCreacionEdicion();
                            showAlertDialog("Mantenimiento guardado correctamente");   // Guardado correctamente

                        } else {
                            loading = false;
                            progressDialog.dismiss();
                            // No se ha podido completar la operación
                            showAlertDialog(res.MensajeError);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves mantenimientoID unchanged, so pressing save again
                // repeats the same create or update.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(requestMantenimiento);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /*
     * Alert Dialog to show messages
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(R.string.app_name);
        dialog.setMessage(msg);

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no hace nada al pulsar OK
            }
        });
        dialog.show();
    }

}

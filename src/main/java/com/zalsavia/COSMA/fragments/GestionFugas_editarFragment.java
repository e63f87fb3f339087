/*
 * Shows a form that creates or edits a water leak record. It loads an existing record from the
 * fragment arguments and sends changes to a web service. The field fugaID picks the mode: zero
 * means a new leak, and checkCreacionEdicion switches titles, buttons and hidden controls to
 * match. After a successful save, the returned id moves the form into edit mode. In create mode,
 * choosing a detection date fetches a proposed leak number for that year, and the number is
 * checked again when confirmed or when its field loses focus. Other actions open attached images
 * and documents, fill coordinates from GPS, show a static satellite image, and download and open
 * the leak's PDF sheet.
 */
package com.zalsavia.COSMA.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboObject;
import com.zalsavia.COSMA.model.GestionFugaObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.GpsTracker;
import com.zalsavia.COSMA.utils.SpinnerMaestra;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button and date field, and as a TextWatcher on the
 * detection and repair dates so the day count follows both of them.
 */
public class GestionFugas_editarFragment extends Fragment  implements View.OnClickListener, TextWatcher{

    /**
     * Longitude: an optional sign, then 0 to 179 with up to ten decimals and no leading zero, or
     * 180 followed by a point and only zeros. For example "-3.7038" and "179.5" match, while "181"
     * and "03.5" do not.
     */
    private final Pattern eRegularLongitud = Pattern
            .compile("^[\\-\\+]?(0(\\.\\d{1,10})?|([1-9](\\d)?)(\\.\\d{1,10})?|1[0-7]\\d{1}(\\.\\d{1,10})?|180\\.0{1,10})$");

    /**
     * Latitude: an optional sign, then 0 to 89 with up to ten decimals, or 90 with an optional
     * all-zero decimal part. So "40.4168" and "90" match, while "90.5" and "91" do not.
     */
    private final Pattern eRegularLatitud = Pattern
            .compile("^[\\-\\+]?((0|([1-8]\\d?))(\\.\\d{1,10})?|90(\\.0{1,10})?)$");
    /**
     * Request code passed when asking for storage write permission before the PDF sheet is saved.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    public ArrayList<String> arrayMetodoDeteccion,arrayAjusteLocalizacion;
    public int Numero,Numeroid;
    /**
     * Argument key under which the caller passes the leak as a Parcelable. When nothing is stored
     * under it, fugaObject stays null and the form opens in create mode.
     */
    public static final String GESTION_FUGAS = "GestionFugas";
    /**
     * tvFugaAno shows the "/year" suffix next to the editable leak number in create mode.
     */
    TextView tvFugaEditable,tvFugaAno;
    TextView tvseparadorCrearObra,tvseparadorTipoFuga,tvfuga,editardiasEntreDeteccionReparacion;
    private Context context = getActivity();
    EditText editar_situacion, editar_sector,editar_subsector, editar_longitud, editar_latidud, editar_fechaDetecion, editar_fechaPlanificadaReparacion, editar_fechaReparacion, editar_Materialtuberia, editar_Diametrotuberia, editar_tipoRotura, editar_observaciones, editar_observacionesGenerales,editar_Fuga;
    Button guardarButton;
    /**
     * year is the detection year in create mode and is sent when asking for a leak number.
     * FechaDeteccion holds the year of the stored record and FechaDeteccionNueva the year now in
     * the date field. Saving in edit mode is allowed only while the two are equal.
     */
    int FechaDeteccionNueva, year = 0,FechaDeteccion;
    ImageButton Gestion_Fugas_subir_imagen_button,Gestion_Fugas_subir_Documento_button,ubicacion_button,VerMapaButton,buttonClearFecha;
    Spinner metodoDeteccion_spinner;
    Spinner ajusteLocalizacion_spinner;
    ArrayAdapter<ComboObject> metodoDeteccionAdapter;
    ArrayAdapter<String> ajusteLocalizacionAdapter;
    private SharedPreferences preferences;
    Button generarpdfButton;
    private int VALOR_RETORNO = 1;
    /**
     * Server id of the leak. Zero means not yet saved, and checkCreacionEdicion reads that as
     * create mode. The image, document, PDF and save requests all send this id.
     */
    public int fugaID;
    /**
     * A new tracker is created on every tap of the location button.
     */
    private GpsTracker gpsTracker;
    protected LocationManager locationManager;
    private LatLng position;
    private FusedLocationProviderClient fusedLocationClient;
    private GoogleMap mMap;
    /**
     * Set from the "mapa" argument. When true, the image and document screens go into the map
     * container instead of the main content container.
     */
    boolean mapa = false;
    /**
     * Null in create mode. In edit mode it supplies the initial field values and the fallbacks
     * used by validarCampos.
     */
    GestionFugaObject fugaObject=null;
    ImageView imgMap;
    GoogleMap map;
    /**
     * Shared by the save and PDF requests; each of those requests dismisses it in both its success
     * and error listeners.
     */
    ProgressDialog progressDialog;
    /**
     * Created by the first method that sends a request, then reused for all later ones.
     */
    private RequestQueue requestQueue;
    /**
     * Last number read from the leak number field when it lost focus.
     */
    int fugaid2=0;
    private String uri;
    MapView mapView;
    private String map_static_key="YOUR_GOOGLE_MAPS_STATIC_API_KEY";
    private String apikey ;
    /**
     * edicion is true when fugaID is nonzero and is assigned only in checkCreacionEdicion; the
     * detection date watcher, onClick and validarCampos all branch on it. loading is set when a
     * save starts and cleared when the server reports a failure.
     */
    boolean loading,cambios,edicion;
    RadioGroup rgDescripcionFuga,rgCrearObra;
    RadioButton rbInterna,rbExterna,rbCrearObra,rbNoCrearObra;


    /**
     * Inflates the form, reads the leak and the map flag from the arguments, binds views and
     * listeners, chooses the mode, and fills the fields when editing. It then loads both spinners
     * from their combo endpoints, preselecting the leak's stored values or 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gestion_fugas_editar, container, false);

        GlobalData.getInstance().setLastFragment(this);


        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The caller must supply an arguments bundle; only the leak inside it may be absent.
        fugaObject = this.getArguments().getParcelable(GESTION_FUGAS);
        mapa = this.getArguments().getBoolean("mapa");

        view.setBackgroundColor(Color.WHITE);
        // Without a leak, fugaID and Numeroid stay 0, which checkCreacionEdicion treats as a new
        // record.
        if (fugaObject!=null)
        {
            fugaID = fugaObject.Fuga;
            Numeroid= fugaObject.Numero;

        }

        tvseparadorCrearObra = view.findViewById(R.id.tvseparadorCrearObra);
        tvseparadorTipoFuga = view.findViewById(R.id.tvseparadorTipoFuga);
        tvfuga = view.findViewById(R.id.tvfuga);
        editar_situacion = view.findViewById(R.id.editar_situacion);
        editar_sector = view.findViewById(R.id.editar_sector);
        editar_subsector = view.findViewById(R.id.editar_subsector);
        editar_longitud = view.findViewById(R.id.editar_longitud);
        editar_latidud = view.findViewById(R.id.editar_latidud);
        editar_fechaDetecion = view.findViewById(R.id.editar_fechaDetecion);
        // The detection date opens the calendar on click. It is watched both by this fragment, for
        // the day count, and by the anonymous watcher below, for the year and the number.
        editar_fechaDetecion.setOnClickListener(this);
        editar_fechaDetecion.addTextChangedListener(this);
        editar_fechaPlanificadaReparacion = view.findViewById(R.id.editar_fechaPlanificadaReparacion);
        editar_fechaPlanificadaReparacion.setOnClickListener(this);
        // The repair date is watched only by this fragment, so changing it only updates the day
        // count.
        editar_fechaReparacion = view.findViewById(R.id.editar_fechaReparacion);
        editar_fechaReparacion.setOnClickListener(this);
        editar_fechaReparacion.addTextChangedListener(this);
        editardiasEntreDeteccionReparacion = view.findViewById(R.id.editardiasEntreDeteccionReparacion);
        editar_Materialtuberia = view.findViewById(R.id.editar_Materialtuberia);
        editar_Diametrotuberia = view.findViewById(R.id.editar_Diametrotuberia);
        editar_tipoRotura = view.findViewById(R.id.editar_tipoRotura);
        editar_observaciones = view.findViewById(R.id.editar_observaciones);
        editar_observacionesGenerales = view.findViewById(R.id.editar_observacionesGenerales);
        guardarButton = view.findViewById(R.id.guardarButton);
        guardarButton.setOnClickListener(this);

        ubicacion_button = view.findViewById(R.id.ubicacion_button);
        ubicacion_button.setOnClickListener(this);

        generarpdfButton = view.findViewById(R.id.generarpdfButton);
        generarpdfButton.setOnClickListener(this);
        // The clear button empties the repair date, which also refreshes the day count through the
        // watcher.
        buttonClearFecha = view.findViewById(R.id.gestionfuga_button_clear_fecha_reparacion);
        buttonClearFecha.setOnClickListener(this);
        Gestion_Fugas_subir_imagen_button = view.findViewById(R.id.Mantenimiento_Subir_imagen_button);
        Gestion_Fugas_subir_imagen_button.setOnClickListener(this);
        Gestion_Fugas_subir_Documento_button = view.findViewById(R.id.Mantenimiento_Subir_Documento_button);
        Gestion_Fugas_subir_Documento_button.setOnClickListener(this);
        metodoDeteccion_spinner = view.findViewById(R.id.metodoDeteccion_spinner);
        ajusteLocalizacion_spinner = view.findViewById(R.id.ajusteLocalizacion_spinner);
        rgDescripcionFuga = view.findViewById(R.id.rgDescripcionFuga);
        rbInterna = view.findViewById(R.id.rbInterna);
        rbExterna = view.findViewById(R.id.rbExterna);
        rgCrearObra = view.findViewById(R.id.rgCrearObra);
        rbCrearObra = view.findViewById(R.id.rbCrearObra);
        rbNoCrearObra = view.findViewById(R.id.rbNoCrearObra);
        VerMapaButton = view.findViewById(R.id.VerMapaButton);
        VerMapaButton.setOnClickListener(this);
        imgMap = view.findViewById(R.id.imgMap);

        rgDescripcionFuga.setEnabled(true);

        // Checking Interna selects the "no work" option, and unchecking it selects "create work".
        // The Externa listener below mirrors this, so picking the leak type presets the work
        // option; the user can still change it afterwards.
        rbInterna.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rbInterna.isChecked()){
                    rbNoCrearObra.setChecked(true);
                }else {
                    rbCrearObra.setChecked(true);
                }
            }
        });

        rbExterna.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rbExterna.isChecked()){
                    rbCrearObra.setChecked(true);
                }else {
                    rbNoCrearObra.setChecked(true);
                }
            }
        });

        editar_Fuga = view.findViewById(R.id.editar_Fuga);
        tvFugaEditable = view.findViewById(R.id.tvFugaEditable);
        tvFugaAno = view.findViewById(R.id.tvFugaAno);
        // In create mode the number field and its year suffix are shown but disabled until a
        // detection date is entered. Edit mode hides them in checkCreacionEdicion.
        tvFugaEditable.setVisibility(View.VISIBLE);
        editar_Fuga.setVisibility(View.VISIBLE);
        tvFugaAno.setVisibility(View.VISIBLE);
        tvFugaEditable.setEnabled(false);
        editar_Fuga.setEnabled(false);
        tvFugaAno.setEnabled(false);
        // Confirming the number from the keyboard asks the server whether that number is free in
        // the current year, then moves focus to the location field. An empty field is ignored and
        // the event is reported as not handled.
        editar_Fuga.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Runs for any editor action id other than 0, or for a key event that is not the
                // press-down half. A hardware Enter key therefore reaches the check only on its
                // release.
                if ((actionId != 0 ||
                        event.getAction() != KeyEvent.ACTION_DOWN)) {

                    if(!editar_Fuga.getText().toString().isEmpty()){
                        int fugaid = Integer.parseInt(String.valueOf(editar_Fuga.getText()));
                        getUltimaFuga(fugaid,year);
                        editar_situacion.requestFocus();
                    handled = true;}


                }return handled;

            }
        });
        // Leaving the number field also checks it. Since create mode refuses to save while this
        // field has focus, a typed number is checked before the save can go ahead.
        editar_Fuga.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !editar_Fuga.getText().toString().isEmpty())
                {
                    fugaid2 = Integer.parseInt(String.valueOf(editar_Fuga.getText()));
                    getUltimaFuga(fugaid2,year);
                }
            }
        });

        // The anonymous watcher tracks the detection year. In create mode it parses "dd-MM-yyyy":
        // for "15-03-2023" it sets year to 2023, shows "/2023", and asks the server for a number
        // for that year with id 0. Text that does not parse is logged and ignored.
        editar_fechaDetecion.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!edicion) {
                    // Choosing a date unlocks the number field, so the user can then type a
                    // different number and have it checked.
                    tvFugaEditable.setEnabled(true);
                    editar_Fuga.setEnabled(true);
                    tvFugaAno.setEnabled(true);
                    SimpleDateFormat formatofecha = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat formatoanio = new SimpleDateFormat("yyyy");
                    String fecha = editar_fechaDetecion.getText().toString();
                    java.util.Date anogerman = null;
                    try {
                        anogerman = formatofecha.parse(fecha);
                        String anio = formatoanio.format(anogerman);
                        year = Integer.parseInt(anio);
                        tvFugaAno.setText("/" + anio);
                        getUltimaFuga(0, year);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Dates loaded from the server use '/', dates picked in the calendar use '-'
                    SimpleDateFormat formatofecha = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat formatoanio = new SimpleDateFormat("yyyy");
                    String fecha = editar_fechaDetecion.getText().toString();
                    java.util.Date anogerman = null;
                    try {
                        // A date loaded from the server, such as "15/03/2023", sets both years to
                        // 2023. A later pick such as "20-04-2024" sets only FechaDeteccionNueva to
                        // 2024, and onClick then refuses the save.
                        if (fecha.contains("/")) {
                            anogerman = formatofecha.parse(fecha);
                            String anio = formatoanio.format(anogerman);
                            FechaDeteccion = Integer.parseInt(anio);
                            FechaDeteccionNueva = Integer.parseInt(anio);
                        } else {
                            formatofecha = new SimpleDateFormat("dd-MM-yyyy");
                            formatoanio = new SimpleDateFormat("yyyy");
                            fecha = editar_fechaDetecion.getText().toString();
                            anogerman = formatofecha.parse(fecha);
                            String anio = formatoanio.format(anogerman);
                            FechaDeteccionNueva = Integer.parseInt(anio);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Refreshes the header from the stored number and year, for example number 12
                    // in 2023 passes 12, "/" and 2023 to the fuga string.
                    tvfuga.setText(getString(R.string.fuga, Numeroid, "/", FechaDeteccion));
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });


        // Must run before the fields are filled. It sets edicion, so the setText calls below go
        // through the edit branch of the date watcher and store the loaded year in FechaDeteccion
        // and FechaDeteccionNueva.
        checkCreacionEdicion();

        if (edicion) {

            editar_situacion.setText(fugaObject.Situacion);
            editar_sector.setText(fugaObject.Sector);
            editar_subsector.setText(fugaObject.Subsector);
            editar_longitud.setText(String.valueOf(fugaObject.Longitud));
            editar_latidud.setText(String.valueOf(fugaObject.Latitud));
            // Setting the detection date fires both watchers. The repair date is set after it, and
            // the day count is then computed explicitly from both texts.
            editar_fechaDetecion.setText((FechaObject.dateToFecha(fugaObject.FechaDeteccion)));
            editar_fechaPlanificadaReparacion.setText(FechaObject.dateToFecha(fugaObject.FechaPlanificadaReparacion));
            editar_fechaReparacion.setText(FechaObject.dateToFecha(fugaObject.FechaReparacion));
            editardiasEntreDeteccionReparacion.setText(String.valueOf(FechaObject.DiferenciaEnDiasDosFechas(editar_fechaDetecion.getText().toString(), editar_fechaReparacion.getText().toString())));

            editar_Materialtuberia.setText(fugaObject.MaterialTuberia);
            editar_Diametrotuberia.setText(fugaObject.DiametroTuberia);
            editar_tipoRotura.setText(fugaObject.TipoRotura);
            editar_observaciones.setText(fugaObject.Observaciones);
            editar_observacionesGenerales.setText(fugaObject.ObservacionesGenerales);


            // Only the stored leak type stays visible, so an existing leak's type is shown but the
            // other option cannot be picked.
            if (fugaObject.Externa)
            {
                rbExterna.setChecked(true);
                rbInterna.setVisibility(View.GONE);
                rbExterna.setVisibility(View.VISIBLE);

            }
            else
            {
                rbInterna.setChecked(true);
                rbExterna.setVisibility(View.GONE);
                rbInterna.setVisibility(View.VISIBLE);
            }
            // The type's listener has just set the work option; the stored one is shown instead.
            (fugaObject.CrearObra ? rbCrearObra : rbNoCrearObra).setChecked(true);



            // The map image is requested only after the coordinate fields hold the loaded values,
            // because its URL is built from their text.
            CargarImagenMap();

        }
        // Falls back to 0 when there is no leak; validarCampos treats a selected id of 0 as no
        // choice made.
        SpinnerMaestra.rellenarSpinner(metodoDeteccion_spinner, getActivity(), "GestionesFugasMetodosDeteccionesCombo/", fugaObject!=null?fugaObject.MetodoDeteccion:0);

        SpinnerMaestra.rellenarSpinner(ajusteLocalizacion_spinner, getActivity(), "GestionesFugasAjustesLocalizacionesCombo/", fugaObject!=null?fugaObject.AjusteLocalizacion:0);

        return view;
    }


    @Override
    public void onClick(View view) {

        // Dispatches on the view id. Each date field opens the shared calendar picker bound to
        // that field.
        switch (view.getId()) {
            case R.id.editar_fechaDetecion:
                CalendarioTools.mostrarCalendario(editar_fechaDetecion, getFragmentManager());
                break;
            case R.id.editar_fechaPlanificadaReparacion:
                CalendarioTools.mostrarCalendario(editar_fechaPlanificadaReparacion, getFragmentManager());
                break;
            case R.id.editar_fechaReparacion:
                CalendarioTools.mostrarCalendario(editar_fechaReparacion, getFragmentManager());
                break;
            case R.id.gestionfuga_button_clear_fecha_reparacion:
                editar_fechaReparacion.setText("");
                break;
            case R.id.VerMapaButton:
                // Opens an external map viewer with a "loc:" query built from the latitude and
                // longitude texts as typed, for example "loc:40.41,-3.70".
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?q=loc:" + editar_latidud.getText() + "," + editar_longitud.getText())));
                break;
                // Both save paths check that the button is visible and hide it before sending. A
                // second tap during a pending save therefore does nothing, and the request
                // listeners show the button again.
                case R.id.guardarButton:
                    if (!edicion) {

                       // In create mode a save is refused while the number field has focus,
                       // because its availability check runs only on focus loss or an editor
                       // action.
                       if (!editar_Fuga.hasFocus()){
                           if (guardarButton.getVisibility()==View.VISIBLE)
                           {
                               if (validarCampos()) {
                                   guardarButton.setVisibility(View.INVISIBLE);
                                   setGestionFugas();
                               }
                           }
                       }else { Toast.makeText(getActivity(),"Por favor compruebe el id de fuga antes de guardar",Toast.LENGTH_LONG).show();}


                    } else {
                        // The year of an existing leak cannot be changed
                        if (FechaDeteccion == FechaDeteccionNueva) {
                            if (guardarButton.getVisibility()==View.VISIBLE)
                            {
                                if (validarCampos()) {

                                    guardarButton.setVisibility(View.INVISIBLE);
                                    setGestionFugas();

                                }
                            }
                        } else
                            Toast.makeText(getActivity(), "No se puede cambiar el año de esta fuga", Toast.LENGTH_LONG).show();
                    }
                break;
            case R.id.Mantenimiento_Subir_Documento_button:
                // The documents screen receives the leak id and type 1. This form is hidden rather
                // than replaced, and the transaction goes on the back stack, so Back returns here
                // with the entered values. Which container is used depends on mapa.
                if (!mapa) {
                    FragmentManager fragmentManager = getFragmentManager();
                    VerDocumentos_fragment verDocumentos_fragment = new VerDocumentos_fragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", fugaID);
                    bundle.putInt("tipoDocumentos", 1);
                    verDocumentos_fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().hide(this).add(R.id.flContenedor, verDocumentos_fragment).addToBackStack(null).commit();
                }
                else {
                    FragmentManager fragmentManager = getFragmentManager();
                    VerDocumentos_fragment verDocumentos_fragment = new VerDocumentos_fragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", fugaID);
                    bundle.putInt("tipoDocumentos", 1);
                    verDocumentos_fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().hide(this).add(R.id.map, verDocumentos_fragment).addToBackStack(null).commit();
                }
                break;
            case R.id.Mantenimiento_Subir_imagen_button:
                // The images screen receives the leak id. In the map-container case it also
                // receives the whole leak object.
                if (!mapa) {
                    FragmentManager fragmentManager = getFragmentManager();
                    VerImagenes_fragment verImagenes_fragment = new VerImagenes_fragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", fugaID);
                    verImagenes_fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().hide(this).add(R.id.flContenedor, verImagenes_fragment).addToBackStack(null).commit();
                    bundle.putInt("tipoDocumentos",1);
                }
                else{
                    FragmentManager fragmentManager = getFragmentManager();
                    VerImagenes_fragment verImagenes_fragment = new VerImagenes_fragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", fugaID);
                    bundle.putParcelable("object",fugaObject);

                    verImagenes_fragment.setArguments(bundle);
                    bundle.putInt("tipoDocumentos",1);
                    fragmentManager.beginTransaction().hide(this).add(R.id.map, verImagenes_fragment).addToBackStack(null).commit();
                }
                break;
            case R.id.generarpdfButton:
                // The PDF sheet is requested for the current fugaID; the button is shown only in
                // edit mode.
                obtenerInforme();
                break;
            case R.id.ubicacion_button:
                // Coordinates are formatted with a point separator and at most six decimals
                // whatever the device locale, so 40.41677543 becomes "40.416775" and fits the
                // coordinate patterns.
                final DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
                simbolos.setDecimalSeparator('.');
                final DecimalFormat formateador = new DecimalFormat("#.######", simbolos);

                gpsTracker = new GpsTracker(getActivity());
                // When the tracker cannot locate, it shows its settings prompt and the fields keep
                // their values. The map image is reloaded in both cases.
                if (gpsTracker.canGetLocation()) {
                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();
                    editar_latidud.setText(String.valueOf(formateador.format(latitude)));
                    editar_longitud.setText(String.valueOf(formateador.format(longitude)));

                } else {
                   gpsTracker.showSettingsAlert();

                }

                CargarImagenMap();
                break;
        }
    }



    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after each change to either the detection or the repair date, because this fragment
     * watches both fields. It writes the value that FechaObject.DiferenciaEnDiasDosFechas returns
     * for the two texts.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editar_fechaDetecion.getText().toString()!="" && editar_fechaReparacion.getText().toString()!="")

            editardiasEntreDeteccionReparacion.setText(String.valueOf(FechaObject.DiferenciaEnDiasDosFechas(editar_fechaDetecion.getText().toString(), editar_fechaReparacion.getText().toString())));


    }

    /**
     * Builds a static map request for a 512 by 512 hybrid image at zoom 19, with a red marker at
     * the typed coordinates. The image loads into imgMap in the background.
     */
    private void CargarImagenMap() {

        String url_str="https://maps.googleapis.com/maps/api/staticmap?" +
                "zoom=19&size=512x512&scale=1&maptype=" +
                "hybrid"+
                "&markers=color:red%7Clabel:red%7C" +
                editar_latidud.getText() +
                "," + editar_longitud.getText() +
                "&key=" + map_static_key;

        new DownloadImageTask((ImageView) imgMap)
                .execute(url_str);
    }

    /**
     * Downloads one image off the main thread and sets it on the target view once done. Any
     * failure is logged and yields a null bitmap, so the view then shows no image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


    /**
     * Sends every form value as a JSON POST to the update endpoint, together with the stored user
     * id and hash. fugaID is 0 for a new leak, and the reply supplies its id, number and year.
     */
    protected void setGestionFugas() {
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.guardando), true);

        loading = true;

        final String situacion = editar_situacion.getText().toString().trim();
        final String numero = editar_Fuga.getText().toString().trim();
        final String sector = editar_sector.getText().toString().trim();
        final String subsector = editar_subsector.getText().toString().trim();
        final String longitud = editar_longitud.getText().toString().trim();
        final String latidud = editar_latidud.getText().toString().trim();
        final String FechaDeteccion = editar_fechaDetecion.getText().toString().trim();
        final String FechaPlanificadaReparacion = editar_fechaPlanificadaReparacion.getText().toString().trim();
        final String FechaReparacion = editar_fechaReparacion.getText().toString().trim();
        final String Materialtuberia = editar_Materialtuberia.getText().toString().trim();
        final String Diametrotuberia = editar_Diametrotuberia.getText().toString().trim();
        final String TipoRotura = editar_tipoRotura.getText().toString().trim();
        final String Observaciones = editar_observaciones.getText().toString().trim();
        final String ObservacionesGenerales = editar_observacionesGenerales.getText().toString().trim();
        // Both spinners send the selected item's id as text; an id of 0 has already been rejected
        // by validarCampos.
        final String AjusteLocalizacion = String.valueOf(ajusteLocalizacion_spinner.getSelectedItemId());
        final String MetodoDeteccion = String.valueOf(metodoDeteccion_spinner.getSelectedItemId());
        // Externa is true unless Interna is the checked button. CrearObra is true only when the
        // create-work button is checked.
        final boolean Externa = rgDescripcionFuga.getCheckedRadioButtonId() != R.id.rbInterna;
        final boolean CrearObra = rgCrearObra.getCheckedRadioButtonId() == R.id.rbCrearObra;
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Without stored values, the user id is sent as 0 and the hash as an empty string.
        Integer idUser = preferences.getInt("usuario", 0);
        String Hash = preferences.getString("hash", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("Usuario", String.valueOf(idUser));
        params.put("Hash", Hash);
        params.put("Fuga", String.valueOf(fugaID));
        params.put("Numero", numero);
        params.put("Situacion", situacion);
        params.put("Sector", sector);
        params.put("Subsector", subsector);
        params.put("Longitud", longitud);
        params.put("Latitud", latidud);
        params.put("FechaDeteccion", FechaDeteccion);
        params.put("FechaPlanificadaReparacion", FechaPlanificadaReparacion);
        params.put("FechaReparacion", FechaReparacion);
        params.put("Materialtuberia", Materialtuberia);
        params.put("Diametrotuberia", Diametrotuberia);
        params.put("TipoRotura", TipoRotura);
        params.put("Observaciones", Observaciones);
        params.put("ObservacionesGenerales", ObservacionesGenerales);
        params.put("MetodoDeteccion", MetodoDeteccion);
        params.put("AjusteLocalizacion", AjusteLocalizacion);
        params.put("Externa", String.valueOf(Externa));
        params.put("CrearObra", String.valueOf(CrearObra));



        // All values go into the JSON body as strings, so the two flags are sent as "true" or
        // "false".
        JSONObject jsonParams = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("GestionesFugasUpdate/"), jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ResultadoObject resultadoObject = new ResultadoObject(response);
                        // Success needs a nonzero flag and an empty error message. The returned
                        // id, number and year replace the local ones. checkCreacionEdicion then
                        // switches the form to edit mode, because fugaID is no longer 0.
                        if (resultadoObject.Flag != 0 && resultadoObject.MensajeError.equals("")) {

                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Fuga guardada correctamente", Toast.LENGTH_LONG).show();
                                cerrarTeclado();
                            fugaID = resultadoObject.IDFuga;
                            Numeroid = resultadoObject.idNumero;
                            // The local FechaDeteccion string shadows the field, so the field is
                            // reached through the outer instance.
                            GestionFugas_editarFragment.this.FechaDeteccion = resultadoObject.ano;
                            FechaDeteccionNueva = resultadoObject.ano;
                                checkCreacionEdicion();
                            }else
                            {
                                loading = false;
                                progressDialog.dismiss();
                                showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                            }
                            // Runs for both outcomes of a delivered response; the error listener
                            // below shows the button again too.
                            guardarButton.setVisibility(View.VISIBLE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            guardarButton.setVisibility(View.VISIBLE);

                }
            });
        requestQueue.add(request);
    }



    /**
     * Clears old error marks first, then runs every check without stopping, so all bad fields are
     * marked at once. Returns false if any check failed.
     */
    private boolean validarCampos() {

        boolean flag = true;
        editar_situacion.setError(null);
        editar_sector.setError(null);
        editar_subsector.setError(null);
        editar_longitud.setError(null);
        editar_latidud.setError(null);
        editar_fechaDetecion.setError(null);
        editar_fechaPlanificadaReparacion.setError(null);
        editar_Materialtuberia.setError(null);
        editar_Diametrotuberia.setError(null);
        editar_tipoRotura.setError(null);
        // Spinner errors are shown on the selected item's view, which is cast to TextView.
        TextView errorText = (TextView) metodoDeteccion_spinner.getSelectedView();
        errorText.setError(null);
        TextView errorText2 = (TextView) ajusteLocalizacion_spinner.getSelectedView();
        errorText2.setError(null);
        rbExterna.setError(null);
        rbInterna.setError(null);
        rbCrearObra.setError(null);
        rbNoCrearObra.setError(null);

        editar_Fuga.setError(null);

        Matcher mLongitud;
        // Coordinates are trimmed before matching, so surrounding spaces do not fail the pattern.
        mLongitud = eRegularLongitud.matcher(editar_longitud.getText().toString().trim());
        if (!mLongitud.matches()) {
            editar_longitud.setError("Formato no valido");
            flag = false;
        }

        Matcher mLatitud;
        mLatitud = eRegularLatitud.matcher(editar_latidud.getText().toString().trim());

        if (!mLatitud.matches()) {
            editar_latidud.setError("Formato no valido");
            flag = false;
        }

        // A selected id of 0 counts as no choice.
        if (metodoDeteccion_spinner.getSelectedItemId() == 0) {
            errorText.setError("Selecione un valor");
            flag = false;

        }
        if (ajusteLocalizacion_spinner.getSelectedItemId() == 0) {
            errorText2.setError("Selecione un valor");
            flag = false;

        }
        if (editar_situacion.getText().toString().isEmpty()) {
            editar_situacion.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_sector.getText().toString().isEmpty()) {
            editar_sector.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_subsector.getText().toString().isEmpty()) {
            editar_subsector.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_longitud.getText().toString().isEmpty()) {
            editar_longitud.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_latidud.getText().toString().isEmpty()) {
            editar_latidud.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_fechaDetecion.getText().toString().isEmpty()) {
            editar_fechaDetecion.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_fechaPlanificadaReparacion.getText().toString().isEmpty()) {
            editar_fechaPlanificadaReparacion.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_Materialtuberia.getText().toString().isEmpty()) {
            editar_Materialtuberia.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_Diametrotuberia.getText().toString().isEmpty()) {
            editar_Diametrotuberia.setError("Campo Obligatorio");
            flag = false;
        }
        if (editar_tipoRotura.getText().toString().isEmpty()) {
            editar_tipoRotura.setError("Campo Obligatorio");
            flag = false;
        }
        // One of the two leak types must be chosen in both modes.
        if (!rbInterna.isChecked() && !rbExterna.isChecked()){
            rbInterna.setError("Seleccione uno de los dos");
            rbExterna.setError("Seleccione uno de los dos");
            flag = false;
        }

        // In create mode the work option and the leak number are both required.
        if (!edicion) {

            if (!rbCrearObra.isChecked() && !rbNoCrearObra.isChecked()){
                rbCrearObra.setError("Seleccione uno de los dos");
                rbNoCrearObra.setError("Seleccione uno de los dos");
                flag = false;
            }
            if (editar_Fuga.getText().toString().isEmpty()) {
                editar_Fuga.setError("Campo Obligatorio");
                flag = false;
            }
        }else {
            // When editing, missing values are taken from the loaded leak
            if (!rbCrearObra.isChecked() && !rbNoCrearObra.isChecked()){
                // In edit mode, missing values are filled from the loaded leak instead of failing
                // validation.
                rbCrearObra.setChecked(fugaObject.CrearObra);
                rbNoCrearObra.setChecked(!fugaObject.CrearObra);
            }
            if (editar_Fuga.getText().toString().isEmpty()) {
                editar_Fuga.setText(String.valueOf(fugaObject.Numero));
            }
        }
        return flag;
    }


    /**
     * Sets edicion from fugaID and shows the controls for that mode: title, header, button text,
     * map, PDF, image and document buttons. It is called from onCreateView and after a successful
     * save. The host activity must be an AppCompatActivity with a support action bar.
     */
    protected void checkCreacionEdicion() {
        if (fugaID == 0) {

            edicion = false;
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setTitle(getResources().getString(R.string.Nueva_Fuga));
            tvfuga.setVisibility(View.GONE);
            generarpdfButton.setVisibility(View.GONE);
            Gestion_Fugas_subir_imagen_button.setVisibility(View.INVISIBLE);
            Gestion_Fugas_subir_Documento_button.setVisibility(View.INVISIBLE);
            guardarButton.setText(R.string.crear);
            VerMapaButton.setVisibility(View.INVISIBLE);
            imgMap.setVisibility(View.GONE);
        } else {

            edicion = true;
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setTitle(getResources().getString(R.string.Editar_Fuga));
            tvfuga.setVisibility(View.VISIBLE);
            generarpdfButton.setVisibility(View.VISIBLE);
            VerMapaButton.setVisibility(View.VISIBLE);
            imgMap.setVisibility(View.VISIBLE);
            Gestion_Fugas_subir_imagen_button.setVisibility(View.VISIBLE);
            Gestion_Fugas_subir_Documento_button.setVisibility(View.VISIBLE);
            // Uses Numeroid and FechaDeteccion as they stand at call time. After a save they come
            // from the server reply.
            tvfuga.setText(getString(R.string.fuga, Numeroid, "/", FechaDeteccion));
            guardarButton.setText(R.string.guardar);
            editar_Fuga.setVisibility(View.GONE);
            tvFugaEditable.setVisibility(View.GONE);
            tvFugaAno.setVisibility(View.GONE);

            // Keeps the checked leak type and hides the other one, and hides the whole work
            // choice, so neither can be changed from this form in edit mode.
            if (rbExterna.isChecked())
            {
                rbExterna.setChecked(true);
                rbInterna.setVisibility(View.GONE);

            }
            else
            {
                rbInterna.setChecked(true);
                rbExterna.setVisibility(View.GONE);

            }
            rbNoCrearObra.setVisibility(View.GONE);
            rbCrearObra.setVisibility(View.GONE);
            rgCrearObra.setVisibility(View.GONE);
            tvseparadorCrearObra.setVisibility(View.INVISIBLE);
            tvseparadorTipoFuga.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Requests the PDF sheet for fugaID. The reply body is Base64 text, which is decoded, written
     * to Downloads/Fugas under a name built from the current date and time, and then opened.
     */
    private void obtenerInforme() {


        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name), getString(R.string.cargando),true);

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        Integer idUser = preferences.getInt("usuario", 0);
        String Hash = preferences.getString("hash", "");
        StringRequest request = new StringRequest(Request.Method.POST,WebserviceConnection.getAbsoluteUrl("GestionesFugasDocumentoFicha/"),
                response -> {
                    progressDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(
                                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_LOCATION_PERMISSION
                            );


                    }
                    // The server returns the PDF encoded in Base64
                    byte[] pdfAsBytes = Base64.decode(response.getBytes(), Base64.DEFAULT);
                    Date fecha = new Date();
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("ddMMyy");
                    SimpleDateFormat formatoHora = new SimpleDateFormat("HHmmss");
                    // The name has the form FichaFuga_ddMMyy_HHmmss.pdf. Two sheets saved in the
                    // same second share a name, and the later one overwrites the earlier.
                    String pdfNombre = "FichaFuga_" + formatoFecha.format(fecha) + "_" + formatoHora.format(fecha) + ".pdf";
                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // mkdirs creates Downloads and its Fugas subfolder if they are absent, and
                    // returns false when they already exist.
                    boolean isCreada = storageDir.mkdirs();
                    File storageDirFuga = new File(storageDir + "/Fugas");
                    boolean isCreadaFuga = storageDirFuga.mkdirs();
                    File pdfFile = new File(storageDirFuga, pdfNombre);
                    FileOutputStream fos = null;
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pdfFile));
                        fos = new FileOutputStream(pdfFile);
                        // The decoded bytes are written through fos. The document is opened only
                        // after the write and close succeed; either exception shows a message
                        // instead.
                        fos.write(pdfAsBytes);
                        fos.flush();
                        fos.close();
                        bos.close();
                        abrirDocumento(pdfFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                    }

                }, error -> {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }){
            // StringRequest posts these parameters form-encoded, unlike the JSON bodies used for
            // saving and number checks.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idUser", String.valueOf(idUser));
                params.put("Hash", Hash);
                params.put("fugaID", String.valueOf(fugaID));
                return params;
            }
        };
        requestQueue.add(request);
    }


    /**
     * Hands the file to any app that views PDFs, using a file URI. On Android N and later it first
     * uses reflection to turn off the StrictMode check that would otherwise throw for such a URI.
     * If no viewer is installed, a message is shown.
     */
    public void abrirDocumento(File local_url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Uri archivoURI = Uri.fromFile(local_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(archivoURI, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Hides the soft keyboard of the focused view, and does nothing when no view has focus.
     */
    private void cerrarTeclado() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Shows a message whose single OK button only closes the dialog.
     */
    private void showAlertDialog( String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Asks the server about a leak number for a year. With fuga 0, sent when a date is chosen, the
     * returned number is written into the number field. For a typed number, the reply says whether
     * it is taken or free, and its number is written back. Any other reply shows the generic
     * failure dialog.
     */
    private void getUltimaFuga( final int fuga,int year) {

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Integer idUser = preferences.getInt("usuario", 0);
        String Hash = preferences.getString("hash", "");

        Map<String, String>  params = new HashMap<String, String>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", Hash);
        params.put("fugaID", String.valueOf(fuga));
        // year comes from the caller; the editor and focus listeners pass the field set by the
        // detection date watcher, which stays 0 until a date parses.
        params.put("year", String.valueOf(year));

        JSONObject jsonParams = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,WebserviceConnection.getAbsoluteUrl("GestionesFugasIdFuga/"), jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ResultadoObject resultadoObject = new ResultadoObject(response);
                        // Plain success: the field is replaced with the number from the reply.
                        if (resultadoObject.Flag != 0 && resultadoObject.MensajeError.equals("")){

                            editar_Fuga.setText(String.valueOf(resultadoObject.idNumero));
                        }
                         else     if (resultadoObject.Flag != 0 && resultadoObject.MensajeError.equals("Ya existe")){
                             // The getActivity check skips the message and the field update when
                             // the fragment is no longer attached.
                             if (getActivity()!= null){
                                 cerrarTeclado();
                            Toast.makeText(getContext(),"El id seleccionado no está disponible",Toast.LENGTH_LONG).show();
                                 editar_Fuga.setText(String.valueOf(resultadoObject.idNumero));
                             }

                         }
                      else     if (resultadoObject.Flag != 0 && resultadoObject.MensajeError.equals("Id disponible")){
                          if (getActivity()!= null){
                              cerrarTeclado();
                              Toast.makeText(getContext(),"El id seleccionado está disponible",Toast.LENGTH_LONG).show();
                              editar_Fuga.setText(String.valueOf(resultadoObject.idNumero));
                          }

                        }
                        else {
                            loading = false;
                            showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                    // On a network error the save button is shown again, as in the save request's
                    // error listener.
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    guardarButton.setVisibility(View.VISIBLE);
            }
        }
        );
        requestQueue.add(request);
    }


}

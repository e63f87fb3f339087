/*
 * Shows a form for recording a water analysis: date and time, sampling point, optional network
 * point, smell, taste, five numeric readings (total chlorine, free chlorine, pH, colour,
 * turbidity), notes and a drawn signature. onCreateView wires the views and fills the spinners
 * from web services. estadoFormulario then switches the form to edit mode when an existing record
 * arrives as an argument. Pressing save runs comprobarFormulario, then a duplicate check
 * (compruebaFechaOrganoleptico), an optional confirmation, and finally guardarOrganoleptico, which
 * posts the whole record and pops the back stack on success. Edit versus new is decided everywhere
 * by whether organoleptico is null.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.DatePickerFragment;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboObject;
import com.zalsavia.COSMA.model.ComboPuntoMuestreoObject;
import com.zalsavia.COSMA.model.OrganolepticoObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.InputFilterMinMax;
import com.zalsavia.COSMA.utils.SpinnerMaestra;
import com.zalsavia.COSMA.utils.SpinnerPuntoMuestreo;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is itself the click, spinner-selection and signature listener, so every wired view
 * reports back to this one instance; onClick tells the sources apart by view id.
 */
public class Organoleptico_Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SignaturePad.OnSignedListener
{
    /**
     * Path suffixes handed to the spinner fillers; the duplicate-check and save paths are written
     * inline in their requests.
     */
    private static final String SERVICIO_PUNTOS_MUESTREO = "OrganolepticosComboPuntosMuestreo/";
    private static final String SERVICIO_PUNTOS_RED = "OrganolepticosComboPuntosRed/";
    private static final String SERVICIO_OLORES = "OrganolepticosComboOlores/";
    private static final String SERVICIO_SABORES = "OrganolepticosComboSabores/";
    /**
     * Sampling point id whose selection makes onItemSelected fill the network-point spinner; any
     * other id empties it.
     */
    private static final int ID_PUNTO_MUESTREO_VARIOS = 3;

    /**
     * Read from the "admin" preference, default false; it only decides whether the save button
     * stays visible in edit mode.
     */
    private boolean esAdministrador = false;
    private EditText etFecha, etHora, etObservaciones;
    private EditText etCloroTotal, etCloroLibre, etPH, etColor, etTurbidez;
    private Spinner spPuntosMuestreo, spPuntoRed, spOlor, spSabor;
    private TextView tvTipoAguaOrganoleptico;
    private Button btNuevo;
    private ImageButton btnLimpiarFirma;
    private SimpleDateFormat sdfFecha, sdfHora;
    private SharedPreferences preferences;
    private int idOrganoleptico;
    /**
     * Null for a new analysis, otherwise the record passed under the "organolepticoObject"
     * argument; onSigned, the spinner preselection and the request ids all branch on it.
     */
    private OrganolepticoObject organoleptico;
    private String uri;
    /**
     * Replaced by each request method and dismissed in that request's callbacks.
     */
    private ProgressDialog progressDialog;
    private boolean loading;
    /**
     * Created lazily by whichever request runs first and shared by both; onDestroy stops and
     * discards it.
     */
    private RequestQueue requestQueue;
    private SignaturePad signaturePad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_organoleptico_,
                container, false);

        // Cambia el titulo de la tabbar
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Nuevo análisis");

        // Instancia global que guarda el ultimo fragment
        GlobalData.getInstance().setLastFragment(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only the admin flag is cached here; the user id and hash are read again from the default
        // preferences at each request.
        esAdministrador = preferences.getBoolean("admin", false);

        // Asignación de vistas
        etFecha = (EditText) v.findViewById(R.id.etNuevoOrganolepticoFecha);
        etHora = (EditText) v.findViewById(R.id.etNuevoOrganolepticoHora);
        etCloroTotal = (EditText) v.findViewById(R.id.etNuevoOrganolepticoCloroTotal);
        etCloroLibre = (EditText) v.findViewById(R.id.etNuevoOrganolepticoCloroLibre);
        etPH = (EditText) v.findViewById(R.id.etNuevoOrganolepticoPH);
        etColor = (EditText) v.findViewById(R.id.etNuevoOrganolepticoColor);
        etTurbidez = (EditText) v.findViewById(R.id.etNuevoOrganolepticoTurbidez);
        etObservaciones = (EditText) v.findViewById(R.id.etNuevoOrganolepticoObservaciones);
        spPuntosMuestreo = (Spinner) v.findViewById(R.id.spNuevoOrganolepticoPuntoMuestreo);
        spPuntoRed = (Spinner) v.findViewById(R.id.spNuevoOrganolepticoPuntoRed);
        spOlor = (Spinner) v.findViewById(R.id.spNuevoOrganolepticoOlor);
        spSabor = (Spinner) v.findViewById(R.id.spNuevoOrganolepticoSabor);
        btNuevo = (Button) v.findViewById(R.id.btnCrearOrganoleptico);
        btnLimpiarFirma = (ImageButton) v.findViewById(R.id.btnOrganolepticoLimpiarFirma);
        signaturePad = (SignaturePad) v.findViewById(R.id.sigOrganolepticoPanelFirma);

        tvTipoAguaOrganoleptico = (TextView) v.findViewById(R.id.tvTipoAguaOrganoleptico);


        // One filter instance bounded by 0.0 and 99.99 is shared by the five numeric fields;
        // setFilters replaces any filters the layout declared for them.
        InputFilterMinMax filter = new InputFilterMinMax(0.0,99.99);
        etCloroTotal.setFilters(new InputFilter[]{filter});
        etCloroLibre.setFilters(new InputFilter[]{filter});
        etPH.setFilters(new InputFilter[]{filter});
        etColor.setFilters(new InputFilter[]{filter});
        etTurbidez.setFilters(new InputFilter[]{filter});

        // Formatos de fechas
        sdfFecha = new SimpleDateFormat("dd-MM-yyyy");
        sdfHora = new SimpleDateFormat("HH:mm");

        // Se carga la fehca y hora actual
        etFecha.setText(sdfFecha.format(Calendar.getInstance().getTime()));
        etHora.setText(sdfHora.format(Calendar.getInstance().getTime()));

        // Listeners
        etFecha.setOnClickListener(this);
        etHora.setOnClickListener(this);
        btNuevo.setOnClickListener(this);
        btnLimpiarFirma.setOnClickListener(this);
        signaturePad.setOnSignedListener(this);

        // Si se quiere editar cargamos los datos
        if (getArguments() != null) {
            organoleptico = (OrganolepticoObject) getArguments().getSerializable("organolepticoObject");

            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Editar análisis");
            // Temporary label; estadoFormulario runs later and replaces it with "Guardar cambios".
            btNuevo.setText("Guardar");
        }

        // Rellenar spinners
        SpinnerPuntoMuestreo.rellenarSpinner(spPuntosMuestreo,
                getActivity(),
                SERVICIO_PUNTOS_MUESTREO,
                organoleptico != null ? organoleptico.PuntoMuestreo : 0);
        SpinnerMaestra.rellenarSpinner(spOlor,
                getActivity(),
                SERVICIO_OLORES,
                organoleptico != null ? organoleptico.Olor : 0);
        // Only the sampling-point spinner gets this listener, so onItemSelected may assume its
        // source and cast the selection to ComboPuntoMuestreoObject.
        spPuntosMuestreo.setOnItemSelectedListener(this);
        SpinnerMaestra.rellenarSpinner(spSabor,
                getActivity(),
                SERVICIO_SABORES,
                organoleptico != null ? organoleptico.Sabor : 0);

        // Gestionamos el estado del formulario
        estadoFormulario();

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etNuevoOrganolepticoFecha:
                mostrarCalendario(etFecha);
                break;
            case R.id.etNuevoOrganolepticoHora:
                mostrarReloj(etHora);
                break;
            case R.id.btnCrearOrganoleptico:
                // Validation happens before any network call; an incomplete form only shows a
                // toast.
                if (comprobarFormulario())
                    compruebaFechaOrganoleptico();
                else
                    Toast.makeText(getActivity(), "Formulario incompleto", Toast.LENGTH_LONG).show();

                break;
            // Clearing hides both the clear and save buttons; onSigned shows them again only for a
            // new analysis, so a new record cannot be saved until something is drawn.
            case R.id.btnOrganolepticoLimpiarFirma:
                signaturePad.clear();
                btnLimpiarFirma.setVisibility(View.INVISIBLE);
                btNuevo.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void compruebaFechaOrganoleptico() {
        // The dialog is indeterminate; each callback below dismisses it before doing anything
        // else.
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.app_name),
                getString(R.string.guardando), true);
        loading = true;
        // The request queue is created on first use and reused afterwards.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        // Missing preferences fall back to user 0 and an empty hash.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> params = new HashMap<>();

        // Sends the date and time in the yyyy-MM-dd HH:mm:ss.SSS form built by componerFechaHora.
        params.put("fechaHora", componerFechaHora(etFecha.getText().toString(), etHora.getText().toString()));
        params.put("idPuntoMuestreo", Integer.toString(((ComboPuntoMuestreoObject) spPuntosMuestreo.getSelectedItem()).getId()));
        params.put("usuarioResponsable", Integer.toString(usuario));
        // A new analysis sends 0 as its id; an edited one sends its own id.
        params.put("idOrganoleptico", Integer.toString(organoleptico != null ? organoleptico.Organoleptico : 0));
        params.put("hash", hash);
        JSONObject jsonRequest = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("OrganolepticosYaExiste/"),
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is wrapped in ResultadoObject, and its existe flag chooses between
                // asking the user and saving directly.
                ResultadoObject datos = new ResultadoObject(response);
                // Dismissed before the confirmation dialog or the save, because
                // guardarOrganoleptico opens its own progress dialog.
                progressDialog.dismiss();
                if (datos.existe)
                {
                    String puntoMuestreo = ((ComboPuntoMuestreoObject)spPuntosMuestreo.getSelectedItem()).Descripcion;
                    // Not cancelable, so the user must choose: "Crear" continues to the save,
                    // "Cancelar" just closes the dialog and keeps the form as it is.
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Ya existe un análisis")
                            .setMessage("Ya existe un análisis para el: " + etFecha.getText().toString() +  " en el punto de muestreo: " + puntoMuestreo + "\n¿Desea crearlo de todas formas?")
                            .setCancelable(false)
                            .setPositiveButton("Crear", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    guardarOrganoleptico();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                else
                {
                    guardarOrganoleptico();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error nothing is saved, and the form stays open for
                // another try.
                loading = false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Builds the full record from the form and posts it to the update service; the same service is
     * used for creating and editing, told apart by idOrganoleptico.
     */
    private void guardarOrganoleptico() {
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.app_name),
                getString(R.string.guardando), true);
        loading = true;
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        // Re-reads the argument rather than relying on the field, so an edit always sends the id
        // of the record it was opened with.
        if (getArguments() != null) {
            organoleptico = (OrganolepticoObject) getArguments().getSerializable("organolepticoObject");
            params.put("idOrganoleptico", Integer.toString(organoleptico.Organoleptico));
        } else {
            // A new analysis puts a null id in the map.
            params.put("idOrganoleptico", null);
        }
        params.put("fechaHora", componerFechaHora(etFecha.getText().toString(), etHora.getText().toString()));
        params.put("usuarioResponsable", Integer.toString(usuario));

        // Solo si es un punto de muestreo de varios seleccionamos el punto de red
        params.put("idPuntoMuestreo", Integer.toString(((ComboPuntoMuestreoObject)spPuntosMuestreo.getSelectedItem()).getId()));

        // The network-point spinner has no selection when onItemSelected cleared its adapter (any
        // point other than ID_PUNTO_MUESTREO_VARIOS), and an empty string is sent then.
        if (spPuntoRed.getSelectedItem() != null)
            params.put("idPuntoRed", Integer.toString(((ComboObject)spPuntoRed.getSelectedItem()).getId()));
        else
            params.put("idPuntoRed", "");

        // The water type is not a form field; it comes from the selected sampling point.
        params.put("idTipoAgua", Integer.toString(((ComboPuntoMuestreoObject)spPuntosMuestreo.getSelectedItem()).getTipoAgua()));
        params.put("idOlor", Integer.toString(((ComboObject)spOlor.getSelectedItem()).getId()));
        params.put("idSabor", Integer.toString(((ComboObject)spSabor.getSelectedItem()).getId()));
        // Numeric readings go as the raw text typed, which comprobarFormulario has already checked
        // to be non-empty.
        params.put("cloroTotal", etCloroTotal.getText().toString());
        params.put("cloroLibre", etCloroLibre.getText().toString());
        params.put("PH", etPH.getText().toString());
        params.put("color", etColor.getText().toString());
        params.put("turbidez", etTurbidez.getText().toString());
        params.put("observaciones", etObservaciones.getText().toString());
        // Firma
        params.put("firma", Base64.encodeToString(capturarFirmar(), Base64.DEFAULT));
        params.put("Hash", hash);
        JSONObject jsonRequest = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("OrganolepticosUpdate/"),
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResultadoObject datos = new ResultadoObject(response);
                progressDialog.dismiss();
                // Success needs both a non-zero Flag and an empty MensajeError; the fragment then
                // leaves the screen by popping the back stack.
                if (datos.Flag != 0 && datos.MensajeError.equals("")) {
                    Toast.makeText(getActivity(), "Analisis guardado correctamente", Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                } else {
                    // Any other result shows the server's error message and leaves the form open.
                    loading = false;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), datos.MensajeError, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Converts the form's date and time to one timestamp string: the dd-MM-yyyy date is
     * re-formatted as yyyy-MM-dd, and ":00.000" is appended to the HH:mm time, so a time of 09:05
     * becomes 09:05:00.000.
     */
    private String componerFechaHora(String fecha, String hora) {
        String fechaF = "";
        String horaF = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date fechaAux = sdf.parse(fecha);
            SimpleDateFormat finalFormat = new SimpleDateFormat("yyyy-MM-dd");
            fechaF = finalFormat.format(fechaAux);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the date cannot be parsed, the date part is empty and the result begins with a
            // space, such as " 09:05:00.000".
            fechaF = "";
        }

        // The time is not parsed, so it must already be in HH:mm as written by the defaults or by
        // mostrarReloj.
        horaF = hora.concat(":00.000");

        return fechaF + " " + horaF;
    }

    /**
     * Opens the date picker and writes the chosen date into the field as dd-MM-yyyy, the pattern
     * componerFechaHora expects.
     */
    private void mostrarCalendario(final EditText editText){
        DatePickerFragment.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        String fecha;
                        String dia, mes;
                        // DatePicker months are zero-based, so month index 2 becomes "03"; day 5
                        // is padded to "05".
                        month = month + 1;
                        dia = day < 10 ? "0"+Integer.toString(day) : Integer.toString(day);
                        mes = month < 10 ? "0"+Integer.toString(month) : Integer.toString(month);
                        fecha = dia + "-"+mes+"-"+year;
                        editText.setText(fecha);
                    }
                }).show(getFragmentManager(), "datePicker");
    }

    /**
     * The clock always opens at the current time, not at the time already in the field.
     */
    private void mostrarReloj(final EditText editText){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String min, hour;
                // Both parts are zero-padded, so 9 hours and 5 minutes become "09:05".
                min = selectedMinute < 10 ? "0"+Integer.toString(selectedMinute) : Integer.toString(selectedMinute);
                hour = selectedHour < 10 ? "0"+Integer.toString(selectedHour) : Integer.toString(selectedHour);
                editText.setText( hour + ":" + min);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.show();
    }

    /**
     * A spinner position of -1 means nothing is selected (no adapter or no items yet). The network
     * point and the notes are not required.
     */
    private boolean comprobarFormulario() {
        if (spPuntosMuestreo.getSelectedItemPosition() != -1 &&
                spOlor.getSelectedItemPosition() != -1 &&
                spSabor.getSelectedItemPosition() != -1 &&
                !etCloroTotal.getText().toString().equals("") &&
                !etCloroLibre.getText().toString().equals("") &&
                !etPH.getText().toString().equals("") &&
                !etColor.getText().toString().equals("") &&
                !etTurbidez.getText().toString().equals(""))
            return true;

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the sampling-point spinner directly rather than parent; this works because it is
        // the only spinner with this listener.
        ComboPuntoMuestreoObject seleccion = (ComboPuntoMuestreoObject)spPuntosMuestreo.getSelectedItem();
        tvTipoAguaOrganoleptico.setText(seleccion.TipoAguaDescripcion);

        // When preselecting the network point, the stored PuntoRed is used only when editing;
        // otherwise 0 is passed.
        if (seleccion.getId() == ID_PUNTO_MUESTREO_VARIOS)
            SpinnerMaestra.rellenarSpinner(spPuntoRed,
                    getActivity(),
                    SERVICIO_PUNTOS_RED,
                    organoleptico != null ? organoleptico.PuntoRed : 0);
        else
            spPuntoRed.setAdapter(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Renders the pad to a bitmap, compresses it to PNG (lossless, so the quality argument of 100
     * has no effect), and returns the bytes.
     */
    private byte[]capturarFirmar()
    {
        Bitmap b = signaturePad.getSignatureBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[]data = stream.toByteArray();
        // The bitmap is recycled once its bytes are copied into the stream, so it must not be used
        // again.
        b.recycle();
        return data;
    }

    /**
     * Decodes a Base64 PNG and paints it on the pad. The string must not be null; an empty one
     * leaves the pad blank.
     */
    private void dibujarFirma(String cadenaBase64)
    {
        if(!cadenaBase64.isEmpty())
        {
            byte[]data = Base64.decode(cadenaBase64, Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            //Pintamos la firma
            signaturePad.setSignatureBitmap(bm);
        }
    }

    @Override
    public void onStartSigning() {

    }

    @Override
    public void onSigned() {
        // Only a new analysis reveals the clear and save buttons once the user signs; in edit mode
        // the pad is disabled and button visibility is set by estadoFormulario.
        if (organoleptico == null)
        {
            btnLimpiarFirma.setVisibility(View.VISIBLE);
            btNuevo.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClear() {

    }

    /**
     * Stopping the queue and dropping the reference means a later request would build a fresh
     * queue instead of using a stopped one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Switches the form to edit mode when an "organolepticoObject" argument is present. It fills
     * every field from that record, paints the stored signature and locks the pad; with no record
     * it only sets the title for a new analysis.
     */
    private void estadoFormulario()
    {
        if (getArguments() != null) {
            organoleptico = (OrganolepticoObject) getArguments().getSerializable("organolepticoObject");
        }

        if( organoleptico != null)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Editar análisis");
            dibujarFirma(organoleptico.firmaDesc);
            idOrganoleptico = organoleptico.Organoleptico;
            btNuevo.setText("Guardar cambios");

            // Se oculta la opción de limpiar firma
            btnLimpiarFirma.setVisibility(View.INVISIBLE);
            // The stored signature cannot be redrawn or cleared while editing.
            signaturePad.setEnabled(false);

            // Both fields come from the same Fecha value, split by the date and time patterns.
            etFecha.setText(sdfFecha.format(organoleptico.Fecha));
            etHora.setText(sdfHora.format(organoleptico.Fecha));
            etObservaciones.setText(organoleptico.Observaciones);
            // Double.toString gives at least one decimal, so a stored 1 appears as "1.0".
            etCloroTotal.setText(Double.toString(organoleptico.CloroTotal));
            etCloroLibre.setText(Double.toString(organoleptico.CloroLibre));
            etPH.setText(Double.toString(organoleptico.PH));
            etColor.setText(Double.toString(organoleptico.Color));
            etTurbidez.setText(Double.toString(organoleptico.Turbidez));

            // In edit mode only an administrator can see the save button.
            if (esAdministrador)
            {
                btNuevo.setVisibility(View.VISIBLE);
            }
            else
            {
                btNuevo.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Nuevo análisis");
        }
    }
}

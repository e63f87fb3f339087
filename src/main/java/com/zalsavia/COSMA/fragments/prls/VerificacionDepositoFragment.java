/*
 * Shows, validates and saves one deposit verification form, and exports an existing one as an
 * Excel file. onCreateView binds the text fields, radio groups and two signature pads, reads an
 * optional VerificacionDepositoObject from the arguments, and loads it into the form with
 * cargarFormulario. Each onResume then runs estadoFormulario, which sets what the user may edit
 * from whether a record was passed and the "admin" preference. Saving posts the whole form as
 * JSON; exporting posts form parameters, decodes a Base64 reply into an .xlsx file in Downloads
 * and opens it. The user id and hash from shared preferences go with every request.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.model.VerificacionDepositoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.RadioGroupCustom;
import com.zalsavia.COSMA.utils.SignatureTools;
import com.zalsavia.COSMA.utils.ValidadorFormularios;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One fragment handles both a new form and an existing one: the argument object is null for a new
 * record and non-null for an existing one, and most methods branch on that.
 */
public class VerificacionDepositoFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the "admin" preference. It decides whether an existing record stays editable and
     * whether clearing a signature pad turns it back on.
     */
    private boolean esAdministrador = false;

    private SharedPreferences sp;
    /**
     * A single dialog field serves both network calls. Each call replaces it when it starts, and
     * both listeners of that call dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily by the first save or export, then reused for the fragment's lifetime.
     */
    private RequestQueue requestQueue;
    /**
     * Formats dates as day-month-year with dashes. It is used for today's date on a new form and
     * for the stored Fecha and FechaValidez of an existing one.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private ValidadorFormularios validadorFormularios = new ValidadorFormularios();

    /**
     * Null when no arguments or no "PRLVerificacionDepositoObject" entry was given. Being null
     * means "create new" throughout the class.
     */
    private VerificacionDepositoObject verificacionesDepositoObject;

    private TextView tvNumeroRotulo;
    private EditText etInstalacionLugar, etNumero, etFecha, etTrabajo, etObservaciones, etJefeServicio, etTrabajadores, etInstruccionesComplementarias, etOxigeno, etMetano, etMonoxido, etSulfHidrico, etValidezFecha, etValidezDesde, etValidezHasta;
    private SignaturePad signatureJefeServicio, signatureTrabajadores;
    private Button btnGuardar, btnExportarExcel;
    private ImageButton btnLimpiarFirmaJefeServicio, btnLimpiarFirmaTrabajadores;
    private RadioGroupCustom prgVentilacionDurante, prgVentilacionPrevia, prgVentilacionNatural, prgEscala, prgEscalera, prgTripode, prgSistemaAnticaida, prgSeñalizacion, prgVallado, prgDetector, prgBotiquin, prgTorno, prgIluminacionSeguridad, prgIluminacionExterior, prgMascara, prgFiltro, prgBotaAgua, prgBotaSeguridad, prgGuantesMecanicos, prgCasco, prgArnes, prgRopa, prgGafas, prgGuantesQuimicos;

    /**
     * Both values are read from default shared preferences in onCreateView and sent as
     * "Usuario"/"idUser" and "Hash" with each request. The defaults are 0 and an empty string.
     */
    private int usuario;
    private String hash;
    private Bundle extras;

    /**
     * Binds every view, routes the buttons and the two date fields to onClick, then loads the
     * record. cargarFormulario must run after all views are bound, because it writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prl_verificacion_deposito, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.verificaciones_deposito);

        tvNumeroRotulo = (TextView) view.findViewById(R.id.tvVerificacionDepositoNumeroRotulo);
        etInstalacionLugar = (EditText) view.findViewById(R.id.etVerificacionDepositoInstalacionLugar);
        etNumero = (EditText) view.findViewById(R.id.etVerificacionDepositoNumero);
        etFecha = (EditText) view.findViewById(R.id.etVerificacionDepositoFecha);
        etTrabajo = (EditText) view.findViewById(R.id.etVerificacionDepositoTrabajo);
        etObservaciones = (EditText) view.findViewById(R.id.etVerificacionDepositoObservaciones);
        etJefeServicio = (EditText) view.findViewById(R.id.etVerificacionDepositoJefeServicio);
        etTrabajadores = (EditText) view.findViewById(R.id.etVerificacionDepositoTrabajadores);
        etInstruccionesComplementarias = (EditText) view.findViewById(R.id.etVerificacionDepositoInstruccionesComplementarias);
        etOxigeno = (EditText) view.findViewById(R.id.etVerificacionDepositoOxigeno);
        etMetano = (EditText) view.findViewById(R.id.etVerificacionDepositoMetano);
        etSulfHidrico = (EditText) view.findViewById(R.id.etVerificacionDepositoSulfhidrico);
        etMonoxido = (EditText) view.findViewById(R.id.etVerificacionDepositoMonoxido);
        etValidezFecha = (EditText) view.findViewById(R.id.etVerificacionDepositoFechaValidez);
        etValidezDesde = (EditText) view.findViewById(R.id.etVerificacionDepositoValidezDesde);
        etValidezHasta = (EditText) view.findViewById(R.id.etVerificacionDepositoValidezHasta);
        signatureJefeServicio = (SignaturePad) view.findViewById(R.id.sigVerificacionDepositoRecursoPreventivo);
        signatureTrabajadores = (SignaturePad) view.findViewById(R.id.sigVerificacionDepositoTrabajadores);
        btnGuardar = (Button) view.findViewById(R.id.btnVerificacionDepositoGuardar);
        btnExportarExcel = (Button) view.findViewById(R.id.btnVerificacionDepositoExportarExcel);
        btnLimpiarFirmaJefeServicio = (ImageButton) view.findViewById(R.id.btnVerificacionDepositoLimpiarFirmaJefeServicio);
        btnLimpiarFirmaTrabajadores = (ImageButton) view.findViewById(R.id.btnVerificacionDepositoLimpiarFirmaTrabajadores);
        prgVentilacionNatural = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoVentilacionNatural);
        prgVentilacionPrevia = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoVentilacionPrevia);
        prgVentilacionDurante = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoVentilacionDurante);
        prgEscala = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoEscala);
        prgEscalera = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoEscalera);
        prgTripode =  (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoTripode);
        prgSistemaAnticaida = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoSistemaAnticaida);
        prgSeñalizacion = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoSeñalizacion);
        prgVallado = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoVallado);
        prgDetector = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoDetector);
        prgBotiquin = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoBotiquin);
        prgTorno = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoTorno);
        prgIluminacionSeguridad = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoIluminacionSeguridad);
        prgIluminacionExterior = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoIluminacionExterior);
        prgMascara = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoMascara);
        prgFiltro = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoFiltro);
        prgBotaAgua = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoBotaAgua);
        prgBotaSeguridad = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoBotaSeguridad);
        prgGuantesMecanicos = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoGuantesMecanicos);
        prgGuantesQuimicos = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoGuantesQuimicos);
        prgCasco = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoCasco);
        prgArnes = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoArnes);
        prgRopa = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoRopa);
        prgGafas = (RadioGroupCustom) view.findViewById(R.id.prgVerificacionDepositoGafas);

        btnExportarExcel.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaJefeServicio.setOnClickListener(this);
        btnLimpiarFirmaTrabajadores.setOnClickListener(this);
        // The two date fields open a calendar picker on click instead of taking typed input.
        etFecha.setOnClickListener(this);
        etValidezFecha.setOnClickListener(this);


        // The record must be stored under "PRLVerificacionDepositoObject" as a Serializable. Any
        // other key leaves the form in create mode.
        extras = getArguments();
        if (extras != null) {
            verificacionesDepositoObject = (VerificacionDepositoObject) extras.getSerializable("PRLVerificacionDepositoObject");
        }

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            esAdministrador = sp.getBoolean("admin", false);
        }

        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Runs before onResume, so signature bitmaps are already on the pads when estadoFormulario
        // disables them.
        cargarFormulario();

        return view;
    }

    /**
     * Runs on every resume, not only the first, so the enabled and visible state is applied again
     * each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        estadoFormulario();
        super.onResume();
    }

    /**
     * Saving is gated twice: first every radio group and required text field must be filled, then
     * both signatures must be present. Each failure shows its own toast and sends nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerificacionDepositoGuardar:
                if (compruebaRespuestas()) {
                    if(compruebaFirmas()) {
                        guardarVerificacionDeposito();
                    } else {
                        Toast.makeText(getActivity(), "Debe firmar poder guardar", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnVerificacionDepositoExportarExcel:
                obtenerExcel();
                break;
            // Clearing a pad turns it back on only for administrators. estadoFormulario disables
            // the pads of an existing record, and this is how an admin re-signs.
            case R.id.btnVerificacionDepositoLimpiarFirmaJefeServicio:
                signatureJefeServicio.clear();
                if (esAdministrador) {
                    signatureJefeServicio.setEnabled(true);
                }
                break;
            case R.id.btnVerificacionDepositoLimpiarFirmaTrabajadores:
                signatureTrabajadores.clear();
                if (esAdministrador) {
                    signatureTrabajadores.setEnabled(true);
                }
                break;
            case R.id.etVerificacionDepositoFecha:
                CalendarioTools.mostrarCalendario(etFecha, getFragmentManager());
                break;
            case R.id.etVerificacionDepositoFechaValidez:
                CalendarioTools.mostrarCalendario(etValidezFecha, getFragmentManager());
                break;
        }
    }

    /**
     * True only when the root view exists and both validator checks pass. checkRadioGroups gets
     * the whole view, while checkEditTexts gets just the list of required fields.
     */
    private boolean compruebaRespuestas(){
        if(getView() != null && validadorFormularios.checkRadioGroups(getView()) && validadorFormularios.checkEditTexts(getListaCamposObligatorios())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Eight fields are required. Número, observations, additional instructions and the four gas
     * readings are optional and may be sent empty.
     */
    private List<EditText> getListaCamposObligatorios(){
        List<EditText> campos = new ArrayList<>();
        campos.add(etInstalacionLugar);
        campos.add(etFecha);
        campos.add(etTrabajo);
        campos.add(etJefeServicio);
        campos.add(etTrabajadores);
        campos.add(etValidezFecha);
        campos.add(etValidezDesde);
        campos.add(etValidezHasta);

        return campos;
    }

    /**
     * Both pads must hold a drawing; one signature alone is rejected.
     */
    private boolean compruebaFirmas() {
        if(!signatureJefeServicio.isEmpty() && !signatureTrabajadores.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a flat string map of every field and posts it as a JSON body to
     * PRLVerificacionesDepositoUpdate/. The same endpoint serves create and update: an empty
     * "VerificacionDeposito" marks a new record, and the record's id marks an existing one.
     */
    private void guardarVerificacionDeposito() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        // Save and export share one request queue, and the progress dialog is dismissed
        // in both the success and error listeners.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        Map<String, String> parametros = new HashMap<>();
        parametros.put("Usuario", Integer.toString(usuario));
        parametros.put("Hash", hash);
        if (verificacionesDepositoObject != null) {
            parametros.put("VerificacionDeposito", Integer.toString(verificacionesDepositoObject.VerificacionDeposito));
        } else {
            parametros.put("VerificacionDeposito", "");
        }
        parametros.put("InstalacionLugar", etInstalacionLugar.getText().toString());
        // Only Fecha goes through componerFechaHora. FechaValidez and the two validity fields are
        // sent exactly as typed.
        parametros.put("Fecha", CalendarioTools.componerFechaHora(etFecha.getText().toString()));
        parametros.put("Trabajo", etTrabajo.getText().toString());
        parametros.put("Observaciones", etObservaciones.getText().toString());
        parametros.put("InstruccionesComplementarias", etInstruccionesComplementarias.getText().toString());
        parametros.put("Oxigeno", etOxigeno.getText().toString());
        parametros.put("Metano", etMetano.getText().toString());
        parametros.put("Monoxido", etMonoxido.getText().toString());
        parametros.put("Sulfhidrico", etSulfHidrico.getText().toString());
        parametros.put("FechaValidez", etValidezFecha.getText().toString());
        parametros.put("FechaValidezDesde", etValidezDesde.getText().toString());
        parametros.put("FechaValidezHasta", etValidezHasta.getText().toString());
        // Each radio group is sent as the integer from getRespuestaSelect, converted to its
        // decimal string.
        parametros.put("VentilacionNatural", Integer.toString(prgVentilacionNatural.getRespuestaSelect()));
        parametros.put("VentilacionPrevia", Integer.toString(prgVentilacionPrevia.getRespuestaSelect()));
        parametros.put("VentilacionDurante", Integer.toString(prgVentilacionDurante.getRespuestaSelect()));
        parametros.put("Escala", Integer.toString(prgEscala.getRespuestaSelect()));
        parametros.put("Escalera", Integer.toString(prgEscalera.getRespuestaSelect()));
        parametros.put("Tripode", Integer.toString(prgTripode.getRespuestaSelect()));
        parametros.put("SistemaAnticaida", Integer.toString(prgSistemaAnticaida.getRespuestaSelect()));
        parametros.put("Señalizacion", Integer.toString(prgSeñalizacion.getRespuestaSelect()));
        parametros.put("Vallado", Integer.toString(prgVallado.getRespuestaSelect()));
        parametros.put("Detector", Integer.toString(prgDetector.getRespuestaSelect()));
        parametros.put("Botiquin", Integer.toString(prgBotiquin.getRespuestaSelect()));
        parametros.put("Torno", Integer.toString(prgTorno.getRespuestaSelect()));
        parametros.put("IluminacionSeguridad", Integer.toString(prgIluminacionSeguridad.getRespuestaSelect()));
        parametros.put("IluminacionExterior", Integer.toString(prgIluminacionExterior.getRespuestaSelect()));
        parametros.put("Mascara", Integer.toString(prgMascara.getRespuestaSelect()));
        parametros.put("Filtro", Integer.toString(prgFiltro.getRespuestaSelect()));
        parametros.put("BotaAgua", Integer.toString(prgBotaAgua.getRespuestaSelect()));
        parametros.put("BotaSeguridad", Integer.toString(prgBotaSeguridad.getRespuestaSelect()));
        parametros.put("GuantesMecanicos", Integer.toString(prgGuantesMecanicos.getRespuestaSelect()));
        parametros.put("GuantesQuimicos", Integer.toString(prgGuantesQuimicos.getRespuestaSelect()));
        parametros.put("Casco", Integer.toString(prgCasco.getRespuestaSelect()));
        parametros.put("Arnes", Integer.toString(prgArnes.getRespuestaSelect()));
        parametros.put("Ropa", Integer.toString(prgRopa.getRespuestaSelect()));
        parametros.put("Gafas", Integer.toString(prgGafas.getRespuestaSelect()));
        // Names are sent only together with a signature. Each signature is captured from its pad
        // and sent as Base64 text. onClick calls this method only after compruebaFirmas, so on
        // that path both pads are non-empty and the empty-string branches are not taken.
        if (!signatureJefeServicio.isEmpty()) {
            parametros.put("JefeServicioNombre", etJefeServicio.getText().toString());
            parametros.put("JefeServicioFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureJefeServicio), Base64.DEFAULT));
        } else {
            parametros.put("JefeServicioNombre", "");
            parametros.put("JefeServicioFirmaDesc", "");
        }
        if (!signatureTrabajadores.isEmpty()) {
            parametros.put("TrabajadoresNombre", etTrabajadores.getText().toString());
            parametros.put("TrabajadoresFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureTrabajadores), Base64.DEFAULT));
        } else {
            parametros.put("TrabajadoresNombre", "");
            parametros.put("TrabajadoresFirmaDesc", "");
        }

        // The map becomes one flat JSON object whose values are all strings, numbers and choices
        // included.
        JSONObject obj = new JSONObject(parametros);

        JsonObjectRequest peticion = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesDepositoUpdate/"), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResultadoObject resultadoObject = new ResultadoObject(response);

                progressDialog.dismiss();
                // Success needs both a Flag of 0 and an empty MensajeError. Any other combination
                // shows MensajeError, which is blank when only the flag differs.
                if (resultadoObject.Flag == 0 && resultadoObject.MensajeError.equals("")) {
                    Toast.makeText(getActivity(), "Verificacion (Deposito Trabajo) guardado correctamente", Toast.LENGTH_LONG).show();


                    // Leaves the form after a successful save by returning to the previous entry
                    // on the back stack.
                    getFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), resultadoObject.MensajeError, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's message, which may be null.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(peticion);
    }

    /**
     * Asks the PRLDocumentos/ endpoint for the current record's spreadsheet, saves it to external
     * storage and opens it. The export button is hidden by estadoFormulario when no record was
     * passed, so verificacionesDepositoObject is set whenever this runs from the UI.
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        // A StringRequest sends its parameters from getParams as a form-encoded body, unlike the
        // JSON body used for saving.
        StringRequest peticion = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Asks for WRITE_EXTERNAL_STORAGE with request code 1 when it is not already
                // granted. The write below proceeds straight after, in the same callback.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                //si obtenemos respuesta abriremos el fichero excel
                byte[] bytesRespuesta = Base64.decode(response.getBytes(), Base64.DEFAULT);

                Date ahora = new Date();
                // The name joins a six-digit day-month-year stamp and a six-digit
                // hour-minute-second stamp, as VerificacionesDeposito_ddMMyy_HHmmss.xlsx. Two
                // exports in the same second get the same name, and the later one replaces the
                // earlier file.
                SimpleDateFormat sdf1 = new SimpleDateFormat("ddMMyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
                String nombreFichero = "VerificacionesDeposito_" + sdf1.format(ahora) + "_" + sdf2.format(ahora) + ".xlsx";
                // The file goes in a VerificacionesDeposito folder inside the public Downloads
                // directory. The mkdirs results are ignored, since they are also false when the
                // folder already exists.
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                path.mkdirs();
                path = new File(path + "/" + "VerificacionesDeposito");
                path.mkdirs();
                File file = new File(path, nombreFichero);

                BufferedOutputStream bos;

                try {
                    // The bytes are written through fos. Both streams are closed before the file
                    // is handed to abrirDocumento, so the viewer sees the complete content.
                    bos = new BufferedOutputStream(new FileOutputStream(file));

                    FileOutputStream fos = new FileOutputStream(file);

                    fos.write(bytesRespuesta);
                    fos.flush();
                    fos.close();
                    bos.close();

                    abrirDocumento(file);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se ha podido guardar el fichero Excel", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se ha podido guardar el fichero Excel", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Sends the user id, hash, the record's id as "inspeccionID" and a fixed document type
            // of 9 as "EnumPRLTipo".
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                params.put("inspeccionID", String.valueOf(verificacionesDepositoObject.VerificacionDeposito));
                params.put("EnumPRLTipo", Integer.toString(9));
                return params;
            }
        };

        requestQueue.add(peticion);
    }

    /**
     * A new form gets only today's date and the create label on the save button. An existing
     * record fills every field, radio group and signature from the object.
     */
    private void cargarFormulario() {
        if (verificacionesDepositoObject == null) {
            etFecha.setText(simpleDateFormat.format(new Date()));
            btnGuardar.setText(R.string.crear_verificacion);
        } else {
            btnGuardar.setText(R.string.guardarCambios);
            etInstalacionLugar.setText(verificacionesDepositoObject.InstalacionLugar);
            etNumero.setText(verificacionesDepositoObject.Numero);
            etTrabajo.setText(verificacionesDepositoObject.Trabajo);
            etInstruccionesComplementarias.setText(verificacionesDepositoObject.InstruccionesComplementarias);
            etFecha.setText(simpleDateFormat.format(verificacionesDepositoObject.Fecha));
            etValidezFecha.setText(simpleDateFormat.format(verificacionesDepositoObject.FechaValidez));
            // The validity bounds are ints and the gas readings are doubles. They are shown in
            // Java's default form, so a reading of 0 appears as "0.0" and a stored 20.9 as "20.9".
            etValidezDesde.setText(Integer.toString(verificacionesDepositoObject.FechaValidezDesde));
            etValidezHasta.setText(Integer.toString(verificacionesDepositoObject.FechaValidezHasta));
            etMonoxido.setText(Double.toString(verificacionesDepositoObject.Monoxido));
            etOxigeno.setText(Double.toString(verificacionesDepositoObject.Oxigeno));
            etSulfHidrico.setText(Double.toString(verificacionesDepositoObject.Sulfhidrico));
            etMetano.setText(Double.toString(verificacionesDepositoObject.Metano));
            etObservaciones.setText(verificacionesDepositoObject.Observaciones);
            etJefeServicio.setText(verificacionesDepositoObject.JefeServicioNombre);
            etTrabajadores.setText(verificacionesDepositoObject.TrabajadoresNombre);
            prgVentilacionNatural.setRespuestaSelect(verificacionesDepositoObject.VentilacionNatural);
            prgVentilacionPrevia.setRespuestaSelect(verificacionesDepositoObject.VentilacionPrevia);
            prgVentilacionDurante.setRespuestaSelect(verificacionesDepositoObject.VentilacionDurante);
            prgEscala.setRespuestaSelect(verificacionesDepositoObject.Escala);
            prgEscalera.setRespuestaSelect(verificacionesDepositoObject.Escalera);
            prgTripode.setRespuestaSelect(verificacionesDepositoObject.Tripode);
            prgSistemaAnticaida.setRespuestaSelect(verificacionesDepositoObject.SistemaAnticaida);
            prgSeñalizacion.setRespuestaSelect(verificacionesDepositoObject.Señalizacion);
            prgVallado.setRespuestaSelect(verificacionesDepositoObject.Vallado);
            prgDetector.setRespuestaSelect(verificacionesDepositoObject.Detector);
            prgBotiquin.setRespuestaSelect(verificacionesDepositoObject.Botiquin);
            prgTorno.setRespuestaSelect(verificacionesDepositoObject.Torno);
            prgIluminacionSeguridad.setRespuestaSelect(verificacionesDepositoObject.IluminacionSeguridad);
            prgIluminacionExterior.setRespuestaSelect(verificacionesDepositoObject.IluminacionExterior);
            prgMascara.setRespuestaSelect(verificacionesDepositoObject.Mascara);
            prgFiltro.setRespuestaSelect(verificacionesDepositoObject.Filtro);
            prgBotaAgua.setRespuestaSelect(verificacionesDepositoObject.BotaAgua);
            prgBotaSeguridad.setRespuestaSelect(verificacionesDepositoObject.BotaSeguridad);
            prgGuantesMecanicos.setRespuestaSelect(verificacionesDepositoObject.GuantesMecanicos);
            prgGuantesQuimicos.setRespuestaSelect(verificacionesDepositoObject.GuantesQuimicos);
            prgCasco.setRespuestaSelect(verificacionesDepositoObject.Casco);
            prgArnes.setRespuestaSelect(verificacionesDepositoObject.Arnes);
            prgRopa.setRespuestaSelect(verificacionesDepositoObject.Ropa);
            prgGafas.setRespuestaSelect(verificacionesDepositoObject.Gafas);
            // An empty string means no stored signature. Otherwise the Base64 text is decoded to
            // image bytes, turned into a bitmap and drawn on the pad.
            if (!verificacionesDepositoObject.JefeServicioFirmaDesc.equals("")) {
                byte[] firmaBytes = Base64.decode(verificacionesDepositoObject.JefeServicioFirmaDesc, Base64.DEFAULT);
                Bitmap firma = BitmapFactory.decodeByteArray(firmaBytes, 0, firmaBytes.length);
                signatureJefeServicio.setSignatureBitmap(firma);
            }
            if (!verificacionesDepositoObject.TrabajadoresFirmaDesc.equals("")) {
                byte[] firmaBytes = Base64.decode(verificacionesDepositoObject.TrabajadoresFirmaDesc, Base64.DEFAULT);
                Bitmap firma = BitmapFactory.decodeByteArray(firmaBytes, 0, firmaBytes.length);
                signatureTrabajadores.setSignatureBitmap(firma);
            }
        }
    }

    /**
     * Three states. A new form hides the export button and the number label and field, and leaves
     * everything editable. An existing record for a non-admin becomes read-only. An existing
     * record for an admin keeps its fields editable, but the pads start disabled.
     */
    private void estadoFormulario() {
        if (verificacionesDepositoObject == null) {
            btnExportarExcel.setVisibility(View.GONE);
            tvNumeroRotulo.setVisibility(View.GONE);
            etNumero.setVisibility(View.GONE);
        } else if (!esAdministrador) {
            signatureJefeServicio.setEnabled(false);
            signatureTrabajadores.setEnabled(false);

            // Disables every touchable view in the layout, the export button included. The export
            // button is turned back on just below so a read-only user can still export.
            for (View view : getView().getTouchables()) {
                view.setEnabled(false);
            }
                btnGuardar.setVisibility(View.GONE);
                btnExportarExcel.setEnabled(true);
        } else {
            // The admin turns a pad back on with its clear button, so an old signature can only be
            // replaced, not drawn over.
            signatureJefeServicio.setEnabled(false);
            signatureTrabajadores.setEnabled(false);
        }

    }

    /**
     * Opens the saved file with any app that handles the xlsx MIME type, using a plain file Uri
     * with read permission granted.
     */
    public void abrirDocumento(File fichero) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Uri uri = Uri.fromFile(fichero);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no installed app handles the spreadsheet type, the user gets a toast instead of a
        // crash. The file stays in Downloads.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Runs a form for recording a confined-space work verification: site and job text, four gas
 * readings, a set of RadioGroupCustom answers and two signature pads. When the arguments carry a
 * serialized record the form is filled from it; otherwise it starts empty with today's date.
 * Saving validates answers and signatures, then posts everything as JSON to the web service.
 * Exporting asks the service for the record's spreadsheet as Base64 text, writes it under
 * Downloads and opens it with another app. Both network calls share one lazily created Volley
 * queue and one progress dialog, and onDestroy cancels and releases them.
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
import com.zalsavia.COSMA.model.VerificacionConfinadosObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.RadioGroupCustom;
import com.zalsavia.COSMA.utils.SignatureTools;
import com.zalsavia.COSMA.utils.ValidadorFormularios;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the single onClick below dispatches by view id for
 * the date field, the two clear buttons, save and export.
 */
public class VerificacionConfinadosFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument bundle; it is only read once, to fetch the serialized record under the key
     * "PRLVerificacionConfinadosObject".
     */
    private Bundle extras;
    /**
     * Null means a new verification is being created; non-null means an existing one is shown.
     * This choice drives cargarFormulario, estadoFormulario, the id sent on save and the id used
     * for export.
     */
    private VerificacionConfinadosObject verificacionesConfinadosObject;

    private TextView tvNumeroRotulo;
    private EditText etInstalacionLugar, etNumero, etFecha, etTrabajo, etColectivasOtros, etObservaciones, etRecursoPreventivo, etTrabajadores, etOxigeno, etMetano, etSulfHidrico, etMonoxido;
    private SignaturePad signatureRecursoPreventivo, signatureTrabajadores;
    private Button btnGuardar, btnExportarExcel;
    private ImageButton btnLimpiarFirmaRecurso, btnLimpiarFirmaTrabajadores;
    /**
     * Each group holds one answer as an int, read with getRespuestaSelect when saving and restored
     * with setRespuestaSelect when loading; the ints travel to the service as decimal strings.
     */
    private RadioGroupCustom prgVentilacionNatural, prgVentilacionPrevia, prgVentilacionDurante, prgEscala, prgEscalera, prgSeñalizacion, prgVallado, prgDetector, prgBotiquin, prgMascara, prgFiltro, prgBotaAgua, prgBotaSeguridad, prgGuantesMecanicos, prgGuantesQuimicos, prgArnes, prgTraje, prgSistemaAnticaidas, prgCasco;

    /**
     * Shared validator used by compruebaRespuestas for both the radio-group check and the
     * required-text check.
     */
    private ValidadorFormularios validadorFormularios= new ValidadorFormularios();

    private SharedPreferences sp;
    /**
     * Read from the "admin" preference, defaulting to false; it decides whether an existing record
     * is locked for editing and whether a cleared signature pad becomes usable again.
     */
    private boolean esAdministrador = false;

    /**
     * Display format for the date field: two-digit day, two-digit month and four-digit year
     * separated by dashes. It is used both for today's date on a new form and for the stored date
     * of a loaded record.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * User id and hash come from the default preferences (0 and empty string when absent) and are
     * sent with every request to the service.
     */
    private int usuario;
    private String hash;

    /**
     * Created on the first save or export and reused afterwards; onDestroy cancels its requests,
     * stops it and sets it back to null.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the most recently shown dialog; the success and error callbacks of both requests
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Binds every view first, then wires the clicks, reads the arguments and preferences, and only
     * at the end fills the form, because cargarFormulario writes into the bound views and reads
     * the record read just before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prl_verificacion_confinados, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.verificaciones_confinados);

        this.tvNumeroRotulo = (TextView) v.findViewById(R.id.tvVerificacionConfinadosNumeroRotulo);
        this.etInstalacionLugar = (EditText) v.findViewById(R.id.etVerificacionConfinadosInstalacionLugar);
        this.etNumero = (EditText) v.findViewById(R.id.etVerificacionConfinadosNumero);
        this.etFecha= (EditText) v.findViewById(R.id.etVerificacionConfinadosFecha);
        this.etTrabajo = (EditText) v.findViewById(R.id.etVerificacionConfinadosTrabajo);
        this.etColectivasOtros = (EditText) v.findViewById(R.id.etVerificacionConfinadosOtros);
        this.etObservaciones = (EditText) v.findViewById(R.id.etVerificacionConfinadosObservaciones);

        this.etRecursoPreventivo = (EditText) v.findViewById(R.id.etVerificacionConfinadosRecursoPreventivo);
        this.etTrabajadores = (EditText) v.findViewById(R.id.etVerificacionConfinadosTrabajadores);

        this.etOxigeno= (EditText) v.findViewById(R.id.etVerificacionConfinadoOxigeno);
        this.etMetano= (EditText) v.findViewById(R.id.etVerificacionConfinadoMetano);
        this.etSulfHidrico = (EditText) v.findViewById(R.id.etVerificacionConfinadosSulfhidrico);
        this.etMonoxido= (EditText) v.findViewById(R.id.etVerificacionConfinadoMonoxido);

        this.signatureRecursoPreventivo = (SignaturePad) v.findViewById(R.id.sigVerificacionConfinadosRecursoPreventivo);
        this.signatureTrabajadores = (SignaturePad) v.findViewById(R.id.sigVerificacionConfinadosTrabajadores);

        this.btnGuardar = (Button) v.findViewById(R.id.btnVerificacionConfinadosGuardar);
        this.btnExportarExcel = (Button) v.findViewById(R.id.btnVerificacionConfinadosExportarExcel);

        this.btnLimpiarFirmaRecurso= (ImageButton) v.findViewById(R.id.btnVerificacionConfinadosLimpiarFirmaRecursoPreventivo);
        this.btnLimpiarFirmaTrabajadores= (ImageButton) v.findViewById(R.id.btnVerificacionConfinadosLimpiarFirmaTrabajadores);

        this.prgVentilacionNatural = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosVentilacionNatural);
        this.prgVentilacionPrevia = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosVentilacionPrevia);
        this.prgVentilacionDurante = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosVentilacionDurante);
        this.prgEscala = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosEscala);
        this.prgEscalera = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosEscalera);
        this.prgSeñalizacion = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosSeñalizacion);
        this.prgVallado = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosVallado);
        this.prgDetector = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosDetector);
        this.prgBotiquin = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosBotiquin);
        this.prgMascara = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosMascara);
        this.prgFiltro = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosFiltro);
        this.prgBotaAgua = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosBotaAgua);
        this.prgBotaSeguridad = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosBotaSeguridad);
        this.prgGuantesMecanicos = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosGuantesMecanicos);
        this.prgGuantesQuimicos = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosGuantesQuimicos);
        this.prgArnes = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosArnes);
        this.prgTraje = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosTraje);
        this.prgSistemaAnticaidas = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosSistemaAnticaidas);
        this.prgCasco = (RadioGroupCustom) v.findViewById(R.id.prgVerificacionConfinadosCasco);

        this.btnExportarExcel.setOnClickListener(this);
        this.btnGuardar.setOnClickListener(this);
        this.btnLimpiarFirmaRecurso.setOnClickListener(this);
        this.btnLimpiarFirmaTrabajadores.setOnClickListener(this);
        // The date field opens a calendar picker on tap instead of being typed into.
        this.etFecha.setOnClickListener(this);

        // A missing bundle leaves the record null, so the form behaves as a new verification.
        this.extras = getArguments();
        if(this.extras != null)
            this.verificacionesConfinadosObject = (VerificacionConfinadosObject) this.extras.getSerializable("PRLVerificacionConfinadosObject");

        this.sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(this.sp != null){
            // Only an explicit true stored under "admin" grants administrator behaviour.
            this.esAdministrador=this.sp.getBoolean("admin",false);
        }

        this.usuario=this.sp.getInt("usuario",0);
        this.hash=this.sp.getString("hash","");

        // Role-based locking is not applied here but in onResume, so the filled values are in
        // place before views are disabled.
        this.cargarFormulario();

        return v;
    }

    /**
     * Runs estadoFormulario each time the fragment resumes, after onCreateView has created the
     * view, so getView and its touchables are available for locking.
     */
    @Override
    public void onResume() {
        this.estadoFormulario();
        super.onResume();
    }

    /**
     * Cancels every pending request (the filter accepts all of them) so no response callback runs
     * after the fragment is gone, then stops the queue and drops the reference so a later call
     * would build a new one. The dialog is dismissed when still showing so its window is not left
     * attached.
     */
    @Override
    public void onDestroy() {
        if (this.requestQueue != null) {
            this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            this.requestQueue.stop();
            this.requestQueue = null;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // CalendarioTools writes the picked date into etFecha.
            case R.id.etVerificacionConfinadosFecha: // Abrimos el calendario para seleccionar la fecha (CONFINADOS)
                CalendarioTools.mostrarCalendario(this.etFecha,getFragmentManager());
                break;
            case R.id.btnVerificacionConfinadosLimpiarFirmaRecursoPreventivo:
                // estadoFormulario disables both pads for an existing record; after clearing, only
                // an administrator gets the pad re-enabled to sign again, while for others it
                // stays as it was.
                this.signatureRecursoPreventivo.clear();
                if(esAdministrador) this.signatureRecursoPreventivo.setEnabled(true);
                break;
            case R.id.btnVerificacionConfinadosLimpiarFirmaTrabajadores:
                this.signatureTrabajadores.clear();
                if(esAdministrador) this.signatureTrabajadores.setEnabled(true);
                break;
            // Answers are checked before signatures; if either check fails a toast is shown and
            // nothing is sent.
            case R.id.btnVerificacionConfinadosGuardar:
                if(compruebaRespuestas()) { // Comprobamos que se han dejado respuestas seleccionadas
                    if(compruebaFirmas()) { //Comprobamos que ambas firmas están firmadas
                        this.guardarVerificacionConfinados();// Guardamos los datos de la verificación
                    }else{ // Mostramos un error indicando que falta alguna firma
                        Toast.makeText(getActivity(),"Debe firmar poder guardar", Toast.LENGTH_LONG).show();
                    }
                }else{ // Mostramos un error indicando que uno de los campos por contestar
                    Toast.makeText(getActivity(),"Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnVerificacionConfinadosExportarExcel:
                this.obtenerExcel();
                break;
            default:
                break;
        }
    }

    /**
     * Método comprobar que se han seleccionado todas las preguntas obligatorias
     * @return boolean
     */
    private boolean compruebaRespuestas() {
        // Returns true only when the view exists, every radio group found under the root view has
        // an answer according to checkRadioGroups, and every required text field passes
        // checkEditTexts. The text check only runs when the radio check passed.
        boolean rellenado=false;
        if(getView() != null) {
            //Comprobamos que todos los RadioGroups tengan una respuesta seleccionada
            if(this.validadorFormularios.checkRadioGroups(this.getView())){
                //Comprobamos que todos los EditText obligatorios tengan texto
                if(this.validadorFormularios.checkEditTexts(this.getListaCamposObligatorios())){
                    rellenado=true;
                }
            }
        }
        return rellenado;
    }

    /**
     * Método para obtener una lista de los campos EditText obligatorios por rellenar, lo utilizaremos para comprobar el formulario
     * @return List<EditText> lista con los campos obligatorios
     */
    private List<EditText> getListaCamposObligatorios() {
        // Five fields are required: place, date, job and the two signer names. Number,
        // observations, the other-measures field and the gas readings may be left empty; a new
        // required field must be added to this list to be enforced.
        List<EditText> listaCamposObligatorios = new ArrayList<>();
        listaCamposObligatorios.add(this.etInstalacionLugar);
        listaCamposObligatorios.add(this.etFecha);
        listaCamposObligatorios.add(this.etTrabajo);
        listaCamposObligatorios.add(this.etRecursoPreventivo);
        listaCamposObligatorios.add(this.etTrabajadores);

        return listaCamposObligatorios;
    }

    /**
     * Método que comprueba que ambos signature estén firmadas
     * @return boolean
     */
    private boolean compruebaFirmas() {
        boolean firmado = false;
        // Both pads must hold a signature; one empty pad is enough to return false.
        if(!this.signatureRecursoPreventivo.isEmpty() && !this.signatureTrabajadores.isEmpty()) firmado = true;
        return firmado;
    }

    /**
     * Método para enviar la verificación al servicio web
     */
    private void guardarVerificacionConfinados() {

        // Shows an indeterminate progress dialog that the response or error callback dismisses.
        this.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),getString(R.string.guardando), true);
        // The request queue is created on the first call and reused afterwards.
        if (this.requestQueue == null) this.requestQueue = Volley.newRequestQueue(getActivity());

        // Every value is put as a String, so the JSON built from this map carries all fields,
        // numbers included, as JSON strings.
        Map<String,String> params=new HashMap<String, String>();
        params.put("Usuario",Integer.toString(this.usuario));
        params.put("Hash",this.hash);
        // A new verification sends an empty id; an existing one sends its stored id.
        if(this.verificacionesConfinadosObject !=null) params.put("VerificacionConfinado",Integer.toString(this.verificacionesConfinadosObject.VerificacionConfinado));
        else params.put("VerificacionConfinado","");
        params.put("InstalacionLugar",this.etInstalacionLugar.getText().toString());
        // The displayed dd-MM-yyyy text goes through componerFechaHora before sending rather than
        // being sent as typed.
        params.put("Fecha",CalendarioTools.componerFechaHora(this.etFecha.getText().toString()));
        params.put("Trabajo",this.etTrabajo.getText().toString());
        params.put("Observaciones",this.etObservaciones.getText().toString());
        params.put("ColectivasOtros",this.etColectivasOtros.getText().toString());
        // Gas readings are sent exactly as typed, with no numeric parsing.
        params.put("Oxigeno",this.etOxigeno.getText().toString());
        params.put("Metano",this.etMetano.getText().toString());
        params.put("Monoxido",this.etMonoxido.getText().toString());
        params.put("Sulfhidrico",this.etSulfHidrico.getText().toString());
        // Each answer is sent as the decimal text of the group's int; for example an answer of 1
        // becomes "1".
        params.put("VentilacionNatural",Integer.toString(this.prgVentilacionNatural.getRespuestaSelect()));
        params.put("VentilacionPrevia",Integer.toString(this.prgVentilacionPrevia.getRespuestaSelect()));
        params.put("VentilacionDurante",Integer.toString(this.prgVentilacionDurante.getRespuestaSelect()));
        params.put("Escala",Integer.toString(this.prgEscala.getRespuestaSelect()));
        params.put("Escalera",Integer.toString(this.prgEscalera.getRespuestaSelect()));
        params.put("Señalizacion",Integer.toString(this.prgSeñalizacion.getRespuestaSelect()));
        params.put("Vallado",Integer.toString(this.prgVallado.getRespuestaSelect()));
        params.put("Detector",Integer.toString(this.prgDetector.getRespuestaSelect()));
        params.put("Botiquin",Integer.toString(this.prgBotiquin.getRespuestaSelect()));
        params.put("Mascara",Integer.toString(this.prgMascara.getRespuestaSelect()));
        params.put("Filtro",Integer.toString(this.prgFiltro.getRespuestaSelect()));
        params.put("BotaAgua",Integer.toString(this.prgBotaAgua.getRespuestaSelect()));
        params.put("BotaSeguridad",Integer.toString(this.prgBotaSeguridad.getRespuestaSelect()));
        params.put("GuantesMecanicos",Integer.toString(this.prgGuantesMecanicos.getRespuestaSelect()));
        params.put("GuantesQuimicos",Integer.toString(this.prgGuantesQuimicos.getRespuestaSelect()));
        params.put("Arnes",Integer.toString(this.prgArnes.getRespuestaSelect()));
        params.put("Traje",Integer.toString(this.prgTraje.getRespuestaSelect()));
        params.put("SistemaAnticaidas",Integer.toString(this.prgSistemaAnticaidas.getRespuestaSelect()));
        params.put("Casco",Integer.toString(this.prgCasco.getRespuestaSelect()));

        // Name and signature go together: with an empty pad both are sent as empty strings, so a
        // name without a signature is not stored. The signature bytes from
        // SignatureTools.capturarFirmar are Base64 encoded with DEFAULT flags, which breaks the
        // text into lines.
        if(!this.signatureRecursoPreventivo.isEmpty()){
            params.put("RecursoPreventivoNombre",this.etRecursoPreventivo.getText().toString());
            params.put("RecursoPreventivoFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureRecursoPreventivo),Base64.DEFAULT));
        }else{
            params.put("RecursoPreventivoNombre","");
            params.put("RecursoPreventivoFirmaDesc","");
        }

        if(!this.signatureTrabajadores.isEmpty()){
            params.put("TrabajadoresNombre",this.etTrabajadores.getText().toString());
            params.put("TrabajadoresFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureTrabajadores),Base64.DEFAULT));
        }else{
            params.put("TrabajadoresNombre","");
            params.put("TrabajadoresFirmaDesc","");
        }

        // The map becomes the JSON request body.
        JSONObject parametros = new JSONObject(params);

        // POSTs the JSON body to the update endpoint; the response is parsed as a JSON object.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesConfinadosUpdate/"),parametros,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success needs both Flag equal to 0 and an empty MensajeError; then a
                        // toast confirms and the back stack is popped to leave the form. Otherwise
                        // the server's message is shown and the form stays open with its data.
                        ResultadoObject resultadoObject = new ResultadoObject(response);
                        progressDialog.dismiss();
                        if(resultadoObject.Flag==0 && resultadoObject.MensajeError.equals("")){
                            Toast.makeText(getActivity(),"Verificacion (Confinados Trabajo) guardado correctamente", Toast.LENGTH_LONG).show();
                            getFragmentManager().popBackStack();
                        }else {
                            Toast.makeText(getActivity(),resultadoObject.MensajeError, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or parse failure the dialog closes and Volley's error
                        // message is shown, leaving the form unchanged.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity()
                                , error.getMessage()
                                ,Toast.LENGTH_LONG).show();

                    }
                }
        );

        // Only enqueues the request; the result arrives later through the listeners above on the
        // main thread.
        requestQueue.add(postRequest);
    }

    /**
     * Método para obtener el Excel
     */
    private void obtenerExcel() {
        // Export uses a StringRequest whose body is form-encoded from getParams below, and its
        // response is read as plain text.
        this.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),getString(R.string.cargando), true);
        if (this.requestQueue == null) this.requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest postRequest = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is taken as the Base64 text of the spreadsheet file.
                        progressDialog.dismiss();
                        // Comprobamos permisos
                        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        }
                        // Decodificamos el base64 devuelto por el servicio para crear el Excel
                        byte[] decodeValue = Base64.decode(response.getBytes(), Base64.DEFAULT);

                        // The file name is built from the current time as ddMMyy_HHmmss, so names
                        // are unique per second; two exports within the same second produce the
                        // same name and the second write replaces the first.
                        Date d = new Date();

                        //Generamos el nombre del Excel a generar
                        SimpleDateFormat ddMMyy = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat Hmmss = new SimpleDateFormat("HHmmss");
                        String FECHA=ddMMyy.format(d) + "_"+ Hmmss.format(d);

                        String NOMBREEXCEL="VerificacionesConfinados_"+FECHA+".xlsx";
                        //Abrimos el fichero en Descargas
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        path.mkdirs();
                        File path2 = new File(path+"/VerificacionesConfinados");
                        path2.mkdirs();
                        File ficheroExcel = new File(path2, NOMBREEXCEL);
                        //Creamos el fiche y escribimos su contenido
                        try {
                            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(ficheroExcel));
                            FileOutputStream os = new FileOutputStream(ficheroExcel);
                            // The whole decoded byte array is written in one call and the stream
                            // is flushed and closed before the file is handed on.
                            os.write(decodeValue);
                            os.flush();
                            os.close();
                            out.close();
                            // The document is opened only after the write completed without an
                            // exception; on a failure a toast is shown and nothing is opened.
                            abrirDocumento(ficheroExcel);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity()
                                , error.getMessage()
                                ,Toast.LENGTH_LONG).show();
                    }
                }
        ){
            // Volley calls this when it builds the request body, so the user id, hash and record
            // id are read at send time, not when the request object is created.
            @Override
            public Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                // The export button is hidden by estadoFormulario when no record was passed, so
                // this path is reached with a record loaded.
                params.put("inspeccionID", String.valueOf(verificacionesConfinadosObject.VerificacionConfinado));
                // The document type is sent as the literal value 8 alongside the record id.
                params.put("EnumPRLTipo", Integer.toString(8));

                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    /**
     * Método para cargar los datos del formulario con los valores de la verificación
     */
    private void cargarFormulario() {
        // A new verification only gets today's date and the create label; an existing one gets
        // every field, answer and stored signature.
        if(this.verificacionesConfinadosObject == null){
            this.etFecha.setText(sdf.format(new Date()));
            this.btnGuardar.setText(R.string.crear_verificacion);
        }else{

            this.btnGuardar.setText(R.string.guardarCambios);

            this.etInstalacionLugar.setText(this.verificacionesConfinadosObject.InstalacionLugar);
            this.etNumero.setText(this.verificacionesConfinadosObject.Numero);
            this.etTrabajo.setText(this.verificacionesConfinadosObject.Trabajo);
            this.etColectivasOtros.setText(this.verificacionesConfinadosObject.ColectivasOtros);
            this.etFecha.setText(sdf.format(this.verificacionesConfinadosObject.Fecha));
            // Gas readings are stored as doubles and shown with Double.toString, so a stored 20.9
            // shows as "20.9" and a stored 0 as "0.0".
            this.etMonoxido.setText(Double.toString(this.verificacionesConfinadosObject.Monoxido));
            this.etOxigeno.setText(Double.toString(this.verificacionesConfinadosObject.Oxigeno));
            this.etSulfHidrico.setText(Double.toString(this.verificacionesConfinadosObject.Sulfhidrico));
            this.etMetano.setText(Double.toString(this.verificacionesConfinadosObject.Metano));
            this.etObservaciones.setText(this.verificacionesConfinadosObject.Observaciones);
            this.etRecursoPreventivo.setText(this.verificacionesConfinadosObject.RecursoPreventivoNombre);
            this.etTrabajadores.setText(this.verificacionesConfinadosObject.TrabajadoresNombre);

            // Each stored int answer is handed back to its group, mirroring the order used when
            // saving.
            this.prgVentilacionNatural.setRespuestaSelect(this.verificacionesConfinadosObject.VentilacionNatural);
            this.prgVentilacionPrevia.setRespuestaSelect(this.verificacionesConfinadosObject.VentilacionPrevia);
            this.prgVentilacionDurante.setRespuestaSelect(this.verificacionesConfinadosObject.VentilacionDurante);
            this.prgEscala.setRespuestaSelect(this.verificacionesConfinadosObject.Escala);
            this.prgEscalera.setRespuestaSelect(this.verificacionesConfinadosObject.Escalera);
            this.prgSeñalizacion.setRespuestaSelect(this.verificacionesConfinadosObject.Señalizacion);
            this.prgVallado.setRespuestaSelect(this.verificacionesConfinadosObject.Vallado);
            this.prgDetector.setRespuestaSelect(this.verificacionesConfinadosObject.Detector);
            this.prgBotiquin.setRespuestaSelect(this.verificacionesConfinadosObject.Botiquin);
            this.prgMascara.setRespuestaSelect(this.verificacionesConfinadosObject.Mascara);
            this.prgFiltro.setRespuestaSelect(this.verificacionesConfinadosObject.Filtro);
            this.prgBotaAgua.setRespuestaSelect(this.verificacionesConfinadosObject.BotaAgua);
            this.prgBotaSeguridad.setRespuestaSelect(this.verificacionesConfinadosObject.BotaSeguridad);
            this.prgGuantesMecanicos.setRespuestaSelect(this.verificacionesConfinadosObject.GuantesMecanicos);
            this.prgGuantesQuimicos.setRespuestaSelect(this.verificacionesConfinadosObject.GuantesQuimicos);
            this.prgArnes.setRespuestaSelect(this.verificacionesConfinadosObject.Arnes);
            this.prgTraje.setRespuestaSelect(this.verificacionesConfinadosObject.Traje);
            this.prgSistemaAnticaidas.setRespuestaSelect(this.verificacionesConfinadosObject.SistemaAnticaidas);
            this.prgCasco.setRespuestaSelect(this.verificacionesConfinadosObject.Casco);

            // Stored signatures are Base64 text, with an empty string meaning none was stored; the
            // text is decoded to bytes, then to a bitmap, and drawn into the pad.
            if(!this.verificacionesConfinadosObject.RecursoPreventivoFirmaDesc.equals("")) {
                byte[] decodedString = Base64.decode(this.verificacionesConfinadosObject.RecursoPreventivoFirmaDesc, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                this.signatureRecursoPreventivo.setSignatureBitmap(decodedByte);
            }

            if(!this.verificacionesConfinadosObject.TrabajadoresFirmaDesc.equals("")) {
                byte[] decodedString = Base64.decode(this.verificacionesConfinadosObject.TrabajadoresFirmaDesc, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                this.signatureTrabajadores.setSignatureBitmap(decodedByte);
            }
        }
    }

    /**
     * Método para proteger el formulario y evitar que los trabajadores puedan editar el formulario
     */
    private void estadoFormulario(){
        // Three cases: a new record hides export and the number label and field; an existing
        // record for a non-administrator disables both pads and every touchable view and hides
        // save; an existing record for an administrator only disables the pads, which the clear
        // buttons can re-enable.
        if (this.verificacionesConfinadosObject == null){
            this.btnExportarExcel.setVisibility(View.GONE);
            this.tvNumeroRotulo.setVisibility(View.GONE);
            this.etNumero.setVisibility(View.GONE);
        }else if (!this.esAdministrador) {
            this.signatureRecursoPreventivo.setEnabled(false);
            this.signatureTrabajadores.setEnabled(false);
            //Recorremos todos los componentes del layout para bloquearlos
            for (View child : this.getView().getTouchables()) {
                child.setEnabled(false);
            }
            this.btnGuardar.setVisibility(View.GONE);
            // The loop above also disabled the export button, so it is re-enabled here to let
            // non-administrators still download the spreadsheet.
            this.btnExportarExcel.setEnabled(true);
        }else{
            this.signatureRecursoPreventivo.setEnabled(false);
            this.signatureTrabajadores.setEnabled(false);
        }
    }

    /**
     * Método para abrir el documento Excel generado tras consumir la webapi
     *
     * @param file
     */
    public void abrirDocumento(File file){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Uri path = Uri.fromFile(file);
        Intent excelOpenintent = new Intent(Intent.ACTION_VIEW);
        excelOpenintent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        excelOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app handles this type the ActivityNotFoundException is caught and
        // reported with a toast; the file stays saved in Downloads.
        try {
            startActivity(excelOpenintent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows a permit form for creating or editing a PermisoConfinadosObject, sends it to a web
 * service, and can download that permit as a spreadsheet and open it. onCreateView binds every
 * view, reads the optional permit from the arguments and the user's id, hash and admin flag from
 * shared preferences, then fills the form through cargarFormulario. onResume then calls
 * estadoFormulario, which hides or locks controls depending on whether a permit was passed and
 * whether the user is an administrator. Saving and exporting share one lazily created Volley queue
 * and one progress dialog, and onDestroy stops that queue.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zalsavia.COSMA.model.PermisoConfinadosObject;
import com.zalsavia.COSMA.model.ResultadoObject;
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
 * The fragment is its own click listener. onClick tells the buttons and the two date fields apart
 * by view id.
 */
public class PermisoConfinadosFragment extends Fragment implements View.OnClickListener {

    private EditText etInstalacionLugar, etNumero, etFecha, etTrabajo;
    private EditText etComplementarias, etColectivasOtros, etObservaciones;
    private EditText etValidezFecha, etValidezDesde, etValidezHasta;
    private EditText etOxigeno, etMetano, etSulfHidrico, etMonoxido;
    private EditText etJefeServicio, etRecursoPreventivo, etTrabajadores;
    /**
     * Each group's answer is read and written as an integer through getRespuestaSelect and
     * setRespuestaSelect, and each is sent under its own JSON key when saving.
     */
    private RadioGroupCustom prgVentilacionNatural, prgVentilacionPrevia, prgVentilacionDurante,
            prgEscala, prgEscalera, prgBoca, prgSuspendido, prgSeñalizacion, prgVallado,
            prgDetector, prgComunicacion, prgIluminacion, prgBotiquin, prgTripode, prgTorno,
            prgMascara, prgFiltro, prgRespiracionAutonomo, prgRespiracionSemiAutonomo,
            prgBotaAgua, prgBotaSeguridad, prgGuantesMecanicos, prgGuantesQuimicos, prgCasco,
            prgArnes, prgTraje;
    /**
     * Whether a pad holds ink decides whether its name field is required and whether its name and
     * image are sent at all.
     */
    private SignaturePad signatureJefeServicio, signatureRecursoPreventivo, signatureTrabajadores;
    private Button btnGuardar, btnExportarExcel;
    private TextView tvNumeroRotulo;
    private ImageButton btnLimpiarFirmaJefe, btnLimpiarFirmaRecurso, btnLimpiarFirmaTrabajadores;

    private Bundle extras;
    /**
     * Null means a new permit is being created. Otherwise it holds the record being edited, and
     * its PermisoConfinado id is sent on save and used for the export.
     */
    private PermisoConfinadosObject permisoConfinadosObject;

    private SharedPreferences sp;
    /**
     * Read from the "admin" preference and false if that key is absent. It decides which controls
     * estadoFormulario locks and whether the clear buttons re-enable a pad.
     */
    private boolean esAdministrador = false;
    /**
     * usuario and hash go into both the save and the export requests. They default to 0 and an
     * empty string when the preferences hold no value.
     */
    private int usuario;
    private String hash;

    /**
     * Shows dates as two-digit day, two-digit month and four-digit year separated by dashes. It is
     * used both for today's date on a new permit and for the stored Fecha and FechaValidez.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Replaced by each save or export. Every Volley listener dismisses it before showing a result.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first save or export and reused after that. onDestroy stops it and sets it to
     * null, so a later request builds a new one.
     */
    private RequestQueue requestQueue;

    private ValidadorFormularios validadorFormularios = new ValidadorFormularios();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View vista = inflater.inflate(R.layout.fragment_prl_permiso_confinados, container, false);

        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(R.string.permiso_confinados);

        // Every lookup must finish before cargarFormulario runs below, because it writes straight
        // into these fields.
        tvNumeroRotulo = vista.findViewById(R.id.tvPermisoConfinadosNumeroRotulo);
        etInstalacionLugar = vista.findViewById(R.id.etPermisoConfinadosInstalacionLugar);
        etNumero = vista.findViewById(R.id.etPermisoConfinadosNumero);
        etFecha = vista.findViewById(R.id.etPermisoConfinadosFecha);
        etValidezFecha = vista.findViewById(R.id.etPermisoConfinadosFechaValidez);
        etValidezDesde = vista.findViewById(R.id.etPermisoConfinadosValidezDesde);
        etValidezHasta = vista.findViewById(R.id.etPermisoConfinadosValidezHasta);
        etTrabajo = vista.findViewById(R.id.etPermisoConfinadosTrabajo);
        etComplementarias = vista.findViewById(R.id.etPermisoConfinadosInstruccionesComplementarias);
        etColectivasOtros = vista.findViewById(R.id.etPermisoConfinadosOtros);
        etObservaciones = vista.findViewById(R.id.etPermisoConfinadosObservaciones);
        etJefeServicio = vista.findViewById(R.id.etPermisoConfinadosJefeServicio);
        etRecursoPreventivo= vista.findViewById(R.id.etPermisoConfinadosRecursoPreventivo);
        etTrabajadores = vista.findViewById(R.id.etPermisoConfinadosTrabajadores);
        etOxigeno = vista.findViewById(R.id.etPermisoConfinadoOxigeno);
        etMetano = vista.findViewById(R.id.etPermisoConfinadoMetano);
        etSulfHidrico = vista.findViewById(R.id.etPermisoConfinadosSulfhidrico);
        etMonoxido = vista.findViewById(R.id.etPermisoConfinadoMonoxido);

        signatureJefeServicio = vista.findViewById(R.id.sigPermisoConfinadosJefeServicio);
        signatureRecursoPreventivo = vista.findViewById(R.id.sigPermisoConfinadosRecursoPreventivo);
        signatureTrabajadores = vista.findViewById(R.id.sigPermisoConfinadosTrabajadores);

        btnGuardar = vista.findViewById(R.id.btnPermisoConfinadosGuardar);
        btnExportarExcel = vista.findViewById(R.id.btnPermisoConfinadosExportarExcel);
        btnLimpiarFirmaJefe = vista.findViewById(R.id.btnPermisoConfinadosLimpiarFirmaJefeServicio);
        btnLimpiarFirmaRecurso = vista.findViewById(R.id.btnPermisoConfinadosLimpiarFirmaRecursoPreventivo);
        btnLimpiarFirmaTrabajadores = vista.findViewById(R.id.btnPermisoConfinadosLimpiarFirmaTrabajadores);

        prgVentilacionNatural = vista.findViewById(R.id.prgPermisoConfinadosVentilacionNatural);
        prgVentilacionPrevia = vista.findViewById(R.id.prgPermisoConfinadosVentilacionPrevia);
        prgVentilacionDurante = vista.findViewById(R.id.prgPermisoConfinadosVentilacionDurante);
        prgEscala = vista.findViewById(R.id.prgPermisoConfinadosEscala);
        prgEscalera = vista.findViewById(R.id.prgPermisoConfinadosEscalera);
        prgBoca = vista.findViewById(R.id.prgPermisoConfinadosBoca);
        prgSuspendido = vista.findViewById(R.id.prgPermisoConfinadosSuspendido);
        prgSeñalizacion = vista.findViewById(R.id.prgPermisoConfinadosSeñalizacion);
        prgVallado = vista.findViewById(R.id.prgPermisoConfinadosVallado);
        prgDetector = vista.findViewById(R.id.prgPermisoConfinadosDetector);
        prgComunicacion = vista.findViewById(R.id.prgPermisoConfinadosComunicacion);
        prgIluminacion = vista.findViewById(R.id.prgPermisoConfinadosIluminacion);
        prgBotiquin = vista.findViewById(R.id.prgPermisoConfinadosBotiquin);
        prgTripode = vista.findViewById(R.id.prgPermisoConfinadosTripode);
        prgTorno = vista.findViewById(R.id.prgPermisoConfinadosTorno);
        prgMascara = vista.findViewById(R.id.prgPermisoConfinadosMascara);
        prgFiltro = vista.findViewById(R.id.prgPermisoConfinadosFiltro);
        prgRespiracionAutonomo = vista.findViewById(R.id.prgPermisoConfinadosRespiracionAutonomo);
        prgRespiracionSemiAutonomo = vista.findViewById(R.id.prgPermisoConfinadosRespiracionSemiAutonomo);
        prgBotaAgua = vista.findViewById(R.id.prgPermisoConfinadosBotaAgua);
        prgBotaSeguridad = vista.findViewById(R.id.prgPermisoConfinadosBotaSeguridad);
        prgGuantesMecanicos = vista.findViewById(R.id.prgPermisoConfinadosGuantesMecanicos);
        prgGuantesQuimicos = vista.findViewById(R.id.prgPermisoConfinadosGuantesQuimicos);
        prgCasco = vista.findViewById(R.id.prgPermisoConfinadosCasco);
        prgArnes = vista.findViewById(R.id.prgPermisoConfinadosArnes);
        prgTraje = vista.findViewById(R.id.prgPermisoConfinadosTraje);

        // Only these seven views route clicks to onClick. The two date fields open a calendar when
        // tapped.
        btnExportarExcel.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaJefe.setOnClickListener(this);
        btnLimpiarFirmaRecurso.setOnClickListener(this);
        btnLimpiarFirmaTrabajadores.setOnClickListener(this);
        etFecha.setOnClickListener(this);
        etValidezFecha.setOnClickListener(this);

        // With no arguments, or no value under "PRLPermisoConfinadosObject", the permit stays null
        // and the form opens in create mode.
        extras = getArguments();
        if (extras != null)
            permisoConfinadosObject = (PermisoConfinadosObject) extras.getSerializable("PRLPermisoConfinadosObject");

        //Optenemos los preferences del usuario
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            esAdministrador = sp.getBoolean("admin", false);
        }
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Only fills values here. Enabling, disabling and visibility are left to estadoFormulario
        // in onResume, once getView() returns the inflated view.
        cargarFormulario();

        return vista;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the locked or hidden state is applied again whenever the user
        // comes back to this fragment.
        estadoFormulario();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue stops dispatching requests that are still queued. Clearing the field
        // makes any later request build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPermisoConfinadosExportarExcel:
                obtenerExcel();
                break;
            case R.id.btnPermisoConfinadosGuardar:
                // Answers are checked before signatures. The user sees the message for the first
                // check that fails, and nothing is sent unless both pass.
                if (compruebaRespuestas()) {
                    if (compruebaFirmas()) {
                        guardarPermisoConfinados();
                    } else {
                        Toast.makeText(getActivity(), "Debe firmar poder guardar", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(),"Debe cubrir todas las respuestas obligatorias",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.etPermisoConfinadosFecha:
                CalendarioTools.mostrarCalendario(etFecha, getFragmentManager());
                break;
            case R.id.btnPermisoConfinadosLimpiarFirmaJefeServicio:
                // Clearing the service-chief pad never changes its enabled state. estadoFormulario
                // only disables this pad for non-administrators, and they get no re-enable.
                signatureJefeServicio.clear();
                break;
            case R.id.etPermisoConfinadosFechaValidez:
                CalendarioTools.mostrarCalendario(etValidezFecha, getFragmentManager());
                break;
            case R.id.btnPermisoConfinadosLimpiarFirmaRecursoPreventivo:
                // estadoFormulario disables this pad even for administrators in edit mode. So an
                // administrator re-signs by clearing, which re-enables it, while a
                // non-administrator's pad stays disabled after clearing.
                signatureRecursoPreventivo.clear();
                if (esAdministrador)
                    signatureRecursoPreventivo.setEnabled(true);
                break;
            case R.id.btnPermisoConfinadosLimpiarFirmaTrabajadores:
                signatureTrabajadores.clear();
                if (esAdministrador)
                    signatureTrabajadores.setEnabled(true);
                break;
        }
    }

    /**
     * Returns false when the fragment has no view yet. Otherwise it returns true only when
     * ValidadorFormularios accepts the radio groups under the view and then the required text
     * fields. The text fields are not checked once the radio groups fail.
     */
    private boolean compruebaRespuestas() {
        boolean cumple = false;

        if(getView() != null) {
            View vista = getView();

            if(validadorFormularios.checkRadioGroups(vista)) {
                if(validadorFormularios.checkEditTexts(getListaCamposObligatorios())) {
                    cumple = true;
                }
            }
        }
        return cumple;
    }

    /**
     * Built fresh on each call so it follows the current pad state. With the service-chief pad
     * blank the list has 8 fields. Once that pad is signed, etJefeServicio becomes required and
     * the list has 9.
     */
    private List<EditText> getListaCamposObligatorios() {
        List<EditText> camposObligartorios = new ArrayList<>();
        camposObligartorios.add(etInstalacionLugar);
        camposObligartorios.add(etFecha);
        camposObligartorios.add(etTrabajo);
        camposObligartorios.add(etRecursoPreventivo);
        camposObligartorios.add(etTrabajadores);
        camposObligartorios.add(etValidezFecha);
        camposObligartorios.add(etValidezDesde);
        camposObligartorios.add(etValidezHasta);
        if (!signatureJefeServicio.isEmpty()) camposObligartorios.add(etJefeServicio);
        return camposObligartorios;
    }

    /**
     * Only the preventive-resource and workers pads are mandatory. The service-chief signature is
     * optional, and is checked indirectly through its name field in getListaCamposObligatorios.
     */
    private boolean compruebaFirmas() {
        if((!signatureRecursoPreventivo.isEmpty())&&(!signatureTrabajadores.isEmpty())){
            return true;

        } else {
            return false;
        }
    }

    private void guardarPermisoConfinados() {

        // Each save reuses the fragment's request queue and replaces progressDialog. Both listeners
        // dismiss the dialog, whatever the outcome.
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.guardando), true);
        // Shares the queue with obtenerExcel, so only the first request of either kind creates it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        // Every value is a string. The map becomes the JSON body below, and the server receives
        // each key exactly as written here.
        Map<String, String> params = new HashMap<>();
        // Credentials from shared preferences go with every save. A new permit sends an empty
        // PermisoConfinado id.
        params.put("Usuario", Integer.toString(usuario));
        params.put("Hash", hash);

        //Campos de BD
        if(permisoConfinadosObject != null)
            params.put("PermisoConfinado", Integer.toString(permisoConfinadosObject.PermisoConfinado));
        else
            params.put("PermisoConfinado", "");
        // Text fields are sent exactly as typed, including empty optional ones and the gas
        // readings, which are not parsed into numbers here.
        params.put("InstalacionLugar", etInstalacionLugar.getText().toString());
        // Only Fecha is rebuilt through CalendarioTools.componerFechaHora. FechaValidez on the
        // next lines is sent exactly as the calendar wrote it into the field.
        params.put("Fecha", CalendarioTools.componerFechaHora(etFecha.getText().toString()));
        params.put("Trabajo", etTrabajo.getText().toString());
        params.put("Observaciones", etObservaciones.getText().toString());
        params.put("ColectivasOtros",etColectivasOtros.getText().toString());
        params.put("FechaValidez", etValidezFecha.getText().toString());
        params.put("FechaValidezDesde", etValidezDesde.getText().toString());
        params.put("FechaValidezHasta", etValidezHasta.getText().toString());
        params.put("InstruccionesComplementarias", etComplementarias.getText().toString());
        params.put("Oxigeno", etOxigeno.getText().toString());
        params.put("Metano", etMetano.getText().toString());
        params.put("Monoxido", etMonoxido.getText().toString());
        params.put("Sulfhidrico", etSulfHidrico.getText().toString());

        // Each group's selection is sent as its decimal integer, for example 1 becomes "1". The
        // server gets whatever getRespuestaSelect returns, including its value for an unanswered
        // group.
        params.put("VentilacionNatural", Integer.toString(prgVentilacionNatural.getRespuestaSelect()));
        params.put("VentilacionPrevia", Integer.toString(prgVentilacionPrevia.getRespuestaSelect()));
        params.put("VentilacionDurante", Integer.toString(prgVentilacionDurante.getRespuestaSelect()));
        params.put("Escala", Integer.toString(prgEscala.getRespuestaSelect()));
        params.put("Escalera", Integer.toString(prgEscalera.getRespuestaSelect()));
        params.put("Boca", Integer.toString(prgBoca.getRespuestaSelect()));
        params.put("Suspendido", Integer.toString(prgSuspendido.getRespuestaSelect()));
        params.put("Señalizacion", Integer.toString(prgSeñalizacion.getRespuestaSelect()));
        params.put("Vallado", Integer.toString(prgVallado.getRespuestaSelect()));
        params.put("Detector", Integer.toString(prgDetector.getRespuestaSelect()));
        params.put("Comunicacion", Integer.toString(prgComunicacion.getRespuestaSelect()));
        params.put("Iluminacion", Integer.toString(prgIluminacion.getRespuestaSelect()));
        params.put("Botiquin", Integer.toString(prgBotiquin.getRespuestaSelect()));
        params.put("Tripode", Integer.toString(prgTripode.getRespuestaSelect()));
        params.put("Torno", Integer.toString(prgTorno.getRespuestaSelect()));
        params.put("Mascara", Integer.toString(prgMascara.getRespuestaSelect()));
        params.put("Filtro", Integer.toString(prgFiltro.getRespuestaSelect()));
        params.put("RespiracionAutonomo", Integer.toString(prgRespiracionAutonomo.getRespuestaSelect()));
        params.put("RespiracionSemiAutonomo", Integer.toString(prgRespiracionSemiAutonomo.getRespuestaSelect()));
        params.put("BotaAgua", Integer.toString(prgBotaAgua.getRespuestaSelect()));
        params.put("BotaSeguridad", Integer.toString(prgBotaSeguridad.getRespuestaSelect()));
        params.put("GuantesMecanicos", Integer.toString(prgGuantesMecanicos.getRespuestaSelect()));
        params.put("GuantesQuimicos", Integer.toString(prgGuantesQuimicos.getRespuestaSelect()));
        params.put("Casco", Integer.toString(prgCasco.getRespuestaSelect()));
        params.put("Arnes", Integer.toString(prgArnes.getRespuestaSelect()));
        params.put("Traje", Integer.toString(prgTraje.getRespuestaSelect()));

        // A name is sent only together with ink on the matching pad. If the pad is blank, both
        // name and image go as empty strings, even when a name was typed.
        if (!signatureJefeServicio.isEmpty()) {
            params.put("JefeServicioNombre", etJefeServicio.getText().toString());
            // Base64.DEFAULT inserts line breaks into long output. cargarFormulario decodes stored
            // signatures with the same flag, so the round trip matches.
            params.put("JefeServicioFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureJefeServicio),Base64.DEFAULT));
        } else {
            params.put("JefeServicioNombre", "");
            params.put("JefeServicioFirmaDesc","");
        }

        if (!signatureRecursoPreventivo.isEmpty()) {
            params.put("RecursoPreventivoNombre", etRecursoPreventivo.getText().toString());
            params.put("RecursoPreventivoFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureRecursoPreventivo),Base64.DEFAULT));
        } else {
            params.put("RecursoPreventivoNombre", "");
            params.put("RecursoPreventivoFirmaDesc","");
        }

        if (!signatureTrabajadores.isEmpty()){
            params.put("TrabajadoresNombre", etTrabajadores.getText().toString());
            params.put("TrabajadoresFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureTrabajadores),Base64.DEFAULT));
        } else {
            params.put("TrabajadoresNombre", "");
            params.put("TrabajadoresFirmaDesc","");
        }

        // Built once and marked final so the request below can use it.
        final JSONObject jsonParams = new JSONObject(params);

        // POSTs the JSON body to the PRLPermisosConfinadosUpdate/ endpoint, and Volley parses the
        // reply as a JSONObject.
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLPermisosConfinadosUpdate/"), jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success needs both Flag 0 and an empty MensajeError. Only then is the fragment
                // popped off the back stack, returning to the previous screen. Any other result
                // keeps the form open and shows the server's message.
                ResultadoObject resultado = new ResultadoObject(response);
                progressDialog.dismiss();
                if (resultado.Flag == 0 && resultado.MensajeError.equals("")){
                    Toast.makeText(getActivity(), "Permiso (Confinados Trabajo) guardado correctamente", Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                }
                else {
                    Toast.makeText(getActivity(), resultado.MensajeError, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network and HTTP failures show Volley's message and leave the form unchanged, so
                // the user can try again.
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObject);
    }

    /**
     * Asks for the current permit's document from PRLDocumentos/. The server answers with the
     * spreadsheet as Base64 text, which is decoded, written into the public Downloads folder and
     * opened.
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest jsonArray = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }

                // The response string is the whole file encoded in Base64. Decoding turns it back
                // into the raw .xlsx bytes.
                byte[] excelBytes = Base64.decode(response.getBytes(), Base64.DEFAULT);

                //Creamos el nombre del archivo con un formato correcto
                Date date = new Date();
                // HH is the 24-hour clock. The name is the prefix, a six-digit day-month-year, an
                // underscore, then a six-digit hour-minute-second, so two exports in the same
                // second get the same name and the later one overwrites the file.
                SimpleDateFormat formatDia = new SimpleDateFormat("ddMMyy");
                SimpleDateFormat formatHora = new SimpleDateFormat("HHmmss");
                String nombreArchivo = "PermisosConfinados_" +formatDia.format(date)+'_'+formatHora.format(date)+".xlsx";

                //Tomamos el directorio público de descargas y le añadimos la carpeta del fichero
                File carpetaDirectorioDescargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // mkdirs creates the folders only when they are missing. It returns false when
                // they already exist, and that result is ignored.
                carpetaDirectorioDescargas.mkdirs();
                File carpetaFicheros = new File( carpetaDirectorioDescargas + "/PermisosConfinados");
                carpetaFicheros.mkdirs();

                //Generamos el archivo Excel con los bytes
                File archivoFichero = new File(carpetaFicheros, nombreArchivo);

                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(archivoFichero));
                    fos = new FileOutputStream(archivoFichero);
                    fos.write(excelBytes);
                    fos.flush();
                    fos.close();
                    bos.close();

                    // The viewer is opened only after the write succeeds. Any IOException skips it
                    // and shows the error message to the user instead.
                    abrirDocumento(archivoFichero);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // Each close has its own try, so a failure closing one stream does not skip
                    // the other. This also covers the exception path, where the closes inside the
                    // try were not reached.
                    try { if (fos != null) fos.close(); } catch (IOException ex) { ex.printStackTrace(); }
                    try { if (bos != null) bos.close(); } catch (IOException ex) { ex.printStackTrace(); }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // StringRequest sends these values as form fields rather than JSON, unlike the save
            // request.
            @Nullable
            @Override
            public Map<String, String> getParams() {
                final Map<String, String> paramsJSON = new HashMap<>();
                paramsJSON.put("idUser", String.valueOf(usuario));
                paramsJSON.put("Hash", hash);
                // Reads the permit's id, so a permit must exist here. estadoFormulario hides the
                // export button when there is none, which keeps this path to edit mode only.
                paramsJSON.put("inspeccionID", String.valueOf(permisoConfinadosObject.PermisoConfinado));
                // Sent as the fixed value 7 for every export from this fragment.
                paramsJSON.put("EnumPRLTipo", Integer.toString(7));
                return paramsJSON;
            }
        };
        requestQueue.add(jsonArray);
    }

    /**
     * A new permit gets today's date and the create label on the save button. An existing one is
     * copied field by field into the views, and the button says save changes.
     */
    private void cargarFormulario() {

        if (permisoConfinadosObject == null) {
            etFecha.setText(simpleDateFormat.format(new Date()));
            btnGuardar.setText(R.string.crear_permiso);
        } else {
            btnGuardar.setText(R.string.guardarCambios);
            etInstalacionLugar.setText(permisoConfinadosObject.InstalacionLugar);
            etNumero.setText(permisoConfinadosObject.Numero);
            etTrabajo.setText(permisoConfinadosObject.Trabajo);
            etComplementarias.setText(permisoConfinadosObject.InstruccionesComplementarias);
            etColectivasOtros.setText(permisoConfinadosObject.ColectivasOtros);
            etFecha.setText(simpleDateFormat.format(permisoConfinadosObject.Fecha));
            etValidezFecha.setText(simpleDateFormat.format(permisoConfinadosObject.FechaValidez));
            // FechaValidezDesde and FechaValidezHasta are stored as ints and shown as plain
            // decimal text, for example 8 shows as "8".
            etValidezDesde.setText(Integer.toString(permisoConfinadosObject.FechaValidezDesde));
            etValidezHasta.setText(Integer.toString(permisoConfinadosObject.FechaValidezHasta));
            // Readings are shown through Double.toString, so 20.9 shows as "20.9" and 0 shows as
            // "0.0".
            etMonoxido.setText(Double.toString(permisoConfinadosObject.Monoxido));
            etOxigeno.setText(Double.toString(permisoConfinadosObject.Oxigeno));
            etSulfHidrico.setText(Double.toString(permisoConfinadosObject.Sulfhidrico));
            etMetano.setText(Double.toString(permisoConfinadosObject.Metano));
            etObservaciones.setText(permisoConfinadosObject.Observaciones);
            etJefeServicio.setText(permisoConfinadosObject.JefeServicioNombre);
            etRecursoPreventivo.setText(permisoConfinadosObject.RecursoPreventivoNombre);
            etTrabajadores.setText(permisoConfinadosObject.TrabajadoresNombre);

            prgVentilacionNatural.setRespuestaSelect(permisoConfinadosObject.VentilacionNatural);
            prgVentilacionPrevia.setRespuestaSelect(permisoConfinadosObject.VentilacionPrevia);
            prgVentilacionDurante.setRespuestaSelect(permisoConfinadosObject.VentilacionDurante);
            prgEscala.setRespuestaSelect(permisoConfinadosObject.Escala);
            prgEscalera.setRespuestaSelect(permisoConfinadosObject.Escalera);
            prgBoca.setRespuestaSelect(permisoConfinadosObject.Boca);
            prgSuspendido.setRespuestaSelect(permisoConfinadosObject.Suspendido);
            prgSeñalizacion.setRespuestaSelect(permisoConfinadosObject.Señalizacion);
            prgVallado.setRespuestaSelect(permisoConfinadosObject.Vallado);
            prgDetector.setRespuestaSelect(permisoConfinadosObject.Detector);
            prgComunicacion.setRespuestaSelect(permisoConfinadosObject.Comunicacion);
            prgIluminacion.setRespuestaSelect(permisoConfinadosObject.Iluminacion);
            prgBotiquin.setRespuestaSelect(permisoConfinadosObject.Botiquin);
            prgTripode.setRespuestaSelect(permisoConfinadosObject.Tripode);
            prgTorno.setRespuestaSelect(permisoConfinadosObject.Torno);
            prgMascara.setRespuestaSelect(permisoConfinadosObject.Mascara);
            prgFiltro.setRespuestaSelect(permisoConfinadosObject.Filtro);
            prgRespiracionAutonomo.setRespuestaSelect(permisoConfinadosObject.RespiracionAutonomo);
            prgRespiracionSemiAutonomo.setRespuestaSelect(permisoConfinadosObject.RespiracionSemiAutonomo);
            prgBotaAgua.setRespuestaSelect(permisoConfinadosObject.BotaAgua);
            prgBotaSeguridad.setRespuestaSelect(permisoConfinadosObject.BotaSeguridad);
            prgGuantesMecanicos.setRespuestaSelect(permisoConfinadosObject.GuantesMecanicos);
            prgGuantesQuimicos.setRespuestaSelect(permisoConfinadosObject.GuantesQuimicos);
            prgCasco.setRespuestaSelect(permisoConfinadosObject.Casco);
            prgArnes.setRespuestaSelect(permisoConfinadosObject.Arnes);
            prgTraje.setRespuestaSelect(permisoConfinadosObject.Traje);

            // An empty string means no signature is stored, which matches the empty string
            // guardarPermisoConfinados sends for a blank pad. Otherwise the Base64 text is decoded
            // back into a bitmap and drawn on the pad.
            if(!permisoConfinadosObject.JefeServicioFirmaDesc.equals("")){
                byte [] firmaEvaluador = Base64.decode(permisoConfinadosObject.JefeServicioFirmaDesc,Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(firmaEvaluador,0,firmaEvaluador.length);
                signatureJefeServicio.setSignatureBitmap(bmp);
            }
            if(!permisoConfinadosObject.RecursoPreventivoFirmaDesc.equals("")){
                byte [] firmaEvaluador = Base64.decode(permisoConfinadosObject.RecursoPreventivoFirmaDesc,Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(firmaEvaluador,0,firmaEvaluador.length);
                signatureRecursoPreventivo.setSignatureBitmap(bmp);
            }
            if (!permisoConfinadosObject.TrabajadoresFirmaDesc.equals("")){
                byte [] firmaJefe = Base64.decode(permisoConfinadosObject.TrabajadoresFirmaDesc,Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(firmaJefe,0,firmaJefe.length);
                signatureTrabajadores.setSignatureBitmap(bmp);
            }
        }
    }

    /**
     * Without a permit it hides the export button and the number label and field, since a new
     * permit has no number yet. With a permit, non-administrators get a read-only form, while
     * administrators keep editing but have two pads locked.
     */
    private void estadoFormulario() {
        if (permisoConfinadosObject == null) {
            btnExportarExcel.setVisibility(View.GONE);
            tvNumeroRotulo.setVisibility(View.GONE);
            etNumero.setVisibility(View.GONE);
        } else {
            if (!esAdministrador) {
                // The pads are disabled first. Then every touchable view in the layout is
                // disabled, which also covers the text fields, radio groups and buttons.
                signatureJefeServicio.setEnabled(false);
                signatureRecursoPreventivo.setEnabled(false);
                signatureTrabajadores.setEnabled(false);

                // Not null here, because onResume only runs after onCreateView has returned the
                // view.
                View vista = getView();
                for(View vistaRevisada: vista.getTouchables()){
                    vistaRevisada.setEnabled(false);
                }

                btnGuardar.setVisibility(View.GONE);
                // Enabled again after the loop, which had also disabled it, so read-only users can
                // still export.
                btnExportarExcel.setEnabled(true);
            }
            else {
                // Administrators keep the service-chief pad and all fields editable. These two
                // pads can only be re-signed after using their clear buttons, which re-enable
                // them.
                signatureRecursoPreventivo.setEnabled(false);
                signatureTrabajadores.setEnabled(false);
            }
        }
    }

    /**
     * Opens the saved spreadsheet with whatever app handles that MIME type, using a plain file
     * Uri.
     */
    public void abrirDocumento(File archivo) {
        // From API 24, putting a file Uri in an intent throws FileUriExposedException under
        // StrictMode's VM policy. The hidden method is called through reflection to turn that
        // check off. If the call fails, the trace is printed and the intent is still tried.
        if (Build.VERSION.SDK_INT >= 24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        Uri path = Uri.fromFile(archivo);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opened with the .xlsx MIME type. Without an app that handles it, a message is shown.
        intent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Asks that the receiving app be given read access to the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}

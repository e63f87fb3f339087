/*
 * Shows a form for a work permit for asbestos exposure and either creates a new record or shows
 * and edits an existing one. The record arrives as a serialized argument, and whether it is
 * present decides the mode. The user's id, hash and admin flag come from default shared
 * preferences. cargarFormulario fills the views when the view is created, and estadoFormulario
 * sets visibility and locks on each resume. Saving checks the required answers and signatures,
 * then POSTs a JSON object through Volley. Exporting POSTs form parameters, decodes a Base64 reply
 * into an .xlsx file under Downloads and opens it with an external viewer.
 */
package com.zalsavia.COSMA.fragments.prls;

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
import com.zalsavia.COSMA.model.PermisoAmiantoObject;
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

public class PermisoAmiantoFragment extends Fragment implements View.OnClickListener {
    /**
     * Null means a new permit is being created; non-null means an existing one is shown. This
     * choice drives the labels set in cargarFormulario, the locks in estadoFormulario, the
     * PermisoAmianto key sent on save and the id used by the export.
     */
    private PermisoAmiantoObject permisoAmiantoObject;
    private EditText etInstalacionLugar;
    private EditText etNumero;
    private EditText etFecha;
    private EditText etTrabajo;
    private EditText etComplementarias;
    /**
     * Each RadioGroupCustom reports and takes its answer as an int, through getRespuestaSelect and
     * setRespuestaSelect, and save sends that int as a string.
     */
    private RadioGroupCustom prgHerramientasManuales;
    private RadioGroupCustom prgHerramientasMecanicas;
    private RadioGroupCustom prgViaHumeda;
    private RadioGroupCustom prgBigbag;
    private RadioGroupCustom prgBolsaYCinta;
    private RadioGroupCustom prgEtiquetas;
    private RadioGroupCustom prgEliminacionOtros;
    private RadioGroupCustom prgSeñalizacion;
    private RadioGroupCustom prgVallado;
    private EditText etColectivasOtros;
    private RadioGroupCustom prgMascarilla;
    private RadioGroupCustom prgGuantes;
    private RadioGroupCustom prgTraje;
    private RadioGroupCustom prgGafas;
    private RadioGroupCustom prgBotas;
    private RadioGroupCustom prgProteccionAuditiva;
    private RadioGroupCustom prgIndividualesOtros;
    private EditText etObservaciones;
    private EditText etJefeServicio;
    private EditText etRecursoPreventivo;
    private EditText etTrabajadores;
    /**
     * Of these three pads, compruebaFirmas requires the preventive-resource pad and the workers
     * pad; the service-chief pad is optional.
     */
    private SignaturePad signatureJefeServicio;
    private SignaturePad signatureRecursoPreventivo;
    private SignaturePad signatureTrabajadores;

    private Button btnGuardar;
    private Button btnExportarExcel;
    /**
     * Each clear button wipes its pad; for admins the recurso and trabajadores buttons also unlock
     * their pad again.
     */
    ImageButton btnLimpiarFirmaJefe;
    ImageButton btnLimpiarFirmaRecurso;
    ImageButton btnLimpiarFirmaTrabajadores;

    /**
     * Hidden together with etNumero when creating, because a new permit has no number yet.
     */
    private TextView tvNumeroRotulo;

    private Bundle extras;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;
    /**
     * Created lazily by whichever of save or export runs first, and shared by both.
     */
    private RequestQueue requestQueue;
    /**
     * Read from preferences and sent with every request; they default to 0 and an empty string
     * when nothing is stored.
     */
    private int usuario;
    private String hash;

    /**
     * Read from the "admin" preference; it decides whether an existing permit stays editable and
     * whether cleared pads are unlocked.
     */
    private boolean esAdministrador = false;
    /**
     * Day, month and four-digit year joined by hyphens; used both to show stored dates and to
     * prefill today for a new permit.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Shared validator used by compruebaRespuestas for both radio groups and required text fields.
     */
    private ValidadorFormularios validadorFormularios = new ValidadorFormularios();

    /**
     * Binds every view, wires the click handlers, reads the record and the preferences, and fills
     * the form; estadoFormulario is left to onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.permiso_trabajo_exposicion_amianto);
        View rootView = inflater.inflate(R.layout.fragment_prl_permiso_amianto, container, false);

        tvNumeroRotulo = (TextView) rootView.findViewById(R.id.tvPermisoAmiantoNumeroRotulo);
        etInstalacionLugar = (EditText) rootView.findViewById(R.id.etPermisoAmiantoInstalacionLugar);
        etNumero = (EditText) rootView.findViewById(R.id.etPermisoAmiantoNumero);
        etFecha = (EditText) rootView.findViewById(R.id.etPermisoAmiantoFecha);
        etTrabajo = (EditText) rootView.findViewById(R.id.etPermisoAmiantoTrabajo);
        etComplementarias = (EditText) rootView.findViewById(R.id.etPermisoAmiantoInstruccionesComplementarias);
        etColectivasOtros = (EditText) rootView.findViewById(R.id.etPermisoAmiantoProteccionesColectivasOtros);
        etObservaciones = (EditText) rootView.findViewById(R.id.etPermisoAmiantoObservaciones);
        etJefeServicio = (EditText) rootView.findViewById(R.id.etPermisoAmiantoJefeServicio);
        etRecursoPreventivo = (EditText) rootView.findViewById(R.id.etPermisoAmiantoRecursoPreventivo);
        etTrabajadores = (EditText) rootView.findViewById(R.id.etPermisoAmiantoTrabajadores);

        signatureJefeServicio = (SignaturePad) rootView.findViewById(R.id.sigPermisoAmiantoJefeServicio);
        signatureRecursoPreventivo = (SignaturePad) rootView.findViewById(R.id.sigPermisoAmiantoRecursoPreventivo);
        signatureTrabajadores = (SignaturePad) rootView.findViewById(R.id.sigPermisoAmiantoTrabajadores);

        prgHerramientasManuales = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoHerramientasManuales);
        prgHerramientasMecanicas = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoHerramientasMecanicas);
        prgViaHumeda = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoViaHumeda);
        prgBigbag = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoBigbag);
        prgBolsaYCinta = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoBolsaYCinta);
        prgEtiquetas = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoEtiquetas);
        prgEliminacionOtros = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoEliminacionOtros);
        prgSeñalizacion = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoSeñalizacion);
        prgVallado = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoVallado);
        prgGuantes = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoGuantes);
        prgTraje = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoTraje);
        prgGafas = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoGafas);
        prgBotas = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoBotas);
        prgProteccionAuditiva = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoProteccionAuditiva);
        prgIndividualesOtros = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoIndividualesOtros);
        prgMascarilla = (RadioGroupCustom) rootView.findViewById(R.id.prgPermisoAmiantoMascarilla);

        btnGuardar = (Button) rootView.findViewById(R.id.btnPermisoAmiantoGuardar);
        btnExportarExcel = (Button) rootView.findViewById(R.id.btnPermisoAmiantoExportarExcel);
        btnLimpiarFirmaJefe = (ImageButton) rootView.findViewById(R.id.btnPermisoAmiantoLimpiarFirmaJefeServicio);
        btnLimpiarFirmaRecurso = (ImageButton) rootView.findViewById(R.id.btnPermisoAmiantoLimpiarFirmaRecursoPreventivo);
        btnLimpiarFirmaTrabajadores = (ImageButton) rootView.findViewById(R.id.btnPermisoAmiantoLimpiarFirmaTrabajadores);

        btnExportarExcel.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaJefe.setOnClickListener(this);
        btnLimpiarFirmaRecurso.setOnClickListener(this);
        btnLimpiarFirmaTrabajadores.setOnClickListener(this);
        etFecha.setOnClickListener(this);

        // With no arguments, or no "PRLPermisoAmiantoObject" entry, the record stays null and the
        // form opens in create mode.
        extras = getArguments();
        if(extras != null)
            permisoAmiantoObject = (PermisoAmiantoObject) extras.getSerializable("PRLPermisoAmiantoObject");

        // The admin flag defaults to false, so a missing preference counts as a non-admin user.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null)
            esAdministrador = sp.getBoolean("admin", false);
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Must run after every view is bound and the record is read, because it writes straight
        // into those views.
        cargarFormulario();

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs here rather than in onCreateView because it calls getView(), which is only set
        // after onCreateView has returned the root view.
        estadoFormulario();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the save button, the date field, three clear buttons and the export
        // button, told apart by view id.
        switch (v.getId()){
            case R.id.btnPermisoAmiantoGuardar:
                // Answers are checked before signatures, so a form missing both shows only the
                // answers message.
                if(compruebaRespuestas()){
                    if(compruebaFirmas()){
                        guardarPermisoAmianto();
                    }else{
                        Toast.makeText(getActivity(), "Debe firmar poder guardar", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                }
                
                break;
            case R.id.etPermisoAmiantoFecha:
                // Tapping the date field opens a calendar picker that writes the chosen date back
                // into etFecha.
                CalendarioTools.mostrarCalendario(etFecha, getFragmentManager());
                break;
            case R.id.btnPermisoAmiantoLimpiarFirmaJefeServicio:
                signatureJefeServicio.clear();
                break;
            case R.id.btnPermisoAmiantoLimpiarFirmaRecursoPreventivo:
                // For admins editing an existing permit, estadoFormulario disabled this pad;
                // clearing it here is the only way to sign it again.
                signatureRecursoPreventivo.clear();
                if(esAdministrador)
                    signatureRecursoPreventivo.setEnabled(true);
                break;
            case R.id.btnPermisoAmiantoLimpiarFirmaTrabajadores:
                signatureTrabajadores.clear();
                if(esAdministrador)
                    signatureTrabajadores.setEnabled(true);
                break;
            case R.id.btnPermisoAmiantoExportarExcel:
                obtenerExcel();
            default:
                break;
        }
    }
    /**
     * Collects every field into a string map, POSTs it as JSON, and on a reply with Flag 0 and no
     * message closes this screen by popping the back stack.
     */
    private void guardarPermisoAmianto(){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        // The request queue is built on the first request and reused afterwards.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        // The same endpoint serves create and update; the PermisoAmianto key is the record's id,
        // or an empty string for a new permit.
        String url = WebserviceConnection.getAbsoluteUrl("PRLPermisosAmiantoUpdate/");
        Map<String, String> jsonParams = new HashMap<String, String>();

        jsonParams.put("Usuario", Integer.toString(usuario));
        jsonParams.put("Hash", hash);
        if(permisoAmiantoObject != null)
            jsonParams.put("PermisoAmianto", Integer.toString(permisoAmiantoObject.PermisoAmianto));
        else
            jsonParams.put("PermisoAmianto", "");

        jsonParams.put("InstalacionLugar", etInstalacionLugar.getText().toString());
        // The text shown uses the dd-MM-yyyy format; CalendarioTools.componerFechaHora converts it
        // to the form sent to the server.
        jsonParams.put("Fecha", CalendarioTools.componerFechaHora(etFecha.getText().toString()));
        jsonParams.put("Trabajo", etTrabajo.getText().toString());
        jsonParams.put("InstruccionesComplementarias", etComplementarias.getText().toString());
        // Radio answers are sent as decimal strings of the int each group reports.
        jsonParams.put("HerramientasManuales", Integer.toString(prgHerramientasManuales.getRespuestaSelect()));
        jsonParams.put("HerramientasMecanicas", Integer.toString(prgHerramientasMecanicas.getRespuestaSelect()));
        jsonParams.put("ViaHumeda", Integer.toString(prgViaHumeda.getRespuestaSelect()));
        jsonParams.put("Bigbag", Integer.toString(prgBigbag.getRespuestaSelect()));
        jsonParams.put("BolsaYCinta", Integer.toString(prgBolsaYCinta.getRespuestaSelect()));
        jsonParams.put("Etiquetas", Integer.toString(prgEtiquetas.getRespuestaSelect()));
        jsonParams.put("EliminacionOtros", Integer.toString(prgEliminacionOtros.getRespuestaSelect()));
        jsonParams.put("Señalizacion", Integer.toString(prgSeñalizacion.getRespuestaSelect()));
        jsonParams.put("Vallado", Integer.toString(prgVallado.getRespuestaSelect()));
        jsonParams.put("ColectivasOtros", etColectivasOtros.getText().toString());
        jsonParams.put("Mascarilla", Integer.toString(prgMascarilla.getRespuestaSelect()));
        jsonParams.put("Guantes", Integer.toString(prgGuantes.getRespuestaSelect()));
        jsonParams.put("Traje", Integer.toString(prgTraje.getRespuestaSelect()));
        jsonParams.put("Gafas", Integer.toString(prgGafas.getRespuestaSelect()));
        jsonParams.put("Botas", Integer.toString(prgBotas.getRespuestaSelect()));
        jsonParams.put("ProteccionAuditiva", Integer.toString(prgProteccionAuditiva.getRespuestaSelect()));
        jsonParams.put("IndividualesOtros", Integer.toString(prgIndividualesOtros.getRespuestaSelect()));

        jsonParams.put("Observaciones", etObservaciones.getText().toString());

        // A name is sent only together with its signature: an empty pad sends both keys as empty
        // strings, so a name typed without signing is dropped.
        if(!signatureJefeServicio.isEmpty()){
            jsonParams.put("JefeServicioNombre", etJefeServicio.getText().toString());
            // The pad's captured image bytes are Base64-encoded with Android's DEFAULT flags,
            // which insert line breaks in long output.
            jsonParams.put("JefeServicioFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureJefeServicio), Base64.DEFAULT));
        }
        else{
            jsonParams.put("JefeServicioNombre", "");
            jsonParams.put("JefeServicioFirmaDesc", "");
        }

        if(!signatureRecursoPreventivo.isEmpty()){
            jsonParams.put("RecursoPreventivoNombre", etRecursoPreventivo.getText().toString());
            jsonParams.put("RecursoPreventivoFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureRecursoPreventivo), Base64.DEFAULT));
        }
        else{
            jsonParams.put("RecursoPreventivoNombre", "");
            jsonParams.put("RecursoPreventivoFirmaDesc", "");
        }

        if(!signatureTrabajadores.isEmpty()){
            jsonParams.put("TrabajadoresNombre", etTrabajadores.getText().toString());
            jsonParams.put("TrabajadoresFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureTrabajadores), Base64.DEFAULT));
        }
        else{
            jsonParams.put("TrabajadoresNombre", "");
            jsonParams.put("TrabajadoresFirmaDesc", "");
        }

        // All values are strings, so the JSON body carries no numbers or booleans.
        JSONObject parameters=new JSONObject(jsonParams);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                ResultadoObject resultado = new ResultadoObject(response);
                progressDialog.dismiss();
                // A save counts as successful only when Flag is 0 and MensajeError is empty;
                // otherwise the server's message is shown and the form stays open.
                if(resultado.Flag == 0 && resultado.MensajeError.equals("")){
                    Toast.makeText(getActivity(), "Permiso (Amianto) guardado correctamente", Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                }else{

                    Toast.makeText(getActivity(), resultado.MensajeError, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the progress dialog is closed and Volley's message is
                // shown.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjReq);
    }

    /**
     * Only the preventive-resource and workers pads must be signed; an unsigned service-chief pad
     * is accepted here.
     */
    private boolean compruebaFirmas() {
        if(signatureRecursoPreventivo.isEmpty())
            return false;
        if(signatureTrabajadores.isEmpty())
            return false;

        return true;
    }

    /**
     * Returns false when the fragment has no view yet. Otherwise every radio group in the view
     * tree must pass checkRadioGroups, and then the required text fields must pass checkEditTexts.
     */
    private boolean compruebaRespuestas(){
        if(getView() != null) {
            View paso1View = getView();

            if(validadorFormularios.checkRadioGroups(paso1View))
                if(validadorFormularios.checkEditTexts(getListaCamposObligatorios()))
                    return true;
        }

        return false;
    }

    /**
     * Builds the required text fields; the service-chief name is required only when that pad holds
     * a signature, matching how save pairs a name with its signature.
     */
    private List<EditText> getListaCamposObligatorios() {
        List<EditText> editTextList = new ArrayList<>();

        editTextList.add(etInstalacionLugar);
        editTextList.add(etFecha);
        editTextList.add(etTrabajo);
        editTextList.add(etRecursoPreventivo);
        editTextList.add(etTrabajadores);

        if(!signatureJefeServicio.isEmpty())
            editTextList.add(etJefeServicio);

        return editTextList;
    }

    /**
     * Asks the server for the permit as a spreadsheet, sends the user, hash, permit id and a fixed
     * type as form parameters, and writes the Base64 reply to a timestamped .xlsx file before
     * opening it.
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        String url = WebserviceConnection.getAbsoluteUrl("PRLDocumentos/");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // requestPermissions only shows the system prompt and returns at once, so
                        // the write below goes ahead in this same call; if access is missing, the
                        // write lands in a catch and shows the toast.
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }

                        // The whole response body is Base64 text that decodes to the raw
                        // spreadsheet bytes.
                        byte[] bytes = Base64.decode(response.getBytes(), Base64.DEFAULT);

                        Date date = new Date();
                        SimpleDateFormat ft = new SimpleDateFormat ("ddMMyy");
                        SimpleDateFormat ft2 = new SimpleDateFormat ("HHmmss");
                        // The name is "PermisosAmianto_", then six digits of day, month and
                        // two-digit year, an underscore, six digits of hour, minute and second,
                        // and ".xlsx". Exports made in different seconds therefore do not
                        // overwrite each other.
                        String filename = "PermisosAmianto_" + ft.format(date) + "_" + ft2.format(date) + ".xlsx";

                        File folderDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // mkdirs returns false when the folder already exists; that result is
                        // ignored and the path is still used.
                        folderDownload.mkdirs();

                        File folderPermisosAmianto = new File (folderDownload+"/PermisosAmianto");
                        folderPermisosAmianto.mkdirs();

                        File file = new File (folderPermisosAmianto, filename);

                        BufferedOutputStream bos = null;
                        FileOutputStream fos = null;
                        try {
                            // Both streams open the same file; only fos receives the bytes, and
                            // the finally block closes both on every path, including when write
                            // throws.
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            fos = new FileOutputStream(file);
                            fos.write(bytes);
                            fos.flush();
                            fos.close();
                            bos.close();

                            // The viewer is launched only after the bytes are written and the
                            // streams closed.
                            abrirDocumento(file);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        } finally {
                            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                            try { if (bos != null) bos.close(); } catch (IOException ignored) { }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                params.put("inspeccionID", String.valueOf(permisoAmiantoObject.PermisoAmianto));
                // The type is always sent as 4 from this form.
                params.put("EnumPRLTipo", Integer.toString(4));

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Opens the file with any app that handles the spreadsheet MIME type, and shows a toast when
     * none is installed.
     */
    public void abrirDocumento(File file){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Looks up the StrictMode method by name through reflection and invokes it
                // statically; any failure is only printed. It runs before Uri.fromFile so that,
                // from Android N onward, the intent can carry a file Uri.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Grants the receiving app read access to the Uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets visibility and locks from the mode and the admin flag. In create mode it hides the
     * export button and the number. For an existing permit and a non-admin user everything is
     * read-only and only export works. For an admin only the two required pads are locked, until
     * their clear buttons are used.
     */
    private void estadoFormulario(){
        if(permisoAmiantoObject == null){
            btnExportarExcel.setVisibility(View.GONE);
            tvNumeroRotulo.setVisibility(View.GONE);
            etNumero.setVisibility(View.GONE);
        }else{
            if(!esAdministrador){
                signatureJefeServicio.setEnabled(false);
                signatureRecursoPreventivo.setEnabled(false);
                signatureTrabajadores.setEnabled(false);
                // getTouchables also returns btnExportarExcel, so the loop disables it and it is
                // enabled again after the loop.
                for (View it : getView().getTouchables()) {
                    it.setEnabled(false);
                }
                btnGuardar.setVisibility(View.GONE);
                btnExportarExcel.setEnabled(true);
            }else{
                // The service-chief pad stays enabled for admins, while the two required pads keep
                // their stored signatures until cleared.
                signatureRecursoPreventivo.setEnabled(false);
                signatureTrabajadores.setEnabled(false);
            }
        }
    }

    /**
     * Create mode prefills today's date and labels the button for creating. Edit mode copies every
     * field, answer and name from the record and redraws each stored signature.
     */
    private void cargarFormulario(){
        if(permisoAmiantoObject == null){
            etFecha.setText(simpleDateFormat.format(new Date()));
            btnGuardar.setText(R.string.crear_permiso);
        }else{
            btnGuardar.setText(R.string.guardarCambios);

            etInstalacionLugar.setText(permisoAmiantoObject.InstalacionLugar);
            etNumero.setText(permisoAmiantoObject.Numero);
            etTrabajo.setText(permisoAmiantoObject.Trabajo);
            // Fecha is formatted for display here; save sends it back through componerFechaHora.
            etFecha.setText(simpleDateFormat.format(permisoAmiantoObject.Fecha));
            etComplementarias.setText(permisoAmiantoObject.InstruccionesComplementarias);

            prgHerramientasManuales.setRespuestaSelect(permisoAmiantoObject.HerramientasManuales);
            prgHerramientasMecanicas.setRespuestaSelect(permisoAmiantoObject.HerramientasMecanicas);
            prgViaHumeda.setRespuestaSelect(permisoAmiantoObject.ViaHumeda);
            prgBigbag.setRespuestaSelect(permisoAmiantoObject.Bigbag);
            prgBolsaYCinta.setRespuestaSelect(permisoAmiantoObject.BolsaYCinta);
            prgEtiquetas.setRespuestaSelect(permisoAmiantoObject.Etiquetas);
            prgEliminacionOtros.setRespuestaSelect(permisoAmiantoObject.EliminacionOtros);
            prgSeñalizacion.setRespuestaSelect(permisoAmiantoObject.Señalizacion);
            prgVallado.setRespuestaSelect(permisoAmiantoObject.Vallado);

            etColectivasOtros.setText(permisoAmiantoObject.ColectivasOtros);

            prgMascarilla.setRespuestaSelect(permisoAmiantoObject.Mascarilla);
            prgGuantes.setRespuestaSelect(permisoAmiantoObject.Guantes);
            prgTraje.setRespuestaSelect(permisoAmiantoObject.Traje);
            prgGafas.setRespuestaSelect(permisoAmiantoObject.Gafas);
            prgBotas.setRespuestaSelect(permisoAmiantoObject.Botas);
            prgProteccionAuditiva.setRespuestaSelect(permisoAmiantoObject.ProteccionAuditiva);
            prgIndividualesOtros.setRespuestaSelect(permisoAmiantoObject.IndividualesOtros);

            etObservaciones.setText(permisoAmiantoObject.Observaciones);

            etJefeServicio.setText(permisoAmiantoObject.JefeServicioNombre);
            etRecursoPreventivo.setText(permisoAmiantoObject.RecursoPreventivoNombre);
            etTrabajadores.setText(permisoAmiantoObject.TrabajadoresNombre);

            // An empty string means no signature was stored, so the pad is left blank; otherwise
            // the Base64 text decodes to image bytes, which are drawn into the pad as a bitmap.
            if(!permisoAmiantoObject.JefeServicioFirmaDesc.equals("")){
                byte[] firmaJefe = Base64.decode(permisoAmiantoObject.JefeServicioFirmaDesc, Base64.DEFAULT);
                Bitmap bitmapJefe = BitmapFactory.decodeByteArray(firmaJefe, 0, firmaJefe.length);
                signatureJefeServicio.setSignatureBitmap(bitmapJefe);
            }

            if(!permisoAmiantoObject.RecursoPreventivoFirmaDesc.equals("")){
                byte[] firmaRecurso = Base64.decode(permisoAmiantoObject.RecursoPreventivoFirmaDesc, Base64.DEFAULT);
                Bitmap bitmapRecurso = BitmapFactory.decodeByteArray(firmaRecurso, 0, firmaRecurso.length);
                signatureRecursoPreventivo.setSignatureBitmap(bitmapRecurso);
            }

            if(!permisoAmiantoObject.TrabajadoresFirmaDesc.equals("")){
                byte[] firmaTrabajadores = Base64.decode(permisoAmiantoObject.TrabajadoresFirmaDesc, Base64.DEFAULT);
                Bitmap bitmapTrabajadores = BitmapFactory.decodeByteArray(firmaTrabajadores, 0, firmaTrabajadores.length);
                signatureTrabajadores.setSignatureBitmap(bitmapTrabajadores);
            }
        }
    }
}

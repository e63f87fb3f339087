/*
 * Shows a form for one periodic place inspection and sends it to a web service: the form is blank
 * for a new record, or filled from an InspeccionLugarObject passed in the fragment arguments.
 * onCreateView reads the arguments and the session values (user id, hash, admin flag) from the
 * default shared preferences. It then calls cargarFormulario to fill the fields and
 * estadoFormulario to lock them by role; both depend on those values already being set. A save
 * click runs compruebaRespuestas and compruebaFirmas before guardarInspeccionLugar posts a JSON
 * body with Base64 signatures. The export button posts to a second endpoint, writes the returned
 * spreadsheet under Downloads/Inspecciones and opens it through abrirDocumento, sharing one lazily
 * created Volley queue and the progressDialog field with the save path.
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
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.zalsavia.COSMA.model.InspeccionLugarObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.SignatureTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks: onClick is registered on the two date fields, both clear buttons, the
 * save button and the export button.
 */
public class InspeccionLugarFragment extends Fragment implements View.OnClickListener {

    private Bundle extras;
    /**
     * Null when creating a new inspection; otherwise the record being viewed or revised. Most
     * branches in the class test this together with esAdministrador.
     */
    private InspeccionLugarObject inspeccionLugarObject;

    private TextView tvFechaCabecera;
    private Button btnGuardar;
    private EditText etFechaInspeccion, etFechaRevision;
    private ConstraintLayout panelRevisionFirma;
    private SignaturePad signaturePadInspeccion, signaturePadRevision;
    private ImageButton btnLimpiarFirmaInspeccion, btnLimpiarFirmaRevision;
    /**
     * Formats dates as two-digit day, two-digit month and four-digit year separated by hyphens;
     * the text this puts in the date fields is what CalendarioTools.componerFechaHora receives
     * when saving.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private EditText etLugar, etSeguridadEstructural, etCondicionesIncendios, etCondicionesColectivas,
            etCondicionesElectricas, etCondicionesMantenimientos, etSeñalizacion, etCondicionesAmbientales,
            etOtros, etAccion;
    private Button btnExportarExcel;

    // Conexion web y parametros de sesión
    private RequestQueue requestQueue;
    /**
     * Session user id, sent with every request along with hash; the preference defaults apply when
     * the keys are absent.
     */
    private int usuario;
    private String hash;
    private SharedPreferences sp;
    /**
     * Reassigned by each request, so the listener of the latest request dismisses whichever dialog
     * is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Defaults to false, so a missing preference gives the non-admin rules.
     */
    private boolean esAdministrador = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.fragment_prl_inspeccion_lugar, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.inspeccionPeriodicaRegistro);

        tvFechaCabecera = root.findViewById(R.id.tvPRLInspeccionLugarFecha);
        btnGuardar = root.findViewById(R.id.btnInspeccionLugarGuardar);
        etFechaInspeccion = root.findViewById(R.id.etInspeccionLugarInspeccionFecha);
        etFechaRevision = root.findViewById(R.id.etInspeccionLugarRevisionFecha);
        panelRevisionFirma = root.findViewById(R.id.panelInspeccionLugarRevisionFirma);
        signaturePadInspeccion = root.findViewById(R.id.signatureInspeccionLugarInspeccion);
        signaturePadRevision = root.findViewById(R.id.signatureRevisionLugarRevision);
        btnLimpiarFirmaInspeccion = root.findViewById(R.id.btnInspeccionLugarLimpiarFirmaInspeccion);
        btnLimpiarFirmaRevision = root.findViewById(R.id.btnInspeccionLugarLimpiarFirmaRevision);

        etLugar = root.findViewById(R.id.etInspeccionLugarLugar);
        etSeguridadEstructural = root.findViewById(R.id.etInspeccionLugarSeguridadEstructural);
        etCondicionesIncendios = root.findViewById(R.id.etInspeccionLugarCondicionesIncendios);
        etCondicionesColectivas = root.findViewById(R.id.etInspeccionLugarCondicionesColectivas);
        etCondicionesElectricas = root.findViewById(R.id.etInspeccionLugarCondicionesElectricas);
        etCondicionesMantenimientos = root.findViewById(R.id.etInspeccionLugarCondicionesMantenimientos);
        etSeñalizacion = root.findViewById(R.id.etInspeccionLugarSeñalizacion);
        etCondicionesAmbientales = root.findViewById(R.id.etInspeccionLugarCondicionesAmbientales);
        etOtros = root.findViewById(R.id.etInspeccionLugarOtros);
        etAccion = root.findViewById(R.id.etInspeccionLugarAccion);
        btnExportarExcel = root.findViewById(R.id.btnInspeccionLugarExportarExcel);

        etFechaRevision.setOnClickListener(this);
        etFechaInspeccion.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaInspeccion.setOnClickListener(this);
        btnLimpiarFirmaRevision.setOnClickListener(this);
        btnExportarExcel.setOnClickListener(this);

        // The key read here must match the one the caller used when building the arguments; absent
        // arguments leave inspeccionLugarObject null, which means create mode.
        extras = this.getArguments();
        if (extras != null) {
            inspeccionLugarObject = (InspeccionLugarObject) extras.getSerializable("PRLInspeccionPlanObject");
        }

        sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        if (sp != null) {
            esAdministrador = sp.getBoolean("admin", false);
        }
        this.usuario = sp.getInt("usuario", 0);
        this.hash = sp.getString("hash", "");

        // Must run after the object and admin flag are set above, since both methods branch on
        // them; estadoFormulario runs second so its locks apply to the already filled fields.
        cargarFormulario();
        estadoFormulario();

        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnInspeccionLugarGuardar:
                // Required text is checked before signatures, so a form missing both shows only
                // the answers message.
                if (compruebaRespuestas()) {
                    if (compruebaFirmas()) {
                        guardarInspeccionLugar();
                    } else {
                        Toast.makeText(getActivity(), "Debe firmar y establecer la fecha para poder guardar", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.etInspeccionLugarInspeccionFecha:
                CalendarioTools.mostrarCalendario(etFechaInspeccion, this.getFragmentManager());
                break;
            case R.id.etInspeccionLugarRevisionFecha:
                CalendarioTools.mostrarCalendario(etFechaRevision, this.getFragmentManager());
                break;
            case R.id.btnInspeccionLugarLimpiarFirmaInspeccion:
                // For an existing inspection opened by an admin, estadoFormulario disabled this
                // pad; clearing it re-enables it so the admin can sign again. For other users the
                // pad is only cleared, with no change to its enabled state.
                if (esAdministrador) {
                    signaturePadInspeccion.setEnabled(true);
                }
                signaturePadInspeccion.clear();
                break;
            case R.id.btnInspeccionLugarLimpiarFirmaRevision:
                signaturePadRevision.clear();
                break;
            case R.id.btnInspeccionLugarExportarExcel:
                // Descargar el excel de inspecciones
                obtenerExcel();
                break;
        }
    }

    /**
     * Comprueba que haya firmas y fechas indicadas para poder guardar; el administrador que revisa una inspeccion existente debe firmar tambien la revision
     */
    private boolean compruebaFirmas() {
        boolean correcto = true;
        // Admin with an existing record: both pads and both date fields must be filled. Every
        // other case, whether an admin creating or a non-admin, needs only the inspection pad and
        // inspection date; the last two branches apply the same check.
        if (esAdministrador && inspeccionLugarObject != null) {
            if (signaturePadInspeccion.isEmpty() || signaturePadRevision.isEmpty() || etFechaInspeccion.getText().toString().equals("") || etFechaRevision.getText().toString().equals("")) {
                correcto = false;
            }
        } else if (esAdministrador) {
            if (signaturePadInspeccion.isEmpty() || etFechaInspeccion.getText().toString().equals("")) {
                correcto = false;
            }
        } else {
            if (signaturePadInspeccion.isEmpty() || etFechaInspeccion.getText().toString().equals("")) {
                correcto = false;
            }
        }
        return correcto;
    }

    /***
     * Comprueba que se hayan cubierto todas las respuestas obligatorias
     * @return Verdadero si se puede ir al guardado
     */
    private boolean compruebaRespuestas() {
        // Otros and Accion are the only text fields not required here. Only an exact empty string
        // fails, so input made of spaces counts as answered.
        return !(etLugar.getText().toString().equals("") || etSeguridadEstructural.getText().toString().equals("") || etCondicionesIncendios.getText().toString().equals("") ||
                etCondicionesColectivas.getText().toString().equals("") || etCondicionesElectricas.getText().toString().equals("") || etCondicionesMantenimientos.getText().toString().equals("") ||
                etCondicionesAmbientales.getText().toString().equals("") || etSeñalizacion.getText().toString().equals(""));
    }

    /**
     * Guarda una nueva inspeccion o una existente con las modificaciones pertinentes
     */
    private void guardarInspeccionLugar() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        // The request queue is created on first use and then reused. The progress dialog is
        // dismissed in both the success and error listeners.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // All values are strings, so numeric ids are converted with Integer.toString before being
        // put.
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("Usuario", Integer.toString(usuario));
        parametros.put("Hash", hash);

        // The id selects the row the endpoint updates; for a new inspection the key is still
        // present but carries no id.
        if (inspeccionLugarObject != null) {
            parametros.put("InspeccionLugar", Integer.toString(inspeccionLugarObject.inspeccionLugar));
        } else {
            parametros.put("InspeccionLugar", null);
        }
        parametros.put("Lugar", etLugar.getText().toString());
        parametros.put("Seguridad", etSeguridadEstructural.getText().toString());
        parametros.put("CondicionesIncendios", etCondicionesIncendios.getText().toString());
        parametros.put("CondicionesColectivas", etCondicionesColectivas.getText().toString());
        parametros.put("CondicionesElectricas", etCondicionesElectricas.getText().toString());
        parametros.put("CondicionesMantenimiento", etCondicionesMantenimientos.getText().toString());
        parametros.put("CondicionesAmbientales", etCondicionesAmbientales.getText().toString());
        parametros.put("Señalizacion", etSeñalizacion.getText().toString());
        parametros.put("Otros", etOtros.getText().toString());
        parametros.put("Accion", etAccion.getText().toString());

        // On edits the original inspector id is kept, so an admin revising someone else's
        // inspection is not recorded as its inspector; on creation the current user is the
        // inspector.
        parametros.put("InspeccionUsuario", Integer.toString((inspeccionLugarObject == null) ? usuario : inspeccionLugarObject.inspeccionUsuario));
        parametros.put("InspeccionFecha", CalendarioTools.componerFechaHora(etFechaInspeccion.getText().toString()));
        // The inspection signature is always captured from the pad and resent, even when it was
        // only loaded from the record and not redrawn.
        parametros.put("InspeccionFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signaturePadInspeccion), Base64.DEFAULT));
        // Revision data is sent only when an admin saves an existing inspection, the same
        // condition used by compruebaFirmas and estadoFormulario; otherwise the three revision
        // keys are sent blank.
        if (esAdministrador && inspeccionLugarObject != null) {
            parametros.put("RevisionUsuario", Integer.toString(usuario));
            parametros.put("RevisionFecha", CalendarioTools.componerFechaHora(etFechaRevision.getText().toString()));
            parametros.put("RevisionFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signaturePadRevision), Base64.DEFAULT));
        } else {
            parametros.put("RevisionUsuario", "");
            parametros.put("RevisionFecha", "");
            parametros.put("RevisionFirmaDesc", "");
        }
        JSONObject enviar = new JSONObject(parametros);
        // The map becomes the JSON body of a POST, and the JSON reply is wrapped in
        // ResultadoObject for the result check.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLInspeccionesLugaresUpdate/"), enviar, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResultadoObject resultadoObject = new ResultadoObject(response);
                progressDialog.dismiss();
                // Success needs both a zero Flag and an empty error message. On success the
                // fragment pops itself off the back stack to return to the previous screen;
                // otherwise the server's message is shown and the form stays open for another try.
                if (resultadoObject.Flag == 0 && resultadoObject.MensajeError.equals("")) {
                    Toast.makeText(getActivity(), "Inspección guardada correctamente", Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), resultadoObject.MensajeError, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing first leaves the form usable again so the user can retry the save.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Compone el formulario relleno o vacio para representar los datos de la inspeccion
     */
    private void cargarFormulario() {
        // New record: the header and the inspection date show today, and export is hidden because
        // there is no inspection id to request a document for.
        if (inspeccionLugarObject == null) {
            // Escenario para crear un nuevo inspección
            tvFechaCabecera.setText(simpleDateFormat.format(new Date()));
            btnGuardar.setText(R.string.crear_inspeccion);
            btnExportarExcel.setVisibility(View.INVISIBLE);

            etFechaInspeccion.setText(simpleDateFormat.format(new Date()));
        } else {
            // Escenario donde se representan los datos de una inspeccion de lugar existente
            tvFechaCabecera.setText(simpleDateFormat.format(inspeccionLugarObject.inspeccionFecha));
            btnGuardar.setText(R.string.guardarCambios);
            btnExportarExcel.setVisibility(View.VISIBLE);

            etFechaInspeccion.setText(simpleDateFormat.format(inspeccionLugarObject.inspeccionFecha));
            etLugar.setText(inspeccionLugarObject.lugar);
            etSeguridadEstructural.setText(inspeccionLugarObject.seguridad);
            etCondicionesIncendios.setText(inspeccionLugarObject.condicionesIncendios);
            etCondicionesColectivas.setText(inspeccionLugarObject.condicionesColectivas);
            etCondicionesElectricas.setText(inspeccionLugarObject.condicionesElectricas);
            etCondicionesMantenimientos.setText(inspeccionLugarObject.condicionesMantenimiento);
            etSeñalizacion.setText(inspeccionLugarObject.señalizacion);
            etCondicionesAmbientales.setText(inspeccionLugarObject.condicionesAmbientales);
            etOtros.setText(inspeccionLugarObject.otros);
            etAccion.setText(inspeccionLugarObject.accion);

            // The stored signature is Base64 text, decoded to bytes and then to a Bitmap that is
            // drawn into the pad. The inspection signature is decoded unconditionally, while the
            // revision one is decoded only when its string is non-empty.
            byte[] inspeccionFirmaDesc = Base64.decode(inspeccionLugarObject.inspeccionFirmaDesc, Base64.DEFAULT);
            Bitmap bmFirmaInspector = BitmapFactory.decodeByteArray(inspeccionFirmaDesc, 0, inspeccionFirmaDesc.length);
            signaturePadInspeccion.setSignatureBitmap(bmFirmaInspector);
            // The revision date stays blank when the record has none, and an admin must fill it
            // before compruebaFirmas passes.
            if (inspeccionLugarObject.revisionFecha != null) {
                etFechaRevision.setText(simpleDateFormat.format(inspeccionLugarObject.revisionFecha));
            }
            if (!inspeccionLugarObject.revisionFirmaDesc.equals("")) {
                byte[] revisionFirmaDesc = Base64.decode(inspeccionLugarObject.revisionFirmaDesc, Base64.DEFAULT);
                Bitmap bmFirmaRevisor = BitmapFactory.decodeByteArray(revisionFirmaDesc, 0, revisionFirmaDesc.length);
                signaturePadRevision.setSignatureBitmap(bmFirmaRevisor);
            }
        }
    }

    /**
     * Habilita o deshabilita el formulario en funcion de unas reglas de acceso
     */
    private void estadoFormulario() {
        // Admin revising: the inspection signature is locked and the revision panel shown, while
        // the text fields stay editable. In every other case the revision panel is hidden.
        if (esAdministrador && inspeccionLugarObject != null) {
            // El revisor tiene accceso a su panel de firma y fecha
            signaturePadInspeccion.setEnabled(false);
            panelRevisionFirma.setVisibility(View.VISIBLE);
        } else {
            panelRevisionFirma.setVisibility(View.GONE);
        }
        // Non-admin opening an existing record: every input, pad and clear button is disabled and
        // the save button removed, leaving a read-only view. A non-admin creating a new record
        // keeps an editable form.
        if (inspeccionLugarObject != null && !esAdministrador) {
            // Usuario no administrador. Las inspecciones existentes no se pueden modificar, tan solo consultar
            etLugar.setEnabled(false);
            etSeguridadEstructural.setEnabled(false);
            etCondicionesIncendios.setEnabled(false);
            etCondicionesColectivas.setEnabled(false);
            etCondicionesElectricas.setEnabled(false);
            etCondicionesMantenimientos.setEnabled(false);
            etCondicionesAmbientales.setEnabled(false);
            etSeñalizacion.setEnabled(false);
            etOtros.setEnabled(false);
            etAccion.setEnabled(false);
            etFechaRevision.setEnabled(false);
            etFechaInspeccion.setEnabled(false);
            signaturePadInspeccion.setEnabled(false);
            signaturePadRevision.setEnabled(false);
            btnLimpiarFirmaInspeccion.setEnabled(false);
            btnLimpiarFirmaRevision.setEnabled(false);
            btnGuardar.setVisibility(View.GONE);
        }
    }

    /**
     * Obtiene el excel de la inspeccion actual, lo guarda en descargas y lo abre
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Unlike the save call, this sends form parameters built in getParams rather than a JSON
        // body, and expects the reply as plain text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // requestPermissions only shows the request and returns at once; the write
                        // below proceeds in the same call, and a refused write ends in the catch
                        // blocks with a toast.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }

                        // The response body is Base64 text of the spreadsheet bytes, written as
                        // .xlsx.
                        byte[] excelAsBytes = Base64.decode(response.getBytes(), Base64.DEFAULT);
                        Date date = new Date();
                        SimpleDateFormat formatoDia = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat formatoHora = new SimpleDateFormat("HHmmss");

                        // Both formats read the same Date, so the name changes each second:
                        // InspeccionesLugares_, six digits of day, month and year, an underscore,
                        // six digits of hour, minute and second, then .xlsx.
                        String nombre = "InspeccionesLugares_" + formatoDia.format(date) + "_" + formatoHora.format(date) + ".xlsx";
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // Each directory level is created when absent; the mkdirs result is not
                        // checked, so a failure shows up when the file stream is opened.
                        if (!path.exists()) {
                            // Crear directorio de descargas
                            path.mkdirs();
                        }
                        path = new File(path + "/Inspecciones");
                        if (!path.exists()) {
                            // Crear directorio de reportes
                            path.mkdirs();
                        }

                        // A file with the same name is overwritten. The document is opened only
                        // after the bytes are written, flushed and the stream closed.
                        File file = new File(path, nombre);
                        try {
                            BufferedOutputStream outputStream2 = new BufferedOutputStream(new FileOutputStream(file));

                            FileOutputStream os = new FileOutputStream(file);
                            os.write(excelAsBytes);
                            os.flush();
                            os.close();

                            outputStream2.close();
                            abrirDocumento(file);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("idUser", String.valueOf(usuario));
                parametros.put("Hash", hash);
                parametros.put("inspeccionID", String.valueOf(inspeccionLugarObject.inspeccionLugar));
                // Fixed type value sent to the documents endpoint alongside the inspection id.
                parametros.put("EnumPRLTipo", Integer.toString(1));

                return parametros;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Abre un documento en formato XLSX
     */
    public void abrirDocumento(File archivo) {
        // From API 24, passing a file Uri in an intent normally triggers a StrictMode error; the
        // method that turns that check off is looked up and invoked by reflection, and any failure
        // is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The Uri points straight at the file, and the read-grant flag is added for the app that
        // receives the intent.
        Uri path = Uri.fromFile(archivo);
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        objIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app handles the spreadsheet MIME type, a toast is shown instead of
        // letting the exception escape.
        try {
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows a form for one periodic plan inspection: blank to create a new one, or filled from an
 * InspeccionPlanObject passed in the arguments under "PRLInspeccionPlanObject" to edit or review
 * it. onCreateView binds the views, reads the arguments and the stored user id, hash and admin
 * flag, then fills the form and locks fields according to the role and mode. Saving checks the
 * required answers, then the signatures, builds a JSON body with the fields and Base64 signatures,
 * and POSTs it to PRLInspeccionesPlanesUpdate/, leaving the screen on success. Export POSTs to
 * PRLDocumentos/, writes the Base64 response as an .xlsx file under Downloads/Inspecciones and
 * opens it with a viewer app. Both requests share one lazily created Volley queue and one progress
 * dialog field.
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
import android.widget.LinearLayout;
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
import com.zalsavia.COSMA.model.InspeccionPlanObject;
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
 * The fragment is its own click listener for every button and date field; the fields below are set
 * once in onCreateView and read by the save, load and export methods.
 */
public class InspeccionPlanFragment extends Fragment implements View.OnClickListener {

    /**
     * One pattern, day-month-year with dashes, is used to show the header date, the inspection
     * date and the revision date.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private TextView tvFechaCabecera;

    private Bundle extras;
    /**
     * Null means create mode and non-null means an existing record; most branches in loading,
     * locking, validation and saving test this.
     */
    private InspeccionPlanObject inspeccionPlanObject;
    // PETICIONES WEB
    private RequestQueue requestQueue;
    /**
     * Shown at the start of each save or export and dismissed in both the success and error
     * listeners, so the dialog closes whatever the outcome.
     */
    private ProgressDialog progressDialog;

    private Button btnGuardar;

    private EditText etFechaInspeccion;
    private EditText etFechaRevision;

    private ConstraintLayout panelRevisionFirma;

    private SignaturePad signaturePadInspeccion;
    private SignaturePad signaturePadRevision;

    private ImageButton btnLimpiarFirmaInspeccion;
    private ImageButton btnLimpiarFirmaRevision;

    private EditText etTarea;
    private EditText etUtilizacionEPIS;
    private EditText etEstadoEPIS;
    private EditText etProcedimientoTrabajo;
    private EditText etErgonomia;
    private EditText etSenalizacion;
    private EditText etOtros;
    private EditText etAccion;

    private Button btnExportarExcel;

    // SHARED PREFERENCES
    private SharedPreferences sp;
    /**
     * Defaults are 0 for the user and an empty hash when preferences hold no values; sent with
     * every request.
     */
    private int usuario;
    private String hash;
    /**
     * Stays false unless the "admin" preference is stored as true; selects the reviewer paths
     * throughout.
     */
    private boolean esAdministrador = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_prl_inspeccion_plan, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.inspeccionPeriodicaRegistro);

        tvFechaCabecera = view.findViewById(R.id.tvPRLInspeccionPlanFecha);
        btnGuardar = view.findViewById(R.id.btnInspeccionPlanGuardar);

        etFechaInspeccion = view.findViewById(R.id.etInspeccionPlanInspeccionFecha);
        etFechaRevision = view.findViewById(R.id.etInspeccionPlanRevisionFecha);

        panelRevisionFirma= view.findViewById(R.id.panelInspeccionPlanRevisionFirma);

        signaturePadInspeccion = view.findViewById(R.id.signatureInspeccionPlanInspeccion);
        signaturePadRevision = view.findViewById(R.id.signatureRevisionPlanRevision);

        btnLimpiarFirmaInspeccion = view.findViewById(R.id.btnInspeccionPlanLimpiarFirmaInspeccion);
        btnLimpiarFirmaRevision = view.findViewById(R.id.btnInspeccionPlanLimpiarFirmaRevision);

        etTarea = view.findViewById(R.id.etInspeccionPlanTarea);
        etUtilizacionEPIS = view.findViewById(R.id.etInspeccionPlanUtilizacionEPIS);
        etEstadoEPIS = view.findViewById(R.id.etInspeccionPlanEstadoEPIS);
        etProcedimientoTrabajo = view.findViewById(R.id.etInspeccionPlanProcedimientoTrabajo);
        etErgonomia = view.findViewById(R.id.etInspeccionPlanErgonomia);
        etSenalizacion = view.findViewById(R.id.etInspeccionPlanSeñalizacion);
        etOtros = view.findViewById(R.id.etInspeccionPlanOtros);
        etAccion = view.findViewById(R.id.etInspeccionPlanAccion);

        btnExportarExcel = view.findViewById(R.id.btnInspeccionPlanExportarExcel);

        // Eventos
        etFechaRevision.setOnClickListener(this);
        // Date fields open a calendar picker on click rather than relying on typed text.
        etFechaInspeccion.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaInspeccion.setOnClickListener(this);
        btnLimpiarFirmaRevision.setOnClickListener(this);
        btnExportarExcel.setOnClickListener(this);

        // Obtener objeto del fragmento anterior
        extras = getArguments();

        // Without arguments the object stays null and the form opens in create mode.
        if (extras != null)
            inspeccionPlanObject = (InspeccionPlanObject) extras.getSerializable("PRLInspeccionPlanObject");

        // OBTENER PREFERENCIAS
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) esAdministrador = sp.getBoolean("admin", false);
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Inicializar formulario
        cargarFormulario();
        // Fields are filled first, then enabled, disabled or hidden for the current role and mode.
        estadoFormulario();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInspeccionPlanGuardar:
                // Answers are checked before signatures, so a form missing both shows only the
                // answers message.
                if (compruebaRespuestas()){
                    if(compruebaFirmas()){
                        guardarInspeccionPlan();
                    }else{
                        Toast.makeText(getActivity(), "Debe firmar y establecer la fecha para poder guardar", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                }
                    break;
            case R.id.etInspeccionPlanInspeccionFecha:
                CalendarioTools.mostrarCalendario(etFechaInspeccion, getFragmentManager());
                break;
            case R.id.etInspeccionPlanRevisionFecha:
                CalendarioTools.mostrarCalendario(etFechaRevision, getFragmentManager());
                break;
            case R.id.btnInspeccionPlanLimpiarFirmaInspeccion:
                // An admin reviewing an existing record has the inspection pad disabled by
                // estadoFormulario; clearing it re-enables it so the admin can sign again.
                if (esAdministrador) signaturePadInspeccion.setEnabled(true);
                signaturePadInspeccion.clear();
                break;
            case R.id.btnInspeccionPlanLimpiarFirmaRevision:
                signaturePadRevision.clear();
                break;
            case R.id.btnInspeccionPlanExportarExcel:
                // The export button is only visible in edit mode, as set in cargarFormulario.
                obtenerExcel();
                break;
            default: break;
        }
    }

    /**
     * Only an admin opening an existing record must supply both signatures and both dates; every
     * other case needs just the inspection signature and the inspection date.
     */
    private boolean compruebaFirmas() {
        boolean correcto = true;

        if(esAdministrador && inspeccionPlanObject != null){
            if(signaturePadInspeccion.isEmpty() || signaturePadRevision.isEmpty() || etFechaInspeccion.getText().toString().equals("") || etFechaRevision.getText().toString().equals("")){
                correcto = false;
            }
        } else if(esAdministrador){
            if(signaturePadInspeccion.isEmpty() || etFechaInspeccion.getText().toString().equals("")){
                correcto = false;
            }
        } else {
            if(signaturePadInspeccion.isEmpty() || etFechaInspeccion.getText().toString().equals("")){
                correcto = false;
            }
        }

        return correcto;
    }

    /**
     * Six fields are required; Otros and Accion may stay empty. Text is compared to the empty
     * string without trimming, so spaces alone count as filled.
     */
    private boolean compruebaRespuestas() {
        boolean correcto = true;

        if ( etTarea.getText().toString().equals("") ||
                etUtilizacionEPIS.getText().toString().equals("") ||
                etEstadoEPIS.getText().toString().equals("") ||
                etProcedimientoTrabajo.getText().toString().equals("") ||
                etErgonomia.getText().toString().equals("") ||
                etSenalizacion.getText().toString().equals("") ){
            correcto = false;
        }

        return correcto;
    }

    private void guardarInspeccionPlan() {
        // The final true makes the dialog indeterminate, with no progress value.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        Map<String, String> valor = new HashMap<>();

        valor.put("Usuario", Integer.toString(usuario));
        valor.put("Hash", hash);

        // Existing records send their id; a new record sends null under this key.
        if (inspeccionPlanObject != null) valor.put("InspeccionPlan", Integer.toString(inspeccionPlanObject.inspeccionPlan));
        else valor.put("InspeccionPlan", null);

        valor.put("Tarea", etTarea.getText().toString());
        valor.put("UtilizacionEPIS", etUtilizacionEPIS.getText().toString());
        valor.put("EstadoEPIS", etEstadoEPIS.getText().toString());
        valor.put("ProcedimientoTrabajo", etProcedimientoTrabajo.getText().toString());
        valor.put("Ergonomia", etErgonomia.getText().toString());
        valor.put("Señalizacion", etSenalizacion.getText().toString());
        valor.put("Otros", etOtros.getText().toString());
        valor.put("Accion", etAccion.getText().toString());

        // When editing, the original inspector is kept; only a new record takes the current user
        // as inspector.
        valor.put("InspeccionUsuario", Integer.toString(inspeccionPlanObject == null ? usuario : inspeccionPlanObject.inspeccionUsuario));
        // The picker text, in day-month-year form, goes through componerFechaHora before it is
        // sent.
        valor.put("InspeccionFecha", CalendarioTools.componerFechaHora(etFechaInspeccion.getText().toString()));
        // The pad's captured signature bytes are Base64 encoded; DEFAULT inserts line breaks in
        // long output.
        valor.put("InspeccionFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signaturePadInspeccion), android.util.Base64.DEFAULT));


        // Same condition as compruebaFirmas uses for requiring both signatures, so the revision
        // pad holds a signature here; otherwise the revision keys are still sent, as empty
        // strings.
        if(esAdministrador && inspeccionPlanObject != null){
            valor.put("RevisionUsuario", Integer.toString(usuario));
            valor.put("RevisionFecha", CalendarioTools.componerFechaHora(etFechaRevision.getText().toString()));
            valor.put("RevisionFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signaturePadRevision), android.util.Base64.DEFAULT));
        }else{
            valor.put("RevisionUsuario", "");
            valor.put("RevisionFecha", "");
            valor.put("RevisionFirmaDesc", "");
        }

        JSONObject json = new JSONObject(valor);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLInspeccionesPlanesUpdate/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        ResultadoObject resultado = new ResultadoObject(json);

                        progressDialog.dismiss();

                        // Success needs both a zero Flag and an empty error message; anything else
                        // shows the server's message and keeps the form open.
                        if(resultado.Flag == 0 && resultado.MensajeError.equals(""))
                        {
                            Toast.makeText(getActivity(), "Inspección guardada correctamente", Toast.LENGTH_LONG).show();

                            // Leaving the screen returns to the previous fragment after a
                            // successful save.
                            getFragmentManager().popBackStack();
                        }else{
                            Toast.makeText(getActivity(), resultado.MensajeError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Create mode shows today's date in the header and the inspection date field, labels the
     * button as create and hides export; edit mode copies every stored value and both signatures
     * into the form.
     */
    private void cargarFormulario() {
        if (inspeccionPlanObject == null) {
            tvFechaCabecera.setText(simpleDateFormat.format(new Date()));

            btnGuardar.setText(R.string.crear_inspeccion);

            // INVISIBLE rather than GONE keeps the button's space in the layout.
            btnExportarExcel.setVisibility(Button.INVISIBLE);

            etFechaInspeccion.setText(simpleDateFormat.format(new Date()));

        } else {
            tvFechaCabecera.setText(simpleDateFormat.format(inspeccionPlanObject.inspeccionFecha));

            btnGuardar.setText(R.string.guardarCambios);

            btnExportarExcel.setVisibility(Button.VISIBLE);

            etFechaInspeccion.setText(simpleDateFormat.format(inspeccionPlanObject.inspeccionFecha));

            etTarea.setText(inspeccionPlanObject.tarea);
            etUtilizacionEPIS.setText(inspeccionPlanObject.utilizacionEPIS);
            etEstadoEPIS.setText(inspeccionPlanObject.estadoEPIS);
            etProcedimientoTrabajo.setText(inspeccionPlanObject.procedimientoTrabajo);
            etErgonomia.setText(inspeccionPlanObject.ergonomia);
            etSenalizacion.setText(inspeccionPlanObject.señalizacion);
            etOtros.setText(inspeccionPlanObject.otros);
            etAccion.setText(inspeccionPlanObject.accion);

            //Firma 1
            byte[] decodedString = Base64.decode(inspeccionPlanObject.inspeccionFirmaDesc, Base64.DEFAULT);
            // The inspection signature is decoded from Base64 into a bitmap and drawn on the pad
            // in every edit-mode load.
            Bitmap b = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            signaturePadInspeccion.setSignatureBitmap(b);

            //Firma 2
            if (inspeccionPlanObject.revisionFecha != null)
                etFechaRevision.setText(simpleDateFormat.format(inspeccionPlanObject.revisionFecha));
            // The revision date is shown only when set, and the revision signature only when its
            // text is not empty, so unreviewed records leave the revision pad blank.
            if (!inspeccionPlanObject.revisionFirmaDesc.equals("")) {
                decodedString = Base64.decode(inspeccionPlanObject.revisionFirmaDesc, Base64.DEFAULT);
                b = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                signaturePadRevision.setSignatureBitmap(b);
            }

        }

    }


    /**
     * Three cases: an admin on an existing record sees the revision panel with the inspection pad
     * locked; an admin creating or a non-admin gets no revision panel; a non-admin on an existing
     * record gets a fully read-only form without the save button.
     */
    private void estadoFormulario() {
        if (esAdministrador && inspeccionPlanObject != null) {
            // Locks the inspector's signature while the admin reviews; the clear button can unlock
            // it again.
            signaturePadInspeccion.setEnabled(false);
            panelRevisionFirma.setVisibility(LinearLayout.VISIBLE);
        } else {
            panelRevisionFirma.setVisibility(LinearLayout.GONE);
        }

        // Evitar ediciones al trabajador del contenido
        if (inspeccionPlanObject != null && !esAdministrador) {
            etTarea.setEnabled(false);
            etEstadoEPIS.setEnabled(false);
            etUtilizacionEPIS.setEnabled(false);
            etProcedimientoTrabajo.setEnabled(false);
            etErgonomia.setEnabled(false);
            etSenalizacion.setEnabled(false);
            etOtros.setEnabled(false);
            etAccion.setEnabled(false);
            etFechaRevision.setEnabled(false);
            etFechaInspeccion.setEnabled(false);
            signaturePadInspeccion.setEnabled(false);
            signaturePadRevision.setEnabled(false);

            btnLimpiarFirmaInspeccion.setEnabled(false);
            btnLimpiarFirmaRevision.setEnabled(false);

            // With save hidden, a non-admin can only view an existing record; export remains
            // visible.
            btnGuardar.setVisibility(Button.GONE);
        }
    }

    /**
     * Sends form parameters from getParams and expects the response body to be the Base64 text of
     * an .xlsx file.
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    // The permission prompt is asynchronous, with request code 1.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                // Turns the Base64 text of the response back into the raw spreadsheet bytes.
                byte[] archivo = Base64.decode(response.getBytes(), Base64.DEFAULT);
                Date hoy = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
                // The name combines the current date and time to the second; a download at
                // 14:05:09 ends in _140509.xlsx, so repeated exports in different seconds get
                // distinct names.
                String titulo = "InspeccionesPlanes_"+ sdf.format(hoy)+"_"+sdf2.format(hoy)+".xlsx";

                File fichero = null;
                // The file goes into an Inspecciones folder inside the public Downloads directory;
                // mkdirs creates missing folders and leaves existing ones as they are.
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                root.mkdirs();
                File sdPath = new File(root+"/Inspecciones");
                sdPath.mkdirs();
                fichero = new File(sdPath, titulo);
                BufferedOutputStream bos = null;
                FileOutputStream fos = null;

                try{
                    bos = new BufferedOutputStream(new FileOutputStream(fichero));
                    fos = new FileOutputStream(fichero);
                    fos.write(archivo);
                    fos.flush();
                    fos.close();
                    bos.close();

                    // The document is opened only after the bytes are written and the streams
                    // closed; either exception shows the same failure message instead.
                    abrirDocumento(fichero);
                }catch (FileNotFoundException e) {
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
        }){
            @Override
            public Map<String, String> getParams(){
                Map<String, String> valores = new HashMap<>();
                valores.put("idUser", String.valueOf(usuario));
                valores.put("Hash", hash);

                // Añadir el id de la inspección necesario para generar el excel en el servidor
                valores.put("inspeccionID", String.valueOf(inspeccionPlanObject.inspeccionPlan));

                // Añadir el tipo, en este caso PRLTIPODOCUMENTO --> Excel
                valores.put("EnumPRLTipo", Integer.toString(2));

                return valores;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Opens the saved spreadsheet with any installed app that can view that file type.
     */
    public void abrirDocumento(File fichero) {
        // Evitar el error por exposición de URI de fichero en Android N o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The StrictMode method is looked up by name through reflection; any failure is
                // only printed and opening continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // A plain file URI built from the saved file's path.
        Uri uri = Uri.fromFile(fichero);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is that of an .xlsx spreadsheet, so only apps that declare support for it
        // are offered.
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Grants the receiving app read access to the data URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles the intent, a message is shown.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }

    }

}

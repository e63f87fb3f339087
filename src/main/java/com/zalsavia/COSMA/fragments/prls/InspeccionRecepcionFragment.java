/*
 * Lets a user create or review a reception inspection record: a form of text answers, an
 * inspection date and signature, and, for an administrator opening an existing record, a revision
 * date and signature. onCreateView binds the views, reads the record from the arguments and the
 * user id, hash and admin flag from default shared preferences, then cargarFormulario fills the
 * fields and estadoFormulario unlocks or locks them. Saving checks answers and signatures, then
 * posts the form as JSON through a shared Volley queue and pops the back stack on success. Export
 * posts form parameters, writes the Base64 spreadsheet it gets back under Downloads/Inspecciones
 * and opens it in an external viewer.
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
import com.zalsavia.COSMA.model.InspeccionRecepcionObject;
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
 * Handles every click of the form itself, so each clickable view is routed by id in onClick.
 */
public class InspeccionRecepcionFragment extends Fragment implements View.OnClickListener {

    /**
     * Day-month-year pattern with two-digit day and month and four-digit year, used both to show
     * stored dates and to fill the date fields.
     */
    private SimpleDateFormat simpleDateFormat;

    private TextView tvFechaCabecera;

    /**
     * Reused by both network calls; each response and error listener dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Created lazily on first save or export with the application context, then shared by both
     * calls.
     */
    private RequestQueue requestQueue;

    /**
     * Holds the revision signature; shown only when an administrator opens an existing record.
     */
    private ConstraintLayout panelRevisionFirma;

    private Bundle extras;

    private SignaturePad signaturePadInspeccion;
    private SignaturePad signaturePadRevision;
    private ImageButton btnLimpiarFirmaInspeccion;
    private ImageButton btnLimpiarFirmaRevision;

    private SharedPreferences sp;
    /**
     * User id and session hash from shared preferences; both are sent with every request.
     */
    private int usuario;
    private String hash;
    /**
     * Stays false unless the "admin" preference is true; it selects which signatures are required
     * and which controls stay editable.
     */
    private boolean esAdministrador;

    private EditText etFechaInspeccion;
    private EditText etRecepcion;
    private EditText etEquipoSolicitado;
    private EditText etMarcaCE;
    private EditText etManual;
    private EditText etConformidadCE;
    private EditText etOtros;
    private EditText etAccion;
    private EditText etFechaRevision;

    private Button btnGuardar;
    private Button btnExportarExcel;

    /**
     * Record being edited; null means a new inspection is being created, and most branches in this
     * class test for that.
     */
    private InspeccionRecepcionObject inspeccionRecepcionObject;

    public InspeccionRecepcionFragment(){
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // Start as a non-administrator until onCreateView reads the preference.
        esAdministrador = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_prl_inspeccion_recepcion, viewGroup, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.inspeccionPeriodicaRegistro);

        tvFechaCabecera = view.findViewById(R.id.tvPRLInspeccionRecepcionFecha);

        btnGuardar = view.findViewById(R.id.btnInspeccionRecepcionGuardar);

        etFechaInspeccion = view.findViewById(R.id.etInspeccionRecepcionInspeccionFecha);
        etFechaRevision = view.findViewById(R.id.etInspeccionRecepcionRevisionFecha);

        panelRevisionFirma = view.findViewById(R.id.panelInspeccionRecepcionRevisionFirma);
        signaturePadInspeccion = view.findViewById(R.id.signatureInspeccionRecepcionInspeccion);
        signaturePadRevision = view.findViewById(R.id.signatureRevisionRecepcionRevision);
        btnLimpiarFirmaInspeccion = view.findViewById(R.id.btnInspeccionRecepcionLimpiarFirmaInspeccion);
        btnLimpiarFirmaRevision = view.findViewById(R.id.btnInspeccionRecepcionLimpiarFirmaRevision);

        etRecepcion = view.findViewById(R.id.etInspeccionRecepcionRecepcion);
        etEquipoSolicitado = view.findViewById(R.id.etInspeccionRecepcionEquipoSolicitado);
        etMarcaCE = view.findViewById(R.id.etInspeccionRecepcionMarcaCE);
        etManual = view.findViewById(R.id.etInspeccionRecepcionManual);
        etConformidadCE = view.findViewById(R.id.etInspeccionRecepcionConformidadCE);
        etOtros = view.findViewById(R.id.etInspeccionRecepcionOtros);
        etAccion = view.findViewById(R.id.etInspeccionRecepcionAccion);

        btnExportarExcel = view.findViewById(R.id.btnInspeccionRecepcionExportarExcel);

        etFechaRevision.setOnClickListener(this);
        etFechaInspeccion.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaInspeccion.setOnClickListener(this);
        btnLimpiarFirmaRevision.setOnClickListener(this);
        btnExportarExcel.setOnClickListener(this);

        // Arguments must be read before cargarFormulario and estadoFormulario run, since both
        // branch on whether a record was passed.
        extras = getArguments();

        if (extras != null) {
            // The record arrives as a Serializable under this key; with no arguments the fragment
            // stays in create mode.
            inspeccionRecepcionObject = (InspeccionRecepcionObject) extras.getSerializable("PRLInspeccionPlanObject");
        }

        //Permisos
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing keys fall back to non-admin, user id 0 and an empty hash.
        if(sp != null) esAdministrador = sp.getBoolean("admin", false);
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Fill values first, then apply the enabled/visible state that depends on the role and
        // mode.
        cargarFormulario();
        estadoFormulario();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnInspeccionRecepcionGuardar:
                // Answers are checked before signatures, so a form missing both reports only the
                // missing answers.
                if(compruebaRespuestas()) {
                    if(compruebaFirmas()) {
                        guardarInspeccionRecepcion();
                    } else {
                        Toast.makeText(getActivity(), "Debe firmar y establecer la fecha para poder guardar", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                break;
            case R.id.btnInspeccionRecepcionLimpiarFirmaInspeccion:
                // For an administrator reviewing a record the inspection pad starts disabled;
                // clearing it re-enables it so the inspection can be signed again.
                if(esAdministrador) signaturePadInspeccion.setEnabled(true);
                signaturePadInspeccion.clear();
                break;
            case R.id.btnInspeccionRecepcionLimpiarFirmaRevision:
                signaturePadRevision.clear();
                break;
            case R.id.etInspeccionRecepcionInspeccionFecha:
                // Both date fields open a picker instead of free typing; CalendarioTools writes
                // the chosen date back into the given field.
                CalendarioTools.mostrarCalendario(etFechaInspeccion, getFragmentManager());
                break;
            case R.id.etInspeccionRecepcionRevisionFecha:
                CalendarioTools.mostrarCalendario(etFechaRevision, getFragmentManager());
                break;
            case R.id.btnInspeccionRecepcionExportarExcel:
                obtenerExcel();
                break;
        }
    }

    /**
     * Returns false when a required signature pad is empty or its date field is blank. An
     * administrator on an existing record must fill both inspection and revision; in every other
     * case only the inspection signature and date are required.
     */
    private boolean compruebaFirmas() {
        boolean res = true;

        if(esAdministrador && inspeccionRecepcionObject != null) {
            if (signaturePadInspeccion.isEmpty() || signaturePadRevision.isEmpty() ||
                    etFechaInspeccion.getText().toString().equals("") || etFechaRevision.getText().toString().equals("")) {
                res = false;
            }
        } else if(esAdministrador) {
            if(signaturePadInspeccion.isEmpty() || etFechaInspeccion.getText().toString().equals("")) {
                res = false;
            }
        } else {
            if(signaturePadInspeccion.isEmpty() || etFechaInspeccion.getText().toString().equals("")) {
                res = false;
            }
        }

        return res;
    }

    /**
     * Only the first five answers are mandatory; Otros and Accion may stay empty.
     */
    private boolean compruebaRespuestas() {
        if(etRecepcion.getText().toString().equals("") || etEquipoSolicitado.getText().toString().equals("") ||
                etMarcaCE.getText().toString().equals("") || etManual.getText().toString().equals("") ||
                etConformidadCE.getText().toString().equals("")) {

            return false;
        }

        return true;
    }

    /**
     * Builds one JSON body from the form and posts it to the update endpoint, which handles both
     * new and existing records depending on the InspeccionRecepcion key.
     */
    private void guardarInspeccionRecepcion() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        Map<String, String> params = new HashMap<String, String>();

        params.put("Usuario", Integer.toString(usuario));
        params.put("Hash", hash);

        if(inspeccionRecepcionObject != null) {
            params.put("InspeccionRecepcion" , Integer.toString(inspeccionRecepcionObject.inspeccionRecepcion));
        } else {
            // A new record sends the key with no id, telling the update endpoint apart from an
            // edit.
            params.put("InspeccionRecepcion" , null);
        }

        params.put("Recepcion", etRecepcion.getText().toString());
        params.put("EquipoSolicitado", etEquipoSolicitado.getText().toString());
        params.put("MarcaCE", etMarcaCE.getText().toString());
        params.put("Manual", etManual.getText().toString());
        params.put("ConformidadCE", etConformidadCE.getText().toString());
        params.put("Otros", etOtros.getText().toString());
        params.put("Accion", etAccion.getText().toString());

        // On a new record the current user is the inspector; on an existing one the stored
        // inspector is kept, so a reviewing administrator does not overwrite it.
        params.put("InspeccionUsuario", Integer.toString((inspeccionRecepcionObject == null) ? usuario : inspeccionRecepcionObject.inspeccionUsuario));
        // The dd-MM-yyyy text from the field is turned into the date-time form the service expects
        // by CalendarioTools.
        params.put("InspeccionFecha", CalendarioTools.componerFechaHora(etFechaInspeccion.getText().toString()));
        // The pad is captured as bytes and sent as Base64 text; cargarFormulario reverses this
        // when loading.
        params.put("InspeccionFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signaturePadInspeccion), Base64.DEFAULT));

        // Revision data is sent only by an administrator on an existing record, signed as the
        // current user; otherwise the three revision keys are sent as empty strings.
        if(esAdministrador && inspeccionRecepcionObject != null) {
            params.put("RevisionUsuario", Integer.toString(usuario));
            params.put("RevisionFecha", CalendarioTools.componerFechaHora(etFechaRevision.getText().toString()));
            params.put("RevisionFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signaturePadRevision), Base64.DEFAULT));
        } else {
            params.put("RevisionUsuario", "");
            params.put("RevisionFecha", "");
            params.put("RevisionFirmaDesc", "");
        }

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("PRLInspeccionesRecepcionesUpdate/"), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ResultadoObject resultadoObject = new ResultadoObject(response);

                        progressDialog.dismiss();

                        // Success needs both a zero flag and an empty error message; anything else
                        // shows the server's message and keeps the form open.
                        if (resultadoObject.Flag == 0 && resultadoObject.MensajeError.equals("")) {
                            Toast.makeText(getActivity(), "Inspección guardada correctamente", Toast.LENGTH_LONG).show();
                            // Returns to the previous screen once the save is confirmed.
                            getFragmentManager().popBackStack();
                        } else {
                            Toast.makeText(getActivity(), resultadoObject.MensajeError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network and HTTP failures show Volley's message; the form keeps its contents so
                // the user can retry.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    //Cargar datos del formulario
    private void cargarFormulario() {
        // New record: header and inspection date default to today, the save button reads as
        // create, and export is hidden because there is no record id to export.
        if (inspeccionRecepcionObject == null) {
            tvFechaCabecera.setText(simpleDateFormat.format(new Date()));
            btnGuardar.setText(R.string.crear_inspeccion);
            btnExportarExcel.setVisibility(View.INVISIBLE);
            etFechaInspeccion.setText(simpleDateFormat.format(new Date()));
        } else {
            tvFechaCabecera.setText(simpleDateFormat.format(inspeccionRecepcionObject.inspeccionFecha));
            btnGuardar.setText(R.string.guardarCambios);
            etFechaInspeccion.setText(simpleDateFormat.format(inspeccionRecepcionObject.inspeccionFecha));

            etRecepcion.setText(inspeccionRecepcionObject.recepcion);
            etEquipoSolicitado.setText(inspeccionRecepcionObject.equipoSolicitado);
            etMarcaCE.setText(inspeccionRecepcionObject.marcaCE);
            etManual.setText(inspeccionRecepcionObject.manual);
            etConformidadCE.setText(inspeccionRecepcionObject.conformidadCE);
            etOtros.setText(inspeccionRecepcionObject.otros);
            etAccion.setText(inspeccionRecepcionObject.accion);

            // The stored signature is Base64 image data, decoded to a Bitmap and drawn back onto
            // the pad.
            byte[] decodedInspeccion = android.util.Base64.decode(inspeccionRecepcionObject.inspeccionFirmaDesc, android.util.Base64.DEFAULT);
            Bitmap firmaInspeccion = BitmapFactory.decodeByteArray(decodedInspeccion, 0, decodedInspeccion.length);
            signaturePadInspeccion.setSignatureBitmap(firmaInspeccion);

            // A record not yet reviewed has no revision date, so the field stays blank.
            if(inspeccionRecepcionObject.revisionFecha != null) etFechaRevision.setText(simpleDateFormat.format(inspeccionRecepcionObject.revisionFecha));

            // An empty revision signature means no review yet, so decoding is skipped and the pad
            // stays empty.
            if(!inspeccionRecepcionObject.revisionFirmaDesc.equals("")) {
                byte[] decodedRevision = android.util.Base64.decode(inspeccionRecepcionObject.revisionFirmaDesc, android.util.Base64.DEFAULT);
                Bitmap firmaRevision = BitmapFactory.decodeByteArray(decodedRevision, 0, decodedRevision.length);
                signaturePadRevision.setSignatureBitmap(firmaRevision);
            }
        }
    }

    /**
     * Three cases result: a new record is fully editable without the revision panel; an
     * administrator on an existing record edits everything, signs the revision and has the
     * inspection pad locked; a non-administrator on an existing record gets a read-only view with
     * no save button.
     */
    private void estadoFormulario() {
        if(esAdministrador && inspeccionRecepcionObject != null) {
            signaturePadInspeccion.setEnabled(false);
            panelRevisionFirma.setVisibility(View.VISIBLE);
        } else {
            panelRevisionFirma.setVisibility(View.GONE);
        }

        // New records and administrators keep the fields editable; only a non-administrator
        // viewing an existing record gets past this point.
        if(inspeccionRecepcionObject == null || esAdministrador) return;

        etRecepcion.setEnabled(false);
        etEquipoSolicitado.setEnabled(false);
        etMarcaCE.setEnabled(false);
        etManual.setEnabled(false);
        etConformidadCE.setEnabled(false);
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

    /**
     * Posts form parameters to the documents endpoint and treats the whole response body as a
     * Base64-encoded spreadsheet file.
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // Asks for storage write permission when it is not yet granted; the
                        // request code 1 is not handled in this class.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }

                        // The body text is decoded into the raw bytes of the .xlsx file.
                        byte[] imageAsBytes = Base64.decode(response.getBytes(), Base64.DEFAULT);
                        Date now = new Date();
                        SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");

                        // Time-stamped name, so repeated exports do not overwrite each other; an
                        // export at 14:30:05 ends in "_143005.xlsx".
                        String fichero = "InspeccionesRecepciones_" + sdfDate.format(now) + "_" + sdfTime.format(now) + ".xlsx";

                        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!root.exists()) {
                            // The Downloads folder and its Inspecciones subfolder are created when
                            // missing before the file is opened for writing.
                            root.mkdirs();
                        }
                        File informes = new File(root + "/Inspecciones");
                        if (!informes.exists()) {
                            informes.mkdirs();
                        }
                        File destino = new File(informes, fichero);

                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destino));
                            FileOutputStream fos = new FileOutputStream(destino);
                            fos.write(imageAsBytes);
                            fos.flush();
                            fos.close();
                            bos.close();

                            // The viewer is opened only after a successful write. Write failures
                            // are logged and shown to the user.
                            abrirDocumento(destino);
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
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {

            // Sent as form fields rather than JSON, unlike the save request.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                // Reads the id of the loaded record; the export button is invisible for new
                // records, so this runs with a record present.
                params.put("inspeccionID", String.valueOf(inspeccionRecepcionObject.inspeccionRecepcion));
                params.put("EnumPRLTipo", Integer.toString(3));

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Opens the exported file in any app that handles spreadsheet documents, showing a message
     * when none is installed.
     */
    public void abrirDocumento(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A plain file URI is built, which is why the StrictMode check above is turned off first.
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Lets the receiving viewer read the URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Drives a form for one deposit inspection. The form has 43 fixed question rows, each a label plus
 * a spinner, along with observation fields, a date field and a signature pad, and it is loaded
 * from and saved to web service endpoints through a Volley queue. On creation it picks new or edit
 * mode from the fragment arguments, then fires two requests at once, one for the question texts
 * and one for the answer options; once the options arrive, an edited revision has its stored
 * answers applied. Saving chains three requests: a same-date check, the revision header with the
 * signature, then every answer keyed to the id the header save returns. In edit mode the revision
 * can also be downloaded as a spreadsheet and opened in another app.
 */
package com.zalsavia.COSMA.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.DatePickerFragment;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.model.RevisionDepositoObject;
import com.zalsavia.COSMA.model.RevisionDepositoPreguntaObject;
import com.zalsavia.COSMA.model.RevisionDepositoPreguntaRespuestaObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionDeposito_fragment extends Fragment implements View.OnClickListener, SignaturePad.OnSignedListener{

    /**
     * Revision being edited, read from the "revisionDepositoObject" argument. When it is null the
     * form is for a new revision; estadoFormulario, onSigned and the same-date check all branch on
     * whether it is null.
     */
    private RevisionDepositoObject revisionDepositoObject;
    private EditText etFechaRevision, etObsSanitario, etObsPRL, etObsAnual, etObsGeneral;
    private Button btnGuardar;
    private ArrayList<RevisionDepositoPreguntaObject> arrayPreguntas;
    /**
     * Label i shows question i of the questions response, in the order built by
     * declarararArrayPreguntas.
     */
    private TextView[] etiquetasPreguntas;
    /**
     * Spinner i holds the answer to label i; loading, validating and saving all rely on this
     * shared index from 0 to 42.
     */
    private Spinner[] spinnersRespuestas;
    /**
     * Static, so every instance of this fragment shares them, and each answer-options response
     * replaces them. comboAdapter holds the longer option list; comboAdapterSN holds the reduced
     * list used by the last six rows.
     */
    private static ArrayAdapter<ComboObject> comboAdapter, comboAdapterSN;
    private boolean loading;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * Read from the "admin" preference before estadoFormulario runs; in edit mode only an
     * administrator gets a visible save button.
     */
    private boolean esAdministrador=false;
    private SharedPreferences preferences;
    /**
     * Id of the edited revision, copied in estadoFormulario and sent by the spreadsheet export; it
     * stays 0 for a new revision.
     */
    private int idRevisionDeposito;
    /**
     * The export button is only visible in edit mode; the clear-signature button is only shown
     * while a new signature is being drawn.
     */
    private ImageButton ibExportarExcel, btnLimpiarFirma;
    private String uri;
    private SignaturePad signaturePad;

    public RevisionDeposito_fragment() {

    }

    /**
     * Views and listeners are bound first because estadoFormulario changes titles and visibility,
     * and the two fetches write into the label and spinner arrays. getPreguntas and getRespuestas
     * run at the same time, each with its own progress dialog, and their responses may arrive in
     * either order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_revision_deposito, container, false);

        etiquetasPreguntas = declarararArrayPreguntas(v);
        spinnersRespuestas = declarararArrayRespuestas(v);
        btnGuardar = (Button) v.findViewById(R.id.btnGuardarRevisionDeposito);
        etFechaRevision = (EditText) v.findViewById(R.id.etRevisionDepositoFecha);
        etObsSanitario = (EditText) v.findViewById(R.id.etRevisionesDepositosObservacionesSanitario);
        etObsPRL = (EditText) v.findViewById(R.id.etRevisionesDepositosObservacionesPRL);
        etObsAnual = (EditText) v.findViewById(R.id.etRevisionesDepositosObservacionesANUAL);
        etObsGeneral = (EditText) v.findViewById(R.id.etRevisionesDepositosValoracionGlobal);
        ibExportarExcel = (ImageButton) v.findViewById(R.id.ibExportarExcel);
        signaturePad = (SignaturePad) v.findViewById(R.id.sigRevisionDepositoPanelFirma);
        btnLimpiarFirma = (ImageButton) v.findViewById(R.id.btnRevisionDespositoLimpiarFirma);

        // Registers this instance as the last fragment in the shared GlobalData singleton.
        GlobalData.getInstance().setLastFragment(this);

        btnGuardar.setOnClickListener(this);

        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        esAdministrador= preferences.getBoolean("admin", false);

        etFechaRevision.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirma.setOnClickListener(this);
        ibExportarExcel.setOnClickListener(this);
        signaturePad.setOnSignedListener(this);

        estadoFormulario();
        getPreguntas();
        getRespuestas();

        return v;
    }

    /**
     * Fills the text fields and date from a saved revision, then fetches its stored answers. It
     * only works after the spinners have adapters, which is why getRespuestas calls it from its
     * response; before that the selection search below has no options to match.
     */
    private void asignarRespuestas(RevisionDepositoObject objeto){

        etObsSanitario.setText(objeto.observacionesSanitario);
        etObsPRL.setText(objeto.observacionesPRL);
        etObsAnual.setText(objeto.observacionesInspeccionAnual);
        etObsGeneral.setText(objeto.estadoGeneralDeposito);

        // Shown as dd-MM-yyyy, the same pattern componerFechaHora parses back when the form is
        // saved.
        SimpleDateFormat smf = new SimpleDateFormat("dd-MM-yyyy");
        String fechaTxt = smf.format(objeto.fecha);
        etFechaRevision.setText(fechaTxt);

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        // The progressDialog field is overwritten by every fetch, so this final local copy lets
        // the callback close its own dialog even after another fetch has replaced the field.
        final ProgressDialog dialogoCarga = progressDialog;
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Each request in this class identifies the user with the "usuario" int and "hash" string
        // from the default preferences, falling back to the defaults given here when they are
        // absent.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer idUser = preferences.getInt("usuario", 0);
        String Hash = preferences.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", Hash);
        params.put("RevisionDeposito", String.valueOf(objeto.revisionDeposito));

        // The body is a one-element JSON array holding one object of parameters, the same shape
        // getPreguntas and getRespuestas send.
        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("RevisionesDepositosPreguntasRespuestas/"), jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    ArrayList<RevisionDepositoPreguntaRespuestaObject> arrayRespuestas = RevisionDepositoPreguntaRespuestaObject.RevisionDepositoPreguntaRespuestaArray(response);

                    int pos=0;
                    // Assumes the response lists one answer per question in row order, with at
                    // least 43 entries. A shorter list throws inside the try, which only closes
                    // the dialog, and the remaining rows keep their current selection.
                    while (pos < 43) {

                        int idRespuesta = arrayRespuestas.get(pos).RevisionDepositoRespuesta;

                        // Answers are matched by option Id rather than by position, because rows
                        // 37 to 42 use a different option list than the rest. If no option carries
                        // that Id, the spinner keeps whatever it had.
                        for (int i=0; i < spinnersRespuestas[pos].getCount();i++) {
                            if(((ComboObject) spinnersRespuestas[pos].getItemAtPosition(i)).Id == idRespuesta){
                                spinnersRespuestas[pos].setSelection(i);
                                break;
                            }
                        }
                        pos++;
                    }
                    loading = false;
                    dialogoCarga.dismiss();
                } catch (Exception excepcion) {
                    excepcion.printStackTrace();
                    loading = false;
                    dialogoCarga.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogoCarga.dismiss();
                Toast.makeText(getActivity(), "Problemas de conexión", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Collects the 43 question labels in layout-id order; this index is the question index
     * getPreguntas writes by.
     */
    private TextView[] declarararArrayPreguntas(View v) {
        etiquetasPreguntas = new TextView[]{(TextView) v.findViewById(R.id.RevisionDepositoAsk01),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk02),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk03),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk04),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk05),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk06),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk07),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk08),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk09),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk10),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk11),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk12),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk13),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk14),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk15),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk16),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk17),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk18),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk19),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk20),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk21),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk22),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk23),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk24),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk25),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk26),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk27),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk28),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk29),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk30),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk31),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk32),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk33),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk34),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk35),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk36),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk37),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk38),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk39),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk40),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk41),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk42),
                (TextView) v.findViewById(R.id.RevisionDepositoAsk43)
        };
        return etiquetasPreguntas;
    }

    /**
     * Collects the 43 answer spinners in the same order as the labels. guardarPreguntasRespuestas
     * numbers them 1 to 43 from this order, and getRespuestas splits them into two groups by this
     * index.
     */
    private Spinner[] declarararArrayRespuestas(View v) {

        spinnersRespuestas = new Spinner[]{
                (Spinner) v.findViewById(R.id.RevisionDepositoAns01),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns02),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns03),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns04),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns05),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns06),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns07),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns08),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns09),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns10),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns11),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns12),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns13),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns14),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns15),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns16),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns17),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns18),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns19),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns20),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns21),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns22),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns23),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns24),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns25),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns26),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns27),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns28),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns29),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns30),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns31),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns32),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns33),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns34),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns35),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns36),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns37),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns38),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns39),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns40),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns41),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns42),
                (Spinner) v.findViewById(R.id.RevisionDepositoAns43)
        };
        return spinnersRespuestas;
    }

    /**
     * Fetches the question texts and writes each one into the label with the same index.
     */
    private void getPreguntas() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        final ProgressDialog dialogoCarga = progressDialog;
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer idUser = preferences.getInt("usuario", 0);
        String Hash = preferences.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", Hash);

        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("RevisionesDepositosPreguntas/"), jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    arrayPreguntas = RevisionDepositoPreguntaObject.RevisionDepositoPreguntaArray(response);
                    // Runs over the 43 labels, so the response needs at least 43 items; extra
                    // items are ignored, and fewer make get throw, which the catch below absorbs.
                    for(int i=0; i<etiquetasPreguntas.length;i++){
                        etiquetasPreguntas[i].setText(arrayPreguntas.get(i).Descripcion);
                    }
                    loading = false;
                    dialogoCarga.dismiss();
                } catch (Exception excepcion) {
                    excepcion.printStackTrace();
                    loading = false;
                    dialogoCarga.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogoCarga.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches the answer options, builds the two adapters, assigns one to each row and then, when
     * arguments exist, applies the stored answers through asignarRespuestas.
     */
    private void getRespuestas() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        final ProgressDialog dialogoCarga = progressDialog;
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer idUser = preferences.getInt("usuario", 0);
        String Hash = preferences.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", Hash);

        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("RevisionesDepositosRespuestas/"), jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    ArrayList<ComboObject> arrayRespuestas = ComboObject.ComboArray(response);
                    // Parsed a second time from the same response so that the removals below work
                    // on two separate lists.
                    ArrayList<ComboObject> arrayRespuestasSN = ComboObject.ComboArray(response);
                    // The longer list drops its last two options.
                    for(int i=0; i<2;i++) {
                        arrayRespuestas.remove((arrayRespuestas.size()-1));
                    }

                    // Removing index 1 four times keeps option 0 and drops the next four. Example:
                    // with seven options numbered 0 to 6, comboAdapter gets 0 to 4 and
                    // comboAdapterSN gets 0, 5 and 6. With fewer than five options remove throws
                    // and the catch closes the dialog without adapters being set.
                    for(int k=0; k<4;k++) {
                        arrayRespuestasSN.remove(1);
                    }

                    comboAdapter= new ArrayAdapter<ComboObject>(getActivity(), android.R.layout.simple_spinner_item, arrayRespuestas);
                    comboAdapterSN= new ArrayAdapter<ComboObject>(getActivity(), android.R.layout.simple_spinner_item, arrayRespuestasSN);
                    for(int i=0; i<spinnersRespuestas.length;i++){
                        // Rows 0 to 36 get the longer list and rows 37 to 42 the reduced one;
                        // comprobarFormulario checks only the first group.
                        if(i<37){ spinnersRespuestas[i].setAdapter(comboAdapter);
                        }else {
                            spinnersRespuestas[i].setAdapter(comboAdapterSN);
                        }
                    }

                    // Uses the revisionDepositoObject that estadoFormulario already read from the
                    // arguments. If the arguments lack that entry, the call throws inside this try
                    // and the stored answers are not applied.
                    if(getArguments()!=null){ asignarRespuestas(revisionDepositoObject); }

                    loading = false;
                    dialogoCarga.dismiss();
                } catch (Exception excepcion) {
                    excepcion.printStackTrace();
                    loading = false;
                    dialogoCarga.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogoCarga.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Requests the spreadsheet of the current revision, decodes it, saves it under the public
     * Downloads directory and opens it. This is a form post: the body comes from getParams below,
     * which adds idRevisionDeposito to the credentials.
     */
    private void obtenerExcel(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final Integer idUser = preferences.getInt("usuario", 0);
        final String Hash = preferences.getString("hash", "");

        Map<String, String> parametros = new HashMap<>();
        parametros.put("idUser", String.valueOf(idUser));
        parametros.put("Hash", Hash);
        uri = WebserviceConnection.getAbsoluteUrl("RevisionesDepositosDocumentos/");
        JSONObject requestJSONObject = new JSONObject(parametros);
        StringRequest documentoRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // requestPermissions only shows the system prompt and returns, so the write below
                // goes ahead in this same call; if that write fails, the catch shows the
                // save-error toast.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                // The response body is taken as the file content encoded in Base64.
                byte[] decodedBytes = android.util.Base64.decode(response.getBytes(), Base64.DEFAULT);

                Date ahora = new Date();
                SimpleDateFormat formateadorFecha = new SimpleDateFormat("ddMMyy");
                SimpleDateFormat formateadorHora = new SimpleDateFormat("HHmmss");
                // Name built from the current date and time. Example: a save at 14:05:09 gives
                // RevisionDesposito_ followed by the ddMMyy date, then _140509.xlsx. Exports made
                // at least a second apart get different names.
                String nombreArchivo = "RevisionDesposito_"+formateadorFecha.format(ahora)+"_"+formateadorHora.format(ahora)+".xlsx";
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream  = null;

                // mkdirs on both levels creates Downloads/RevisionesDeposito when missing and does
                // nothing when it exists.
                File directorio = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                directorio.mkdirs();
                File directorioCosma = new File(directorio + "/RevisionesDeposito");
                directorioCosma.mkdirs();
                File file = new File(directorioCosma,nombreArchivo);

                // Closing the buffered stream also closes the file stream under it; the finally
                // block closes the file stream again for paths where an exception came before that
                // close.
                try {
                    fileOutputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    bufferedOutputStream.write(decodedBytes);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();

                    // Opened only after the bytes are flushed and the stream closed, so the viewer
                    // gets the whole file.
                    abrirDocumento(file);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {
            // Volley sends this map URL-encoded as the request body; idRevisionDeposito selects
            // which revision to export.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("idUser", String.valueOf(idUser));
                parametros.put("Hash", Hash);
                parametros.put("idRevisionDeposito",String.valueOf(idRevisionDeposito));
                return parametros;
            }
        };
        requestQueue.add(documentoRequest);
    }

    /**
     * Last step of the save chain: sends every selected answer in one request, then on success
     * shows a confirmation and pops the back stack. Example: if spinner 0 has the option with Id 3
     * and the revision id is 120, the map gets key "1" with value ["120", "3"].
     */
    private void guardarPreguntasRespuestas(int idRevisionDeposito){
        Map<String, String[]> params = new HashMap();

        int i=0;
        while (i < spinnersRespuestas.length) {
            // The Id of the chosen ComboObject is stored, not the spinner position, which is how
            // asignarRespuestas later restores selections.
            ComboObject objetoCombo = (ComboObject) spinnersRespuestas[i].getSelectedItem();
            String valorComprobador[] = {String.valueOf(idRevisionDeposito),String.valueOf(objetoCombo.Id)};
            // Incremented before put, so keys run from "1" to "43" and not from 0.
            i++;
            params.put(String.valueOf(i),valorComprobador);

            PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("RevisionesDepositosPreguntasRespuestasUpdate/"),jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ResultadoObject resultado = new ResultadoObject(response);
                        progressDialog.dismiss();
                        // The service reports success as a nonzero Flag with an empty
                        // MensajeError; any other result shows the message and stays on the form.
                        if (resultado.Flag != 0 && resultado.MensajeError.equals("")) {
                            Toast.makeText(getActivity(),"Revisión guardada correctamente", Toast.LENGTH_LONG).show();
                            // Leaving the fragment ends a successful save; the "firmaArrayBytes"
                            // entry is then removed from the arguments.
                            getFragmentManager().popBackStack();
                            if(getArguments()!=null)
                            {
                                getArguments().remove("firmaArrayBytes");
                            }
                        } else {
                            loading = false;
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), resultado.MensajeError, Toast.LENGTH_LONG).show();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Second step of the save chain: refuses to go on without a signature, then posts the revision
     * header and, on success, passes the returned id to guardarPreguntasRespuestas. Answers are
     * sent only after this response, since a new revision has no id until the server returns one.
     */
    private void guardarRevisionDeposito() {
        if(signaturePad.isEmpty()){
            Toast.makeText(getActivity(), R.string.debe_firmar, Toast.LENGTH_LONG).show();
        }else {

            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
            loading = true;
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Integer UsuarioAplicacion = preferences.getInt("usuario", 0);
            String Hash = preferences.getString("hash", "");
            Map<String, String> params = new HashMap<>();

            if (getArguments() != null) {
                // Read again from the arguments so the header carries the edited revision's id.
                revisionDepositoObject = (RevisionDepositoObject) getArguments().getSerializable("revisionDepositoObject");
                params.put("revisionDeposito", Integer.toString(revisionDepositoObject.revisionDeposito));
            } else {
                // Without arguments the key is sent with no value.
                params.put("revisionDeposito", null);
            }

            params.put("UsuarioResponsable", Integer.toString(UsuarioAplicacion));
            params.put("ObservacionesSanitario", etObsSanitario.getText().toString());
            params.put("ObservacionesPRL", etObsPRL.getText().toString());
            params.put("ObservacionesInspeccionAnual", etObsAnual.getText().toString());
            params.put("EstadoGeneralDeposito", etObsGeneral.getText().toString());
            // Turned from the shown dd-MM-yyyy into the yyyy-MM-dd form with a zero time that the
            // service receives.
            params.put("fechaHora", componerFechaHora(etFechaRevision.getText().toString()));
            // The signature is sent as PNG bytes from capturarFirmar, encoded in Base64.
            params.put("firma", android.util.Base64.encodeToString(capturarFirmar(), android.util.Base64.DEFAULT));
            params.put("Hash", Hash);
            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    WebserviceConnection.getAbsoluteUrl("RevisionesDepositosUpdate/"), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultadoObject resultado = new ResultadoObject(response);
                    progressDialog.dismiss();
                    if (resultado.Flag != 0 && resultado.MensajeError.equals("")) {
                        // resultado.ID becomes the revision id that every answer row refers to.
                        guardarPreguntasRespuestas(resultado.ID);
                    } else {
                        loading = false;
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), resultado.MensajeError, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    progressDialog.dismiss();
                    // A failed header request also removes "firmaArrayBytes" from the arguments.
                    if (getArguments() != null) {
                        getArguments().remove("firmaArrayBytes");
                    }
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Shows the shared date picker and writes the picked date into the given field as dd-MM-yyyy,
     * the pattern componerFechaHora expects.
     */
    private void mostrarCalendario(final EditText editText){
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int año, int mes, int dia) {
                String diaFormateado = (dia < 10) ? "0"+Integer.toString(dia) : Integer.toString(dia);
                // DatePicker months are zero-based, so month 2 becomes "03"; with day 5 the field
                // starts "05-03-", followed by the four-digit year.
                int mesActual = mes+1;
                String mesFormateado = (mesActual < 10) ? "0"+Integer.toString(mesActual) : Integer.toString(mesActual) ;
                String fecha = diaFormateado + "-" + mesFormateado + "-" + año;
                editText.setText(fecha);
            }
        });
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Turns dd-MM-yyyy into yyyy-MM-dd followed by " 00:00:00.000", the form sent to both the save
     * and the same-date endpoints. If parsing fails, the date part stays empty and only the time
     * part is returned.
     */
    private String componerFechaHora(String fecha){
        String fechaDef="";
        SimpleDateFormat formateadorOrigen = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date fechaOrigen = formateadorOrigen.parse(fecha);
            SimpleDateFormat formateadorTransf = new SimpleDateFormat("yyyy-MM-dd");
            fechaDef = formateadorTransf.format(fechaOrigen);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        String fechaHoraFinal = fechaDef + " 00:00:00.000";
        return fechaHoraFinal;
    }

    public void abrirDocumento(File file){
        if (Build.VERSION.SDK_INT >= 24) {
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        Uri path = Uri.fromFile(file);
        Intent excelIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type decides which installed apps can take the intent; if none can, the toast
        // below replaces the crash that startActivity would cause.
        excelIntent.setDataAndType(path, "application/vnd.ms-excel");
        excelIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(excelIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of the save chain: checks the required answers, then asks the service whether a
     * revision already exists for the chosen date. If one does, the user must confirm before
     * guardarRevisionDeposito runs; Cancelar ends the chain with nothing saved.
     */
    private void compruebaFechaRevision(){

        if(!comprobarFormulario()){
            Toast.makeText(getActivity(), "Debe cubrir todas las respuestas", Toast.LENGTH_LONG).show();
        }else {

            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
            loading = true;
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Integer UsuarioAplicacion = preferences.getInt("usuario", 0);
            String Hash = preferences.getString("hash", "");
            Map<String, String> params = new HashMap<>();

            params.put("fechaHora", componerFechaHora(etFechaRevision.getText().toString()));
            params.put("usuarioResponsable", Integer.toString(UsuarioAplicacion));
            params.put("hash", Hash);
            // Sends 0 when creating and the edited revision's id when editing.
            params.put("idRevision", Integer.toString((revisionDepositoObject!=null)?revisionDepositoObject.revisionDeposito : 0));

            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    WebserviceConnection.getAbsoluteUrl("RevisionesDepositosYaExiste/"), jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultadoObject resultado = new ResultadoObject(response);
                    // This dialog is closed before guardarRevisionDeposito opens its own saving
                    // dialog, so only one is on screen at a time.
                    progressDialog.dismiss();
                    if (resultado.existe) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Ya existe una Revisión")
                                .setMessage("Ya existe una revisión de depósito para el: "+etFechaRevision.getText().toString()+"\n¿Desea crearla de todas formas?")
                                .setCancelable(false)
                                .setPositiveButton("Crear", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        guardarRevisionDeposito();
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    } else {
                        guardarRevisionDeposito();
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
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Renders the current signature into a PNG byte array; the quality value has no effect for
     * PNG, which is lossless.
     */
    private byte[] capturarFirmar(){
        Bitmap firmaSigned = signaturePad.getSignatureBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        firmaSigned.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // The bitmap is recycled once it is compressed, so each call asks the pad for a fresh one.
        firmaSigned.recycle();
        return byteArray;
    }

    /**
     * Draws a stored Base64 signature into the pad; an empty string leaves the pad blank.
     */
    private void dibujarFirma(String firmaCapturada){
        if(!firmaCapturada.isEmpty()){
            byte[] decodedString = Base64.decode(firmaCapturada, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            signaturePad.setSignatureBitmap(decodedByte);
        }
    }

    /**
     * Routes clicks from the four views this fragment listens to, by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnGuardarRevisionDeposito:
                compruebaFechaRevision();
            break;
            case R.id.etRevisionDepositoFecha:
                mostrarCalendario(etFechaRevision);
                break;
            case R.id.ibExportarExcel:
                obtenerExcel();
                break;
            // After clearing, the save button stays hidden until a new stroke fires onSigned,
            // which shows the buttons again only for a new revision.
            case R.id.btnRevisionDespositoLimpiarFirma:
                signaturePad.clear();
                btnLimpiarFirma.setVisibility(View.INVISIBLE);
                btnGuardar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Picks the mode from the arguments. In edit mode it shows the stored signature read-only,
     * enables export and lets only an administrator save; a new revision gets today's date and no
     * export button. It must run after the views are found and esAdministrador is read.
     */
    private void estadoFormulario(){

        if(getArguments()!=null)
        {
            revisionDepositoObject = (RevisionDepositoObject) getArguments().getSerializable("revisionDepositoObject");
        }

        if (revisionDepositoObject!=null){
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Editar revisión");
            dibujarFirma(revisionDepositoObject.firmaDesc);
            idRevisionDeposito=revisionDepositoObject.revisionDeposito;
            btnGuardar.setText("Guardar cambios");
            ibExportarExcel.setVisibility(View.VISIBLE);
            btnLimpiarFirma.setVisibility(View.INVISIBLE);
            // With the pad disabled, the stored signature can't be redrawn in edit mode, so
            // onSigned and the clear button stay out of play.
            signaturePad.setEnabled(false);
            if (esAdministrador==true){
                btnGuardar.setVisibility(View.VISIBLE);
            }else
            {
                btnGuardar.setVisibility(View.INVISIBLE);
            }

        }else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Nueva revisión");
            SimpleDateFormat formateador = new SimpleDateFormat("dd-MM-yyyy");
            etFechaRevision.setText(formateador.format(Calendar.getInstance().getTime()));
            ibExportarExcel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stopping the queue halts its dispatchers, so requests still pending when the fragment is
     * destroyed don't reach callbacks that touch its views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Required by SignaturePad.OnSignedListener; nothing happens when a stroke starts.
     */
    @Override
    public void onStartSigning() {

    }

    /**
     * Shows the clear and save buttons once a stroke ends, only for a new revision; in edit mode
     * the visibility set by estadoFormulario stays.
     */
    @Override
    public void onSigned() {
        if(revisionDepositoObject==null){
            btnLimpiarFirma.setVisibility(View.VISIBLE);
            btnGuardar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by the listener; clearing is handled in onClick instead.
     */
    @Override
    public void onClear() {

    }

    /**
     * Returns false as soon as any of the first 37 spinners (one-based row number below 38) is
     * still on its first option. The last six rows, which use the reduced list, are not checked.
     * When no checked row is on its first option, it returns true.
     */
    private boolean comprobarFormulario(){
        boolean completo=false;
        int i=0;
        while (i < spinnersRespuestas.length){
            if(spinnersRespuestas[i].getSelectedItemPosition()==0 && (i+1)<38){
                return completo;
            }
            i++;
        }
        completo=true;
        return completo;
    }

}

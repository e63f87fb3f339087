/*
 * Lists the documents of one record and, on a tap, downloads one, writes it to a Documentos folder
 * under the public Downloads directory and hands it to a viewer app. onCreateView reads
 * tipoDocumentos and id from the arguments before getDocumentos runs, so prefijo and the request
 * body both see them. Both requests carry the session pair from parametrosSesion and go through
 * one Volley queue, which onDestroyView stops. The documentos list filled by the list response is
 * what onItemClick indexes by position, and subclasses change only the path prefixes.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.DocumentoObject;
import com.zalsavia.COSMA.utils.DocumentosAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Documents of an equipment (tipoDocumentos 1), an equipment inspection (2), an installation (3)
 * or an installation inspection (5). A tap downloads the document, writes it under Downloads and
 * opens it.
 */
public class Documentos_fragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Kind of record, read from the arguments. prefijo turns it into the server path, and it is
     * also sent in the list request body.
     */
    protected int tipoDocumentos;
    /**
     * Server id of the record whose documents are listed. It is sent as "id" in the list request.
     */
    protected int id;
    /**
     * Each list response replaces this list. onItemClick reads it by the tapped position, so it
     * must stay the list that backs the current adapter.
     */
    private ArrayList<DocumentoObject> documentos = new ArrayList<>();
    private ListView listView;
    private TextView tvVacio;
    private ProgressDialog progressDialog;
    /**
     * A new queue is made for each view in onCreateView, and onDestroyView stops it so no further
     * requests of this fragment are dispatched.
     */
    private RequestQueue requestQueue;

    /**
     * Server path prefix of each kind: the list is "<prefijo>GetDocumentos/" and one document
     * "<prefijo>GetDocumento/".
     */
    protected String prefijo(int tipo) {
        // Any value other than 1, 2 or 3 falls to the last prefix, so 5 lands there and so does 0,
        // which getInt returns for a missing argument. For example, tipo 2 gives the list path
        // "EquiposInspecciones" followed by "GetDocumentos/".
        switch (tipo) {
            case 1: return "Equipos";
            case 2: return "EquiposInspecciones";
            case 3: return "Instalaciones";
            default: return "InstalacionesInspecciones";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documentos, container, false);
        GlobalData.getInstance().setLastFragment(this);

        Bundle args = getArguments();
        // getArguments must return a bundle here. A missing key reads as 0.
        tipoDocumentos = args.getInt("tipoDocumentos");
        id = args.getInt("id");
        // The title falls back to "Documentos" when no name is passed.
        String nombre = args.getString("nombre", "Documentos");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(nombre);

        listView = view.findViewById(R.id.lvDocumentos);
        tvVacio = view.findViewById(R.id.tvDocumentosVacio);
        listView.setOnItemClickListener(this);

        // The queue must exist before getDocumentos, which adds to it.
        requestQueue = Volley.newRequestQueue(getActivity());
        getDocumentos();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    /**
     * Builds a new mutable map on each call with the user id and hash from the default
     * SharedPreferences. A missing user gives "0" and a missing hash an empty string. Callers add
     * their own keys to the returned map.
     */
    private Map<String, String> parametrosSesion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(prefs.getInt("usuario", 0)));
        params.put("Hash", prefs.getString("hash", ""));
        return params;
    }

    protected void getDocumentos() {
        // Indeterminate progress dialog. Both the response path and the error path dismiss it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        Map<String, String> params = parametrosSesion();
        params.put("id", String.valueOf(id));
        params.put("tipoDocumentos", String.valueOf(tipoDocumentos));
        // The parameters travel as one JSON object wrapped in a one-element array, for example
        // [{"idUser":"7","Hash":"…","id":"12","tipoDocumentos":"1"}].
        JSONArray body = new JSONArray().put(new JSONObject(params));

        requestQueue.add(new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(prefijo(tipoDocumentos) + "GetDocumentos/"), body,
                response -> {
                    progressDialog.dismiss();
                    // The parsed list feeds both the adapter and later taps.
                    documentos = DocumentoObject.documentosArray(response);
                    listView.setAdapter(new DocumentosAdapter(getActivity(), documentos));
                    // The empty-state text shows only when the server returned no documents.
                    tvVacio.setVisibility(documentos.isEmpty() ? View.VISIBLE : View.GONE);
                },
                error -> {
                    progressDialog.dismiss();
                    showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // position indexes the list from the last list response.
        final DocumentoObject documento = documentos.get(position);
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.descargando), true);
        final Map<String, String> params = parametrosSesion();
        // Besides the session pair, the download is keyed only by the document's ID.
        params.put("idDocumento", String.valueOf(documento.ID));

        // The list request sends a JSON body, but this StringRequest sends form fields through the
        // getParams override below.
        requestQueue.add(new StringRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(prefijo(tipoDocumentos) + "GetDocumento/"),
                response -> {
                    progressDialog.dismiss();
                    try {
                        // The response body is the file content as Base64 text. Decoding, saving
                        // and opening run in that order. A malformed Base64 string (an
                        // IllegalArgumentException) and a write failure both end in the same
                        // alert, and in either case nothing is opened.
                        abrirDocumento(guardarDocumento(documento, Base64.decode(response.getBytes(), Base64.DEFAULT)));
                    } catch (IOException | RuntimeException e) {
                        showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                }) {
            @Override
            public Map<String, String> getParams() {
                // Returns the map built when the tap happened.
                return params;
            }
        });
    }

    private File guardarDocumento(DocumentoObject documento, byte[] contenido) throws IOException {
        // The mkdirs result is ignored. If the folder still can't be used, opening the stream
        // below throws an IOException, which the caller turns into the alert.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Documentos");
        folder.mkdirs();
        // The server's file name is used when present. Otherwise the name is ID followed by
        // Extension with no dot added, so ID 42 and Extension ".pdf" give "42.pdf".
        String nombre = documento.NombreFichero != null ? documento.NombreFichero : documento.ID + documento.Extension;
        File file = new File(folder, nombre);
        // A file with the same name is overwritten. try-with-resources closes the stream even when
        // the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contenido);
        }
        return file;
    }

    private void abrirDocumento(File documento) {
        // As the app's exports do, the file is shared by its file:// address.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Takes the text after the last dot, or an empty string when there is none, so
        // "informe.PDF" gives "pdf" once lowered. An empty extension finds no MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(documento.getName());
        String tipo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(documento), tipo != null ? tipo : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app can handle the intent, the user gets a toast instead of an
            // uncaught exception.
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }

    private void showAlertDialog(String mensaje) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(mensaje)
                .setPositiveButton("Ok", null).show();
    }
}

/*
 * Shows a paged list of weekly records fetched from a web service, and lets the user filter it by
 * date range, delete an entry by long press, open an entry or a blank form in an edit fragment,
 * and export the filtered set as a spreadsheet. Every list load goes through getRegistroSemanal,
 * which posts the user id, hash, page cursor and the stored date filter; the scroll listener calls
 * it again with the last row's cursor. The loading and fin flags stop duplicate and past-the-end
 * page requests. The date fields fechaInicio and fechaFin are shared by the list request and the
 * export request, so a filter applied in the popup also limits the exported file. One Volley queue
 * is built lazily by whichever request runs first and is stopped in onDestroy.
 */
package com.zalsavia.COSMA.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.RegistroSemanalObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.RegistroSemanalAdapter;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the three toolbar icons itself and long presses on list rows; a plain row tap
 * is wired up separately once the first page has loaded.
 */
public class RegistrosSemananles_Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Set by a long press or a row tap.
     */
    private RegistroSemanalObject registroSemanalSelecionado;
    /**
     * After the first successful search this is the same list object handed to the adapter, so
     * changes made to it in place are what the adapter gets notified about.
     */
    public ArrayList<RegistroSemanalObject> arrayRegistroSemanal;
    private LinearLayout linearLayoutRegistroSemanal;
    private ListView lvRegistroSemanalLista;
    private RegistroSemanalAdapter registroSemanalAdapter;
    private ImageButton imgFiltrar;
    private ImageButton imgGenerarExel;
    private ImageButton imgCrearNuevoRegistroSemanal;
    private RequestQueue requestQueue;
    private String uri;
    private ProgressDialog progressDialog;
    private TextView tvFiltro;
    private SharedPreferences preferences;
    /**
     * Empty strings mean no filter; both are sent as they are in every list and export request.
     */
    private String fechaInicio = "";
    private String fechaFin = "";
    EditText etRegistroSemanalFechaInicio;
    EditText etRegistroSemanalFechaFin;
    private Button btnAplicarRS;
    private Button btnBorrarRS;
    /**
     * Read once from the default preferences in onCreateView; 0 and "" are the fallbacks when no
     * session was stored.
     */
    private int usuario;
    private String hash;

    /**
     * True while a list request is in flight, so the scroll listener does not send the same page
     * twice.
     */
    boolean loading;

    /**
     * True once a page comes back with fewer than NUM_ELEMENTOS_PAGINADO rows, which means there
     * is nothing more to fetch.
     */
    boolean fin;

    /**
     * Page size the server is expected to return; a shorter page marks the end of the data.
     */
    private static final int NUM_ELEMENTOS_PAGINADO = 5;

    /**
     * Binds the views, reads the stored session, starts the first page load and installs the
     * paging scroll listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflamos la vista del fragmento
        View view = inflater.inflate(R.layout.fragment_registros_semananles, container, false);

        //Titulo del fragmento
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listado Registro Semanal");

        //Enlazamos con la inital vista del xml de la vista
        linearLayoutRegistroSemanal = view.findViewById(R.id.linearLayoutRegistroSemanal);

        //Enlazamos con los elementos del xml de la vista
        imgFiltrar = view.findViewById(R.id.imgFiltrar);
        imgGenerarExel = view.findViewById(R.id.imgGenerarExel);
        tvFiltro = view.findViewById(R.id.tvFiltro);
        imgCrearNuevoRegistroSemanal = view.findViewById(R.id.imgCrearNuevoRegistroSemanal);

        imgFiltrar.setOnClickListener(this);
        imgGenerarExel.setOnClickListener(this);
        imgCrearNuevoRegistroSemanal.setOnClickListener(this);

        //SharedPreferences donde tenemos el datos del control de inicio sesion guardado.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (preferences != null){
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash", "");
        }

        // Runs before the ListView field is assigned below; the ListView is only used inside the
        // response callback, which Volley delivers after this method has returned.
        getRegistroSemanal(0,true);

        //Llamada ListView
        lvRegistroSemanalLista = view.findViewById(R.id.lvRegistroSemanalLista);
        lvRegistroSemanalLista.setOnItemLongClickListener(this);
        lvRegistroSemanalLista.setDividerHeight(5);

        // Requests the next page when the last loaded row becomes visible.
        lvRegistroSemanalLista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The adapter's own count is replaced by the size of the loaded list, so the end
                // check below compares against the rows actually held here.
                if (arrayRegistroSemanal != null){
                    totalItemCount = arrayRegistroSemanal.size();
                }
                if (absListView == lvRegistroSemanalLista && totalItemCount > 0) {
                    // Example: with 5 rows loaded, firstVisibleItem 2 and visibleItemCount 3 add
                    // up to 5, so the last row is on screen and a request goes out unless one is
                    // already running or the end has been reached.
                    if (!loading && !fin && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        // The next page is asked for with the last row's OrdenPaginacion, which
                        // serves as the server-side cursor.
                        RegistroSemanalObject registro = arrayRegistroSemanal.get(arrayRegistroSemanal.size()-1);
                        getRegistroSemanal(registro.OrdenPaginacion, false);
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue keeps pending responses from arriving after the fragment is gone.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Posts the filter and page cursor and puts the result into the list; primeraBusqueda true
     * (cursor 0) builds a new adapter, false updates the existing list in place.
     */
    private void getRegistroSemanal(int ordenPaginacion, boolean primeraBusqueda){
        // The dialog is dismissed on every exit path below: success, parse failure and network
        // error.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando),true);
        loading = true;
        // The RequestQueue is built on first use and then reused.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        // WEBSERVICE
        Map<String, String> params = new HashMap();
        params.put("idUser",  String.valueOf(usuario));
        params.put("userHash", hash);
        params.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        params.put("fechaInicio", fechaInicio);
        params.put("fechaFin", fechaFin);
        // The body is a JSON array whose only element is the parameter object, because
        // JsonArrayRequest takes a JSONArray body.
        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest solicitud = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("RegistrosSemanales/"), jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Any exception while converting the response lands in the catch below, which
                    // clears the loading flag so scrolling can ask again.
                    ArrayList<RegistroSemanalObject> val = RegistroSemanalObject.mantenimientosArray(response);

                    progressDialog.dismiss();

                    // Example: a page of 5 keeps fin false so scrolling can fetch more; a page of
                    // 3 or 0 sets fin true and paging stops.
                    if (val.size() == 0 || val.size() < NUM_ELEMENTOS_PAGINADO) fin = true;
                    else fin = false;

                    //LLamamos al constructor y cargamos los datos en el listview

                    if (primeraBusqueda){
                        // An empty first page clears the adapter and shows a message instead of a
                        // list.
                        if (val.size() != 0){
                            arrayRegistroSemanal = val;
                            registroSemanalAdapter = new RegistroSemanalAdapter(getActivity(), val );
                            lvRegistroSemanalLista.setAdapter(registroSemanalAdapter);

                            lvRegistroSemanalLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    menuItemClicked(position);
                                }
                            });

                        }else{
                            progressDialog.dismiss();
                            lvRegistroSemanalLista.setAdapter(null);
                            showAlertDialog("No se encuentra Registro semanal.");
                        }

                        // The row-tap listener is set on both branches, so it is in place even
                        // when the list was emptied.
                        lvRegistroSemanalLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                menuItemClicked(position);
                            }
                        });
                    }else {
                        // Paged responses replace the list's contents with the new page, and the
                        // adapter is told to redraw; this branch expects a first search to have
                        // already created the list and adapter.
                        arrayRegistroSemanal.clear();
                        arrayRegistroSemanal.addAll(val);
                        registroSemanalAdapter.notifyDataSetChanged();
                    }
                    loading = false;
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Error cargando el listado de registros", Toast.LENGTH_LONG).show();
                    loading = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error cargando el listado de registros.", Toast.LENGTH_LONG).show();
                loading = false;
            }
        });
        requestQueue.add(solicitud);
    }

    /**
     * Dispatches the toolbar icons by view id to filter, export or create.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgFiltrar:
                GestionPopUpFiltro();
                break;
            case R.id.imgGenerarExel:
                obtenerInforme();
                break;
            case R.id.imgCrearNuevoRegistroSemanal:
                //Creamos un nuevo fragmento
                RegistroSemanal_editarFragment fragment = new RegistroSemanal_editarFragment();
                Bundle args = new Bundle();
                // A null record under the same key that menuItemClicked fills, so the edit
                // fragment opens without a record to edit.
                RegistroSemanalObject registroSemanal = null;
                args.putParcelable("RegistroSemanal", registroSemanal);
                fragment.setArguments(args);

                //Gestionamos el cambio de fragmento
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replacing the container and adding to the back stack lets the back button return
                // to this list.
                fragmentTransaction.replace(R.id.flContenedor, fragment).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Asks for confirmation and then posts a delete for the pressed row; returning true consumes
     * the long press so a normal tap is not also fired.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //Obtenemos el registro de la posicion pulsada
        registroSemanalSelecionado = (RegistroSemanalObject) parent.getItemAtPosition(position);

        // Copied into a local so the dialog callback uses the row pressed now, even if
        // registroSemanalSelecionado changes before the user confirms.
        int idregistro = registroSemanalSelecionado.RegistroSemanal;

        //PopUp para eliminar el registro semanal
        new AlertDialog.Builder(getActivity())
                .setTitle("Eliminar")
                .setMessage("\u00bfDesea eliminar este registro semanal?")
                .setCancelable(true)
                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                        uri = WebserviceConnection.getAbsoluteUrl("RegistrosSemanalesDelete/");

                        // Session values are read again from preferences here instead of using the
                        // usuario and hash fields.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        Integer idUsuario = prefs.getInt("usuario", 0);
                        String userHash = prefs.getString("hash", "");

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("idUser", String.valueOf(idUsuario));
                        params.put("Hash", userHash);
                        params.put("IDRegistroSemanal", String.valueOf(idregistro));

                        JSONObject jsonObject = new JSONObject(params);

                        JsonObjectRequest solicitud = new JsonObjectRequest(Request.Method.POST, uri, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A non-zero Flag counts as success; in both cases the list is
                                // reloaded from page 0, and on failure the server's message is
                                // shown as well.
                                ResultadoObject resultado = new ResultadoObject(response);
                                if (resultado.Flag != 0) {
                                    getRegistroSemanal(0,true);
                                    Toast.makeText(getActivity(), "Registro semanal eliminado correctamente", Toast.LENGTH_SHORT).show();
                                }else{
                                    getRegistroSemanal(0,true);
                                    showAlertDialog(resultado.MensajeError);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network failure only the error text is shown and the list
                                // is not reloaded.
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        requestQueue.add(solicitud);
                        // This runs right after queuing, before the server has answered; the
                        // visible refresh comes from the reload in the response handler.
                        registroSemanalAdapter.notifyDataSetChanged();

                    }
                }).show();
        return true;
    }

    /**
     * Builds the date filter popup; applying stores both dates and reloads from page 0, clearing
     * only empties the fields and stored dates.
     */
    private void GestionPopUpFiltro() {
        //Creamos un builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        //Inflamos el xml del popup
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_registro_semanal_filtro, null);

        //Asignamos la vista al builder
        alertDialogBuilder.setView(view);

        //Mostramos el builder del popup
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Cancelling the popup with back or an outside tap also reloads from page 0 with whatever
        // dates are stored at that moment, so a clear followed by a cancel reloads without a
        // filter.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getRegistroSemanal(0,true);
            }
        });

        //Enlazamos los elementos del xml con la vista
        etRegistroSemanalFechaInicio = view.findViewById(R.id.etRegistroSemanalFechaInicio);
        etRegistroSemanalFechaFin = view.findViewById(R.id.etRegistroSemanalFechaFin);
        btnAplicarRS = view.findViewById(R.id.btnAplicarRS);
        btnBorrarRS = view.findViewById(R.id.btnBorrarRS);

        // Pre-fills the fields with the filter currently in use so reopening the popup shows it.
        if(fechaInicio !="")etRegistroSemanalFechaInicio.setText(fechaInicio);
        if(fechaFin !="")etRegistroSemanalFechaFin.setText(fechaFin);

        etRegistroSemanalFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date field is filled in through a calendar picker instead of by typing.
                CalendarioTools.mostrarCalendario(etRegistroSemanalFechaFin, getFragmentManager());
            }
        });

        etRegistroSemanalFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarioTools.mostrarCalendario(etRegistroSemanalFechaInicio, getFragmentManager());
            }
        });



        // The field text is copied into the shared filter fields before the reload, because
        // getRegistroSemanal reads those fields, not the views.
        btnAplicarRS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Asignamos los valores introducidos en el filtro
                fechaInicio = etRegistroSemanalFechaInicio.getText().toString();
                fechaFin = etRegistroSemanalFechaFin.getText().toString();

                //Llamamos al metodo web para obtener el registro semanal con el filtro introducido
                getRegistroSemanal(0,true);

                //Quitamos el pop-up
                alertDialog.dismiss();
            }
        });

        // Clearing does not reload on its own; the list changes only after Apply or a cancel.
        btnBorrarRS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRegistroSemanalFechaInicio.setText("");
                etRegistroSemanalFechaFin.setText("");
                fechaFin = "";
                fechaInicio = "";
            }
        });

    }

    /**
     * Opens the tapped row in the edit fragment; position indexes arrayRegistroSemanal, which is
     * the list the adapter shows.
     */
    private void menuItemClicked(int position) {
        Log.i("registrosemanal: ", "" + position);
        registroSemanalSelecionado = arrayRegistroSemanal.get(position);
        //Creamos un nuevo fragmento
        RegistroSemanal_editarFragment fragment = new RegistroSemanal_editarFragment();
        Bundle args = new Bundle();
        args.putParcelable("RegistroSemanal", registroSemanalSelecionado);
        fragment.setArguments(args);

        //Gestionamos el cambio de fragmento
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.flContenedor, fragment).addToBackStack(null).commit();
    }

    /**
     * Posts the current filter and saves the server's reply as an .xls file in a folder under the
     * public Downloads directory, then opens it.
     */
    private void obtenerInforme(){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando),true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        // Obtenemos el hash
        final Integer usuario = preferences.getInt("usuario", 0);
        // These final locals hide the fields of the same names and are what getParams sends below.
        final String hash = preferences.getString("hash", "");

        // WebService
        StringRequest request = new StringRequest(
                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("RegistrosSemanalesDocumentos/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Quitamos el progressDialog
                        progressDialog.dismiss();
                        // Pedimos permiso de escritura si no lo tenemos
                        int PermissionAllStatus = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // requestPermissions only shows the prompt; the user's answer is delivered
                        // to the activity later under request code 1.
                        if(PermissionAllStatus != PackageManager.PERMISSION_GRANTED){
                            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(getActivity(),permission,1);
                        }

                        // String to Bytes
                        byte[] byte_arr = Base64.decode(response.getBytes(), Base64.DEFAULT);

                        // Get the current date and time
                        Date fecha = new Date();
                        // The name is the prefix, day-month-two-digit-year, then 24-hour
                        // hours-minutes-seconds, so two exports in the same second get the same
                        // name and the second replaces the first.
                        SimpleDateFormat formato_dia = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat formato_hora = new SimpleDateFormat("HHmmss");

                        // Build the filename
                        String nombreFichero = "RegistrosSemanales_" +
                                formato_dia.format(fecha) + "_" + formato_hora.format(fecha) + ".xls";

                        // Generamos la ruta del fichero a descargar
                        File ruta_sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // Both mkdirs calls are harmless when the folders already exist; they make
                        // sure the Downloads and RegistrosSemanales folders are present before
                        // writing.
                        ruta_sd.mkdirs();
                        File ruta_sd_carpeta = new File(ruta_sd + "/RegistrosSemanales" );
                        ruta_sd_carpeta.mkdirs();
                        File documento = new File(ruta_sd_carpeta, nombreFichero);
                        // A missing folder or a refused write ends up in one of the catch blocks
                        // and shows a toast; the file is opened only after the bytes are written.
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(documento));
                             FileOutputStream fos = new FileOutputStream(documento)) {
                            fos.write(byte_arr);
                            fos.flush();
                            fos.close();
                            bos.close();

                            abrirDocumento(documento);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error guardando el documento", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error guardando el documento", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Quitamos el progressDialog
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // StringRequest sends these as form fields in the POST body, unlike the JSON body used
            // for the list request.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idUser",  String.valueOf(usuario));
                params.put("userHash", hash);
                params.put("fechaInicio", fechaInicio);
                params.put("fechaFin", fechaFin);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Opens the saved file in whatever app handles Excel files. If there is no such app, a
     * message is shown instead.
     */
    public void abrirDocumento (File documento) {
        //Verifica si la versión de Android es o mayor a la N (7.0)
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A file Uri points straight at the saved path in Downloads.
        Uri path = Uri.fromFile(documento);
        Intent excelOpenintent = new Intent(Intent.ACTION_VIEW);
        excelOpenintent.setDataAndType(path, "application/vnd.ms-excel");
        // The read flag lets the receiving app read the file the Uri points to.
        excelOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(excelOpenintent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a message with a single Ok button whose handler does nothing, so it only closes the
     * dialog.
     */
    private void showAlertDialog(String message){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}

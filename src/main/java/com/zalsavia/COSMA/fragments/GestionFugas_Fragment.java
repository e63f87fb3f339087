/*
 * Shows fuga records from a web service in a paged ListView and lets the user filter, open,
 * create, delete, map and export them. Every server call goes through one lazily created Volley
 * queue and sends the stored user id and hash. List, map and export requests also send the shared
 * filter fields fechaInicio, fechaFin and estadoFiltro, so all three use the same filter.
 * getGestionFugas with first=true rebuilds the list from page zero. The scroll listener asks for
 * later pages using the last row's OrdenPaginacion, gated by the loading, fin, items and
 * NUM_ELEMENTOS_PAGINADO fields.
 */
package com.zalsavia.COSMA.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.Switch;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.activities.MapGestionFugas;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.GestionFugaObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.GestionesFugasAdapter;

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

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four toolbar image buttons and its own long-click
 * listener for list rows; plain row taps use a separate listener that is set once a first page has
 * loaded.
 */
public class GestionFugas_Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private ImageButton imgCrearNuevaFuga;
    private ImageButton imgFiltrar;
    private ImageButton imgGenerarExel;
    private ImageButton imgfuga_ubicacion;
    private LinearLayout linearLayouFugas;
    private TextView tvFiltro;
    private GestionesFugasAdapter gestionesFugasAdapter;
    private GestionFugaObject gestionFugaSelecionado;
    private SharedPreferences preferences;
    /**
     * Read from default SharedPreferences in onCreateView and sent with each list and map request;
     * they are 0 and an empty string when the keys are absent.
     */
    private int usuario;
    private String hash;
    private ListView lvFugasLista;
    private Button btnAplicar;
    private Button btnBorrar;
    private MultiStateToggleButton button;
    private Switch stPendiente;
    /**
     * Filter dates are kept exactly as typed in the filter dialog and sent unchanged; an empty
     * string makes CargarTextoFiltro leave that date out of the summary.
     */
    private String fechaInicio = "";
    private String fechaFin = "";
    private boolean esAdministrador;
    private RequestQueue requestQueue;
    private String uri;
    /**
     * Holds only the most recent dialog: each request method overwrites it before sending, and the
     * callbacks dismiss whatever it holds when they run.
     */
    private ProgressDialog progressDialog; // Muestra mensaje cargando…

    /**
     * Stays null until a first-page response returns at least one row, which is why onScroll
     * checks for null. The adapter wraps this same list object, so later pages change it in place
     * and then notify the adapter.
     */
    public ArrayList<GestionFugaObject> arrayGestionFuga;

    private ArrayList<String> arrayListLocalizacion = new ArrayList<String>();
    /**
     * loading is true while a list request is in flight; fin becomes true once a response holds
     * fewer rows than NUM_ELEMENTOS_PAGINADO, which stops further scroll-triggered requests.
     */
    boolean loading = false;
    boolean fin = false;
    /**
     * Expected page size: it starts at 5 and is raised to the size of any response that is at
     * least that large. Being static, it is shared by every instance, so it is reset to 5 in
     * onCreateView and before each reload.
     */
    private static int NUM_ELEMENTOS_PAGINADO = 5; //NUMERO ELEMENTOS A PEDIR
    /**
     * Records the NUM_ELEMENTOS_PAGINADO value at which the last scroll request fired; onScroll
     * asks again only once the two differ.
     */
    int items = 0; //ELEMENTOS QUE VAMOS MOSTRANDO Por scroll.
    EditText etFugasFechaInicio;
    EditText etFugasFechaFin;
    /**
     * Stored as an estadosFiltro ordinal and sent as estadoFuga; it starts at Pendientes, which is
     * 1.
     */
    private int estadoFiltro = estadosFiltro.Pendientes.ordinal();

    /**
     * Order matters: the ordinals are sent to the server and index values() in CargarTextoFiltro,
     * and toggle positions are written straight into estadoFiltro, so a toggle position above 2
     * would make that lookup throw.
     */
    private enum estadosFiltro{
        Cerradas,
        Pendientes,
        NoAplica
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gestion_fugas, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.listado_Fugas);
        // The fragment instance and the static page size can outlive a view, for example when Back
        // returns here from the editor, so paging state is reset. The filter fields are not reset,
        // so an earlier filter stays in force.
        loading = false;
        fin = false;
        NUM_ELEMENTOS_PAGINADO = 5;
        items = 0;

        linearLayouFugas = (LinearLayout) view.findViewById(R.id.linearLayouFugas);

        imgCrearNuevaFuga = (ImageButton) view.findViewById(R.id.imgCrearNuevaFuga);
        imgfuga_ubicacion = (ImageButton) view.findViewById(R.id.imgfuga_ubicacion);
        imgFiltrar = (ImageButton) view.findViewById(R.id.imgFiltrar);
        imgGenerarExel = (ImageButton) view.findViewById(R.id.imgGenerarExel);
        tvFiltro = (TextView) view.findViewById(R.id.tvFiltro);

        imgCrearNuevaFuga.setOnClickListener(this);
        imgFiltrar.setOnClickListener(this);
        imgGenerarExel.setOnClickListener(this);
        imgfuga_ubicacion.setOnClickListener(this);

        // Runs before preferences load because it reads only the filter fields.
        CargarTextoFiltro();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (preferences != null) {
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // The first-page request starts before lvFugasLista is looked up; this works because
        // Volley delivers the response later on the main thread, after onCreateView has returned.
        getGestionFugas(0, true);

        // Obtener y asignar listener.
        lvFugasLista = (ListView) view.findViewById(R.id.lvFugasLista);

        lvFugasLista.setOnItemLongClickListener(this);

        lvFugasLista.setDividerHeight(5);

        lvFugasLista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The scroll callback's own count is replaced by the data list size, so the
                // end-of-list test below compares against loaded rows.
                if (arrayGestionFuga != null) {
                    totalItemCount = arrayGestionFuga.size();
                }
                if (view == lvFugasLista && totalItemCount > 0) {
                    if (!loading && !fin) {
                        // Trace: after a first page of 5 rows NUM_ELEMENTOS_PAGINADO stays 5, and
                        // reaching the bottom sets items to 5 and requests more. A reply of
                        // exactly 5 leaves NUM equal to items, so no further request fires; a
                        // reply of 7 makes NUM 7, so the next time the bottom is reached another
                        // request fires.
                        if (NUM_ELEMENTOS_PAGINADO == items) {
                            // Esta página ya se ha pedido
                        } else {
                            // True when the last visible row is the last loaded row, e.g. first
                            // visible 0 plus 5 visible equals 5 loaded.
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                items = NUM_ELEMENTOS_PAGINADO;

                                //Cargar más fugas.
                                GestionFugaObject ultimoGestionFuga = arrayGestionFuga.get(arrayGestionFuga.size() - 1);
                                // The last row's OrdenPaginacion is sent as the ordenPaginacion
                                // cursor for the next page; reloads from the top send 0 instead.
                                int idFugas = ultimoGestionFuga.OrdenPaginacion;

                                getGestionFugas(idFugas, false);
                            }
                        }
                    }

                }

            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCrearNuevaFuga:
                GestionFugas_editarFragment fragmentEditar = new GestionFugas_editarFragment();
                Bundle data = new Bundle();
                // Stores null under the same key that menuItemClicked fills with the selected
                // record, so the editor receives no existing record.
                data.putParcelable("GestionFugas", null);
                fragmentEditar.setArguments(data);
                // replace plus addToBackStack lets Back return to this list, which rebuilds its
                // view in onCreateView and reloads page zero.
                getFragmentManager().beginTransaction()
                        .replace(R.id.flContenedor, fragmentEditar)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.imgFiltrar:
                GestionPopUpFiltro();
                break;

            case R.id.imgGenerarExel:
                obtenerInforme();
                break;

            case  R.id.imgfuga_ubicacion:
                obtenerUbicacion();
                break;
        }
    }

    /**
     * Builds the summary from the current fields: each date appears only when non-empty, and the
     * state name appears unless estadoFiltro is NoAplica. With all defaults the text is " Estado:
     * Pendientes".
     */
    private void CargarTextoFiltro(){
        tvFiltro.setText("");
        String mensaje = "";
        if (fechaInicio != null && !fechaInicio.isEmpty()){
            mensaje += " Fecha Inicio: " + fechaInicio;
        }

        if (fechaFin != null && !fechaFin.isEmpty()){
            mensaje += " Fecha Fin: " + fechaFin;
        }

        if(estadoFiltro != estadosFiltro.NoAplica.ordinal()){
            mensaje += " Estado: " + estadosFiltro.values()[estadoFiltro].name();
        }

        tvFiltro.setText(mensaje);
    }

    private void GestionPopUpFiltro() {

        AlertDialog.Builder viewDialog = new AlertDialog.Builder(getActivity());
        View view = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_gestion_fugas_filtro, null);

        viewDialog.setView(view);
        final AlertDialog alertDialog = viewDialog.create();
        alertDialog.show();
        // Cancelling the dialog also reloads from page zero. By then the toggle has already
        // written estadoFiltro, while typed dates are dropped because only Aplicar copies them
        // into the fields.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NUM_ELEMENTOS_PAGINADO = 5;
                items = 0;
                getGestionFugas(0, true);
                CargarTextoFiltro();
            }
        });

        etFugasFechaInicio = (EditText) view.findViewById(R.id.etFugasFechaInicio);
        etFugasFechaFin = (EditText) view.findViewById(R.id.etFugasFechaFin);

        btnAplicar = (Button) view.findViewById(R.id.btnAplicar);
        btnBorrar = (Button) view.findViewById(R.id.btnBorrar);
        button = (MultiStateToggleButton) view.findViewById(R.id.mstb_multi_id);

        // Pre-fills the date boxes with the filter currently in force.
        if (fechaInicio != "")
            etFugasFechaInicio.setText(fechaInicio);
        if (fechaFin != "") {
            etFugasFechaFin.setText(fechaFin);
        }

        // Selects the toggle position equal to the current ordinal.
        button.setElements(R.array.estados_Gestion_fuga_array, estadoFiltro);

        button.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                // Changes the filter field at once; Aplicar is not needed for the state.
                estadoFiltro = position;
            }
        });

        etFugasFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each date box opens a picker through CalendarioTools, which receives the box it
                // is meant to fill.
                CalendarioTools.mostrarCalendario(etFugasFechaFin, getFragmentManager());
            }
        });

        etFugasFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarioTools.mostrarCalendario(etFugasFechaInicio, getFragmentManager());
            }
        });

        btnAplicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed dates into the filter, resets paging and reloads from page zero
                // before closing the dialog.
                fechaInicio = etFugasFechaInicio.getText().toString();
                fechaFin = etFugasFechaFin.getText().toString();
                NUM_ELEMENTOS_PAGINADO = 5;
                items = 0;
                getGestionFugas(0, true);
                alertDialog.dismiss();
                CargarTextoFiltro();
            }
        });

        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the inputs and sets the state to NoAplica without reloading; the list
                // changes only after Aplicar or cancelling the dialog.
                etFugasFechaInicio.setText("");
                etFugasFechaFin.setText("");
                fechaFin = "";
                fechaInicio = "";
                estadoFiltro = estadosFiltro.NoAplica.ordinal();
                button.setElements(R.array.estados_Gestion_fuga_array, estadoFiltro);

            }
        });
    }

    /**
     * position indexes arrayGestionFuga directly, which lines up with the rows because the adapter
     * wraps that same list.
     */
    private void menuItemClicked(int position) {
        Log.i("gestionfuga: ", "" + position);
        gestionFugaSelecionado = arrayGestionFuga.get(position);

        GestionFugas_editarFragment fragmentEditar = new GestionFugas_editarFragment();
        Bundle data = new Bundle();
        data.putParcelable("GestionFugas", gestionFugaSelecionado);
        fragmentEditar.setArguments(data);
        getFragmentManager().beginTransaction()
                .replace(R.id.flContenedor, fragmentEditar)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Posts the current filter and the paging cursor to GestionesFugas/. With first true, the
     * response replaces the list and adapter, and an empty result clears the view and shows a
     * message. With first false, the response rows replace the contents of the existing list and
     * the adapter is notified. fin and NUM_ELEMENTOS_PAGINADO follow the response size, and
     * loading is cleared on success, parse failure and network error alike.
     */
    private void getGestionFugas(int ordenPaginacion, final boolean first) {

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        // Set before sending so that onScroll cannot start a second request while this one is
        // pending.
        loading = true;

        // The queue is created on first use and reused by every later request from this fragment.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        Map<String,String> params = new HashMap<String, String>();
        params.put("idUser", String.valueOf(usuario));
        params.put("userHash", hash);
        params.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        params.put("fechaInicio", fechaInicio);
        params.put("fechaFin", fechaFin);
        params.put("estadoFuga", String.valueOf(estadoFiltro));

        // The request body is a one-element JSON array wrapping the parameter object.
        JSONObject json = new JSONObject(params);
        JSONArray array = new JSONArray();
        try {
            array.put(0,json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(
                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("GestionesFugas/"),
                array,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // Any exception thrown while parsing or updating the list lands in the
                            // catch below, which dismisses the dialog, shows a toast and clears
                            // loading.
                            ArrayList<GestionFugaObject> localArrayListGestionFugas = GestionFugaObject.mantenimientosArray(response);

                            progressDialog.dismiss();

                            // Quiere decir que no hay más filas que cargar!
                            if (localArrayListGestionFugas.size() == 0 || localArrayListGestionFugas.size() < NUM_ELEMENTOS_PAGINADO) {
                                fin = true;
                            } else {
                                NUM_ELEMENTOS_PAGINADO = localArrayListGestionFugas.size();
                                fin = false;
                            }

                            if (first) {

                                if (localArrayListGestionFugas.size() != 0) {
                                    // The adapter is rebuilt around the new list object, so the
                                    // adapter and arrayGestionFuga share one instance.
                                    arrayGestionFuga = localArrayListGestionFugas;
                                    gestionesFugasAdapter = new GestionesFugasAdapter(getActivity(), arrayGestionFuga);

                                    lvFugasLista.setAdapter(gestionesFugasAdapter);

                                    //OnItemClickListener

                                    lvFugasLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            menuItemClicked(position);
                                        }
                                    });

                                } else {
                                    // Clears the list view and tells the user that nothing matched
                                    // the filter.
                                    progressDialog.dismiss();
                                    lvFugasLista.setAdapter(null);
                                    showAlertDialog("No se encuentra Fugas.");
                                }

                                //OnItemClickListener

                                lvFugasLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        menuItemClicked(position);
                                    }
                                });

                            } else {
                                // Clears and refills the same list object, so the existing adapter
                                // shows the change after notifyDataSetChanged.
                                arrayGestionFuga.clear();
                                arrayGestionFuga.addAll(localArrayListGestionFugas);
                                gestionesFugasAdapter.notifyDataSetChanged();
                            }

                            loading = false;

                        }catch (Exception e){
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error cargando el listado de fugas", Toast.LENGTH_LONG).show();
                            loading = false;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {

                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Error cargando el listado de fugas.", Toast.LENGTH_LONG).show();
                        loading = false;
                    }
                });

        requestQueue.add(jsArrayRequest);
    }

    /**
     * Posts the same filter, without a paging cursor, to GestionesFugasMapas/ and hands the parsed
     * rows to MapGestionFugas as an Intent extra; a parse failure or network error only dismisses
     * the dialog and shows a toast.
     */
    private void obtenerUbicacion(){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        Map<String,String> params = new HashMap<String, String>();
        params.put("idUser", String.valueOf(usuario));
        params.put("userHash", hash);
        params.put("fechaInicio", fechaInicio);
        params.put("fechaFin", fechaFin);
        params.put("estadoFuga", String.valueOf(estadoFiltro));

        JSONObject json = new JSONObject(params);
        JSONArray array = new JSONArray();
        try {
            array.put(0,json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(
                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("GestionesFugasMapas/"),
                array,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            ArrayList<GestionFugaObject> localArrayListGestionFugas = GestionFugaObject.mantenimientosArray(response);
                            progressDialog.dismiss();
                            Intent intent = new Intent(getActivity(), MapGestionFugas.class);// New activity
                            intent.putExtra("arrayGestionFuga", localArrayListGestionFugas);
                            getActivity().startActivity(intent);

                        }catch (Exception e){
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error cargando el listado de fugas en el mapa", Toast.LENGTH_LONG).show();
                            loading = false;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {

                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Error cargando el listado de fugas en el mapa.", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(jsArrayRequest);
    }

    /**
     * Posts the filter as form parameters to GestionesFugasDocumentos/ and treats the reply as
     * Base64. It decodes the reply, writes the bytes as an .xls file under Downloads/Fugas and
     * then opens that file.
     */
    private void obtenerInforme(){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        // Credentials are read again into final locals so the anonymous request's getParams can
        // capture them; these locals shadow the fields of the same names.
        final Integer usuario = preferences.getInt("usuario", 0);
        final String hash = preferences.getString("hash", "");

        // Returns a base64 encoded string
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("GestionesFugasDocumentos/")
                ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // The permission request is asynchronous, so the file write below goes
                        // ahead at once, whatever the user answers.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }

                        // Decoding String
                        byte[] decoded = Base64.decode(response.getBytes(), Base64.DEFAULT);

                        //crear el archivo excel
                        Date horaActual = new Date();
                        SimpleDateFormat fecha = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat hora = new SimpleDateFormat("HHmmss");
                        // Name pattern: Fugas_, then day, month and two-digit year, an underscore,
                        // then 24-hour hours, minutes and seconds, then .xls, so exports made in
                        // different seconds get different names.
                        String nombreArchivo = "Fugas_" + fecha.format(horaActual) + "_" + hora.format(horaActual) + ".xls";

                        //Utilizar el directorio por defecto
                        File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                        // mkdirs creates Downloads and then Downloads/Fugas when they are missing
                        // and does nothing when they exist; its result is not checked, so a
                        // failure surfaces as FileNotFoundException when the stream opens.
                        rootFolder.mkdirs();
                        File fichero = new File(rootFolder + "/Fugas");


                        fichero.mkdirs();
                        File file = new File(fichero, nombreArchivo);
                        try {
                            BufferedOutputStream bos1 = new BufferedOutputStream(new FileOutputStream(file));

                            FileOutputStream fos = new FileOutputStream(file);

                            fos.write(decoded);
                            fos.flush();
                            fos.close();
                            bos1.close();

                            // The document is opened only after the bytes are flushed and the
                            // streams closed.
                            abrirDocumento(file);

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
                    public void onErrorResponse(VolleyError ex) {
                        // Dismisses the loading dialog and shows Volley's error message as a
                        // toast.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
        {

            // Volley calls getParams while building the form-encoded POST body at send time, so it
            // reads the filter fields as they are at that moment.
            @Override
            public Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String, String>();
                params.put("idUser", String.valueOf(usuario));
                params.put("userHash", hash);
                params.put("fechaInicio", fechaInicio);
                params.put("fechaFin", fechaFin);
                params.put("estadoFuga", String.valueOf(estadoFiltro));

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    public void abrirDocumento(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Uri path = Uri.fromFile(file);
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type limits the choice to apps that view legacy Excel files; when none is
        // installed, ActivityNotFoundException leads to a toast.
        objIntent.setDataAndType(path, "application/vnd.ms-excel");
        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the row through the adapter and asks for confirmation. It then posts fugaID, the user
     * id and the hash, here under the key Hash, to GestionesFugasDelete/. Returning true consumes
     * the long press, so the row's normal click does not also fire.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {

        // Eliminar
        gestionFugaSelecionado = (GestionFugaObject) parent.getItemAtPosition(position);
        // Kept final so the dialog's button listener can send it after the user confirms.
        final int idfuga = gestionFugaSelecionado.Fuga;

        new android.app.AlertDialog.Builder(getActivity())
                .setTitle("Eliminar")
                .setMessage("¿Desea eliminar esta fuga y la obra relacionada?")
                .setCancelable(true)
                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                        uri = WebserviceConnection.getAbsoluteUrl("GestionesFugasDelete/");

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        Integer usuario = preferences.getInt("usuario", 0);
                        String hash = preferences.getString("hash", "");

                        Map<String,String> params = new HashMap<String, String>();
                        params.put("idUser", String.valueOf(usuario));
                        params.put("Hash", hash);
                        params.put("fugaID", String.valueOf(idfuga));

                        JSONObject json = new JSONObject(params);

                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, json,
                                new Response.Listener<JSONObject>(){
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // A non-zero Flag counts as success; both outcomes reload
                                        // from page zero, so the list shows the server's current
                                        // rows.
                                        ResultadoObject resultado = new ResultadoObject(response);
                                        if (resultado.Flag != 0) {
                                            getGestionFugas(0, true);
                                            Toast.makeText(getActivity(), "Fuga y obra eliminados correctamente", Toast.LENGTH_SHORT).show();

                                            // These resets run right after the reload is queued,
                                            // before its response arrives on the main thread, so
                                            // that response is processed with the reset values.
                                            NUM_ELEMENTOS_PAGINADO = 5;
                                            items = 0;
                                        }else {
                                            getGestionFugas(0, true);
                                            showAlertDialog(resultado.MensajeError);
                                        }
                                    }
                                },
                                new Response.ErrorListener(){
                                    @Override
                                    public void onErrorResponse(VolleyError ex){
                                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });

                        requestQueue.add(request);

                    }
                })
                .show();

        return true;
    }

    /**
     * Shows a message with an Ok button that only closes the dialog.
     */
    private void showAlertDialog(String message) {

        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new android.app.AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }
}

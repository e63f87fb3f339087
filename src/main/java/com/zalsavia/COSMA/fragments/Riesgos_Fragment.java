/*
 * Shows a paged list of risk records fetched by POST from the RiesgosAmbientales/ service, opens
 * the edit screen for a tapped row, and exports the same filtered set as a spreadsheet.
 * onCreateView resets paging and requests page 0. The scroll listener asks for more when the last
 * row shows, and the response handler either installs a new adapter or refills the current list.
 * The filter popup writes fechaInicio, fechaFin and estadoFiltro, which both the list request and
 * obtenerInforme send. loading, fin, items and NUM_ELEMENTOS_PAGINADO are shared by the scroll
 * listener and the response handler to stop overlapping or useless requests.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.RiesgosObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.RiesgosAmbientalesAdapter;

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

public class Riesgos_Fragment extends Fragment implements View.OnClickListener{
    public  ArrayList<RiesgosObject> arrayRiesgos ;
    public RiesgosAmbientalesAdapter riesgosAmbientalesAdapter;
    private ListView lvRiesgos;
    private ProgressDialog progressDialog;
    private ImageButton imgFiltrar,imgGenerarExel;
    private boolean esAdministrador;
    private LinearLayout linearLayoutRiesgos;
    private RequestQueue requestQueue;
    private SharedPreferences preferences;
    private RiesgosObject riesgoSelecionado;
    /**
     * True from the moment a list request is sent until its response or error arrives; the scroll
     * listener sends nothing while it is set.
     */
    boolean loading ;
    /**
     * Expected page size: a reply at least this long becomes the new value, and a shorter one ends
     * paging. It is static, so every instance shares it, which is why onCreateView and the filter
     * reset it to 5.
     */
    private static int NUM_ELEMENTOS_PAGINADO = 5;
    private String uri;
    private int usuario;
    private String hash;
    EditText etRiesgosFechaInicio,etRiesgosFechaFin;
    /**
     * Empty strings mean no date bound; they are sent as they are and skipped by
     * CargarTextoFiltro.
     */
    private String fechaInicio ="" ;
    private String fechaFin ="";
    private Button btnAplicar, btnBorrar;
    private MultiStateToggleButton button;
    private ArrayList<String> arrayListLocalizacion = new ArrayList<String>();

    private enum estadosFiltro{
        Todas,
        Pendientes,
        Cerradas
    }
    /**
     * Holds an estadosFiltro ordinal (Todas 0, Pendientes 1, Cerradas 2), sent as estadoRiesgos
     * and used to index estadosFiltro.values(); it starts at 1.
     */
    private int estadoFiltro = estadosFiltro.Pendientes.ordinal();
    /**
     * Set when a reply is shorter than NUM_ELEMENTOS_PAGINADO, meaning no further page is
     * expected.
     */
    boolean fin ;
    /**
     * Page size recorded when the last scroll-triggered request was sent; while it equals
     * NUM_ELEMENTOS_PAGINADO the scroll listener requests nothing more.
     */
    int items =0;
    private TextView tvFiltro;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_riesgos, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.listado_Riesgos);
        // Paging state is reset on every view creation, including when Back returns here from the
        // edit screen, so the list always restarts at page 0.
        loading = false;
        fin = false;
        NUM_ELEMENTOS_PAGINADO = 5;
        items = 0;
        linearLayoutRiesgos = (LinearLayout) rootView.findViewById(R.id.linearLayoutRiesgos);
        imgFiltrar = (ImageButton) rootView.findViewById(R.id.imgFiltrar);
        imgGenerarExel = (ImageButton) rootView.findViewById(R.id.imgGenerarExel);
        tvFiltro = (TextView) rootView.findViewById(R.id.tvFiltro);
        imgFiltrar.setOnClickListener(this);
        imgGenerarExel.setOnClickListener(this);
        CargarTextoFiltro();
        // Missing keys leave usuario at 0, hash empty and esAdministrador false.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (preferences != null) {
            usuario = preferences.getInt("usuario", 0);
            hash = preferences.getString("hash", "");
            esAdministrador = preferences.getBoolean("admin", false);
        }

        // Sent before lvRiesgos is assigned below; Volley delivers the response later on the main
        // thread, by which time lvRiesgos is set.
        getRiesgosAmbientales(0,true);

        lvRiesgos = (ListView) rootView.findViewById(R.id.lvRiesgosLista);
        lvRiesgos.setDividerHeight(5);
        lvRiesgos.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (arrayRiesgos != null) {
                    // The count comes from arrayRiesgos rather than the ListView, so it matches
                    // the list whose last element supplies the next paging key.
                    totalItemCount = arrayRiesgos.size();
                }
                if (view == lvRiesgos && (totalItemCount > 0) && !loading && !fin && NUM_ELEMENTOS_PAGINADO!=items) {
                    // Example: after a first page of 5, NUM_ELEMENTOS_PAGINADO is 5 and items is
                    // 0. Reaching row 5 sets items to 5 and requests the rows after that row's
                    // OrdenPaginacion. If that reply again has 5 rows, the page size stays 5 and
                    // equals items, so no more pages load until a reload sets items back to 0. A
                    // reply of 7 makes the page size 7 and allows one more request; a reply of 3
                    // sets fin.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        items = NUM_ELEMENTOS_PAGINADO;
                        RiesgosObject riesgos = arrayRiesgos.get(arrayRiesgos.size() -1);
                        // With isAdd false, the reply replaces the rows of the current list
                        // instead of building a new adapter.
                        getRiesgosAmbientales(riesgos.OrdenPaginacion, false);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Shows a blocking progress dialog and POSTs the filter and the paging key; ordenPaginacion 0
     * asks for the first page. With isAdd true the reply becomes a new list and adapter, or an
     * empty-result alert. With false it replaces the contents of arrayRiesgos and refreshes the
     * existing adapter, which therefore must already exist.
     */
    private void getRiesgosAmbientales(final int ordenPaginacion, final boolean isAdd){


        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.buscando),true);
        loading = true;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("idUser", String.valueOf(usuario));
        postParam.put("userHash", hash);
        postParam.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        postParam.put("fechaInicio", fechaInicio);
        postParam.put("fechaFin", fechaFin);
        postParam.put("estadoRiesgos", String.valueOf(estadoFiltro));


        JSONObject jsonObject = new JSONObject(postParam);
        // The service takes a JSON array whose only element, at index 0, is the parameter object.
        JSONArray additional = new JSONArray();
        try {
            additional.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsObjRequest = new JsonArrayRequest(

                Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("RiesgosAmbientales/"),
                additional,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            ArrayList<RiesgosObject> riesgosArray = RiesgosObject.mantenimientosArray(response);
                            progressDialog.dismiss();
                            // A reply of 0 rows, or of fewer rows than the current page size,
                            // marks the end; otherwise the page size follows the reply's length.
                            if(riesgosArray.size() == 0 || riesgosArray.size() < NUM_ELEMENTOS_PAGINADO){
                                fin = true;
                            }
                            else {
                                NUM_ELEMENTOS_PAGINADO = riesgosArray.size();
                                fin = false;
                            }
                            if(isAdd) {
                                if (riesgosArray.size() != 0) {
                                    // The adapter is built from this same list, so the position
                                    // passed to menuItemClicked indexes the rows shown.
                                    arrayRiesgos = riesgosArray;
                                    riesgosAmbientalesAdapter = new RiesgosAmbientalesAdapter(getActivity(), riesgosArray);
                                    lvRiesgos.setAdapter(riesgosAmbientalesAdapter);

                                    lvRiesgos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            menuItemClicked(position);
                                        }
                                    });
                                } else {
                                    // On an empty first page the ListView is cleared, but
                                    // arrayRiesgos keeps its previous rows.
                                    progressDialog.dismiss();
                                    lvRiesgos.setAdapter(null);
                                    showAlertDialog("No se encuentra Riesgos.");

                                }

                                lvRiesgos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        menuItemClicked(position);
                                    }
                                });
                            }
                            else{
                                // Replaces what is shown with the new page instead of appending to
                                // it.
                                arrayRiesgos.clear();
                                arrayRiesgos.addAll(riesgosArray);
                                riesgosAmbientalesAdapter.notifyDataSetChanged();
                            }
                            loading = false;
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error cargando el listado de Riesgos", Toast.LENGTH_LONG).show();
                            loading = false;

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Error cargando el listado de riesgos.", Toast.LENGTH_LONG).show();
                        // Clearing loading lets the next scroll to the bottom retry.
                        loading = false;

                    }
                });

        requestQueue.add(jsObjRequest);
    }

    /**
     * Opens the edit screen for the tapped row, passing it as a Parcelable under the key
     * RiesgosAmbientales.
     */
    private void menuItemClicked(int position){

        Log.i("gestionfuga: ", ""+position);
        riesgoSelecionado = arrayRiesgos.get(position);
        RiesgosAmbientales_editarFragment f = new RiesgosAmbientales_editarFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RiesgosAmbientales", riesgoSelecionado);
        f.setArguments(bundle);

        // Added to the back stack so Back returns to this list, which then rebuilds its view and
        // reloads page 0 with the filter values this instance still holds.
        getFragmentManager().beginTransaction()
                .replace(R.id.flContenedor, f)
                .addToBackStack(null)
                .commit();

    }
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.imgFiltrar:
                GestionPopUpFiltro();
                break;
            case R.id.imgGenerarExel: obtenerInforme(); break;
            default:
                break;
        }
    }
    /**
     * Builds the filter label from the current values. Example: with no dates and the default
     * state it reads " Estado: Pendientes"; with Todas and no dates it is empty.
     */
    private void CargarTextoFiltro() {
        tvFiltro.setText("");
        String Filtro ="";
        if(fechaInicio != null && !fechaInicio.isEmpty()){
            Filtro += " Fecha Inicio: "+ fechaInicio;
        }
        if(fechaFin != null && !fechaFin.isEmpty()){
            Filtro += " Fecha Fin: "+ fechaFin;
        }
        if(estadoFiltro != estadosFiltro.Todas.ordinal()){
            // Throws if estadoFiltro is outside 0–2, since it indexes the enum's values directly.
            Filtro += " Estado: "+ estadosFiltro.values()[estadoFiltro].name();
        }
        tvFiltro.setText(Filtro);
    }


    /**
     * Opens the filter popup. The state toggle and Borrar write the fields at once, while typed
     * dates are committed only by Aplicar; both Aplicar and cancelling reload from page 0.
     */
    private void GestionPopUpFiltro() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = inflater.inflate(R.layout.popup_riesgos_ambientales_filtro , null);


        mBuilder.setView(mView);

        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling also reloads, using whatever state or cleared values the popup has
                // already written. Like Aplicar, it restarts paging from the first page.
                NUM_ELEMENTOS_PAGINADO = 5;
                items = 0;
                getRiesgosAmbientales(0,true);
                CargarTextoFiltro();
            }
        });


        //--------------------------- variables popup------------------------
        etRiesgosFechaInicio = (EditText) mView.findViewById(R.id.etRiesgosFechaInicio);
        etRiesgosFechaFin = (EditText) mView.findViewById(R.id.etRiesgosFechaFin);
        btnAplicar =(Button) mView.findViewById(R.id.btnAplicar);
        btnBorrar =(Button) mView.findViewById(R.id.btnBorrar);
        button = (MultiStateToggleButton) mView.findViewById(R.id.mstb_multi_id);

        if (fechaInicio!= ""){
            etRiesgosFechaInicio.setText(fechaInicio);
        }
        if(fechaFin!= ""){
            etRiesgosFechaFin.setText(fechaFin);
        }

        // Preselects the toggle at the current estadoFiltro.
        button.setElements(R.array.estados_riesgos_ambientales_array, estadoFiltro);
        button.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {

                // The toggle position is stored as the ordinal, so the entries of
                // estados_riesgos_ambientales_array must follow the enum order Todas, Pendientes,
                // Cerradas.
                estadoFiltro= position;
            }
        });
        etRiesgosFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarioTools.mostrarCalendario(etRiesgosFechaFin,getFragmentManager ());

            }
        });

        etRiesgosFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CalendarioTools.mostrarCalendario(etRiesgosFechaInicio,getFragmentManager ());

            }
        });

        btnAplicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fechaInicio = etRiesgosFechaInicio.getText().toString();
                fechaFin = etRiesgosFechaFin.getText().toString();
                // Paging starts over with a fresh page size because the filtered set differs.
                NUM_ELEMENTOS_PAGINADO = 5;
                items = 0;

                getRiesgosAmbientales(0,true);
                // dismiss() does not fire the cancel listener, so this path reloads only once.
                dialog.dismiss();

                CargarTextoFiltro();
            }
        });
        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRiesgosFechaInicio.setText("");
                etRiesgosFechaFin.setText("");
                fechaFin = "";
                fechaInicio = "";
                estadoFiltro = estadosFiltro.Todas.ordinal();
                // Resets the toggle to Todas so the popup matches the cleared state; nothing is
                // reloaded until Aplicar or cancel.
                button.setElements(R.array.estados_riesgos_ambientales_array, estadoFiltro);
            }
        });

    }
    /**
     * POSTs the current filter as form fields to RiesgosAmbientalesListaDocumentos/, expects the
     * Base64 text of a spreadsheet, saves it under Downloads/Riesgos and opens it. No paging key
     * is sent.
     */
    private void obtenerInforme(){
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.cargando),true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Read again from preferences here; these locals shadow the fields of the same name.
        final Integer usuario = preferences.getInt("usuario", 0);
        final String hash = preferences.getString("hash", "");
        StringRequest myReq = new StringRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("RiesgosAmbientalesListaDocumentos/"),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // requestPermissions only shows the prompt and does not wait for an
                        // answer; the write below goes ahead in the same call, and any failure
                        // lands in the catch blocks.
                        if (ContextCompat.checkSelfPermission(getActivity (),android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            String[] permissionRequest = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(getActivity (),permissionRequest,1);
                        }
                        final byte[] decoded = Base64.decode(response.getBytes(), Base64.DEFAULT);
                        final SimpleDateFormat dateFormat = new SimpleDateFormat( "ddMMyy" );
                        final Date currentDate = new Date();
                        String stringDateFormat = dateFormat.format(currentDate);

                        final SimpleDateFormat dateFormat1 = new SimpleDateFormat( "HHmmss" );
                        String stringDateFormat1 = dateFormat1.format(currentDate);

                        // Named from the current day (ddMMyy) and time (HHmmss), so two reports in
                        // the same second get the same name and FileOutputStream overwrites the
                        // earlier file.
                        String nombreDocumento = "Riesgos_" + stringDateFormat + "_" + stringDateFormat1 + ".xls";


                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // The mkdirs results are ignored; if a directory cannot be created, the
                        // failure surfaces when the file is opened for writing.
                        path.mkdirs();


                        File folder = new File(path + "/Riesgos");
                        folder.mkdirs();


                        File file = new File(folder,nombreDocumento);
                        BufferedOutputStream bos = null;

                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(file));

                            // Escribir el contenido de la variable response
                            // en el stream de salida
                            bos.write(decoded);
                            bos.flush();
                            bos.close();
                            // Nulling the stream after closing keeps the finally block from
                            // closing it a second time.
                            bos = null;
                            // Opened only when the write threw nothing; I/O errors are shown
                            // to the user.
                            abrirDocumento(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error guardando el informe.", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error guardando el informe.", Toast.LENGTH_LONG).show();
                        } finally {
                            // The stream is still set here only when writing threw, so it is
                            // closed here.
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }





                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), response.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
        ){
            @Override
            public Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idUser", String.valueOf(usuario));
                params.put("userHash", hash);
                params.put("fechaInicio", fechaInicio);
                params.put("fechaFin", fechaFin);
                params.put("estadoRiesgos", String.valueOf(estadoFiltro));

                return params;
            }
        };

        requestQueue.add(myReq);
    }

    public void abrirDocumento(File documento) {
        if (Build.VERSION.SDK_INT>=24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        Uri uri = Uri.fromFile(documento);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type decides which installed apps may open the report.
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Shows a message if no installed app handles this MIME type.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el informe.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Shows a single-button message dialog; the empty Ok handler is enough because the button
     * dismisses the dialog itself.
     */
    private void showAlertDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name).
                setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}

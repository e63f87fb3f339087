/*
 * Shows a paged list of maintenance records from a web service, optionally narrowed by a cascade
 * of three spinners: installation type, installation and equipment. onCreateView reads an optional
 * equipo parcelable and an int filtro from the arguments, along with filter ids stored in the
 * default SharedPreferences. It then either loads the type spinner (filtro 1 or 3 without equipo,
 * or filtro 2) or loads one equipment's records directly with the combos hidden. Each spinner
 * selection stores its id in a field. A non-zero id requests the next level's combo, and a zero id
 * requests the list; the equipment level always requests the list. getMantenimientos posts every
 * current id with filtro and a paging key, then replaces or extends the list, while the loading
 * and fin fields it shares with the scroll listener limit paging to one request at a time and stop
 * it after the last page.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboEquipoObject;
import com.zalsavia.COSMA.model.ComboInstalacionObject;
import com.zalsavia.COSMA.model.EquipoObject;
import com.zalsavia.COSMA.model.MantenimientoObject;
import com.zalsavia.COSMA.model.TipoInstalacionObject;
import com.zalsavia.COSMA.utils.Constants;
import com.zalsavia.COSMA.utils.MantenimientosAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener method is empty; every click is handled by listeners attached in
 * onCreateView and in the response callbacks.
 */
public class Mantenimientos_fragment extends Fragment implements View.OnClickListener{

    private ImageButton buttonLimpiarFiltros;
    LinearLayout layoutCombos;
    ListView listView;
    Spinner tipoInstalacionSpinner, instalacionesSpinner, equiposSpinner;
    /**
     * The string lists hold only the text shown by each spinner, in the same order as the parsed
     * object lists, so a spinner position indexes the object list directly to recover its id.
     */
    ArrayList<String> arrayTipoInstalacion, arrayInstalaciones, arrayEquipos;
    ArrayAdapter<String> tiposInstalacionAdapter, instalacionesAdapter, equiposAdapter;

    /**
     * Stays null until the first non-empty fresh load, is replaced by each fresh load and grows by
     * one page per scroll request; its last element supplies the paging key.
     */
    public ArrayList<MantenimientoObject> arrayMantenimientos;
    MantenimientosAdapter mantenimientosAdapter;
    MantenimientoObject mantenimientoSeleccionado;

    /**
     * An id of 0 means no filter at that level and is sent to the service as "0". filtro is taken
     * from the arguments and sent unchanged with every list request; 2 is titled as overdue
     * maintenance, 1 as pending and 3 as upcoming.
     */
    int tipoInstalacionID, instalacionID, equipoID, filtro=0;
    boolean fin;        //Para saber si se acabaron los mantenimientos en el scroll.
    /**
     * Used only to decide fin and never sent in a request, so it has to equal the number of rows
     * the service returns in a full page, or paging would stop early or keep asking for empty
     * pages.
     */
    private static final int NUM_ELEMENTOS_PAGINADO=20;

    boolean loading;    //Para evitar que se ejecute varias llamadas al mismo tiempo al hacer scroll rápido

    private RequestQueue requestQueue;
    /**
     * Shared by the three combo requests; each call assigns a new dialog here, so a callback
     * dismisses whichever dialog was shown last.
     */
    ProgressDialog progressDialog;

    //Para guardar el último filtro seleccionado
    private SharedPreferences preferences;
    /**
     * Read once in onCreateView and used to preselect spinner rows after each combo loads. Saving
     * a selection writes the preferences but not these fields, so they keep their start-up values
     * until the clear button sets them to 0.
     */
    private int tipoInstalacionCookie=0, instalacionCookie=0, equipoCookie=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mantenimientos,container,false);

        GlobalData.getInstance().setLastFragment(this);

        //Por defecto desactivados.
        instalacionID=0;
        equipoID=0;
        tipoInstalacionID =0;
        EquipoObject equipo=null;


        //Si no se ha enviado ningún equipo con los argumentos nos mostrarán todos los mantenimientos (el filtro será el actual).
        // Si se ha seleccionado algún equipo, ese equipo será el filtro (activado por defecto).
        if(getArguments() != null){
            // filtro defaults to 0 when the argument is absent; equipo stays null when no "equipo"
            // parcelable was passed.
            equipo = getArguments().getParcelable("equipo");
            filtro = getArguments().getInt("filtro",0);
        }

        //Se carga la cookie del último filtro seleccionado
        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each stored id defaults to 0, which the preselection code treats as "nothing saved".
        tipoInstalacionCookie=preferences.getInt("mantenimientos_tipo",0);
        instalacionCookie=preferences.getInt("mantenimientos_instalacion",0);
        equipoCookie=preferences.getInt("mantenimientos_equipo",0);

        layoutCombos = view.findViewById(R.id.mantenimientos_layout_combos);


        // filtro 2 shows the combos even when an equipo was passed. Filtros 1 and 3 do so only
        // without equipo. Any equipo with a filtro other than 2 takes the last branch. Example:
        // equipo with Equipo 15 and filtro 1 fails the first two tests, so equipoID becomes 15,
        // the combos are hidden and filtro 1 is still sent. Without equipo and with a filtro of 0,
        // none of the branches runs.
        if(filtro==2) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Mantenimientos vencidos");

            layoutCombos.setVisibility(View.VISIBLE);

            // The request is only queued here, and its response arrives on the main thread after
            // onCreateView has returned, so the spinner fields assigned further down are set by
            // the time the callback uses them.
            getTiposInstalacion();
        }else {
            if (equipo == null && filtro == 1) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.mantenimientos_pendientes));

                equipoID = 0;
                filtro = 1;

                layoutCombos.setVisibility(View.VISIBLE);

                getTiposInstalacion();
            } else if (equipo == null && filtro == 3) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.mantenimientos_proximos));

                equipoID = 0;
                filtro = 3;

                layoutCombos.setVisibility(View.VISIBLE);

                getTiposInstalacion();
            } else if (equipo != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.mantenimientos_de_equipo));

                // With equipoID non-zero, the list response always sets fin, so this equipment's
                // records come in a single request with no further paging.
                equipoID = equipo.Equipo;

                //Ocultar los combos filtro
                layoutCombos.setVisibility(View.GONE);

                // clearArray true replaces the list rather than appending; listView is assigned
                // below, before the asynchronous response can use it.
                getMantenimientos(0, true);
            }
        }

        //Cargar los Spinners con los combos filtro
        tipoInstalacionSpinner = (Spinner) view.findViewById(R.id.spinner_mantenimientos_tipo_instalacion);
        instalacionesSpinner = (Spinner) view.findViewById(R.id.spinner_mantenimientos_instalaciones);
        equiposSpinner = (Spinner) view.findViewById(R.id.spinner_mantenimientos_equipos);

        tipoInstalacionSpinner.setEnabled(true);
        instalacionesSpinner.setEnabled(true);
        equiposSpinner.setEnabled(true);

        arrayTipoInstalacion = new ArrayList<>();
        arrayInstalaciones = new ArrayList<>();
        arrayEquipos = new ArrayList<>();

        // These assignments run after the request above has been queued, so they also overwrite
        // the loading value that the request set.
        loading=false;  //Para el scroll
        fin=false;      //Para el scroll

        //Inicializar listView
        listView=view.findViewById(R.id.list_view_mantenimientos);
        // The divider height is in pixels.
        listView.setDividerHeight(5);

        //Al hacer click en el item del listView sacaremos el seleccionado
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuItemClicked(position);
            }
        });

        //Botón para limpiar los filtros
        buttonLimpiarFiltros = view.findViewById(R.id.button_limpiar_filtros);
        // The stored ids must be zeroed and removed before getTiposInstalacion runs, otherwise the
        // reloaded type spinner would preselect the old type again and restart the whole cascade.
        buttonLimpiarFiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Borramos los filtros
                tipoInstalacionSpinner.setSelection(0);
                instalacionesSpinner.setSelection(0);
                equiposSpinner.setSelection(0);

                //Borramos los filtros guardados
                tipoInstalacionCookie=0;
                instalacionCookie=0;
                equipoCookie=0;

                clearSharedPreferences();

                getTiposInstalacion();
            }
        });

        //Detector de scroll en el listView
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisiblePos, int visibleItemCount, int totalItemCount) {
                //Cuando llegemos al final llamamos al getMantenimientos para solicitar la nueva página y hacer el paginado.
                if(arrayMantenimientos!=null)
                    totalItemCount=arrayMantenimientos.size();
                // A list with no records never triggers paging, since there is no last record to
                // take a paging key from.
                if(view==listView && totalItemCount>0){
                    // onScroll fires many times during a fling; loading, set by every request
                    // until its callback runs, keeps a second page request from starting while one
                    // is pending.
                    if(!loading){
                        switch(view.getId()){
                            case R.id.list_view_mantenimientos:
                                if(!fin && (firstVisiblePos + visibleItemCount==totalItemCount)){
                                    //Se pagina a partir del orden del último elemento cargado.
                                    int ordenPaginacion=arrayMantenimientos.get(arrayMantenimientos.size()-1).OrdenPaginacion;

                                    // clearArray false appends the new page to arrayMantenimientos
                                    // instead of replacing it.
                                    getMantenimientos(ordenPaginacion,false);

                                }
                                break;
                        }
                    }
                }
            }

        });

        return view;
    }

    /**
     * Eliminar los filtros guardados
     */
    private void clearSharedPreferences(){
        // Removes all three stored filter levels; apply writes the change in the background
        // without blocking the UI.
        SharedPreferences.Editor editor=preferences.edit();
        editor.remove("mantenimientos_tipo");
        editor.remove("mantenimientos_instalacion");
        editor.remove("mantenimientos_equipo");
        editor.apply();
    }

    /**
     * Guardar los filtros en las cookies.
     * @param tipo
     * @param instalacion
     * @param equipo
     */
    private void saveFilterToSharedPreferences(int tipo, int instalacion, int equipo){
        // A zero argument skips that key, so each call updates only the level it is given and
        // leaves the others as stored. Example: saveFilterToSharedPreferences(0, 7, 0) writes
        // installation 7 and keeps any saved type and equipment.
        SharedPreferences.Editor editor=preferences.edit();
        if(tipo!=0)
            editor.putInt("mantenimientos_tipo",tipo);
        if(instalacion!=0)
            editor.putInt("mantenimientos_instalacion",instalacion);
        if(equipo!=0)
            editor.putInt("mantenimientos_equipo",equipo);

        editor.apply();
    }

    @Override
    public void onClick(View v){

    }

    /**
     * Leer JSON recibido desde el servidor y trasladar al Adaptador
     */
    protected void getTiposInstalacion() {
        // Loads the installation type list into the first spinner. The modal, indeterminate dialog
        // and loading=true both last until one of the callbacks releases them.
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.buscando),true);
        loading=true;

        // The queue is created lazily, shared by all four requests and stopped in onDestroy.
        if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(getActivity());

        // The user code and hash come from the default preferences, with 0 and "" when they are
        // missing.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer codigoUsuario= preferences.getInt("usuario",0);
        String hash= preferences.getString("hash","");

        //Inicializamos los parámetros
        Map<String ,String> params= new HashMap<>();
        params.put("idUser",String.valueOf(codigoUsuario));
        params.put("Hash",hash);

        // JsonArrayRequest posts a JSONArray body, so the single parameter object goes in at index
        // 0; put(int, Object) declares JSONException, which is only printed here.
        JSONObject parametros=new JSONObject(params);
        JSONArray arrayParametros=new JSONArray();
        try {
            arrayParametros.put(0,parametros);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Petición POST al webservice.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("tipoinstalaciones/"), arrayParametros
                ,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                if(response!=null){
                    try {
                        // The parsed list keeps the response order, and each of its descriptions
                        // becomes the spinner row at the same index.
                        ArrayList<TipoInstalacionObject> array = TipoInstalacionObject.tiposInstalacionesArray(response);

                        // A fresh list is created instead of clearing the old one; a new adapter
                        // is built below either way.
                        if(arrayTipoInstalacion.size()>0)
                            arrayTipoInstalacion=new ArrayList<>();

                        for(int i=0; i< array.size(); i++){
                            //Cargar los Spinners con los correspondientes elementos JSON
                            arrayTipoInstalacion.add(i, array.get(i).Descripcion);
                        }

                        tiposInstalacionAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,arrayTipoInstalacion);

                        tipoInstalacionSpinner.setAdapter(tiposInstalacionAdapter);

                        //Predeterminados
                        tipoInstalacionID=0;
                        instalacionID=0;
                        equipoID=0;

                        //El spinner de instalaciones solo se mostrará cuando seleccione un Tipo de Instalacion
                        instalacionesSpinner.setVisibility(View.GONE);
                        equiposSpinner.setVisibility(View.GONE);

                        //Seleccionar el filtro almacenado en la Cookie
                        if (tipoInstalacionCookie!=0 && array!=null){
                            for(int i=0; i< array.size();i++){
                                if(array.get(i).TipoInstalacion==tipoInstalacionCookie){
                                    tipoInstalacionSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }


                        tipoInstalacionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Positions come from the same list that filled the adapter.
                                // Example: a row whose TipoInstalacion is 0 hides both lower
                                // spinners and reloads the list filtered only by filtro.
                                TipoInstalacionObject object=array.get(position);
                                tipoInstalacionID=object.TipoInstalacion;

                                if(tipoInstalacionID!=0) {
                                    //Se muestra el Spiner
                                    instalacionesSpinner.setVisibility(View.VISIBLE);

                                    // The type is written only when it differs from the value read
                                    // at start-up, so restoring the saved type does not write it
                                    // again.
                                    if(tipoInstalacionID!=tipoInstalacionCookie)
                                        saveFilterToSharedPreferences(tipoInstalacionID,0,0);

                                    //Solicitar los combos con las instalaciones
                                    getComboInstalaciones();
                                }else {
                                    //Se oculta el Spiner
                                    instalacionesSpinner.setVisibility(View.GONE);
                                    equiposSpinner.setVisibility(View.GONE);

                                    //Predeterminados
                                    instalacionID=0;
                                    equipoID=0;

                                    getMantenimientos(0,true);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Both the success path and the catch block release loading and the
                        // dialog, so a parsing failure still lets the list page.
                        loading=false;
                        progressDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        loading=false;
                        progressDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the spinner keeps its previous adapter and a toast
                // is shown.
                loading=false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Error de conexión",Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Solicitar los datos del combo a través de la consulta
     */
    protected void getComboInstalaciones() {
        // Loads the installations of the selected type into the second spinner, following the same
        // request pattern as getTiposInstalacion.
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.buscando),true);
        loading=true;

        if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(getActivity());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer codigoUsuario= preferences.getInt("usuario",0);
        String hash= preferences.getString("hash","");

        //Inicializamos los parámetros
        Map<String ,String> params= new HashMap<>();
        params.put("idUser",String.valueOf(codigoUsuario));
        params.put("Hash",hash);
        // The type filter is sent under the key "tipoInstalacion", not "idTipoInstalacion" as in
        // the list request.
        params.put("tipoInstalacion", String.valueOf(tipoInstalacionID));


        JSONObject parametros=new JSONObject(params);
        JSONArray arrayParametros=new JSONArray();
        try {
            arrayParametros.put(0,parametros);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Petición POST al webservice.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("instalacionescombo/"), arrayParametros
                ,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {

                    if(response!=null){
                        ArrayList<ComboInstalacionObject> array = ComboInstalacionObject.instalacionesComboArray(response);

                        // The string list is cleared in place and refilled in response order, so
                        // positions line up with the parsed list.
                        arrayInstalaciones.clear();
                        for(int i=0; i< array.size(); i++){
                            //Cargar los Spinners con los correspondientes elementos JSON
                            arrayInstalaciones.add(i, array.get(i).Nombre);
                        }

                        //Predeterminados
                        instalacionID=0;
                        equipoID=0;
                        equiposSpinner.setVisibility(View.GONE);

                        instalacionesAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,arrayInstalaciones);

                        instalacionesSpinner.setAdapter(instalacionesAdapter);

                        //Seleccionar el filtro almacenado en la Cookie
                        if (instalacionCookie!=0 && array!=null){
                            for(int i=0; i< array.size();i++){
                                if(array.get(i).Instalacion==instalacionCookie){
                                    instalacionesSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }

                        instalacionesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ComboInstalacionObject object=array.get(position);
                                // A non-zero installation moves on to the equipment combo; a zero
                                // row returns to listing by type, with equipoID reset.
                                instalacionID=object.Instalacion;

                                 if(instalacionID!=0){

                                     //Se muestra el Spiner
                                     equiposSpinner.setVisibility(View.VISIBLE);

                                     // Only the installation key is written; the stored type and
                                     // equipment ids stay as they were.
                                     saveFilterToSharedPreferences(0,instalacionID,0);

                                     //Solicitar los combos con los equipos
                                     getComboEquipos();
                                 }else {
                                     //Se oculta el Spiner
                                     equiposSpinner.setVisibility(View.GONE);

                                     //Predeterminados
                                     equipoID=0;

                                     getMantenimientos(0,true);
                                 }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                    // This runs even when the response is null, so loading and the dialog are
                    // released in every success callback.
                    loading=false;
                    progressDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    loading=false;
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading=false;
                progressDialog.dismiss();
                // The toast shows the error's message text.
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Solicitar los datos del combo a través de la consulta
     */
    protected void getComboEquipos() {
        // Loads the equipment of the selected installation into the third spinner.
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.buscando),true);
        loading=true;

        if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(getActivity());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer codigoUsuario= preferences.getInt("usuario",0);
        String hash= preferences.getString("hash","");

        //Inicializamos los parámetros
        Map<String ,String> params= new HashMap<>();
        params.put("idUser",String.valueOf(codigoUsuario));
        params.put("Hash",hash);
        // Reads instalacionID, so this must run after the installation listener has set it.
        params.put("idInstalacion", String.valueOf(instalacionID));

        JSONObject parametros=new JSONObject(params);
        JSONArray arrayParametros=new JSONArray();
        try {
            arrayParametros.put(0,parametros);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Petición POST al webservice.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("equiposCombo/"), arrayParametros
                ,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {

                    if(response!=null){
                        ArrayList<ComboEquipoObject> array = ComboEquipoObject.comboEquiposArray(response);

                        // Writes the number of downloaded items to standard output.
                        System.out.println("Equipos Descargados: "+array.size());

                        arrayEquipos.clear();
                        for(int i=0; i< array.size(); i++){
                            //Cargar los Spinners con los correspondientes elementos JSON
                            arrayEquipos.add(i, array.get(i).Nombre);
                        }

                        //Predeterminados
                        equipoID=0;

                        equiposAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,arrayEquipos);

                        equiposSpinner.setAdapter(equiposAdapter);

                        //Seleccionar el filtro almacenado en la Cookie
                        if (equipoCookie!=0 && array!=null){
                            for(int i=0; i< array.size();i++){
                                if(array.get(i).Equipo==equipoCookie){
                                    equiposSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }


                        equiposSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ComboEquipoObject object=array.get(position);
                                // Every selection here reloads the list from the first page.
                                // Example: a row with Equipo 0 writes nothing, because
                                // saveFilterToSharedPreferences skips zeros, and the list is
                                // filtered by installation only.
                                equipoID=object.Equipo;

                                saveFilterToSharedPreferences(0,0,equipoID);

                                getMantenimientos(0,true);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        progressDialog.dismiss();
                    }
                    loading=false;
                    progressDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    loading=false;
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading=false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonRequest);
    }


    /**
     * Requests one page of records. Callers pass 0 with clearArray true for a fresh load, or a
     * record's paging key with false to append; a fresh load resets fin so scrolling can page
     * again.
     */
    protected void getMantenimientos(int ordenPaginacion, boolean clearArray){
        loading=true;
        if(clearArray)
            fin=false;
        if(requestQueue==null)
            requestQueue= Volley.newRequestQueue(getActivity());

        //Número de días que se muestran los mantenimientos
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // The "dias" preference is stored as a string and sent unchanged as diasMostrar, with "30"
        // when it is absent.
        String dias = sharedPreferences.getString("dias","30");

        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer codigoUsuario= preferences.getInt("usuario",0);
        String hash= preferences.getString("hash","");

        //Inicializamos los parámetros
        Map<String ,String> params= new HashMap<>();
        params.put("idUser",String.valueOf(codigoUsuario));
        params.put("Hash",hash);
        params.put("ordenPaginacion",String.valueOf(ordenPaginacion));
        params.put("filtro",String.valueOf(filtro));
        params.put("diasMostrar",dias);
        // All three location ids are always sent; 0 at a level means that level is not filtered.
        params.put("idEquipo",String.valueOf(equipoID));
        params.put("idInstalacion",String.valueOf(instalacionID));
        params.put("idTipoInstalacion",String.valueOf(tipoInstalacionID));

        //Url con la acción a ejecutar en el webService
        String url=WebserviceConnection.getAbsoluteUrl("mantenimientos/");

        //Creamos un json con los parámetros
        JSONObject parametros=new JSONObject(params);

        //Debido a que la función necesita un array para tratar los parametros los metemos en un array de un solo elemento
        JSONArray arrayParametros=new JSONArray();
        try {
            arrayParametros.put(0, parametros);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, url, arrayParametros
                ,new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    //Recuperamos en un array los mantenimientos
                    ArrayList<MantenimientoObject> array = MantenimientoObject.mantenimientosArray(response);

                    // The list is marked finished when the page is shorter than
                    // NUM_ELEMENTOS_PAGINADO, or when an equipo is selected. A page of 20 may have
                    // more after it, a page of 13 is the last one, and a single equipo is loaded
                    // in one request. Once fin is true, scrolling never requests another page
                    // until a fresh load starts from the first page.
                    if(array.size()==0 || array.size()<NUM_ELEMENTOS_PAGINADO || equipoID!=0){
                        fin=true;
                    }

                    // A fresh load replaces both the list and the adapter; an empty first page
                    // only removes the adapter, which blanks the view.
                    if(clearArray){ //Si se pide que cree el array desde '0'
                        //Comprobamos que la respuesta contenga algo, si es así entonces cargará los datos, en caso contrario vaciará la lista.
                        if(array.size()!=0){
                            //Para el adapter
                            arrayMantenimientos=array;
                            mantenimientosAdapter=new MantenimientosAdapter(getActivity(),arrayMantenimientos);
                            listView.setAdapter(mantenimientosAdapter);
                        }else {
                            listView.setAdapter(null);
                        }

                        // Al hacer click en el item del listView sacaremos el seleccionado
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                menuItemClicked(position);
                            }
                        });

                    }else { //Si se pide añadirlos al que ya hay.
                        // Appending relies on the list and adapter from an earlier fresh load; the
                        // scroll listener only asks for a page once records exist.
                        arrayMantenimientos.addAll(array);
                        mantenimientosAdapter.notifyDataSetChanged();
                    }

                    // Releasing loading lets the next scroll to the end request the following
                    // page, unless fin was set above.
                    loading=false;
                }catch (Exception e){
                    e.printStackTrace();
                    loading=false;
                }



            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, loading is released so that a later scroll can retry the same page.
                loading=false;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Muestra el mantenimiento seleccionado en Mantenimientos_editar_fragment
     * @param positionSeleccionado
     */
    private void menuItemClicked(int positionSeleccionado){
        // Logs the tapped position.
        Log.i("Mantenimiento: ",""+positionSeleccionado);

        //Guardar el mantenimiento para posteriormente reemplazarlo por los cambios recibidos en onActivityResult
        mantenimientoSeleccionado=arrayMantenimientos.get(positionSeleccionado);

        //Preparar info a enviar por argumentos
        Mantenimientos_editar_fragment mantenimientos_editar_fragment = new Mantenimientos_editar_fragment();
        Bundle bundle = new Bundle();

        //Recogemos los datos.
        bundle.putParcelable("mantenimiento",mantenimientoSeleccionado);

        mantenimientos_editar_fragment.setArguments(bundle);

        //Cargar el nuevo Fragment.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The edit fragment replaces this one in flContenedor and is added to the back stack, so
        // Back returns here and onCreateView runs and loads again.
        fragmentTransaction.replace(R.id.flContenedor,mantenimientos_editar_fragment).addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Acts only on this request code with RESULT_OK. It swaps the record at the stored
        // record's position for the "mantenimiento" extra and refreshes the adapter.
        if(requestCode==Constants.REQUEST_CODE_MANTENIMIENTOS_EDICION && resultCode== Activity.RESULT_OK){
            int pos=arrayMantenimientos.indexOf(mantenimientoSeleccionado);
            MantenimientoObject mantenimiento= data.getParcelableExtra("mantenimiento");
            arrayMantenimientos.set(pos,mantenimiento);

            mantenimientosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers and drops the reference, so any later request would build
        // a new queue.
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue=null;
        }
    }

    /**
     * Shows a message in a dialog titled with the app name; the Ok button only closes it.
     */
    private void showAlertDialog(String mensaje){
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(mensaje).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}

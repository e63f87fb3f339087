/*
 * Shows a paged list of inspections downloaded from a web service, either for the one equipment or
 * installation passed in the fragment arguments, or for a status filter (filtro 1 to 3) that the
 * user narrows with three cascading spinners. onCreateView reads the arguments, sets the title and
 * mode, and then does one of two things: it downloads installation types to fill the first
 * spinner, or it fetches the first page straight away. Each spinner choice stores its id, resets
 * the ids below it, and either downloads the next level's options or reloads the first page;
 * getInspecciones sends every current id with each request. Scrolling to the last row requests the
 * next page, guarded by the shared loading and fin flags. Tapping a row opens a detail fragment,
 * and onActivityResult puts an edited inspection back into the list.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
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
import com.zalsavia.COSMA.model.InspeccionObject;
import com.zalsavia.COSMA.model.InstalacionObject;
import com.zalsavia.COSMA.model.TipoInstalacionObject;
import com.zalsavia.COSMA.utils.Constants;
import com.zalsavia.COSMA.utils.InspeccionesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspecciones_fragment extends Fragment {

	/**
	 * Rows shown in the list. It is replaced by each first-page response and grows as later pages
	 * are appended. The adapter and the scroll and click handlers all index into it.
	 */
	public ArrayList<InspeccionObject> arrayInspecciones;
	InspeccionesAdapter inspeccionesAdapter ;
	/**
	 * Page size the server is expected to use. A response with fewer rows than this is taken as
	 * the last page, so 13 rows sets fin and stops further page requests.
	 */
	private final static int NUM_ELEMENTOS_PAGINADO = 20;
	/**
	 * loading blocks new page requests while any request from this fragment is running, combo
	 * downloads included. fin records that the last page has arrived.
	 */
	boolean loading, fin;
    /**
     * Single dialog field shared by the three combo downloads. Each download shows a new dialog
     * here, and its response or error handler dismisses whatever dialog the field holds at that
     * point.
     */
    ProgressDialog progressDialog;
    /**
     * Created lazily by whichever request method runs first, and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Status filter from the arguments, sent unchanged with every inspection request. Values 1, 2
     * and 3 switch on the spinner mode.
     */
    int filtro;

    LinearLayout layoutCombos;

    /**
     * Mode sent to the server and passed to the adapter: 1 for one equipment, 2 for one
     * installation, 3 for the filtered lists. It stays 0 when no argument selects a mode.
     */
    int tipoInspeccion = 0;
    //Listas y adaptadores para los combos
    Spinner tipoInstalacionSpinner, instalacionesSpinner, equiposSpinner;
    /**
     * Display names for the spinners. Each index matches the index of the downloaded object list,
     * so a spinner position can be mapped back to its id.
     */
    ArrayList<String> arrayTipoInstalacion, arrayInstalaciones, arrayEquipos;
    ArrayAdapter<String> tiposInstalacionAdapter, instalacionesAdapter, equiposAdapter;

    /**
     * Ids sent with every inspection request, where 0 means no selection at that level. Choosing a
     * level resets every level below it to 0.
     */
    int tipoInstalacionID, instalacionID, equipoID;
	ListView listView;
	/**
	 * Row opened in the detail view. onActivityResult later looks it up to replace it with the
	 * edited copy.
	 */
	InspeccionObject inspeccionSeleccionada;
	
	/**
	 * Builds the view and starts the first download. The mode is chosen from the arguments in this
	 * order: a status filter first, then an equipment, then an installation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_inspecciones, container, false);
		GlobalData.getInstance().setLastFragment(this);

		//Referencia a combos
		tipoInstalacionSpinner = (Spinner)rootView.findViewById(R.id.spinner_mantenimientos_tipo_instalacion);
		instalacionesSpinner = (Spinner)rootView.findViewById(R.id.spinner_mantenimientos_instalaciones);
		equiposSpinner = (Spinner)rootView.findViewById(R.id.spinner_mantenimientos_equipos);
        layoutCombos = (LinearLayout)rootView.findViewById(R.id.inspecciones_layout_combos);
		// Every spinner starts enabled. In the filter mode, visibility decides which of them the
		// user can reach.
		tipoInstalacionSpinner.setEnabled(true);
        instalacionesSpinner.setEnabled(true);
        equiposSpinner.setEnabled(true);

		tipoInstalacionSpinner.setEnabled(true);
        instalacionesSpinner.setEnabled(true);
        equiposSpinner.setEnabled(true);
		arrayTipoInstalacion = new ArrayList<String>();
		arrayInstalaciones = new ArrayList<String>();
		arrayEquipos = new ArrayList<String>();
        // Reset on every view creation so that a rebuilt view can page again from the start.
        loading = false;
        fin = false;
		// Starting with all ids at 0 means the first request is not narrowed by any combo
		// selection.
		instalacionID = 0;
		equipoID = 0;
		tipoInstalacionID = 0;
        EquipoObject equipo = null;
        InstalacionObject instalacion = null;
		// Without arguments, equipo and instalacion stay null and filtro keeps its current value.
		// Unless a filter is already set, that leads to the else branch with tipoInspeccion left
		// unchanged.
		if (getArguments() != null) {
            equipo = getArguments().getParcelable("equipo");
            instalacion = getArguments().getParcelable("instalacion");
            filtro = getArguments().getInt("filtro", 0);
        }
        // Filtros 1, 2 y 3: pendientes, vencidas y a revisar
        if (filtro == 1 || filtro == 2 || filtro == 3) {
            if (filtro == 1) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Inspecciones pendientes");
            } else if (filtro == 2) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Inspecciones vencidas");
            } else if (filtro == 3) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Inspecciones a revisar");
            }
            // The filtered lists use the combo mode. Inspections load only once a spinner
            // selection calls getInspecciones, not directly from here.
            tipoInspeccion = 3;
            layoutCombos.setVisibility(View.VISIBLE);
            getTiposInstalacion();
        } else {
            // Only one of the two arguments takes effect, and equipo wins if both are present. Its
            // id is sent as idEquipo, and the installation's id as idInstalacion.
            if (equipo != null) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.inspecciones_de_equipo));
                equipoID = equipo.Equipo;
                tipoInspeccion = 1;
            } else if (instalacion != null) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Inspecciones de instalación");
                instalacionID = instalacion.Instalacion;
                tipoInspeccion = 2;
            }

            // The spinners are hidden in these modes, so the first page is requested at once, with
            // ordenPaginacion 0 and first set to true.
            layoutCombos.setVisibility(View.GONE);
            getInspecciones(0, true);
        }

		
		listView = (ListView) rootView.findViewById(R.id.list_view_inspecciones);
		// Height in pixels of the gap drawn between rows.
		listView.setDividerHeight(5);
		// This handler applies until getInspecciones installs its own after the first page loads.
		// Both handlers send the tapped position to menuItemClicked.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuItemClicked(position);
			}
		});
		
		// Infinite scroll: loading the next page only when the last row comes into view keeps the
		// server request to one page at a time.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	// Once data exists, the count comes from the list rather than from the adapter, so
            	// the check below is made against the rows actually downloaded.
            	if (arrayInspecciones != null){totalItemCount = arrayInspecciones.size();}
                // One past the index of the last visible row. For example, with firstVisibleItem
                // 12 and visibleItemCount 8 it is 20, which equals a 20-row list and triggers a
                // load.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // A request starts only if there are rows, no request is already running, the last
                // page has not yet arrived, and the bottom row is visible.
                if(view == listView && totalItemCount > 0 && (loading == false) && (fin == false) && (lastInScreen == totalItemCount) ){
                	InspeccionObject ultimoRegistro = arrayInspecciones.get(arrayInspecciones.size()-1);
                    // on scroll get more items
                    loading = true;
                    // loading is set before the call so that repeated scroll events cannot queue
                    // the same page twice. The server continues after the last row's
                    // OrdenPaginacion value.
                    getInspecciones(ultimoRegistro.OrdenPaginacion, false);
                }
            }
        });

        return rootView;
	}

	//COMBO TIPOS DE INSTALACIONES
    protected void getTiposInstalacion()
    {
        // The indeterminate dialog stays up until the response or error handler dismisses it, and
        // loading stops paging in the meantime.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                getString(R.string.buscando), true);
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // The user id and hash saved in the default preferences authenticate every request. If
        // they are missing, 0 and an empty string are sent.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = sp.getInt("usuario", 0);
        String hash = sp.getString("hash", "");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("idUser", String.valueOf(usuario));
        paramMap.put("Hash", hash);

        // The web service takes a JSON array whose only element is the parameter object. The same
        // shape is used by every request in this class.
        JSONObject myJsonObj = new JSONObject(paramMap);
        JSONArray jsonArray = new JSONArray();


        // put at index 0 throws only for an invalid index or value. In that case the error is just
        // printed and the array is sent as it is.
        try {
            jsonArray.put(0, myJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to tipoinstalaciones/. The reply is parsed into TipoInstalacionObject items, whose
        // Descripcion fills the first spinner.
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("tipoinstalaciones/"), jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        ArrayList<TipoInstalacionObject> tiposInstalacion;

                        if (response != null) {
                            try {
                                // Any parse failure jumps to the catch below, which clears loading
                                // and dismisses the dialog but leaves the spinner without an
                                // adapter.
                                tiposInstalacion = TipoInstalacionObject.tiposInstalacionesArray(response);
                                for (int i = 0; i < tiposInstalacion.size(); i++) {
                                    // Inserting at i keeps each name at the same index as its
                                    // object. This relies on arrayTipoInstalacion being empty,
                                    // which it is because onCreateView creates it fresh.
                                    arrayTipoInstalacion.add(i, tiposInstalacion.get(i).Descripcion);
                                }
                                // The adapter wraps the name list itself, so spinner position pos
                                // is index pos in tiposInstalacion.
                                tiposInstalacionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayTipoInstalacion);
                                tipoInstalacionSpinner.setAdapter(tiposInstalacionAdapter);

                                //Por defecto ponemos el id 0
                                tipoInstalacionID = 0;
                                // Clearing the lower ids keeps earlier choices out of the next
                                // request.
                                instalacionID = 0;
                                equipoID = 0;

                                // The lower spinners stay hidden until a type with a non-zero id
                                // is chosen.
                                instalacionesSpinner.setVisibility(View.GONE);
                                equiposSpinner.setVisibility(View.GONE);

                                //Instalamos el listener despues de haber descargado los datos.
                                tipoInstalacionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    // A type choice cascades downward. A real type loads its
                                    // installations, while the entry with id 0 hides the lower
                                    // spinners, clears their ids and reloads the first page
                                    // filtered only by filtro.
                                    public void onItemSelected(AdapterView<?> parent, View view,
                                                               int pos, long id) {
                                        //Save the id of selected object
                                        TipoInstalacionObject tipoInstalacion = (TipoInstalacionObject) tiposInstalacion.get(pos);
                                        tipoInstalacionID = tipoInstalacion.TipoInstalacion;
                                        //Si el tipo de instalación seleccionado no es el vacío...
                                        if (tipoInstalacionID != 0) {
                                            instalacionesSpinner.setVisibility(View.VISIBLE);
                                            //...obtenemos las instalaciones de ese tipo
                                            getComboInstalaciones();
                                        } else {
                                            instalacionesSpinner.setVisibility(View.GONE);
                                            equiposSpinner.setVisibility(View.GONE);

                                            // Resetting both ids makes the reload below cover
                                            // every installation and equipment.
                                            instalacionID = 0;
                                            equipoID = 0;
                                            getInspecciones(0, true);
                                        }
                                    }

                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                // Cleared only after the listener is attached, so paging stays
                                // blocked while the combo is being set up.
                                loading = false;
                                progressDialog.dismiss();


                            } catch (Exception e) {
                                // A bad response is only logged. The dialog and flag are cleared
                                // so the screen does not stay blocked.
                                e.printStackTrace();
                                loading = false;
                                progressDialog.dismiss();

                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure releases the loading guard and shows the error
                // message from Volley.
                loading = false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Volley delivers the response on the main thread, which is why the handlers can update
        // views directly.
        requestQueue.add(jsArrayRequest);
    }


    //COMBO INSTALACIONES
    protected void getComboInstalaciones() {
        // Like the type download, this blocks paging and shows a dialog until the response or
        // error arrives.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                getString(R.string.buscando), true);
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = sp.getInt("usuario", 0);
        String hash = sp.getString("hash", "");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("idUser", String.valueOf(usuario));
        paramMap.put("Hash", hash);
        // The chosen type id narrows the installations the server returns.
        paramMap.put("tipoInstalacion", String.valueOf(tipoInstalacionID));

        JSONObject myJsonObj = new JSONObject(paramMap);
        JSONArray jsonArray = new JSONArray();


        try {
            jsonArray.put(0, myJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("instalacionescombo/"), jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        ArrayList<ComboInstalacionObject> instalaciones;
                        try {
                            if (response != null) {
                                instalaciones = ComboInstalacionObject.instalacionesComboArray(response);
                                // Cleared first because this download repeats each time the type
                                // changes, and the add(i) calls below expect an empty list.
                                arrayInstalaciones.clear();
                                for (int i = 0; i < instalaciones.size(); i++) {
                                    arrayInstalaciones.add(i, instalaciones.get(i).Nombre);
                                }

                                // A new installation list clears the installation and equipment
                                // ids and hides the equipment spinner until an installation is
                                // chosen.
                                instalacionID = 0;
                                equipoID = 0;
                                equiposSpinner.setVisibility(View.GONE);

                                instalacionesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayInstalaciones);
                                instalacionesSpinner.setAdapter(instalacionesAdapter);

                                //Instalamos el listener despues de haber descargado los datos.
                                instalacionesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    // An installation with a non-zero id loads its equipment. The
                                    // entry with id 0 hides the equipment spinner, clears equipoID
                                    // and reloads the first page for the chosen type.
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        //Save the id of selected object
                                        ComboInstalacionObject instalacionCombo = instalaciones.get(pos);
                                        // pos indexes instalaciones directly because
                                        // arrayInspecciones is not involved here; the name list
                                        // was filled in the same order as this list.
                                        instalacionID = instalacionCombo.Instalacion;
                                        //Si la instalación seleccionada no es la vacía...
                                        if (instalacionID != 0) {
                                            equiposSpinner.setVisibility(View.VISIBLE);
                                            //...obtenemos los equipos de la instalación
                                            getComboEquipos();
                                        } else {
                                            equiposSpinner.setVisibility(View.GONE);
                                            equipoID = 0;

                                            getInspecciones(0, true);
                                        }
                                    }

                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                            // Runs even when the response is null, so the dialog never stays open
                            // after a reply.
                            loading = false;
                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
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

        requestQueue.add(jsArrayRequest);
    }

    //COMBO DE EQUIPOS
    protected void getComboEquipos() {
        // Third level of the cascade, with the same blocking dialog and loading flag as the other
        // combo downloads.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                getString(R.string.buscando), true);
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = sp.getInt("usuario", 0);
        String hash = sp.getString("hash", "");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("idUser", String.valueOf(usuario));
        paramMap.put("Hash", hash);
        // The chosen installation id selects which equipment the server returns.
        paramMap.put("idInstalacion", String.valueOf(instalacionID));

        JSONObject myJsonObj = new JSONObject(paramMap);
        JSONArray jsonArray = new JSONArray();


        try {
            jsonArray.put(0, myJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("equiposCombo/"), jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                    	ArrayList<ComboEquipoObject> equipos;
                        try {
                            if (response != null) {
                                // Parsed into ComboEquipoObject items. Their Nombre values fill
                                // the third spinner in the same order, so positions map back to
                                // ids.
                                equipos = ComboEquipoObject.comboEquiposArray(response);

                                System.out.println("Equipos Descargados: " + equipos.size());

                                arrayEquipos.clear();
                                for (int i = 0; i < equipos.size(); i++) {

                                    arrayEquipos.add(i, equipos.get(i).Nombre);
                                }

                                // A fresh equipment list clears the previous equipment choice
                                // until the user picks again.
                                equipoID = 0;
                                equiposAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayEquipos);
                                equiposSpinner.setAdapter(equiposAdapter);

                                //Instalamos el listener despues de descargar los datos.
                                equiposSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    // Any equipment choice, including one whose id is 0, reloads
                                    // the first page with equipoID as chosen.
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        //Save the id of selected object
                                        ComboEquipoObject equipoCombo = equipos.get(pos);
                                        equipoID = equipoCombo.Equipo;
                                        //Seleccionamos inspecciones del equipo.
                                        getInspecciones(0, true);
                                    }

                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                progressDialog.dismiss();
                            }

                            // Reached whether or not the response was null, so the loading flag is
                            // always released after a reply.
                            loading = false;
                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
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

        requestQueue.add(jsArrayRequest);

    }

    //----------------------------------------------GET INSPECCIONES
    private void getInspecciones(final int ordenPaginacion, final boolean first)
    {
    	// The queue may already be stopped and cleared by onDestroy, so it is created again here
    	// if needed.
    	if (requestQueue == null) {
    	    requestQueue = Volley.newRequestQueue(getActivity());
    	}

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Number of days to show, read as a string from the preferences with "30" as the default
        // and sent unchanged.
        String diasMostrar = sp.getString("dias", "30");
        Integer usuario = sp.getInt("usuario", 0);
        String hash = sp.getString("hash", "");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("idUser", String.valueOf(usuario));
        paramMap.put("Hash", hash);
        // 0 asks for the first page. Later pages pass the OrdenPaginacion of the last row already
        // shown.
        paramMap.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        paramMap.put("filtro", String.valueOf(filtro));
        paramMap.put("diasMostrar", diasMostrar);
        paramMap.put("idInstalacion", String.valueOf(instalacionID));
        paramMap.put("idEquipo", String.valueOf(equipoID));
        paramMap.put("idTipoInstalacion", String.valueOf(tipoInstalacionID));
        // All filter fields are sent on every call, and 0 means that level is not selected. For
        // example, a pending list narrowed to installation 7 sends filtro 1, idInstalacion 7,
        // idEquipo 0 and tipoInspeccion 3.
        paramMap.put("tipoInspeccion", String.valueOf(tipoInspeccion));

        String url = WebserviceConnection.getAbsoluteUrl("inspecciones/");
        // One parameter object wrapped in a one-element array, the shape the other requests also
        // use.
        JSONObject myJsonObj = new JSONObject(paramMap);
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray.put(0, myJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    	JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.POST,
                url, jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                    	try {
                            // A parse failure goes to the catch, which releases loading and leaves
                            // the list as it was.
                            ArrayList<InspeccionObject> array = InspeccionObject.inspeccionesArray(response);
                            // A first page resets fin, so paging can resume after a new selection
                            // had earlier reached the end.
                            if (first) {
                                fin = false;
                            }
                            //Si estamos filtrando por equipos, no hay necesidad de paginar.
                            if (equipoID != 0 || array.size() == 0 || array.size() < NUM_ELEMENTOS_PAGINADO) {
                                // Results for one equipment always come as a single page.
                                // Otherwise the end is reached when a page is empty or shorter
                                // than 20 rows, so a full page of 20 keeps paging open.
                                fin = true;
                            }

                            // A first page replaces the contents and adapter of the list. A later
                            // page is appended to the rows already held.
                            if(first){
                                //Si la lista devuelta no está vacía podemos bindear al listview
                                if (array.size() !=0)
                                {
                                    // The new list replaces the old one, and the scroll handler
                                    // then counts against these rows.
                                    arrayInspecciones = array;
                                    inspeccionesAdapter = new InspeccionesAdapter(getActivity(), arrayInspecciones, tipoInspeccion);
                                    listView.setAdapter(inspeccionesAdapter);

                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            menuItemClicked(position);
                                        }
                                    });
                                }
                                else{
                                    //Si la lista de inspecciones devuelta esta vacia solo borramos los resultados
                                    listView.setAdapter(null);
                                }

                                // Attached on every first-page reply, so taps go to
                                // menuItemClicked whether or not the list is empty.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        menuItemClicked(position);
                                    }
                                });
                            }else{
                                // Later pages are added to the end, then the adapter is told so
                                // that the new rows are drawn.
                                arrayInspecciones.addAll(array);
                                inspeccionesAdapter.notifyDataSetChanged();
                            }
                            // Released last, after the list has been updated, so the scroll
                            // handler cannot ask for another page partway through.
                            loading = false;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            loading = false;
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No dialog is shown for inspection requests, so on failure only the flag
                        // is cleared and a toast is shown.
                        loading = false;
                        Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(jsArrayRequest);
    }
	
	/**
	 * Opens the detail view for the tapped row. position indexes arrayInspecciones because the
	 * adapter was built from that list.
	 */
	private void menuItemClicked(int position) {
		Log.i("Inspección: ", position +"");
		
		// Kept in a field so that onActivityResult can find this row again after an edit.
		inspeccionSeleccionada = arrayInspecciones.get(position);
		
		//Abrir fragmento de detalle inspección
		Inspeccion_fragment newFragment = new Inspeccion_fragment();
		// The detail fragment receives the inspection as a Parcelable under the key "inspeccion".
		Bundle args = new Bundle();
		args.putParcelable("inspeccion", inspeccionSeleccionada);
		newFragment.setArguments(args);
		
		// Replacing the contents of flContenedor and adding to the back stack lets Back return to
		// this list.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.flContenedor, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the inspection edit request code with RESULT_OK changes the list. Other results are
        // passed to the superclass and otherwise ignored.
        super.onActivityResult(requestCode, resultCode, data);
        
        // Check which request we're responding to
        if (requestCode == Constants.REQUEST_CODE_INSPECCIONES_EDICION) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                //Actualizamos nuestra inspección en el fragmento
            	int index = arrayInspecciones.indexOf(inspeccionSeleccionada);
            	// The edited copy comes back under the same "inspeccion" key and takes the place
            	// of the selected row, found with indexOf.
            	arrayInspecciones.set(index,   (InspeccionObject) data.getParcelableExtra("inspeccion"));
            	// Redraws the list so that the replaced row shows the edited values.
            	inspeccionesAdapter.notifyDataSetChanged();
            }
        }
	}

	@Override
	public void onDestroy() {
		// Stopping the queue cancels delivery of pending requests. Clearing the field makes the
		// next request method build a new queue.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

}

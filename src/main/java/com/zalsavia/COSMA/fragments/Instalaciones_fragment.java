/*
 * Shows a paged, filterable list of installations fetched from a web service, and restores the
 * last search text and type filter from the default shared preferences. onCreateView wires up a
 * type spinner, a search field, search and clear buttons, and a scroll listener, and each of these
 * ends up calling getInstalaciones. That method POSTs a one-element JSON array holding the user
 * id, hash, paging cursor, type and search text through a Volley queue. A first-page response
 * replaces the list and adapter and saves the filter, while later pages are appended. The loading
 * and fin flags, shared with the scroll listener, stop it from requesting more pages while a
 * request is pending or after the last page. Tapping a row opens Instalacion_fragment for that
 * item.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.zalsavia.COSMA.model.InstalacionObject;
import com.zalsavia.COSMA.model.TipoInstalacionObject;
import com.zalsavia.COSMA.utils.Constants;
import com.zalsavia.COSMA.utils.InstalacionesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instalaciones_fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Page size expected from the server: any response shorter than this marks the last page and
     * sets fin.
     */
    private static final int NUM_ELEMENTOS_PAGINADO = 20;
    private InstalacionesAdapter instalacionesAdapter;
    private ArrayList<InstalacionObject> arrayInstalaciones;
    private ArrayList<TipoInstalacionObject> arrayTiposInstalacion;
    /**
     * Row last opened, which onActivityResult looks up again in arrayInstalaciones to update its
     * coordinates.
     */
    InstalacionObject instalacionSeleccionada;
    private ArrayAdapter comboAdapter;
    /**
     * loading is true from the start of a request until its response or error arrives, and fin
     * becomes true once a short page shows nothing is left. The scroll listener fetches only while
     * both are false.
     */
    boolean loading;
    boolean fin;
    ListView listView;
    EditText editTextNombre;
    ProgressDialog progressDialog;
    ImageButton buttonBuscar;
    private RequestQueue requestQueue;
    private Spinner spinnerTipo;
    private ImageButton buttonLimpiarFiltros;

    /**
     * Filters sent with every request. They are restored from preferences in onCreateView and
     * saved again only after a successful first-page load.
     */
    private String busqueda = "";
    private int tipo = 0;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_instalaciones, container, false);
        editTextNombre = (EditText) view.findViewById(R.id.edit_text_nombre_instalacion);

        GlobalData.getInstance().setLastFragment(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Instalaciones");
        // Filters and paging flags are reset on every view creation because the fragment's fields
        // can outlive an earlier view.
        busqueda = "";
        tipo = 0;

        loading = false;
        fin = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The spinner's entries come only from this arguments bundle.
            arrayTiposInstalacion = bundle.getParcelableArrayList("tipos_instalacion_array_list");
        }

        // Spinner
        spinnerTipo = (Spinner) view.findViewById(R.id.spinner_tipo_instalaciones);
        comboAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayTiposInstalacion);
        spinnerTipo.setAdapter(comboAdapter);
        // With the listener registered, onItemSelected runs when the spinner's selection settles,
        // including after the setSelection call below, and each time it reloads the first page.
        spinnerTipo.setOnItemSelectedListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String busquedaPreferences = preferences.getString("busqueda", "");
        int tipoPreferences = preferences.getInt("tipo", 0);

        // A stored search text is put back into both the field and busqueda.
        if (busquedaPreferences != "") {
            editTextNombre.setText(busquedaPreferences);
            busqueda = busquedaPreferences;
        }

        if (arrayTiposInstalacion != null) {
            // Selects the entry whose TipoInstalacion equals the saved type. For example, a saved
            // type 3 with entries of types 0, 3 and 5 selects position 1. When nothing matches,
            // the spinner keeps its default position.
            for (int i = 0; i < arrayTiposInstalacion.size(); i++) {
                if (arrayTiposInstalacion.get(i).TipoInstalacion ==
                        tipoPreferences) {
                    spinnerTipo.setSelection(i);
                    break;
                }
            }
        }

        // ListView
        listView = (ListView) view.findViewById(R.id.list_view_instalaciones);
        listView.setDividerHeight(2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuItemClicked(position);
            }
        });
        // Initial load uses the restored search text and the type currently selected in the
        // spinner, the same one onItemSelected will use.
        TipoInstalacionObject tipoSeleccionado = (TipoInstalacionObject) spinnerTipo.getSelectedItem();
        // The spinner can be empty, in which case tipo keeps its reset value of 0.
        if (tipoSeleccionado != null) {
            tipo = tipoSeleccionado.TipoInstalacion;
        }
        // Cursor 0 with first set to true, so the response replaces the whole list.
        getInstalaciones(0, true);

        editTextNombre = (EditText) view.findViewById(R.id.edit_text_nombre_instalacion);
        editTextNombre.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action reuses the search button's handler.
                    // buttonBuscar is assigned further down, but this listener only runs after
                    // onCreateView has returned.
                    buttonBuscar.callOnClick();
                    return true;
                }
                return false;
            }
        });

        buttonLimpiarFiltros = view.findViewById(R.id.button_limpiar_filtros);
        buttonLimpiarFiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextNombre.setText("");
                busqueda = "";
                // tipo becomes 0 here even if the first spinner entry has another type. If
                // onItemSelected fires for the new selection, it overwrites tipo with that entry's
                // type.
                tipo = 0;
                clearSharedPreferences();
                fin = false;
                spinnerTipo.setSelection(0);
                getInstalaciones(0, true);
            }
        });

        buttonBuscar = (ImageButton) view.findViewById(R.id.button_buscar_instalaciones);
        buttonBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is applied only here, so text typed without searching is not sent
                // by spinner-triggered reloads.
                busqueda = editTextNombre.getText().toString();

                TipoInstalacionObject choice = (TipoInstalacionObject) spinnerTipo.getSelectedItem();
                tipo = choice.TipoInstalacion;

                loading = true;
                fin = false;
                getInstalaciones(0, true);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Once data exists, the loaded row count is used instead of the adapter's count.
                int totalItems = totalItemCount;
                if (arrayInstalaciones != null) {
                    totalItems = arrayInstalaciones.size();
                }
                // For example, first visible 15, 5 visible and 20 loaded gives 15 + 5 == 20, so
                // the next page is requested.
                boolean endReached = firstVisibleItem + visibleItemCount == totalItems;

                if ((view == listView) && totalItems > 0) {
                    if (!loading && !fin) {
                        if (endReached) {

                            // The last loaded row's OrdenPaginacion is sent as the paging cursor
                            // for the next page.
                            InstalacionObject instalacionObject = arrayInstalaciones.get(arrayInstalaciones.size()-1);
                            getInstalaciones(instalacionObject.OrdenPaginacion, false);
                        }
                    }

                }
            }
        });

        return view;
    }

    protected void getInstalaciones(final int ordenPaginacion, final boolean first) {
        // Reuses a dialog that is already showing so overlapping requests do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                    getString(R.string.buscando), true);
        }
        // Blocks scroll-triggered paging until the response or error handler clears the flag.
        loading = true;

        // The request queue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Obtener usuario y hash
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Credentials come from preferences and fall back to 0 and an empty hash when absent.
        Integer idUsuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        String urlInstalaciones = "instalaciones/";

        Map<String, String> mapInstalaciones = new HashMap<String, String>();
        mapInstalaciones.put("idUser", String.valueOf(idUsuario));
        mapInstalaciones.put("Hash", hash);
        mapInstalaciones.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        mapInstalaciones.put("idInstalacion", String.valueOf(0));
        mapInstalaciones.put("tipo", String.valueOf(tipo));
        mapInstalaciones.put("busqueda", busqueda);
        JSONObject jsonInstalaciones = new JSONObject(mapInstalaciones);

        // The request body is a JSON array whose only element is the parameter object.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, jsonInstalaciones);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(urlInstalaciones), jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<InstalacionObject> arrayAux =
                                    InstalacionObject.instalacionesArray(response);
                            // For example, 20 rows leaves fin false, while 7 rows (or 0) sets it
                            // true.
                            if (arrayAux.size() == 0 || arrayAux.size() < NUM_ELEMENTOS_PAGINADO) {
                                fin = true;
                            }
                            System.out.println("Instalaciones Descargadas: " + arrayAux.size());
                            // A first page replaces the list and builds a new adapter. Later pages
                            // are appended to the same list the adapter holds, so the append path
                            // depends on an earlier first-page response having set both.
                            if (first) {
                                arrayInstalaciones = arrayAux;

                                instalacionesAdapter = new InstalacionesAdapter(getActivity(), arrayInstalaciones);
                                listView.setAdapter(instalacionesAdapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        menuItemClicked(position);
                                    }
                                });

                                // The filter is persisted only when a first page loads, so
                                // restoring it later brings back a filter that produced a
                                // response.
                                saveFilterToSharedPreferences(busqueda, tipo);
                            } else {
                                arrayInstalaciones.addAll(arrayAux);
                                instalacionesAdapter.notifyDataSetChanged();
                            }
                            loading = false;
                            progressDialog.dismiss();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a connection or server error, the rows already loaded stay on screen and only
                // the flags and dialog are reset.
                loading = false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error de conexi\u00f3n", Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void saveFilterToSharedPreferences(String busqueda, int tipo) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("busqueda", busqueda);
        editor.putInt("tipo", tipo);
        // apply writes the preferences in the background without blocking the UI thread.
        editor.apply();
    }

    private void clearSharedPreferences() {

        SharedPreferences.Editor editor = preferences.edit();
        // With the keys removed, the next onCreateView falls back to an empty search and type 0.
        editor.remove("busqueda");
        editor.remove("tipo");
        editor.apply();
    }

    private void menuItemClicked(final int position) {
        Log.i("Instalacion: ", position + "");

        // The position indexes arrayInstalaciones directly because the adapter was built on this
        // same list.
        instalacionSeleccionada = arrayInstalaciones.get(position);

        Instalacion_fragment nuevoFragmento = new Instalacion_fragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("instalacion", instalacionSeleccionada);
        nuevoFragmento.setArguments(bundle);

        // Reemplazar fragmento
        getFragmentManager().beginTransaction().replace(R.id.flContenedor, nuevoFragmento).addToBackStack(null).commit();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        if (requestCode == Constants.REQUEST_CODE_INSTALACIONES_INSTALACION && resultCode == Activity.RESULT_OK) {

            // Finds the last opened row with indexOf and copies the returned latitude and
            // longitude extras into it.
            int posicion = arrayInstalaciones.indexOf(instalacionSeleccionada);
            arrayInstalaciones.get(posicion).Latitud = intent.getStringExtra("latitude");
            arrayInstalaciones.get(posicion).Longitud = intent.getStringExtra("longitude");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any new spinner selection restarts from the first page with the new type, keeping
        // busqueda from the last search.
        TipoInstalacionObject choice = (TipoInstalacionObject) spinnerTipo.getSelectedItem();

        tipo = choice.TipoInstalacion;
        fin = false;
        getInstalaciones(0, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue ends its processing, and clearing the field makes any later
            // getInstalaciones call build a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}

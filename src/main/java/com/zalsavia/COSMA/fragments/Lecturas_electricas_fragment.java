/*
 * Lists the electrical readings of one installation for a chosen year, fetched over HTTP with
 * Volley, and lets the user open, add or delete readings. onCreateView reads the installation id
 * and name from the fragment arguments, wires the button, the list clicks and the year field's
 * Enter key, then loads the current year through getLecturas. getLecturas posts the user's stored
 * id and hash with installation, page and year, then rebuilds the list adapter from the JSON
 * reply. A long press deletes a reading with a second POST and reloads the list. Both requests
 * share one lazily built request queue, and onDestroy stops it.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.InstalacionObject;
import com.zalsavia.COSMA.model.LecturaElectricaObject;
import com.zalsavia.COSMA.utils.InstalacionesAdapter;
import com.zalsavia.COSMA.utils.LecturasElectricasAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnKeyListener so the year EditText can hand its key events to onKey below.
 */
public class Lecturas_electricas_fragment extends Fragment implements View.OnKeyListener {
    private RequestQueue requestQueue;
    private String uri;

    private Button btNuevaLectura;
    private EditText etAnoLectura;
    private ProgressDialog mProgressDialog;

    /**
     * Computed once when the class is initialised, so it keeps that year for the rest of the
     * process rather than being re-read for each new view.
     */
    private static final String ANO_ACTUAL = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    /**
     * Installation id taken from the "id" argument; getInt yields 0 when the key is absent.
     */
    private int id;
    ProgressDialog progressDialog;

    ListView listView, listViewInstalaciones;

    /**
     * loading is true from the start of getLecturas until a successful or unparseable reply
     * arrives; fin is reset to false in onCreateView and only read by the scroll listener.
     */
    boolean fin, loading;
    ArrayList<LecturaElectricaObject> arrayLecturas;
    LecturasElectricasAdapter lecturasElectricasAdapter;
    InstalacionObject instalacionSeleccionada;
    private LecturaElectricaObject lecturaSeleccionada;

    private ArrayList<InstalacionObject> arrayInstalaciones;

    private InstalacionesAdapter instalacionesAdapter;

    public Lecturas_electricas_fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lecturas_electricas, container, false);

        GlobalData.getInstance().setLastFragment(this);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("A message");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        btNuevaLectura = (Button) rootView.findViewById(R.id.btNuevaLectura);
        btNuevaLectura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nueva lectura
                Fragment fragment = null;
                fragment = new Lecturas_editar_fragment();

                Bundle args = new Bundle();
                // The editor gets the installation under the key "instalacion", read from this
                // fragment's own "id" argument.
                args.putInt("instalacion", getArguments().getInt("id"));
                fragment.setArguments(args);
                // replace plus addToBackStack means Back pops the editor and recreates this
                // fragment's view, which runs onCreateView and reloads the current year.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, fragment).addToBackStack(null).commit();
            }
        });

        fin = false;

        etAnoLectura = (EditText) rootView.findViewById(R.id.etAnoLectura);
        // The field starts at the same year that the first request at the end of onCreateView
        // uses, so what is shown matches what was fetched.
        etAnoLectura.setText(ANO_ACTUAL);

        etAnoLectura.setOnKeyListener(this);

        listView =  rootView.findViewById(R.id.list_view_lecturas_electricas);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getLecturas installs an identical click listener after every load, so taps
                // behave the same before and after a reload.
                menuItemClicked(position);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The list's own count is replaced by the data size, so the checks below compare
                // against the readings actually held.
                if (arrayLecturas != null)  {
                    totalItemCount = arrayLecturas.size();
                }

                if (view == listView) {
                    if (totalItemCount > 0 && loading == false && fin == false) {
                        // True when the last row is on screen, e.g. rows 5 to 9 visible out of 10
                        // gives 5 + 5 == 10.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {

                            // Ultimo Elemento mostrado actualmente
                            LecturaElectricaObject ultimo = arrayLecturas.get(arrayLecturas.size() - 1);
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes arrayLecturas directly because the adapter was built from that
                // same list.
                lecturaSeleccionada = arrayLecturas.get(position);
                // Copied into a final local so the dialog's callback deletes the reading pressed
                // now, even if lecturaSeleccionada changes before the user confirms.
                final int idLectura = lecturaSeleccionada.Lectura;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Eliminar")
                        .setMessage("¿Desea eliminar esta lectura?")
                        .setCancelable(true)
                        .setPositiveButton("Eliminar", new DialogInterface.OnClickListener(){
                            @Override public void onClick(DialogInterface dialog, int which) {

                                // The request queue is created once and reused.
                                if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                                // uri is a shared field, also overwritten by getLecturas; it holds
                                // whichever endpoint was built last.
                                uri = WebserviceConnection.getAbsoluteUrl("InstalacionesLecturasElectricasDelete/");

                                SharedPreferences extras = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                // Credentials come from default shared preferences; a missing user
                                // gives 0 and a missing hash an empty string.
                                Integer idUsuario = extras.getInt("usuario", 0);
                                String hash = extras.getString("hash", "");

                                Map<String, String> items = new HashMap<String, String>();
                                items.put("idUser", String.valueOf(idUsuario));
                                items.put("Hash", hash);
                                items.put("Lectura", String.valueOf(idLectura));

                                // The delete body is a single JSON object, unlike the list
                                // request, which wraps its object in an array.
                                JSONObject jRequest = new JSONObject(items);

                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, jRequest,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jResponse) {

                                                cerrarTeclado();

                                                // Reloads page 0 of the deleted reading's
                                                // installation for the year now in the field, so the
                                                // removed row disappears from the list.
                                                getLecturas(0, true, lecturaSeleccionada.Instalacion, etAnoLectura.getText().toString());
                                                Toast.makeText(getActivity(), "Lectura eliminada correctamente", Toast.LENGTH_SHORT).show();

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getActivity(), "No se pudo eliminar la lectura", Toast.LENGTH_LONG).show();
                                    }
                                }
                                );

                                requestQueue.add(request);
                            }
                        });
                builder.show();
                // Returning true consumes the long press so the ordinary item click does not also
                // open the image viewer.
                return true;
            }
        });

        // "nombre" is optional and only changes the action bar title; getArguments() must be
        // non-null here and in the button and key handlers.
        String nombreInstalacion = getArguments().getString("nombre");

        id = getArguments().getInt("id");

        if (nombreInstalacion != null) ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Lecturas: " + nombreInstalacion);
        getLecturas(0, true, id, ANO_ACTUAL);

        return rootView;
    }

    /**
     * Opens VerImagenes_fragment for the tapped reading, passing its Lectura number as "id". hide
     * plus add keeps this fragment and its loaded list alive underneath, unlike replace for the
     * editor, so Back shows the same list without a new request.
     */
    private void menuItemClicked(int position) {

        Log.i("Instalacion: ", "" + position);
        lecturaSeleccionada = arrayLecturas.get(position);

        Fragment fragment = null;
        fragment = new VerImagenes_fragment();
        Bundle args = new Bundle();

        args.putInt("id", lecturaSeleccionada.Lectura);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().hide(this).add(R.id.flContenedor, fragment).addToBackStack(null).commit();

        args.putInt("tipoDocumentos", 4);
    }

    /**
     * pagina is sent as "ordenPaginacion" and ano as "anho", unchanged. A modal progress dialog is
     * shown and stored in progressDialog so both response listeners can dismiss it.
     */
    protected void getLecturas(final int pagina, boolean cls, int instalacion, String ano) {

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);

        loading = true;

        // Created only when missing, so repeated loads and deletes reuse one queue until onDestroy
        // clears it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        uri = WebserviceConnection.getAbsoluteUrl("instalacioneslecturaselectricas/");

        SharedPreferences extras = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer idUsuario = extras.getInt("usuario", 0);
        String hash = extras.getString("hash", "");

        Map<String, String> items = new HashMap<String, String>();
        items.put("idUser", String.valueOf(idUsuario));
        items.put("Hash", hash);
        items.put("id", String.valueOf(instalacion));
        items.put("ordenPaginacion", String.valueOf(pagina));
        items.put("anho", ano);

        JSONObject jRequest = new JSONObject(items);
        JSONArray jArrayRequest = new JSONArray();

        try {
            // JsonArrayRequest needs a JSONArray body, so the parameter object goes in as element
            // 0; put with an explicit index declares JSONException, hence the try.
            jArrayRequest.put(0, jRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, uri, jArrayRequest,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jResponse) {
                        try {
                            // The whole list and adapter are replaced on each reply rather than
                            // appended to, so a reload shows only the readings just returned.
                            arrayLecturas = LecturaElectricaObject.lecturassArray(jResponse);
                            lecturasElectricasAdapter = new LecturasElectricasAdapter(getActivity(), arrayLecturas);

                            listView.setAdapter(lecturasElectricasAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    menuItemClicked(position);
                                }
                            });

                            // loading is reset and the dialog dismissed in both the success and
                            // the parse-failure branches, so a reply that cannot be parsed still
                            // closes the progress dialog.
                            loading = false;

                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;

                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error al obtener las lecturas", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // Shows Volley's own error message for network or HTTP failures.
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        );

        requestQueue.add(request);

    }

    /**
     * Hides the soft keyboard using the window token of the focused view; the null check stops
     * getWindowToken from being called on a missing view.
     */
    private void cerrarTeclado() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the given text in a dialog titled with the app name; its OK button only closes the
     * dialog.
     */
    private void showAlertDialog(String texto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(texto)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers; nulling the field means any later load would
        // build a fresh queue rather than use a stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Example: typing 2022 and pressing Enter requests page 0 of this installation with anho
        // "2022".
        String ano = etAnoLectura.getText().toString();

        if (etAnoLectura.getText().toString() != null && !etAnoLectura.getText().toString().isEmpty()){

            // Only ACTION_DOWN of Enter triggers the load, so the matching key-up event does not
            // send a second request.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){

                    getLecturas(0, true, getArguments().getInt("id"), ano);
            }
        }

        // Returning false leaves the key unconsumed, so the EditText still handles it normally.
        return false;
    }
}

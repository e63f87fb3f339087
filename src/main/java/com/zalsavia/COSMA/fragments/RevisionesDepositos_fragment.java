/*
 * Shows one year's deposit revisions, fetched from a web service, and lets the user open, create
 * or delete them. When the view is created, the year field is set to the current year and
 * getRevisionesDeposito posts the user id, the stored hash, that year and a paging order of 0. It
 * then shows the parsed response in a new list adapter. Tapping an item opens
 * RevisionDeposito_fragment with that object as an argument, the new-revision button opens it with
 * no arguments, and Enter on a four-character year reloads the list. A long press asks for
 * confirmation, posts a delete request and, on success, reloads the list for the year currently in
 * the field.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.zalsavia.COSMA.model.RevisionDepositoObject;
import com.zalsavia.COSMA.utils.RevisionesDepositosAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionesDepositos_fragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnKeyListener, AdapterView.OnItemLongClickListener {

    // CONSTANTES DE LA CLASE
    private final static String ANO_ACTUAL = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Set by the long-press handler to the item offered for deletion; only its revisionDeposito id
     * is used after that.
     */
    private RevisionDepositoObject revisionSeleccionda;
    /**
     * Volley queue shared by the list fetch and the delete call; whichever runs first creates it.
     */
    private RequestQueue requestQueue;
    /**
     * Rebuilt on every successful list response; the ListView takes its items from it, so click
     * handlers cast them to RevisionDepositoObject.
     */
    private RevisionesDepositosAdapter revisionesDepositosAdapter;

    private ListView lvRevisiones;
    private EditText etAnoRevision;
    private Button btnNuevaRevisionDeposito;
    /**
     * Holds the absolute URL of the latest delete request and is set just before that request is
     * built.
     */
    private String uri;

    /**
     * Set true when a list fetch starts and back to false once its success callback has run.
     */
    private boolean loading;
    /**
     * Modal dialog for a list fetch; each call creates a new one, and whichever callback runs
     * dismisses it.
     */
    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Records this fragment in the app-wide GlobalData singleton as the last fragment shown.
        GlobalData.getInstance().setLastFragment(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Listado de revisiones de depósito");

        View view = inflater.inflate(R.layout.fragment_revisiones_depositos, container, false);

        // Inicializar
        lvRevisiones = view.findViewById(R.id.lvRevisionesDeposito);
        etAnoRevision = view.findViewById(R.id.etAnoRevision);
        btnNuevaRevisionDeposito = view.findViewById(R.id.btnNuevaRevision);

        // Inicializar datos
        etAnoRevision.setText(ANO_ACTUAL);
        // Loads at once with the current year and order 0, so the list fills without any user
        // input.
        getRevisionesDeposito(ANO_ACTUAL, 0);

        // Eventos
        lvRevisiones.setOnItemClickListener(this);
        lvRevisiones.setOnItemLongClickListener(this);
        btnNuevaRevisionDeposito.setOnClickListener(this);
        // Key presses in the year field are routed to onKey, which reloads the list on Enter.
        etAnoRevision.setOnKeyListener(this);

        return view;
    }

    /**
     * Recupera los datos de la tabla de Revisiones de Depósito
     */
    private void getRevisionesDeposito(String ano, int orden) {
        // The indeterminate dialog covers the screen until one of the two response callbacks
        // dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                getString(R.string.buscando), true);

        loading = true;
        // Relative path that WebserviceConnection.getAbsoluteUrl turns into the full endpoint;
        // this local hides the uri field, which is left unchanged.
        String uri = "RevisionesDepositos/";

        // The queue is created on the first call and reused afterwards.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        // Preparar los parámetros para devolver
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Credentials come from the default shared preferences; if they are missing, 0 and an
        // empty string are sent in their place.
        Integer idUser = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");
        Integer ordenPaginacion = orden;
        // Every value is sent as a string; for example, order 0 goes out as "0" under
        // ordenPaginacion.
        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);
        params.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        params.put("anoRevision", ano);
        JSONObject jsonBody = new JSONObject(params);

        // The list endpoint receives a JSON array whose only element is the parameter object at
        // index 0; JSONArray.put(int, Object) declares JSONException, which is why the try is
        // needed.
        final JSONArray paramJSONArray = new JSONArray();
        try {
            paramJSONArray.put(0, jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl(uri), paramJSONArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try {
                            // The model does the parsing; an exception from parsing or from
                            // building the adapter goes to the catch below, which still dismisses
                            // the dialog and shows a toast.
                            ArrayList<RevisionDepositoObject> revisionesDepositosArray = RevisionDepositoObject.RevisionesDepositosArray(response);

                            // A new adapter replaces the old one instead of updating it, so the
                            // list always shows the latest response.
                            revisionesDepositosAdapter = new RevisionesDepositosAdapter(getActivity(), revisionesDepositosArray);
                            lvRevisiones.setAdapter(revisionesDepositosAdapter);

                            loading = false;
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error al cargar las revisiones", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only dismisses the dialog and shows a toast,
                        // leaving the previous list on screen.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Problemas de conexión", Toast.LENGTH_LONG).show();
                    }
                }
        );
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Opens the detail screen for the tapped revision, passing it as a Serializable under the key
     * revisionDepositoObject; the transaction goes on the back stack so Back returns to this list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // enviar a los detalles de esa revisión de depósito
        RevisionDeposito_fragment revisionDeposito_fragment = new RevisionDeposito_fragment();
        RevisionDepositoObject revisionDepositoObject = (RevisionDepositoObject) lvRevisiones.getItemAtPosition(pos);
        Bundle bundle = new Bundle();
        bundle.putSerializable("revisionDepositoObject", revisionDepositoObject);
        revisionDeposito_fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.flContenedor, revisionDeposito_fragment,
                "tagRevisionDeposito").addToBackStack(null).commit();
    }

    /**
     * Handles only the new-revision button, which opens the same detail fragment without setting
     * any arguments.
     */
    @Override
    public void onClick(View view) {
        // botón nueva revisión -> a vacío
        if (view.getId() == R.id.btnNuevaRevision) {
            RevisionDeposito_fragment revisionDeposito_fragment = new RevisionDeposito_fragment();
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, revisionDeposito_fragment,
                    "tagRevisionDeposito").addToBackStack(null).commit();
        }
    }

    /**
     * Reloads only when the field holds exactly four characters and the event is an Enter
     * key-down, so the key-up of the same press does not fetch again. It always returns false, so
     * the EditText still handles every key normally.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        String numero = etAnoRevision.getText().toString();
        // An empty field returns at once; text of any length other than four also ends in return
        // false, without a fetch.
        if (numero.equals(""))
            return false;
        else {
            if (numero.length() == 4) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // devolver los resultados
                    getRevisionesDeposito(etAnoRevision.getText().toString(), 0);
                    cerrarTeclado();
                }
            }
        }

        return false;
    }

    /**
     * Hides the soft keyboard using the window token of the view that has focus; if no view has
     * focus, it does nothing.
     */
    private void cerrarTeclado() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ?
                            null : getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Saves the pressed item and asks for confirmation; returning true consumes the press, so the
     * normal item click does not also open the detail screen.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // eliminar la revisión seleccionada
        revisionSeleccionda = (RevisionDepositoObject) adapterView.getItemAtPosition(i);
        // Copied into a final local so the dialog's anonymous listener can still use it after this
        // method returns.
        final int idRevisionDeposito = revisionSeleccionda.revisionDeposito;

        new AlertDialog.Builder(getActivity())
                .setTitle("Eliminar")
                .setMessage("¿Desea eliminar esta revisión de depósito?")
                .setCancelable(true)
                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // transmitimos los datos al servicio web
                        String uri = "RevisionesDepositosDelete/";

                        if (requestQueue == null)
                            requestQueue = Volley.newRequestQueue(getActivity());
                        // The absolute URL is written to the outer field through
                        // RevisionesDepositos_fragment.this, because the local uri above hides it.
                        RevisionesDepositos_fragment.this.uri = WebserviceConnection.getAbsoluteUrl(uri);

                        // Preparar los parámetros para devolver
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        Integer idUsuario = preferences.getInt("usuario", 0);
                        String hash = preferences.getString("hash", "");
                        Map<String, String> params = new HashMap<>();
                        params.put("idUser", String.valueOf(idUsuario));
                        params.put("Hash", hash);
                        params.put("idRevisionDeposito", String.valueOf(idRevisionDeposito));
                        JSONObject jsonBody = new JSONObject(params);

                        // Unlike the list fetch, the delete body is a single JSON object, not an
                        // array, and no progress dialog is shown.
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                RevisionesDepositos_fragment.this.uri, jsonBody,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response)
                                    {
                                        // The reply's content is not read; any success reply
                                        // reloads the list for whatever year is typed in the field
                                        // at that moment.
                                        String paramAno = etAnoRevision.getText().toString();
                                        getRevisionesDeposito(paramAno, 0);
                                        Toast.makeText(getActivity(), "Revisión eliminada correctamente", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Shows Volley's error message as the toast text.
                                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        requestQueue.add(jsonObjectRequest);
                    }
                })
                .show();

        return true;
    }
}

/*
 * A form fragment that creates or edits a weekly record by choosing a sector, subsector and street
 * from chained spinners, plus a date and an observation, then posting them to the
 * RegistrosSemanalesUpdate endpoint. onCreateView reads the record from the arguments and fills
 * the sector spinner; each sector choice fetches that sector's subsectors, and each subsector
 * choice fetches its streets. The fields SubSector and Calle carry the saved ids so the first
 * fetch after opening preselects them. On save, validarCampos gates the request, and a successful
 * response stores the returned id so checkCreacionEdicion switches the form from creation to
 * editing mode.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboObject;
import com.zalsavia.COSMA.model.RegistroSemanalObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.SpinnerMaestra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroSemanal_editarFragment extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {

    public static final String REGISTRO_SEMANAL = "RegistroSemanal";
    /**
     * Minimum gap in milliseconds between two accepted taps on the save button: 3 * 1000 = 3000
     * ms.
     */
    private static final long TIEMPO_MINIMO = 3 * 1000;
    /**
     * Static, so shared by both spinner fill methods and by every instance of this fragment; each
     * successful subsector or street response replaces it.
     */
    private static ArrayAdapter<ComboObject> comboAdapter;
    Spinner sector_spinner, subsector_spinner, calle_spinner;
    TextView tvregistroSemanal;
    EditText editar_fecha, editar_observaciones;
    /**
     * Zero means a new record; any other value is sent as RegistroSemanal on save and makes
     * checkCreacionEdicion choose editing mode.
     */
    public int registroSemanalID;
    private RequestQueue requestQueue;
    private static List<ComboObject> arrayComboObject;
    private SharedPreferences preferences;
    boolean edicion;
    Button guardarButton;
    /**
     * Street id to preselect on the next street fetch; seeded from the edited record and reset to
     * 0 once it has been used.
     */
    private int Calle = 0;
    /**
     * Subsector id to preselect on the next subsector fetch; seeded from the edited record and
     * reset to 0 once it has been used.
     */
    private int SubSector = 0;
    ProgressDialog progressDialog;
    boolean loading;
    /**
     * elapsedRealtime of the last accepted save tap; starts at 0 so the first tap is accepted
     * after 3 s of uptime.
     */
    private long ultimoClick = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragment_registros_semanales_editar, container, false);
        GlobalData.getInstance().setLastFragment(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // getArguments must be non-null here; a null parcel leaves registroSemanalID at 0, which
        // makes checkCreacionEdicion choose creation mode.
        RegistroSemanalObject registroSemanal = getArguments().getParcelable(REGISTRO_SEMANAL);
        if (registroSemanal != null) {
            registroSemanalID = registroSemanal.RegistroSemanal;
        }
        tvregistroSemanal = vista.findViewById(R.id.tvregistroSemanal);

        editar_fecha = vista.findViewById(R.id.editar_fecha);
        editar_fecha.setOnClickListener(this);

        sector_spinner = vista.findViewById(R.id.sector_spinner);
        subsector_spinner = vista.findViewById(R.id.subsector_spinner);
        calle_spinner = vista.findViewById(R.id.calle_spinner);
        editar_observaciones = vista.findViewById(R.id.editar_observaciones);

        guardarButton = vista.findViewById(R.id.guardarButton);
        guardarButton.setOnClickListener(this);

        // Must run after tvregistroSemanal and guardarButton are found, because it writes to both;
        // it also sets edicion, which the branch below reads.
        checkCreacionEdicion();

        if (edicion) {
            editar_fecha.setText(FechaObject.dateToFecha(registroSemanal.Fecha));
            editar_observaciones.setText(registroSemanal.Observacion);

            SpinnerMaestra.rellenarSpinner(sector_spinner, getActivity(), "RegistrosSemanalesSectoresCombo/", registroSemanal != null ? registroSemanal.Sector : 0);

            // Stored rather than applied now, because the subsector and street lists are fetched
            // only once a sector is selected in onItemSelected.
            SubSector = registroSemanal.Subsector;
            Calle = registroSemanal.Calle;
        } else {
            SpinnerMaestra.rellenarSpinner(sector_spinner, getActivity(), "RegistrosSemanalesSectoresCombo/", 0);
            // In a new record the lower levels stay disabled until onItemSelected receives a
            // sector at a position other than 0.
            subsector_spinner.setEnabled(false);
            calle_spinner.setEnabled(false);
        }

        // Only the sector and subsector spinners drive the chain; a street selection triggers no
        // fetch.
        sector_spinner.setOnItemSelectedListener(this);
        subsector_spinner.setOnItemSelectedListener(this);

        return vista;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editar_fecha:
                CalendarioTools.mostrarCalendario(editar_fecha, getFragmentManager());
                break;
            case R.id.guardarButton:

                // Preveenir el doble click
                if (SystemClock.elapsedRealtime() - ultimoClick < TIEMPO_MINIMO) {
                    break;
                }

                // The timestamp is taken before validation, so a tap that fails validation still
                // blocks the next 3 s; e.g. a tap at 10000 ms is accepted, one at 11500 ms is
                // ignored (1500 < 3000), and one at 13200 ms is accepted.
                ultimoClick = SystemClock.elapsedRealtime();

                if (validarCampos()) {
                    setRegistroSemanal();
                }

                break;


        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.sector_spinner:
                // Position 0 is skipped, so selecting the first entry neither enables nor
                // refreshes the lower spinners.
                if (position != 0) {
                    subsector_spinner.setEnabled(true);

                    int ID = ((ComboObject) sector_spinner.getItemAtPosition(position)).getId();
                    // The sector's ComboObject id is sent as SectorID, and SubSector is passed as
                    // the id to preselect; it is non-zero only on the first fetch after opening a
                    // record for editing.
                    rellenarSubsector_spinner(
                            subsector_spinner,
                            getActivity(),
                            "RegistrosSemanalesSubsectoresCombo/",
                            SubSector != 0 ? SubSector : 0,
                            ID
                    );
                    // A new sector invalidates the current street list, so the street spinner is
                    // hidden until a subsector is picked again.
                    calle_spinner.setVisibility(View.GONE);
                    // Clearing after the fetch is queued means later sector changes made by the
                    // user do not reselect the saved subsector.
                    SubSector = 0;
                }
                break;

            case R.id.subsector_spinner:
                // Makes the street spinner visible again after a sector change hid it.
                if (position != 0) {
                    calle_spinner.setEnabled(true);
                    calle_spinner.setVisibility(View.VISIBLE);

                    ComboObject combo = (ComboObject) subsector_spinner.getItemAtPosition(position);
                    int ID = combo.getId();
                    rellenarCalle_spinner(
                            calle_spinner,
                            getActivity(),
                            "RegistrosSemanalesCallesCombo/",
                            Calle != 0 ? Calle : 0,
                            ID
                    );
                    // Same one-shot use as SubSector: only the first street fetch preselects the
                    // saved street.
                    Calle = 0;
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }



    /**
     * Shows a non-cancellable-by-code progress dialog, builds a flat JSON object from the form and
     * stored credentials, and posts it; the result is handled asynchronously in the listeners
     * below.
     */
    protected void setRegistroSemanal() {
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.app_name),
                getString(R.string.guardando), true);
        loading = true;

        String Fecha = editar_fecha.getText().toString().trim();
        // Reads the id of the selected street; validarCampos has already checked that the street
        // spinner has a selected view before this runs.
        String Calle = String.valueOf(((ComboObject) calle_spinner.getSelectedItem()).getId());
        String Observacion = editar_observaciones.getText().toString().trim();

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer usuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        // Credentials come from default shared preferences, falling back to user 0 and an empty
        // hash when absent.
        Map<String, String> params = new HashMap<>();
        params.put("Usuario", String.valueOf(usuario));
        params.put("Hash", hash);
        params.put("RegistroSemanal", String.valueOf(registroSemanalID));
        params.put("Observacion", Observacion);
        params.put("Fecha", Fecha);
        params.put("Calle", Calle);

        JSONObject parametrosJSON = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("RegistrosSemanalesUpdate/"), parametrosJSON,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        ResultadoObject resultadoUpdateRegistroSemanal = new ResultadoObject(response);
                        progressDialog.dismiss();
                        // A form left while saving has no activity to report to.
                        if (getActivity() == null) return;
                        // Success requires both a non-zero Flag and an empty MensajeError; any
                        // other combination shows the generic failure dialog.
                        if (resultadoUpdateRegistroSemanal.Flag != 0 && resultadoUpdateRegistroSemanal.MensajeError.equals("")) {
                            Toast.makeText(getActivity(), "Registro semanal guardado correctamente", Toast.LENGTH_LONG).show();

                            cerrarTeclado();

                            // Storing the id returned by the server turns a newly created record
                            // into an edited one, so the next save sends this id and the title and
                            // button switch to editing mode.
                            registroSemanalID = resultadoUpdateRegistroSemanal.IDRegistroSemanal;
                            checkCreacionEdicion();

                        } else {
                            loading = false;
                            progressDialog.dismiss();
                            showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Guards against a response that arrives after the fragment has left its
                        // activity, as in the success listener.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        requestQueue.add(request);
    }

    /**
     * Returns true only when sector, subsector and street are all selected and the date is not
     * empty, marking each failing field with an error text.
     */
    private boolean validarCampos() {
        boolean valido = true;
        // Clears a stale date error before rechecking; spinner errors are cleared in the branches
        // below as each level passes.
        editar_fecha.setError(null);

        if (sector_spinner.getSelectedItemId() == 0 || sector_spinner.getSelectedView() == null) {
            if (sector_spinner.getSelectedView() != null) {
                ((TextView) sector_spinner.getSelectedView()).setError("Selecione un valor");
            }
            valido = false;
        } else {
            ((TextView) sector_spinner.getSelectedView()).setError(null);
            // The levels are checked in order: the subsector is examined only when the sector
            // passes, and the street only when the subsector passes, so e.g. sector at position 3
            // with subsector at position 0 marks the subsector, skips the street and returns
            // false.
            if (subsector_spinner.getSelectedItemId() == 0 && sector_spinner.getSelectedItemId() > 0 || subsector_spinner.getSelectedView() == null) {
                if (subsector_spinner.getSelectedView() != null) {
                    ((TextView) subsector_spinner.getSelectedView()).setError("Selecione un valor");
                }
                valido = false;
            } else {
                ((TextView) subsector_spinner.getSelectedView()).setError(null);
                // Both lower spinners use an ArrayAdapter, which reports an item's position as its
                // id, so a zero test here means the first entry is selected.
                if (calle_spinner.getSelectedItemId() == 0 && subsector_spinner.getSelectedItemId() > 0 || calle_spinner.getSelectedView() == null) {
                    if (calle_spinner.getSelectedView() != null) {
                        ((TextView) calle_spinner.getSelectedView()).setError("Selecione un valor");
                    }
                    valido = false;
                } else {
                    ((TextView) calle_spinner.getSelectedView()).setError(null);
                }
            }
        }
        // The date is checked regardless of the spinner results, so several errors can be shown at
        // once.
        if (editar_fecha.getText().toString().isEmpty()) {
            editar_fecha.setError("Campo Obligatorio");
            valido = false;
        }

        return valido;
    }

    /**
     * Chooses creation mode when registroSemanalID is 0 and editing mode otherwise, setting the
     * action bar title, record label and button text to match; the host activity must be an
     * AppCompatActivity with a support action bar.
     */
    protected void checkCreacionEdicion() {
        if (registroSemanalID == 0) {
            edicion = false;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.Nuevo_Registro_Semanal));
            tvregistroSemanal.setVisibility(View.GONE);
            guardarButton.setText(R.string.crear);
        } else {
            edicion = true;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.Editar_Registro_Semanal));
            tvregistroSemanal.setVisibility(View.VISIBLE);
            tvregistroSemanal.setText(getString(R.string.registroSemanal, registroSemanalID));
            guardarButton.setText(R.string.guardar);
        }
    }


    private void cerrarTeclado() {
        // Hides the keyboard only when some view holds focus, since its window token is needed to
        // close it.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            // No action is needed here: the dialog closes itself when its button
                            // is pressed.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    /**
     * Fetches the subsectors of sector ids into spinner and selects the entry whose ComboObject id
     * equals id; an id that matches nothing leaves the adapter's default selection.
     */
    public void rellenarSubsector_spinner(final Spinner spinner, final Context context, final String method, final int id, int ids) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Integer usuario = sp.getInt("usuario", 0);
        String hash = sp.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        // This endpoint reads the user as idUser, while the save request sends Usuario.
        params.put("idUser", String.valueOf(usuario));
        params.put("Hash", hash);
        params.put("SectorID", String.valueOf(ids));

        JSONObject parametrosJSON = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();

        try {
            // The parameters are sent as a JSON array holding a single object at index 0.
            jsonArray.put(0, parametrosJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl(method), jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<ComboObject> comboArray = ComboObject.ComboArray(response);

                            // The parsed list is copied into the shared static list, which then
                            // backs a new adapter for this spinner.
                            arrayComboObject = new ArrayList<>();
                            for (ComboObject i : comboArray) {
                                arrayComboObject.add(i);
                            }

                            comboAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayComboObject);
                            spinner.setAdapter(comboAdapter);


                            // Stops at the first match, so with duplicate ids the earliest entry
                            // is chosen; with id 0 it selects the first item whose id is 0, if
                            // any.
                            for (int i = 0; i < spinner.getCount(); i++) {
                                int itemId = ((ComboObject) spinner.getItemAtPosition(i)).getId();
                                if (itemId == id) {
                                    spinner.setSelection(i);
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same flow as rellenarSubsector_spinner, but for the streets of subsector ids, selecting the
     * entry whose ComboObject id equals id.
     */
    public void rellenarCalle_spinner(final Spinner spinner, final Context context, final String method, final int id, int ids) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Integer usuario = sp.getInt("usuario", 0);
        String hash = sp.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(usuario));
        params.put("Hash", hash);
        // The parent id is sent as SubSectorID for this endpoint.
        params.put("SubSectorID", String.valueOf(ids));

        JSONObject parametrosJSON = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray.put(0, parametrosJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl(method), jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<ComboObject> comboArray = ComboObject.ComboArray(response);

                            arrayComboObject = new ArrayList<>();
                            for (ComboObject i : comboArray) {
                                arrayComboObject.add(i);
                            }

                            comboAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayComboObject);
                            spinner.setAdapter(comboAdapter);


                            // First match wins here as well; when Calle was reset to 0, only an
                            // entry with id 0 could be preselected.
                            for (int i = 0; i < spinner.getCount(); i++) {
                                int itemId = ((ComboObject) spinner.getItemAtPosition(i)).getId();
                                if (itemId == id) {
                                    spinner.setSelection(i);
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

}

/*
 * Creates or edits an electrical meter reading for an installation and sends it to a web service
 * through Volley. onCreateView reads the "lectura" parcelable argument, and checkCreacionEdicion
 * uses its presence to choose edit or creation mode. Pressing save checks that the date and
 * General fields are filled, then compruebaLimites posts the values to a limits endpoint. An empty
 * reply message leads straight to setLectura. A non-empty one opens a dialog whose confirm button
 * sets aviso to "1" before saving. The callbacks share the edicion, cambios, loading and aviso
 * fields and one lazily created request queue, which onDestroy stops.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zalsavia.COSMA.lib.DatePickerFragment;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.LecturaElectricaObject;
import com.zalsavia.COSMA.model.ResultadoObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lecturas_editar_fragment  extends Fragment implements View.OnClickListener {
    /**
     * Reading passed in the arguments; null means a new reading is being created. getLectura
     * replaces it when the server returns exactly one reading.
     */
    LecturaElectricaObject lectura;
    /**
     * Set to true only after a successful save. Together with edicion, it decides whether
     * onBackPressed hands the reading back to the activity.
     */
    boolean cambios;

    EditText etLecturaNuevaFecha, etLecturaNuevaGeneral, etLecturaNuevaFase1, etLecturaNuevaFase2;
    ImageButton btnLecturaNueva_clearFase1,btnLecturaNueva_clearFase2, btnLvecturaNueva_clearGeneral;

    Button guardarButton;
    /**
     * edicion is set only by checkCreacionEdicion. loading becomes true when a request starts and
     * false in most of the completion paths.
     */
    boolean edicion, loading;
    ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private String uri;
    /**
     * Sent as the "aviso" parameter. It starts as "0" and becomes "1" once the user confirms
     * saving despite exceeded limits, and it keeps that value for later saves from this fragment
     * instance.
     */
    private String aviso="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lectura_editar, container, false);
        // Registers this fragment globally as the last one shown, before any view setup.
        GlobalData.getInstance().setLastFragment(this);
        Bundle bundle = getArguments();
        // getArguments must be non-null because getParcelable is called on it directly. A missing
        // "lectura" key gives null and therefore creation mode.
        lectura = (LecturaElectricaObject) bundle.getParcelable("lectura");

        guardarButton = (Button) view.findViewById(R.id.editar_lectura_guardar_button);
        guardarButton.setOnClickListener(this);

        etLecturaNuevaFecha = (EditText) view.findViewById(R.id.editar_lectura_edit_fecha);
        etLecturaNuevaGeneral = (EditText) view.findViewById(R.id.etLecturaNuevaGeneral);
        etLecturaNuevaFase1 = (EditText) view.findViewById(R.id.etLecturaNuevaFase1);
        etLecturaNuevaFase2 = (EditText) view.findViewById(R.id.etLecturaNuevaFase2);

        etLecturaNuevaFecha.setOnClickListener(this);
        btnLecturaNueva_clearFase1 = (ImageButton) view.findViewById(R.id.lecturaNueva_clearFase1);
        btnLecturaNueva_clearFase2 = (ImageButton) view.findViewById(R.id.lecturaNueva_clearFase2);
        btnLvecturaNueva_clearGeneral = (ImageButton) view.findViewById(R.id.lecturaNueva_clearGeneral);
        btnLecturaNueva_clearFase1.setOnClickListener(this);
        btnLecturaNueva_clearFase2.setOnClickListener(this);
        btnLvecturaNueva_clearGeneral.setOnClickListener(this);

        // Must run after guardarButton and etLecturaNuevaFecha are assigned, because it writes to
        // both.
        checkCreacionEdicion();

        // In edit mode the date field gets the same value checkCreacionEdicion already wrote. In
        // creation mode it gets today's date with day and month padded to two digits.
        if (edicion) {
            etLecturaNuevaFecha.setText(FechaObject.dateToFecha(lectura.Fecha));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            etLecturaNuevaFecha.setText(sdf.format(Calendar.getInstance().getTime()));
        }

        return view;
    }

    /**
     * Chooses the mode from whether lectura is null, then sets edicion, the action bar title and
     * the save button label. The cast requires the host to be an AppCompatActivity with a support
     * action bar. getLectura calls this again after a reply, so the mode can switch at runtime.
     */
    protected void checkCreacionEdicion() {
        if (lectura == null) {
            edicion = false;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.nueva_lectura));
            guardarButton.setText(R.string.crear);
        } else {
            edicion = true;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.editar_lectura));
            guardarButton.setText(R.string.guardar);

            etLecturaNuevaFecha.setText(FechaObject.dateToFecha(lectura.Fecha));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id: the date field, the save button and the three clear
        // buttons all share this listener.
        switch (v.getId()) {
            case R.id.editar_lectura_edit_fecha:
                showDatePickerDialog(etLecturaNuevaFecha);
                break;
            case R.id.editar_lectura_guardar_button:
                    String fecha_general = etLecturaNuevaFecha.getText().toString();
                    String valor_general = etLecturaNuevaGeneral.getText().toString();

                    // Only the date and General fields are required. The two phase fields may be
                    // blank and are then sent as empty strings.
                    if(fecha_general.equals("") || valor_general.equals("")){
                        Toast.makeText(getActivity(), "Debe completar el campo 'General'",Toast.LENGTH_LONG).show();
                    }else{
                        // The reading is not saved here. The limits check runs first and calls
                        // setLectura from its reply.
                        compruebaLimites();
                    }
                break;
            case R.id.lecturaNueva_clearFase1:
                etLecturaNuevaFase1.setText("");
                break;
            case R.id.lecturaNueva_clearFase2:
                etLecturaNuevaFase2.setText("");
                break;
            case R.id.lecturaNueva_clearGeneral:
                etLecturaNuevaGeneral.setText("");
        }
    }

    /**
     * Opens a DatePickerFragment and writes the chosen date into the given field as day/month/year
     * without padding. The picker's month is zero-based, hence the +1: year 2023, month 0, day 7
     * gives "7/1/2023".
     */
    private void showDatePickerDialog(final EditText editText) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String selectedDate = day + "/" + (month + 1) + "/" + year;
                editText.setText(selectedDate);
            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * With no fragment back-stack entries, it finishes through the activity's back handling.
     * Before that, if editing and a save succeeded, it passes lectura back as the "lectura" extra
     * with RESULT_OK. Otherwise it only pops the top back-stack entry.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (edicion && cambios) {
                Intent it=new Intent();
                it.putExtra("lectura", lectura);
                getActivity().setResult(Activity.RESULT_OK,it);
            }

            super.getActivity().onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Saves using the current date and General text; the phase values are read inside setLectura.
     */
    protected void guardar() {
        setLectura(etLecturaNuevaFecha.getText().toString(), etLecturaNuevaGeneral.getText().toString());
    }

    /**
     * Shows a non-cancelable progress dialog and builds a flat JSON object from credentials, the
     * form values, the installation id and aviso. It then posts that object to the lecturas update
     * endpoint. Date and General come in as arguments, while the phase values are read from their
     * fields at call time.
     */
    protected void setLectura( String edit_fecha,  String edit_valor1) {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        loading = true;
        String edit_valor2 = etLecturaNuevaFase1.getText().toString();
        String edit_valor3 = etLecturaNuevaFase2.getText().toString();

        // The request queue is created once and reused.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Credentials come from default shared preferences. The user id falls back to 0 and the
        // hash to an empty string when not stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer user = preferences.getInt("usuario",0);
        String hash = preferences.getString("hash","");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(user));
        params.put("Hash", hash);
        params.put("fecha", edit_fecha);
        params.put("valor1", edit_valor1);
        params.put("valor2", edit_valor2);
        params.put("valor3", edit_valor3);
        // Installation id comes from the "instalacion" argument; Bundle.getInt gives 0 if the key
        // is absent.
        params.put("instalacion", Integer.toString(getArguments().getInt("instalacion")));
        // Tells the server whether the user accepted the limit warning.
        params.put("aviso", aviso);
        JSONObject jsonParams = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("instalacionesLecturasElectricasUpdate/"), jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ResultadoObject resultado = new ResultadoObject(response);

                        progressDialog.dismiss();
                        // The save counts as failed when Flag is 0 or MensajeError is non-empty.
                        // The alert is shown and the form stays open, so the user can retry.
                        if (resultado.Flag == 0 || !resultado.MensajeError.equals("")) {
                            loading = false;
                            progressDialog.dismiss();
                            showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                        } else {
                            Toast.makeText(getActivity(), "Lectura guardada correctamente", Toast.LENGTH_LONG).show();
                            // cambios lets onBackPressed report the edit later. The keyboard is
                            // hidden before the fragment is popped from the back stack.
                            cambios = true;
                            cerrarTeclado();

                            getFragmentManager().popBackStack();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog is closed and Volley's error message is
                // shown; nothing is marked as changed.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

        });
        requestQueue.add(request);
    }

    /**
     * Fetches a reading by id from the "lecturas/" endpoint, sending 0 as the id when no reading
     * is held. The parameters object is wrapped as the only element of a JSON array.
     */
    protected void getLectura(int idInspeccion) {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        loading = true;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        int idLectura = (lectura == null) ? 0 : lectura.Lectura;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer user = preferences.getInt("usuario",0);
        String hash = preferences.getString("hash","");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(user));
        params.put("Hash", hash);
        params.put("idLectura", String.valueOf(idLectura));

        JSONObject jsonParams = new JSONObject(params);

        JSONArray jsonArrayParams = new JSONArray();

        try {
            // Index 0 of an empty JSONArray makes the parameters object its single element.
            jsonArrayParams.put(0, jsonParams);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("lecturas/"), jsonArrayParams,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        ArrayList<LecturaElectricaObject> a = null;
                        try {
                            a = LecturaElectricaObject.lecturassArray(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("Lecturas Descargados: " + a.size());
                        // lectura is replaced only when exactly one reading comes back; any other
                        // count keeps the current one.
                        if (a.size() == 1) {
                            lectura = a.get(0);
                        }

                        // The message is picked from edicion as it was before the reply.
                        // checkCreacionEdicion then re-evaluates the mode, so a reading received
                        // in creation mode turns the screen into edit mode.
                        showAlertDialog(getString(edicion ? R.string.la_lectura_se_ha_modificado_correctamente : R.string.la_inspeccion_se_ha_creado_correctamente));
                        checkCreacionEdicion();

                        loading = false;
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(request);
    }

    /**
     * Shows a simple alert titled with the app name, whose Ok button only closes it.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus, using that view's
     * window token.
     */
    private void cerrarTeclado(){
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Sends user, hash, installation id and the three values, as a single-element JSON array, to
     * the limits endpoint. The reply's first element is read as a message string that decides
     * whether to warn before saving.
     */
    private void compruebaLimites() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), "Conectando", true);
        loading = true;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Integer user = preferences.getInt("usuario",0);
        String hash = preferences.getString("hash","");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(user));
        params.put("Hash", hash);
        params.put("idInstalacion", Integer.toString(getArguments().getInt("instalacion")));
        params.put("valor1", etLecturaNuevaGeneral.getText().toString());
        params.put("valor2", etLecturaNuevaFase1.getText().toString());
        params.put("valor3", etLecturaNuevaFase2.getText().toString());

        JSONObject jsonParams = new JSONObject(params);

        JSONArray jsonArrayParams = new JSONArray();

        try {
            jsonArrayParams.put(0, jsonParams);
        } catch (
                JSONException e1) {
            e1.printStackTrace();
        }

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("InstalacionesLecturasElectricasLimites/"), jsonArrayParams,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // A non-empty message means the reading exceeds the installation limits
                            String mensaje = response.getString(0);

                            // The progress dialog is closed before either branch because
                            // setLectura opens its own.
                            loading = false;
                            progressDialog.dismiss();

                            if(!mensaje.equals("")){
                                // Not cancelable, so the user must choose. Guardar sets aviso to
                                // "1" and saves with the current field values; Cancelar leaves the
                                // form as it is without saving.
                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setTitle("Límites sobrepasados")
                                        .setMessage(mensaje)
                                        .setCancelable(false)
                                        .setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                aviso = "1";
                                                setLectura(etLecturaNuevaFecha.getText().toString(),etLecturaNuevaGeneral.getText().toString());
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();

                            }else {
                                // No limits were exceeded, so the reading is saved with aviso
                                // unchanged.
                                setLectura(etLecturaNuevaFecha.getText().toString(),etLecturaNuevaGeneral.getText().toString());
                            }
                        } catch (Exception e) {
                            // If the reply cannot be read, for example an empty array where
                            // getString(0) throws, the dialog is closed and nothing is saved or
                            // shown.
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a connection-problem toast appears and no save is
                // attempted.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Problemas de conexión", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Stops the shared queue when the fragment is destroyed, so no further queued requests are
     * dispatched from it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}

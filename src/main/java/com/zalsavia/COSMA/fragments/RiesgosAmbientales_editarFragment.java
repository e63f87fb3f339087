/*
 * Edit screen for one environmental risk, received as a Parcelable argument under
 * RIESGOS_AMBIENTALES. onCreateView reads the risk, fills the read-only labels and the editable
 * event date, completion date and observations, and sends every button and date tap to one onClick
 * switch. Saving needs a non-empty event date; it hides the save button and posts the edited
 * fields, with the user's id and hash, to an update endpoint. Both response callbacks show the
 * button again. The image and document buttons open viewer fragments for riesgoID.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.model.RiesgosObject;
import com.zalsavia.COSMA.utils.CalendarioTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RiesgosAmbientales_editarFragment extends Fragment implements
        View.OnClickListener, TextWatcher {

    /**
     * Argument key under which callers put the RiesgosObject; it is read back with getParcelable.
     */
    public static final String RIESGOS_AMBIENTALES = "RiesgosAmbientales";

    /**
     * Assigned in onCreateView, while setRiesgosAmbientales reads the preferences into a local of
     * its own.
     */
    private SharedPreferences preferences;
    TextView tvRiesgo;
    TextView tvRiesgo_LugarInspeccion;
    TextView tvRiesgo_Medida;
    TextView tvRiesgo_Accion;
    TextView tvriesgo_Fecha_Creacion;
    EditText editarRiesgos_fechaEvento;
    EditText editarRiesgos_fechaRealizacion;
    EditText editarRiesgos_observaciones;
    ImageButton riesgosAmbientales_button_clear_fecha_realizacion;
    ImageButton Riesgos_Ambientales_subir_imagen_button;
    ImageButton Riesgos_Ambientales_subir_Documento_button;
    Button guardarButton;
    /**
     * Copied from riesgosObject.Riesgo when the argument is present and keeps its default of 0
     * otherwise; it names the risk in the update request and in the viewer arguments.
     */
    public int riesgoID;
    ProgressDialog progressDialog;
    /**
     * Set true when a save starts and set back to false only on the path where the response Flag
     * is 0.
     */
    boolean loading;
    private RequestQueue requestQueue;
    RiesgosObject riesgosObject = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_riesgos_ambientales_editar, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.editar_riesgo);
        GlobalData.getInstance().setLastFragment(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Bundle bundle = getArguments();
        // Assumes getArguments() is non-null; the risk is the Parcelable stored under
        // RIESGOS_AMBIENTALES.
        riesgosObject = bundle.getParcelable(RIESGOS_AMBIENTALES);

        // Color de fondo blanco
        view.setBackgroundColor(Color.WHITE);

        if (riesgosObject != null)
            riesgoID = riesgosObject.Riesgo;

        tvRiesgo_LugarInspeccion = view.findViewById(R.id.tvRiesgo_LugarInspeccion);
        tvRiesgo_Medida = view.findViewById(R.id.tvRiesgo_Medida);
        tvRiesgo = view.findViewById(R.id.tvRiesgo);
        tvRiesgo_Accion = view.findViewById(R.id.tvRiesgo_Accion);
        tvriesgo_Fecha_Creacion = view.findViewById(R.id.tvriesgo_Fecha_Creacion);

        editarRiesgos_observaciones = view.findViewById(R.id.editarRiesgos_observaciones);
        editarRiesgos_fechaEvento = view.findViewById(R.id.editarRiesgos_fechaEvento);
        // Tapping a date field opens a calendar picker through onClick.
        editarRiesgos_fechaEvento.setOnClickListener(this);
        // Both date fields register this fragment as a TextWatcher, whose three callbacks are
        // empty, so text changes start nothing else.
        editarRiesgos_fechaEvento.addTextChangedListener(this);
        editarRiesgos_fechaRealizacion = view.findViewById(R.id.editarRiesgos_fechaRealizacion);
        editarRiesgos_fechaRealizacion.setOnClickListener(this);
        editarRiesgos_fechaRealizacion.addTextChangedListener(this);
        guardarButton = view.findViewById(R.id.guardarButton);
        guardarButton.setOnClickListener(this);
        Riesgos_Ambientales_subir_imagen_button = view.findViewById(R.id.Riesgos_Ambientales_subir_imagen_button);
        Riesgos_Ambientales_subir_imagen_button.setOnClickListener(this);
        Riesgos_Ambientales_subir_Documento_button = view.findViewById(R.id.Riesgos_Ambientales_subir_Documento_button);
        Riesgos_Ambientales_subir_Documento_button.setOnClickListener(this);
        riesgosAmbientales_button_clear_fecha_realizacion = view.findViewById(R.id.riesgosAmbientales_button_clear_fecha_realizacion);
        riesgosAmbientales_button_clear_fecha_realizacion.setOnClickListener(this);

        // The id is shown through a format string resource, and each date is turned into display
        // text by FechaObject.dateToFecha.
        tvRiesgo.setText(getString(R.string.idRiesgo, riesgosObject.Riesgo));
        tvRiesgo_LugarInspeccion.setText(riesgosObject.Lugar);
        tvRiesgo_Medida.setText(riesgosObject.Medida);
        tvRiesgo_Accion.setText(riesgosObject.AccionRealizar);
        tvriesgo_Fecha_Creacion.setText(FechaObject.dateToFecha(riesgosObject.FechaCreacionInterna));

        // Only these three editable fields are sent back on save; the labels above are for
        // display.
        editarRiesgos_fechaEvento.setText(FechaObject.dateToFecha(riesgosObject.Fecha));
        editarRiesgos_fechaRealizacion.setText(FechaObject.dateToFecha(riesgosObject.FechaRealizacion));
        editarRiesgos_observaciones.setText(riesgosObject.Observacion);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Switches on the view id: a date field opens a calendar bound to that EditText, save
        // validates first, and the clear button empties only the completion date text.
        FragmentManager fragmentManager;
        switch (view.getId()){
            case R.id.editarRiesgos_fechaRealizacion:
                fragmentManager = getFragmentManager();
                CalendarioTools.mostrarCalendario(editarRiesgos_fechaRealizacion, fragmentManager);
                break;
            case R.id.editarRiesgos_fechaEvento:
                fragmentManager = getFragmentManager();
                CalendarioTools.mostrarCalendario(editarRiesgos_fechaEvento, fragmentManager);
                break;
            case R.id.guardarButton:
                if (validarCampos()){
                    // Hiding the button stops a second tap from posting another save while one is
                    // pending; both callbacks make it visible again.
                    guardarButton.setVisibility(View.INVISIBLE);
                    setRiesgosAmbientales();
                }
                break;
            case R.id.Riesgos_Ambientales_subir_imagen_button:
                //Mostrar VISOR IMAGENES
                VerImagenes_fragment verImagenes_fragment = new VerImagenes_fragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", riesgoID);
                verImagenes_fragment.setArguments(bundle);
                // The image viewer is added on top while this fragment is hidden rather than
                // replaced, so this view and its typed values remain when Back pops the
                // transaction.
                getFragmentManager().beginTransaction().hide(this).add(R.id.flContenedor, verImagenes_fragment).addToBackStack(null).commit();
                bundle.putInt("tipoDocumentos", 3);
                break;
            case R.id.Riesgos_Ambientales_subir_Documento_button:
                //Mostrar VISOR DOC
                VerDocumentos_fragment verDocumentos_fragment = new VerDocumentos_fragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("id", riesgoID);
                bundle1.putInt("tipoDocumentos", 3);
                verDocumentos_fragment.setArguments(bundle1);
                // The document viewer replaces this fragment instead, receiving the risk id and
                // tipoDocumentos 3.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, verDocumentos_fragment).addToBackStack(null).commit();


                break;
            case R.id.riesgosAmbientales_button_clear_fecha_realizacion:
                // After clearing, the next save sends an empty FechaRealizacion.
                editarRiesgos_fechaRealizacion.setText("");
                break;
        }
    }

    /**
     * Builds the update request from the trimmed field values; dates are sent as the exact text in
     * the fields, as set by dateToFecha or the calendar picker.
     */
    protected void setRiesgosAmbientales(){

        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),
                getString(R.string.guardando),true);
        loading = true;
        String fechaEvento = this.editarRiesgos_fechaEvento.getText().toString().trim();
        String fechaRealizacion = this.editarRiesgos_fechaRealizacion.getText().toString().trim();
        String observaciones = editarRiesgos_observaciones.getText().toString().trim();

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        String uri = "RiesgosAmbientalesUpdate/";

        // Preparar los parámetros para devolver
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing credentials fall back to 0 and an empty string, which are still posted.
        Integer idUsuario = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(idUsuario));
        params.put("Hash", hash);
        // Parametros del riesgo seleccionado
        params.put("Riesgo",  String.valueOf(riesgoID));
        params.put("Fecha", fechaEvento);
        params.put("FechaRealizacion", fechaRealizacion);
        params.put("Observacion", observaciones);
        JSONObject jsonBody = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(uri), jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The outcome depends on Flag and MensajeError. For example, Flag 1 with
                        // an empty message takes the first branch: success toast, no dialog. A
                        // nonzero Flag with a message shows the same toast, the message in a
                        // dialog, and clears the completion date. Flag 0 shows a generic failure
                        // dialog.
                        ResultadoObject result = new ResultadoObject(response);

                        if (result.Flag != 0 && result.MensajeError.equals("")) {

                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Riesgo guardado correctamente", Toast.LENGTH_LONG).show();

                            cerrarTeclado();


                        } else {
                            if (result.Flag != 0 && result.MensajeError != "") {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "Riesgo guardado correctamente", Toast.LENGTH_LONG).show();
                                showAlertDialog(result.MensajeError);
                                // This clears only the field on screen; nothing is sent again.
                                editarRiesgos_fechaRealizacion.setText("");
                                cerrarTeclado();

                            } else {
                                loading = false;
                                progressDialog.dismiss();
                                showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                            }
                        }
                        // Runs after all three branches, so save is available again.
                        guardarButton.setVisibility(View.VISIBLE);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        // Shown again after a network failure so the user can retry.
                        guardarButton.setVisibility(View.VISIBLE);
                    }

                });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Only the event date is required. Any earlier error is cleared first, so a field that is now
     * filled loses its marker. An empty field gets the error and makes the method return false.
     */
    private boolean validarCampos(){
        boolean campos = true;
        editarRiesgos_fechaEvento.setError(null);

        if(this.editarRiesgos_fechaEvento.getText().toString().isEmpty()){
            editarRiesgos_fechaEvento.setError("Campo Obligatorio");
            campos = false;
        }
        return campos;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; if no view has focus, it does
     * nothing.
     */
    private void cerrarTeclado(){
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ?
                            null : getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Informational dialog titled with the app name; the Ok button's listener is empty, so
     * pressing it only closes the dialog.
     */
    private void showAlertDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Empty TextWatcher callbacks, needed only to satisfy the interface.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}

/*
 * Shows sampling records filtered by year, month and sampling point, and lets the user open,
 * create, delete or print them. Each list load posts the three filters to the web service and
 * swaps in a fresh adapter. The delete and report paths post to their own endpoints. All three
 * paths share one lazily created Volley queue and one progress-dialog field. Every request carries
 * the user id and hash read from the default shared preferences. The report comes back as Base64
 * text, is written as a PDF under Downloads/Organolepticos and is handed to a PDF viewer.
 */
package com.zalsavia.COSMA.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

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
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboPuntoMuestreoObject;
import com.zalsavia.COSMA.model.OrganolepticoObject;
import com.zalsavia.COSMA.utils.OrganolepticosAdapter;
import com.zalsavia.COSMA.utils.SpinnerPuntoMuestreo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener for all of its widgets, so one instance handles selections on both
 * spinners, taps and long presses on the list, both buttons and key events on the year field.
 * onClick and the other handlers tell the sources apart only where they need to.
 */
public class Organolepticos_fragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener {
    private EditText etOrganolepticosAnho;
    private Spinner spOrganolepticosMes;
    private Spinner spOrganolepticosPuntoMuestreo;
    private ListView lvOrganolepticos;
    private Button btnNuevoOrganoleptico;
    private Button btnObtenerInformeOrganolepticos;
    /**
     * Static final, so it is computed once when the class is initialised and then reused each time
     * the view is rebuilt.
     */
    private static final String ANO_ACTUAL = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    private OrganolepticoObject organolepticoSeleccionado;
    private RequestQueue requestQueue;
    private String uri;
    private ProgressDialog progressDialog;
    /**
     * Set true when a list fetch starts and set false once a successful response has been handled.
     */
    private boolean loading;
    private OrganolepticosAdapter organolepticosAdapter;
    /**
     * Relative path handed to SpinnerPuntoMuestreo.rellenarSpinner to fill the sampling-point
     * combo.
     */
    private final String URL_PUNTOS_MUESTREO = "OrganolepticosComboPuntosMuestreo/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_organolepticos, container, false);
        spOrganolepticosMes = (Spinner) rootView.findViewById(R.id.spOrganolepticosMes);
        spOrganolepticosPuntoMuestreo = (Spinner) rootView.findViewById(R.id.spOrganolepticosPuntoMuestreo);
        lvOrganolepticos = (ListView) rootView.findViewById(R.id.lvOrganolepticos);
        btnNuevoOrganoleptico = (Button) rootView.findViewById(R.id.btnNuevoOrganoleptico);
        btnObtenerInformeOrganolepticos = (Button) rootView.findViewById(R.id.btnObtenerInformeOrganolepticos);
        etOrganolepticosAnho = (EditText) rootView.findViewById(R.id.etOrganolepticosAnho);

        // onCreateView makes no list fetch of its own, so the first load comes through
        // onItemSelected. The view is rebuilt when this fragment is popped back from the back
        // stack, so returning here resets the year to the current one and the month to the current
        // month.
        etOrganolepticosAnho.setText(ANO_ACTUAL);
        rellenarSpinnerMeses(spOrganolepticosMes);
        // The trailing 1 is passed through unchanged to the helper.
        SpinnerPuntoMuestreo.rellenarSpinner(spOrganolepticosPuntoMuestreo, getActivity(), URL_PUNTOS_MUESTREO,1);
        etOrganolepticosAnho.setOnKeyListener(this);
        spOrganolepticosPuntoMuestreo.setOnItemSelectedListener(this);
        spOrganolepticosMes.setOnItemSelectedListener(this);
        lvOrganolepticos.setOnItemLongClickListener(this);
        lvOrganolepticos.setOnItemClickListener(this);
        btnNuevoOrganoleptico.setOnClickListener(this);
        btnObtenerInformeOrganolepticos.setOnClickListener(this);
        GlobalData.getInstance().setLastFragment(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Análisis Organolépticos");

        return rootView;
    }

    /**
     * mes is 1-based, so March is sent as "numMes":"3". puntoMuestreo 0 is what callers pass when
     * no sampling point is selected. All six values are sent as strings inside one JSON object.
     * That object is wrapped as the only element of a JSON array, which becomes the POST body for
     * "organolepticos/".
     */
    private void getOrganolepticos(int anho, int mes, int puntoMuestreo, int ordenPaginacion, boolean origenSpinner) {

        // Kept in a field so that the response and error listeners can dismiss it.
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.app_name), getString(R.string.buscando), true);
        loading = true;
        // Shared with the report and delete requests. onDestroy stops and nulls the queue, so a
        // later call builds a new one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing keys fall back to the defaults given here rather than failing.
        Integer idUser = prefs.getInt("usuario", 0);
        String hash = prefs.getString("hash", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);
        params.put("ordenPaginacion", String.valueOf(ordenPaginacion));
        params.put("numAnho", String.valueOf(anho));
        params.put("numMes", String.valueOf(mes));
        params.put("puntoMuestreo", String.valueOf(puntoMuestreo));

        JSONObject jsonParams = new JSONObject(params);
        JSONArray jsonArray = new JSONArray();
        try {
            // If this put fails, the exception is only logged and the request is still sent with
            // an empty array.
            jsonArray.put(0, jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.POST, WebserviceConnection.getAbsoluteUrl("organolepticos/"), jsonArray, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Each successful response builds a new adapter, so the list shows
                            // exactly the returned rows. If parsing throws, the old adapter stays
                            // in place, and the dialog is still dismissed.
                            ArrayList<OrganolepticoObject> paList = OrganolepticoObject.organolepticosArray(response);
                            organolepticosAdapter = new OrganolepticosAdapter(getActivity(), paList);
                            lvOrganolepticos.setAdapter(organolepticosAdapter);
                            loading = false;
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The current list is left as it was; only the dialog and a toast react to
                        // the failure.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Problemas de conexión", Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(jsObjRequest);
    }

    /**
     * Spinner position i stands for month i+1 everywhere else in the fragment. That mapping holds
     * because the filter keeps the January-first order of getMonths and drops only empty names.
     */
    private void rellenarSpinnerMeses(Spinner spinner) {
        List<String> meses = new ArrayList<>();
        // getMonths() returns 13 entries in the default locale. For the Gregorian calendar the
        // last one is empty and is skipped.
        String[] look = new DateFormatSymbols().getMonths();
        for (int i = 0; i < look.length; i++) {
            if (!look[i].isEmpty()) {
                meses.add(look[i]);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, meses);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        // The default-locale name of the current month is matched against the adapter items. If no
        // item matches, the spinner keeps its first item.
        String curMonth = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        for (int i = 0; i < meses.size(); i++) {
            if (curMonth.equals(String.valueOf(dataAdapter.getItem(i)))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void cerrarTeclado() {
        // Only if some view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Downloads the report for the filters on screen. The body actually sent comes from the
     * getParams override below, which Volley reads when it builds the form body. The year, month
     * and point are therefore taken from the widgets at send time.
     */
    private void obtenerInforme() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // final so that the anonymous getParams override can capture them.
        final Integer idUser = prefs.getInt("usuario", 0);
        final String hash = prefs.getString("hash", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);
        // Stored in the shared uri field, which the delete path also overwrites.
        uri = WebserviceConnection.getAbsoluteUrl("OrganolepticosDocumentos/");
        JSONObject jsonParams = new JSONObject(params);
        StringRequest myReq = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        progressDialog.dismiss();
                        // requestPermissions returns at once; the grant result goes to the host
                        // activity with request code 1, and the write below runs without waiting
                        // for it.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        // The response is the PDF encoded in Base64
                        byte[] pdfAsBytes = Base64.decode(response.getBytes(), Base64.DEFAULT);
                        ComboPuntoMuestreoObject selectedItem = (ComboPuntoMuestreoObject) spOrganolepticosPuntoMuestreo.getSelectedItem();
                        Date date = new Date();
                        SimpleDateFormat formatoFecha = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat formatoHora = new SimpleDateFormat("HHmmss");
                        // The name is Organolepticos_<ddMMyy>_<HHmmss>.pdf. Two reports saved
                        // within the same second get the same name, and the later one overwrites
                        // the earlier.
                        String nombreFichero = "Organolepticos_" + formatoFecha.format(date) + "_" + formatoHora.format(date) + ".pdf";
                        String rutaDownloads = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).toString();
                        File files = new File(rutaDownloads);
                        // mkdirs also returns false when the folder already exists, so its result
                        // is ignored. A folder that truly cannot be created surfaces as the
                        // FileNotFoundException caught below.
                        files.mkdirs();
                        File carpeta = new File(rutaDownloads +"/Organolepticos");
                        carpeta.mkdirs();
                        //nombre del fichero
                        File file = new File(carpeta, nombreFichero);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                            FileOutputStream output = new FileOutputStream(file);
                            // The decoded bytes are written through output, and both streams are
                            // closed before the file is opened.
                            output.write(pdfAsBytes);
                            output.flush();
                            output.close();
                            bos.close();
                            //Abrimos el documento creado
                            abrirDocumento(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el informe", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el informe", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Month is the spinner position plus one, so the third item is sent as "3". The year
            // is sent as the raw text of the field.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUser", String.valueOf(idUser));
                params.put("Hash", hash);
                params.put("numAnho", etOrganolepticosAnho.getText().toString());
                params.put("numMes", ""+ (spOrganolepticosMes.getSelectedItemPosition()+1));
                // Requires a selected sampling point; unlike onItemSelected, this path has no 0
                // fallback.
                params.put("puntoMuestreo", "" + ((ComboPuntoMuestreoObject) spOrganolepticosPuntoMuestreo.getSelectedItem()).Id);
                return params;
            }
        };

        requestQueue.add(myReq);
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        int MesSeleccionado = spOrganolepticosMes.getSelectedItemPosition() + 1;
        // The sampling point is sent as the Id of the selected combo item, or 0 when none is selected.
        ComboPuntoMuestreoObject puntoSeleccionado = (ComboPuntoMuestreoObject) spOrganolepticosPuntoMuestreo.getSelectedItem();
        int idPuntoMuestreo = puntoSeleccionado != null ? puntoSeleccionado.getId() : 0;
        int anho;
        try {
            anho = Integer.parseInt(etOrganolepticosAnho.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        getOrganolepticos(anho, MesSeleccionado, idPuntoMuestreo, 0, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
        // The id is captured before the dialog opens, so the confirmation deletes the row that was
        // long-pressed even if the list is reloaded meanwhile.
        organolepticoSeleccionado = (OrganolepticoObject) adapterView.getItemAtPosition(pos);
        final int idOrgnaoleptico = organolepticoSeleccionado.Organoleptico;
        // The dialog has only a positive button; being cancelable, it is dismissed with back or an
        // outside tap and nothing is sent.
        new AlertDialog.Builder(getActivity())
                .setTitle("Eliminar")
                .setMessage("¿Desea eliminar este análisis organoléptico?")
                .setCancelable(true)
                .setPositiveButton("Eliminar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (requestQueue == null) {
                                    requestQueue = Volley.newRequestQueue(getActivity());
                                }
                                // Unlike the list request, the delete body is a single JSON
                                // object, not an array.
                                uri = WebserviceConnection.getAbsoluteUrl("OrganolepticosDelete/");
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                Integer idUser = prefs.getInt("usuario", 0);
                                String hash = prefs.getString("hash", "");
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("idUser", String.valueOf(idUser));
                                params.put("Hash", hash);
                                params.put("Organoleptico", String.valueOf(idOrgnaoleptico));
                                JSONObject jsonParams = new JSONObject(params);
                                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                        (Request.Method.POST, uri, jsonParams, new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // The filters are read when the response arrives,
                                                // not when the row was pressed. This reload parses
                                                // the year and dereferences the selected point
                                                // directly, so both need valid values at that
                                                // moment.
                                                int añoSeleccionado = Integer.parseInt(etOrganolepticosAnho.getText().toString());
                                                int MesSeleccionado = spOrganolepticosMes.getSelectedItemPosition() + 1;
                                                ComboPuntoMuestreoObject selectedItem = (ComboPuntoMuestreoObject) spOrganolepticosPuntoMuestreo.getSelectedItem();
                                                getOrganolepticos(añoSeleccionado, MesSeleccionado, selectedItem.getId(), 0, true);
                                                Toast.makeText(getActivity(), "Analisis eliminado correctamente", Toast.LENGTH_SHORT).show();
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                requestQueue.add(jsObjRequest);
                            }
                        }).show();
        // Returning true consumes the long press, so onItemClick is not also fired for it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNuevoOrganoleptico:
                Organoleptico_Fragment organoleptico_Fragment = new Organoleptico_Fragment();
                FragmentManager fragmentOrganolepticoManager = getFragmentManager();
                FragmentTransaction fragmentOrganolepticoTransaction = fragmentOrganolepticoManager.beginTransaction()
                        .replace(R.id.flContenedor, organoleptico_Fragment);
                // addToBackStack lets back return to this list. The list's view is rebuilt then,
                // which runs onCreateView again.
                fragmentOrganolepticoTransaction.addToBackStack(null).commit();
                break;
            case R.id.btnObtenerInformeOrganolepticos:
                obtenerInforme();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Organoleptico_Fragment organoleptico_Fragment = new Organoleptico_Fragment();
        OrganolepticoObject selectedItem = (OrganolepticoObject) lvOrganolepticos.getItemAtPosition(i);
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so the row object travels to the detail fragment
        // under the key "organolepticoObject".
        args.putSerializable("organolepticoObject", selectedItem);
        organoleptico_Fragment.setArguments(args);

        FragmentManager fragmentOrganolepticoManager = getFragmentManager();
        FragmentTransaction fragmentOrganolepticoTransaction = fragmentOrganolepticoManager.beginTransaction()
                .replace(R.id.flContenedor, organoleptico_Fragment);
        fragmentOrganolepticoTransaction.addToBackStack(null).commit();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String dato = etOrganolepticosAnho.getText().toString();
        if (dato != "" && dato.length() == 4) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                ComboPuntoMuestreoObject puntoSeleccionado = (ComboPuntoMuestreoObject) spOrganolepticosPuntoMuestreo.getSelectedItem();
                getOrganolepticos(Integer.parseInt(etOrganolepticosAnho.getText().toString()),
                        spOrganolepticosMes.getSelectedItemPosition() + 1,
                        puntoSeleccionado != null ? puntoSeleccionado.getId() : 0, 0, true);
                cerrarTeclado();
            }
        }
        // Returning false leaves the key event to the EditText's own handling as well.
        return false;
    }

    public void abrirDocumento(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Allow passing a file:// URI to the PDF viewer
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The viewer receives a plain file URI for the saved PDF, not a content URI.
        Uri path = Uri.fromFile(file);
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        objIntent.setDataAndType(path, "application/pdf");
        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Shows a message when no installed app handles application/pdf.
        try {
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir PDF", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}

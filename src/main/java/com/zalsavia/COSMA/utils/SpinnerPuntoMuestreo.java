/*
 * Fills a Spinner with ComboPuntoMuestreoObject items fetched from a web service, then selects the
 * item whose id matches a given value. The single entry point reads the stored user id and hash
 * from default SharedPreferences and posts them as JSON through a lazily created Volley queue. The
 * response callback parses the array, builds an adapter, attaches it and searches for the
 * requested id.
 */
package com.zalsavia.COSMA.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ComboPuntoMuestreoObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerPuntoMuestreo {
    private static List<ComboPuntoMuestreoObject> arrayComboObject;
    private static ArrayAdapter<ComboPuntoMuestreoObject> comboAdapter;
    private static RequestQueue requestQueue;

    /**
     * Runs asynchronously: the spinner is filled and selected only when the response arrives. Each
     * call reuses one shared queue and replaces the shared static list and adapter.
     */
    public static void rellenarSpinner(final Spinner mn, final Context context, final String url, final int idSelected) {

        if (requestQueue == null) {
            // The application context is used so that the static queue, which outlives this call,
            // holds no reference to the calling screen.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        SharedPreferences sharedPrefers = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, the user id defaults to 0 and is still sent.
        final Integer userId = sharedPrefers.getInt("usuario", 0);
        final String hash = sharedPrefers.getString("hash", "");

        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(userId));
        params.put("Hash", hash);

        JSONObject jsonParams = new JSONObject(params);
        JSONArray jArr = new JSONArray();


        try {
            // The body is a one-element array wrapping the credential object, e.g.
            // [{"idUser":"7","Hash":"…"}]; both values are sent as strings.
            jArr.put(0, jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The url argument is relative and is resolved through WebserviceConnection before
        // sending.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl(url), jArr, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {

                    // A parsing or adapter failure is caught below, so the spinner keeps whatever
                    // adapter it had before.
                    List<ComboPuntoMuestreoObject> composObject = ComboPuntoMuestreoObject.ComboPuntoMuestreoArray(response);

                    arrayComboObject = new ArrayList<>();

                    for (ComboPuntoMuestreoObject obj : composObject) {
                        arrayComboObject.add(obj);
                    }

                    comboAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayComboObject);

                    mn.setAdapter(comboAdapter);

                    // If no item has idSelected, setSelection is never called and the spinner
                    // stays on its default position.
                    for (int i = 0; i < mn.getCount(); i++) {
                        if (((ComboPuntoMuestreoObject) mn.getItemAtPosition(i)).getId() == idSelected) {
                            mn.setSelection(i);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(jsonRequest);
    }
}

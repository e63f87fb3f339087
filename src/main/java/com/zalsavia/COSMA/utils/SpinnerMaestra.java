/*
 * Fills a Spinner from a web service. rellenarSpinner posts the stored user id and hash to the URL
 * built from query. When the reply arrives, it turns the returned array into ComboObject entries,
 * installs them through a simple ArrayAdapter and selects the entry whose id equals idValue. The
 * call only queues the request, so the spinner is filled later, when the response listener runs.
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
import com.zalsavia.COSMA.model.ComboObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerMaestra {
    /**
     * Static state shared by every call. The queue is created once; the list and adapter are
     * replaced on each successful response, so the latest reply overwrites them.
     */
    private static RequestQueue requestQueue;
    private static List<ComboObject> arrayComboObject;
    private static ArrayAdapter<ComboObject> comboAdapter;

    public static void rellenarSpinner(Spinner spinnerTipo,final Context context, String query,int idValue){
        // One request queue, bound to the application context, is shared by all calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing preferences fall back to user 0 and an empty hash, and the request is still sent
        // with those values.
        Integer idUser = prefs.getInt(("usuario"), 0);
        String hash = prefs.getString("hash", "");

        final Map<String, String> request = new HashMap<>();
        request.put("idUser", String.valueOf(idUser));
        request.put("Hash", hash);
        // The body is a JSON array holding one object with string values; for example, user 42 is
        // sent as idUser "42" next to Hash.
        final JSONObject parametroBusqueda = new JSONObject(request);

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, parametroBusqueda);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl(query),jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray items) {
                        try{
                            ArrayList<ComboObject> _ComboObject = ComboObject.ComboArray(items);

                            // Entries are copied into a fresh list before wrapping, so the adapter
                            // does not share the list ComboArray returned.
                            arrayComboObject = new ArrayList<>();
                            for (ComboObject objCombo: _ComboObject) {
                                arrayComboObject.add(objCombo);
                            }

                            comboAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, arrayComboObject);
                            spinnerTipo.setAdapter(comboAdapter);
                            // Preselect the entry whose id matches idValue
                            for (int i = 0; i < spinnerTipo.getCount(); i++) {
                                ComboObject combo = (ComboObject)spinnerTipo.getItemAtPosition(i);
                                // The first match wins through break. With no match, setSelection
                                // is never called and the spinner keeps its default selection.
                                if (combo.getId() == idValue) {
                                    spinnerTipo.setSelection(i);
                                    break;
                                }
                            }
                        }catch (Exception e){
                            // A parse error or failed cast is only printed, so the spinner keeps
                            // whatever it showed before.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are dropped without any change to the spinner.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Volley runs the request asynchronously. The method returns before the spinner is filled,
        // so the selection cannot be read right after the call.
        requestQueue.add(jsonObjectRequest);
    }
}

/*
 * Reports a caught exception to the web service as a JSON POST to Error/, keyed by the user id and
 * hash kept in the default shared preferences. The static queue is built from the application
 * context, so it does not keep the activity passed to the first call alive.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class error {
    private static RequestQueue queue;

    /**
     * Posts the exception message with the stored user id and hash to Error/. The reply is only
     * logged and failures are only printed. All calls share one request queue.
     */
    public static void enviarError(final Activity activity, Exception exception){
        if (queue == null) {
            queue = Volley.newRequestQueue(activity.getApplicationContext());
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (activity);

        // Missing keys give user 0 and an empty hash.
        final Integer usuario = preferences.getInt("usuario", 0);

        final String hash = preferences.getString("hash", "");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("idUser", String.valueOf(usuario));
        // The hash goes under the key Hash here, not the userHash key that Riesgos_Fragment sends.
        postParam.put("Hash", hash);
        postParam.put("mensaje", exception.getMessage());


        JSONObject jsObj = new JSONObject(postParam);

        JsonObjectRequest obReq = new JsonObjectRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("Error/"), jsObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("*********onResponse");
                        ResultadoObject resultado = new ResultadoObject(response);
                        if(resultado.Flag != 0) {
                            int id = resultado.IDError;
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("*********************************");

                    }
                });

                queue.add(obReq);
    }
}

/*
 * Builds a Volley POST request that sends a string map as a JSON body and reports the outcome in
 * dialogs. request_setImagen shows a progress dialog as soon as it is called, before anything is
 * sent, so the caller has to add the returned request to a queue. Both listeners dismiss that
 * dialog and then use showAlertDialog to show a success, failure or error message.
 */
package com.zalsavia.COSMA.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.model.ResultadoObject;

import java.util.Map;

import org.json.JSONObject;

public class CustomRequest {

    private ProgressDialog progressDialog;
    private boolean loading;
    private RequestQueue requestQueue;

    public JsonObjectRequest request_setImagen(String url, Map<String,String> params, final Context contexto) {
        // Indeterminate spinner that stays up until one of the listeners below dismisses it.
        this.progressDialog = ProgressDialog.show(contexto, contexto.getString(R.string.app_name), contexto.getString(R.string.subiendo), true);
        this.loading = true;
        // The map becomes a flat JSON object in which each value is a string.
        JSONObject parametros = new JSONObject(params);
        JsonObjectRequest stringRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, parametros,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Paramos la carga
                        loading = false;
                        progressDialog.dismiss();
                        ResultadoObject resultado = new ResultadoObject(response);
                        // Only a Flag of 1 counts as success; any other value shows the failure
                        // message.
                        if (resultado.Flag == 1) {
                            showAlertDialog("La imagen se ha subido correctamente", contexto);
                        } else {
                            showAlertDialog("El proceso no se ha podido completar correctamente", contexto);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley routes network failures, server status failures and JSON parse
                        // failures here.
                        Log.d("Error", "Error Respuesta en JSON: " + error.getMessage() );
                        showAlertDialog("Error al guardar la imagen", contexto);
                        progressDialog.dismiss();
                    }
                }
        );
        //Nos devuelve el request
        return stringRequest;
    }

    /**
     * Modal message titled with the app name; the Ok button only closes it, because its listener
     * does nothing.
     */
    private void showAlertDialog(String mensaje, Context contexto) {
        new AlertDialog.Builder(contexto)
                .setTitle(R.string.app_name)
                .setMessage(mensaje)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Ok
                    }
                })
                .show();
    }
}

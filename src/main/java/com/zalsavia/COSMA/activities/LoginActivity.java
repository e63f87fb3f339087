/*
 * Signs a user in against the web service and then opens MainActivity. On start it either clears
 * the stored session or, when a name and password are already stored, opens MainActivity at once
 * and repeats the login with them; otherwise the user types credentials and taps the button. Both
 * paths POST userName and userPass as JSON to "usuarios/", turn the reply into a UsuarioObject and
 * pass it to checkUser, which saves the session and moves on or shows an error. A ProgressDialog
 * is shown before each request and dismissed by whichever callback runs.
 */
package com.zalsavia.COSMA.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.MainActivity;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.UsuarioObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button loginButton;
    private ImageView imageView;
    private TextView userTextView;
    private TextView passTextView;
    /**
     * Set as the login button's view tag in onCreate and matched in onClick's switch, so both uses
     * must stay equal.
     */
    private final int LOGIN_BUTTON_TAG = 21;

    /**
     * Set by login and loginButtonClicked before the request is queued; goToLogin,
     * goToConexionError and goToLoginError dismiss it, so they rely on one of those two having run
     * first.
     */
    ProgressDialog progressDialog;
    boolean loading;

    /**
     * Created lazily by loginButtonClicked and reused on later taps; login always replaces it with
     * a new queue.
     */
    private RequestQueue requestQueue;
    private SharedPreferences preferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // requestFeature has to come before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_login);

        imageView = (ImageView) findViewById(R.id.imageView);
        userTextView = (TextView) findViewById(R.id.textView_user);
        passTextView = (TextView) findViewById(R.id.textView_password);
        loginButton = (Button) this.findViewById(R.id.login_button);

        this.loginButton.setOnClickListener(this);
        this.loginButton.setTag(LOGIN_BUTTON_TAG);

        Intent intent = getIntent();

        Boolean pedir = intent.getBooleanExtra("pedirsesion", false);

        this.imageView.setImageResource(R.drawable.cosma_logo);

        // The session is reset when the caller passes pedirsesion=true or any of userName,
        // userPass or admin was never stored; every key is written with an empty or zero value so
        // later reads find a defined value.
        if (pedir || !preferences.contains("userName") || !preferences.contains("userPass") || !preferences.contains("admin")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("usuario", 0);
            editor.putString("userName", "");
            editor.putString("userPass", "");
            editor.putString("hash", "");
            editor.putBoolean("admin", false);
            editor.apply();
        } else {
            // With both stored strings non-empty, MainActivity opens straight away and the stored
            // credentials are sent again; if either is empty the login form just stays on screen.
            String name = preferences.getString("userName", "");
            String pass = preferences.getString("userPass", "");
            Boolean admin = preferences.getBoolean("admin", false);
            if (!name.isEmpty() && !pass.isEmpty()) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("admin", admin);
                startActivity(mainIntent);
                // Because userName is already stored on this path, goToLogin will not overwrite it
                // with the empty text fields.
                login(name, pass);
            }
        }

        loading = false;
    }

    @Override
    public void onClick(View v) {
        // Every view routed here must carry an Integer tag, or the unboxing cast fails.
        int buttonTag = (Integer) v.getTag();

        switch (buttonTag) {
            case LOGIN_BUTTON_TAG: {

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                // With no active, connected network the request is never sent and only the network
                // error alert appears.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    loginButtonClicked(v);
                }else
                {
                    showAlertDialog(getResources().getString(R.string.network_error));
                }
            }
        }
    }

    /**
     * Left empty so Back does nothing on the login screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends the given credentials instead of the field text; used for the stored-credential login
     * in onCreate.
     */
    public void login(String user ,String pass){
        progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.app_name), getString(R.string.conectando), true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        });

        requestQueue = Volley.newRequestQueue(this);

        Map <String, String>  parameters = new HashMap <String, String>();

        parameters.put("userName", user);
        parameters.put("userPass", pass);

        // The map becomes a flat body such as {"userName":"u1","userPass":"p1"}, posted to the
        // absolute URL WebserviceConnection builds for "usuarios/".
        JSONObject aux = new JSONObject(parameters);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("usuarios/"),
                aux,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UsuarioObject usuario = new UsuarioObject(response);
                        checkUser(usuario);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on any Volley failure, including an HTTP error status or a reply
                        // that is not a JSON object.
                        goToConexionError();
                        Log.d("Login", "Error Respuesta en JSON: " + error.getMessage());
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    public void loginButtonClicked(View v)
    {

        progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.app_name), getString(R.string.conectando), true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        });

        // Reuses the queue from an earlier tap or from login instead of building one per tap.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        Map <String, String>  parameters = new HashMap <String, String>();

        parameters.put("userName", this.userTextView.getText().toString());
        parameters.put("userPass", this.passTextView.getText().toString());

        // convert map to JSON object
        JSONObject aux = new JSONObject(parameters);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl("usuarios/"),
                aux,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UsuarioObject usuario = new UsuarioObject(response);
                        checkUser(usuario);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        goToConexionError();
                        Log.d("Login", "Error Respuesta en JSON: " + error.getMessage());
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    public void checkUser(UsuarioObject usuario){
        // A reply counts as a valid login only with a non-zero user id and a non-empty hash;
        // anything else is reported as wrong credentials.
        if(usuario.Usuario != 0 && !usuario.Hash.isEmpty()){
            goToLogin(usuario);
        } else {
            goToLoginError();
        }
    }

    /**
     * The usuario, hash and admin values saved here are what other screens read, e.g. MapsActivity
     * sends "usuario" and "hash" with its update request.
     */
    public void goToLogin(UsuarioObject usuario){

         SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("usuario", usuario.Usuario);
        editor.putString("hash", usuario.Hash);
        editor.putBoolean("admin", usuario.Admin);

        editor.apply();

        // Typed credentials are stored only when no name was stored before, that is on a manual
        // login after a reset; commit writes them synchronously before MainActivity starts.
        if (preferences.getString("userName", "").isEmpty()) {
            // the string is empty
            preferences
                    .edit()
                    .putString("userName", userTextView.getText().toString())
                    .putString("userPass", passTextView.getText().toString())
                    .commit();
        }
        this.progressDialog.dismiss();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("admin", usuario.Admin);
        // SINGLE_TOP keeps a MainActivity already at the top of the task from being stacked again,
        // which matters on the automatic path where onCreate has already started one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void goToConexionError(){
        this.progressDialog.dismiss();
        this.showAlertDialog(getResources().getString(R.string.un_error_ha_ocurrido_inicio_sesion));
    }

    public void goToLoginError(){
        this.progressDialog.dismiss();
        this.showAlertDialog(getResources().getString(R.string.un_error_comprobar_credenciales));
    }

    /**
     * Single-button alert shared by the error paths; the Ok handler is empty because the dialog
     * dismisses itself on click.
     */
    private void showAlertDialog(String message){
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }
}

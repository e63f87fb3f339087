/*
 * Shows the inspections menu, with three buttons that open the inspection list under filter 1
 * (pending), 2 (overdue) or 3 (not yet reviewed). When the view is built, the fragment sends three
 * POST requests to "inspeccionescount/" through one lazily created Volley queue. Each response
 * fills the counter that matches its filter code. The overdue count is also passed to
 * NotificationReceiver. The "admin" argument decides whether the not-reviewed counter is visible.
 */
package com.zalsavia.COSMA.fragments.menus;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.Inspecciones_fragment;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.notificaciones.NotificationReceiver;

import java.util.HashMap;
import java.util.Map;

public class MenuInspeccionesFragment extends Fragment implements View.OnClickListener {

    /**
     * The same filter codes are used for navigation and for counting: 1 is pending, 2 is overdue
     * and 3 is not reviewed.
     */
    ImageButton btnPendientes, btnVencidas, btnSinRevisar;
    TextView tvContadorSinRevisar, tvContadorVencidas, tvContadorPendientes;
    /**
     * Created on the first count request and shared by all three. Unlike the actions menu, this
     * fragment does not stop or release the queue.
     */
    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    boolean loading;
    /**
     * Stays false when no arguments are passed, so the not-reviewed counter is hidden by default.
     */
    private boolean esAdministrador = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_menu_inspecciones, container, false);
        // The cast assumes the host activity is an AppCompatActivity that has a support action
        // bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.menu_inspecciones);
        btnPendientes = view.findViewById(R.id.btnMenuInspeccionesPendientes);
        btnSinRevisar = view.findViewById(R.id.btnMenuInspeccionesSinRevisar);
        btnVencidas = view.findViewById(R.id.btnMenuInspeccionesVencidas);

        btnPendientes.setOnClickListener(this);
        btnSinRevisar.setOnClickListener(this);
        btnVencidas.setOnClickListener(this);

        tvContadorPendientes = view.findViewById(R.id.tvMenuInspeccionesContadorPendientes);
        tvContadorSinRevisar = view.findViewById(R.id.tvMenuInspeccionesContadorSinRevisar);
        tvContadorVencidas = view.findViewById(R.id.tvMenuInspeccionesContadorVencidas);

        // The not-reviewed count (code 3) is requested even for non-admin users. Its counter is
        // only hidden, so the request and the text update still happen.
        MenuInspeccionesFragment.this.getNumeroInspecciones(1);
        MenuInspeccionesFragment.this.getNumeroInspecciones(2);
        MenuInspeccionesFragment.this.getNumeroInspecciones(3);

        if (getArguments() != null) {
            // A missing "admin" key reads as false, giving the same result as having no arguments.
            esAdministrador = this.getArguments().getBoolean("admin");
        }
        // si es admin se puede ver el contador de inspecciones para ser revisadas
        if (esAdministrador) {
            this.tvContadorSinRevisar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, rather than GONE, keeps the counter's space in the layout, so the buttons
            // do not shift between admin and non-admin users.
            this.tvContadorSinRevisar.setVisibility(View.INVISIBLE);
        }

        return view;
    }


    @Override
    public void onClick(View view) {
        // The button-to-code mapping is the same one used in getNumeroInspecciones. For example,
        // the Vencidas button opens the list with filter 2, and filter 2 is also the code whose
        // count is shown in tvContadorVencidas.
        switch (view.getId()) {
            case R.id.btnMenuInspeccionesPendientes:
                this.goToInspecciones(1); //Apuntamos al fragment de Inspecciones pasándole como parámetro el filtro deseado
                break;
            case R.id.btnMenuInspeccionesVencidas:
                this.goToInspecciones(2); //Apuntamos al fragment de Inspecciones pasándole como parámetro el filtro deseado
                break;
            case R.id.btnMenuInspeccionesSinRevisar:
                this.goToInspecciones(3); //Apuntamos al fragment de Inspecciones pasándole como parámetro el filtro deseado
                break;
        }

    }

    //******METODO PARA IR A INSPECCIONES
    private void goToInspecciones(int filtro) {
        //Creamos un ProgressDialog para que el usuario espere y se le muestre que se están descargando los datos
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                getString(R.string.descargando), true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss(); //Cerramos el Progress Dialog
            }
        });
        //Creamos una variable con el Fragment destino
        Inspecciones_fragment nextFragment = new Inspecciones_fragment();
        //Creamos un bundle para añadirle el filtro al siguiente fragment
        Bundle args = new Bundle();
        // Inspecciones_fragment reads the list filter from the "filtro" key.
        args.putInt("filtro", filtro);
        nextFragment.setArguments(args);
        // Adding the change to the back stack means the Back button returns to this menu.
        getFragmentManager().beginTransaction().replace(R.id.flContenedor, nextFragment).addToBackStack(null).commit();
        progressDialog.dismiss(); //Cerramos el Progress Dialog
    }


    /**
     * Sends one asynchronous count request for the given filter code. The result reaches the
     * screen only through onResponse, and the method itself returns before the server answers.
     */
    public void getNumeroInspecciones(final int tipoInspeccion) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        String url = "";

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Preference defaults apply when nothing is stored: 30 days, user 0 and an empty hash.
        // These values are captured as finals because getParams reads them later, when Volley
        // builds the request.
        final String dias = settings.getString("dias", "30");
        final Integer idUser = settings.getInt("usuario", 0);
        final String hash = settings.getString("hash", "");


        url = WebserviceConnection.getAbsoluteUrl("inspeccionescount/");


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {


                NotificationReceiver notificaciones = new NotificationReceiver();
                // The server returns the count as a JSON string, so its quotes are stripped. For
                // example, a body of "\"12\"" becomes "12".
                String num = response.replace("\"", "");
                switch (tipoInspeccion) {
                    case 1:
                        tvContadorPendientes.setText(num);
                        break;
                    case 2:
                        // The overdue inspection count is handed to NotificationReceiver before a
                        // notification is requested.
                        notificaciones.setNumeroInspeccionesVencidas(num);
                        // The activity may be gone by the time the response arrives. In that case
                        // the notification is skipped, but the counter text is still set.
                        if (getActivity() != null) {
                            NotificationReceiver.notificar(getActivity());
                        }
                        tvContadorVencidas.setText(num);
                        break;
                    case 3:
                        tvContadorSinRevisar.setText(num);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // Unlike the actions menu, this shows a fixed message instead of the Volley
                    // error text.
                    Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The request is sent as form fields. For example, user 7 asking for filter 3 with
                // the default period sends idUser=7, Hash=<stored hash>, diasMostrar=30 and
                // filtro=3.
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("idUser", String.valueOf(idUser));
                parameters.put("Hash", hash);
                parameters.put("diasMostrar", dias);
                parameters.put("filtro", String.valueOf(tipoInspeccion));

                return parameters;
            }
        };
        requestQueue.add(request);

    }




}

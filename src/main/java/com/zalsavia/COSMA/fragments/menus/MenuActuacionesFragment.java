/*
 * Shows the maintenance ("actuaciones") menu, with three buttons that open a filtered list, one
 * button that opens the editor for a new entry, and a counter next to each filter. When the view
 * is built, the fragment sends three POST requests to the "mantenimientoscount/" endpoint, one for
 * each filter code. Each response writes its number into the matching counter, and the overdue
 * count is also passed to NotificationReceiver. The requests share one lazily created Volley
 * queue, which onDestroy stops. The buttons replace the content of flContenedor and push the
 * change onto the back stack.
 */
package com.zalsavia.COSMA.fragments.menus;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.zalsavia.COSMA.fragments.Mantenimientos_editar_fragment;
import com.zalsavia.COSMA.fragments.Mantenimientos_fragment;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.notificaciones.NotificationReceiver;

import java.util.HashMap;
import java.util.Map;

public class MenuActuacionesFragment extends Fragment implements View.OnClickListener {


    /**
     * Each filter button maps to a numeric filter code in onClick: Proximos to 3, Pendientes to 1
     * and Vencidos to 2. The same codes are sent to the server and passed to
     * Mantenimientos_fragment.
     */
    ImageButton btnProximos, btnPendientes, btnVencidos, btnCrearCorrectivo;
    /**
     * These counters are filled asynchronously by getNumeroActuaciones. They keep their layout
     * text until the matching response arrives.
     */
    TextView contadorProximos, contadorPendientes, contadorVencidos;
    private ProgressDialog progressDialog;
    /**
     * Created on the first count request and reused by the later ones. Cleared in onDestroy, so a
     * later call creates a fresh queue.
     */
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_menu_actuaciones, container, false);
        // The cast assumes the host activity is an AppCompatActivity that has a support action
        // bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.menu_actuaciones);
        contadorProximos = view.findViewById(R.id.tvMenuActuacionesContadorProximos);
        contadorPendientes = view.findViewById(R.id.tvMenuActuacionesContadorPendientes);
        contadorVencidos = view.findViewById(R.id.tvMenuActuacionesContadorVencidos);
        btnProximos = view.findViewById(R.id.btnMenuActuacionesProximos);
        btnPendientes = view.findViewById(R.id.btnMenuActuacionesPendientes);
        btnVencidos = view.findViewById(R.id.btnMenuActuacionesVencidos);
        btnCrearCorrectivo = view.findViewById(R.id.btnMenuActuacionesCrear);
        btnProximos.setOnClickListener(this);
        btnPendientes.setOnClickListener(this);
        btnVencidos.setOnClickListener(this);
        btnCrearCorrectivo.setOnClickListener(this);
        // The three requests run in parallel and may finish in any order. Each callback writes
        // only to its own counter, so the order does not matter.
        MenuActuacionesFragment.this.getNumeroActuaciones(1);
        MenuActuacionesFragment.this.getNumeroActuaciones(2);
        MenuActuacionesFragment.this.getNumeroActuaciones(3);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The codes passed here must match those used in getNumeroActuaciones. For example, the
        // "Proximos" button opens the list with filter 3, and filter 3 is also the code whose
        // count is shown in contadorProximos.
        switch (view.getId()) {
            case R.id.btnMenuActuacionesProximos:
                this.goToActuaciones(3); //Apuntamos al fragment de Actuaciones pasándole como parámetro el filtro deseado
                break;
            case R.id.btnMenuActuacionesPendientes:
                this.goToActuaciones(1); //Apuntamos al fragment de Actuaciones pasándole como parámetro el filtro deseado
                break;
            case R.id.btnMenuActuacionesVencidos:
                this.goToActuaciones(2); //Apuntamos al fragment de Actuaciones pasándole como parámetro el filtro deseado
                break;
            case R.id.btnMenuActuacionesCrear:
                this.goToActuacionesEditar(3); //Abrimos el fragment de edición para crear una actuación nueva
                break;
        }
    }

    //******GET PARA EL NUMERO DE ACTUACIONES
    public void getNumeroActuaciones(final int tipoMantenimiento) {
        // All three calls from onCreateView share this queue, so only the first call creates it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        String url = "";

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Preference defaults apply when nothing is stored: 30 days, user 0 and an empty hash.
        // These values are captured as finals because getParams reads them later, when Volley
        // builds the request body.
        final String dias = settings.getString("dias", "30");
        final Integer idUser = settings.getInt("usuario", 0);
        final String hash = settings.getString("hash", "");

        url = WebserviceConnection.getAbsoluteUrl("mantenimientoscount/");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {


                NotificationReceiver notificaciones = new NotificationReceiver();
                // The server returns the count as a JSON string, so its quotes are stripped. For
                // example, a body of "\"5\"" becomes "5" before it is shown.
                String num = response.replace("\"", "");

                // Codes other than 1, 2 or 3 fall through with no effect. Only code 2 (overdue)
                // also triggers a notification.
                switch (tipoMantenimiento) {
                    case 3:
                        contadorProximos.setText(num);
                        break;
                    case 1:
                        contadorPendientes.setText(num);
                        break;
                    case 2:
                        // The overdue count is handed to NotificationReceiver before notificar is
                        // asked to build the notification from the current activity.
                        notificaciones.setNumMantenimientos(num);
                        NotificationReceiver.notificar(getActivity());
                        contadorVencidos.setText(num);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may already be detached when the error arrives. Without this check,
                // the Toast would get a null context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The request is sent as form fields. For example, user 12 with the default period
                // and filter 2 sends idUser=12, Hash=<stored hash>, diasMostrar=30 and filtro=2.
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("idUser", String.valueOf(idUser));
                parameters.put("Hash", hash);
                parameters.put("diasMostrar", dias);
                parameters.put("filtro", String.valueOf(tipoMantenimiento));

                return parameters;
            }
        };
        requestQueue.add(request);

    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatching once the fragment is destroyed. Setting it to
        // null lets getNumeroActuaciones rebuild it if called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    //******METODO PARA IR A ACTUACIONES
    private void goToActuaciones(int filtro) {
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
        Mantenimientos_fragment nextFragment = new Mantenimientos_fragment();
        //Creamos un bundle para añadirle el filtro al siguiente fragment
        Bundle args = new Bundle();
        // The destination fragment reads the list filter from this "filtro" key.
        args.putInt("filtro", filtro);
        nextFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Adding the change to the back stack means the Back button returns to this menu.
        transaction.replace(R.id.flContenedor, nextFragment).addToBackStack(null).commit();
        progressDialog.dismiss(); //Cerramos el Progress Dialog
    }


    private void goToActuacionesEditar(int filtro) {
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
        Mantenimientos_editar_fragment nextFragment = new Mantenimientos_editar_fragment();
        //Creamos un bundle para los argumentos del siguiente fragment
        Bundle args = new Bundle();
        //Sin mantenimiento: el siguiente fragment crea uno nuevo
        args.putParcelable("mantenimiento", null);
        nextFragment.setArguments(args);

        // The same navigation pattern as goToActuaciones is used here, but the target is the edit
        // screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.flContenedor, nextFragment)
                .addToBackStack(null)
                .commit();
        progressDialog.dismiss(); //Cerramos el Progress Dialog
    }


}

/*
 * Shows the equipment of one installation as a list and opens the detail form for a tapped item.
 * onCreateView reads the installation id from the arguments and calls getEquiposInstalacion. That
 * method POSTs the stored user id, hash and installation id to the "equipos/" web service with
 * Volley. The response is parsed into arrayEquipos and shown through EquiposAdapter. A progress
 * dialog covers the request and is dismissed on success, on a parsing failure and on a network
 * error. menuItemClicked reads arrayEquipos by row position, so the list order and the adapter
 * order must stay the same.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.EquipoObject;
import com.zalsavia.COSMA.utils.EquiposAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class Equipos_fragment extends Fragment {
        ListView listView;
        /**
         * Filled only when a response arrives; until then it is null, and menuItemClicked indexes
         * it directly by the tapped row position.
         */
        ArrayList<EquipoObject> arrayEquipos;
        /**
         * Created on the first fetch and reused on later ones; onDestroy stops it.
         */
        private RequestQueue requestQueue;
        EquiposAdapter equiposAdapter;
        ProgressDialog progressDialog;
        /**
         * Set to true while a request is pending, and back to false on the success, exception and
         * error paths.
         */
        boolean loading;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_equipos, container, false);
            // Registers this instance in the GlobalData singleton as the most recently shown
            // fragment.
            GlobalData.getInstance().setLastFragment(this);
            AppCompatActivity actionBar = (AppCompatActivity) getActivity();
            // aplica titulo a la barra
            actionBar.getSupportActionBar().setTitle(getResources().getString(R.string.equipos));
            // obtengo en argumentos la instalacion seleccionada
            int idInstalacion = this.getArguments().getInt("instalacion", 0);

            listView = rootView.findViewById(R.id.list_view_equipos);
            listView.setDividerHeight(5);

            // Installed before any data exists; the response handler installs the same listener
            // again once the adapter is set.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    menuItemClicked(position);
                }
            });

            getEquiposInstalacion(idInstalacion);
            return rootView;


        }

        protected void getEquiposInstalacion(int idInstalacion)
        {
            // The final true makes the dialog indeterminate; it stays up until one of the three
            // callback paths dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
            loading = true;

            // Creamos una cola de peticiones
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }

            JSONArray jsonArray;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // When no user or hash has been stored, the defaults 0 and "" are sent as they are.
            Integer idUser= preferences.getInt("usuario",0);
            String Hash=preferences.getString("hash","");
            // Every value goes out as a string, e.g. user 7 and installation 3 become "7" and "3".
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("idUser", String.valueOf(idUser));
            parametros.put("Hash", Hash);
            parametros.put("idInstalacion", String.valueOf(idInstalacion));

            JSONObject jsonObj = new JSONObject(parametros);
            jsonArray = new JSONArray();
            try
            {
                // JsonArrayRequest sends a JSONArray body, so the parameters are wrapped as its
                // only element, e.g. [{"idUser":"7","Hash":"...","idInstalacion":"3"}].
                jsonArray.put(0,jsonObj);
            } catch (JSONException exception)
            {exception.printStackTrace();}


            // Establecemos nuestra petición JSON mediante el método POST
            JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("equipos/"),jsonArray, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    System.out.println("******onResponse");
                    try{
                        // Any exception thrown while parsing or building the adapter jumps to the
                        // catch below, which closes the dialog and toasts the message instead of
                        // leaving the list empty behind a spinner.
                        arrayEquipos = EquipoObject.equiposArray(response);
                        System.out.println("Equipos Descargados: "+arrayEquipos.size());
                        equiposAdapter = new EquiposAdapter(getActivity(),arrayEquipos);
                        listView.setAdapter(equiposAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                menuItemClicked(position);
                            }
                        });
                         loading = false;
                        progressDialog.dismiss();

                    } catch (Exception exception)
                    {
                        exception.printStackTrace();
                        loading = false;
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(),exception.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Network or HTTP failure: the dialog is closed and Volley's message, which
                    // may be null, is toasted.
                    loading = false;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
            // Añadir petición a la cola
            requestQueue.add(jsonObjReq);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stopping the queue halts its dispatch threads once the fragment is gone.
            if (requestQueue != null) {
                requestQueue.stop();
            }
        }



    /**
     * Opens the detail form for the equipment at the tapped position, which is also its index in
     * arrayEquipos.
     */
    private void menuItemClicked(int itemPosition) {
        // mensaje a la depuración
        Log.i("Equipo: ", itemPosition + "");
        // obtengo el equipo seleccionado y levanto el formulario Equipo
        EquipoObject equipo = arrayEquipos.get(itemPosition);
        Fragment fragment = new Equipo_fragment();
        Bundle bundle = new Bundle();
        // The selected object is passed as a Parcelable, so the detail fragment receives it
        // through its arguments.
        bundle.putParcelable("equipo", equipo);
        fragment.setArguments(bundle);
        FragmentManager manager = getFragmentManager();
        // Adding to the back stack lets Back return here, and the recreated view runs onCreateView
        // again, which fetches the list once more.
        manager.beginTransaction().replace(R.id.flContenedor, fragment).addToBackStack(null).commit();
    }
}

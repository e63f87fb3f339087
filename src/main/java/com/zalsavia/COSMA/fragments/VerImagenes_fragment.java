/*
 * Shows the images of one record in a grid and lets the user add new ones. The list of image paths
 * comes from a POST to prefijo() plus "GetImagenes/". descargarImagenes then fetches each image
 * separately, and mostrarSiCompletas fills the grid only once every request has answered, keeping
 * the server's order. tipoDocumentos and id are read from the arguments in onCreateView and decide
 * both the path prefix and the name of the id parameter, so they must be set before getImagenes or
 * subirImagen runs. The upload button only opens the picker; the picked image reaches subirImagen
 * from outside this class.
 */
package com.zalsavia.COSMA.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.CustomRequest;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ImageneObject;
import com.zalsavia.COSMA.utils.GalleryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Images of a leak (tipoDocumentos 1), a maintenance (2), an environmental risk (3) or an
 * electrical reading (4), with a button that uploads a new one through the image picker.
 */
public class VerImagenes_fragment extends Fragment {

    /**
     * Any value other than 2, 3 or 4 is handled as a leak, including the 0 that a missing argument
     * gives.
     */
    private int tipoDocumentos;
    private int id;
    private GridView gridView;
    private TextView tvVacio;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    /**
     * Server path prefix of each kind: the list is "<prefijo>GetImagenes/" and an upload goes to
     * "<prefijo>Imagenes/" with the record's id under idParametro.
     */
    private String prefijo() {
        // For example, tipo 4 lists from "InstalacionesLecturasElectricas" plus "GetImagenes/" and
        // uploads to the same prefix plus "Imagenes/".
        switch (tipoDocumentos) {
            case 2: return "Mantenimientos";
            case 3: return "RiesgosAmbientales";
            case 4: return "InstalacionesLecturasElectricas";
            default: return "GestionesFugas";
        }
    }

    /**
     * Uses the same cases as prefijo, so each prefix pairs with its id key; tipo 3, for example,
     * sends idRiesgo to the RiesgosAmbientales paths. The two switches must change together.
     */
    private String idParametro() {
        switch (tipoDocumentos) {
            case 2: return "idMantenimiento";
            case 3: return "idRiesgo";
            case 4: return "idLectura";
            default: return "idFuga";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ver_imagenes, container, false);
        GlobalData.getInstance().setLastFragment(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Imágenes");

        tipoDocumentos = getArguments().getInt("tipoDocumentos");
        id = getArguments().getInt("id");

        gridView = view.findViewById(R.id.gvVerImagenes);
        tvVacio = view.findViewById(R.id.tvVerImagenesVacio);
        Button subir = view.findViewById(R.id.btnVerImagenesSubir);
        // The cast requires the host activity to be a FragmentActivity. The picked image is not
        // returned to this listener.
        subir.setOnClickListener(v -> PickImageDialog.build(new PickSetup()).show((FragmentActivity) getActivity()));

        // The queue must exist before getImagenes adds to it.
        requestQueue = Volley.newRequestQueue(getActivity());
        getImagenes();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Besides the session pair, this adds the record's id under the key for its kind. Tipo 1 with
     * id 12, for example, gives idUser, Hash and idFuga "12".
     */
    private Map<String, String> parametros() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("idUser", String.valueOf(prefs.getInt("usuario", 0)));
        params.put("Hash", prefs.getString("hash", ""));
        params.put(idParametro(), String.valueOf(id));
        return params;
    }

    protected void getImagenes() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.buscando), true);
        // The parameters are sent as a one-element JSON array holding one object.
        JSONArray body = new JSONArray().put(new JSONObject(parametros()));
        requestQueue.add(new JsonArrayRequest(Request.Method.POST,
                WebserviceConnection.getAbsoluteUrl(prefijo() + "GetImagenes/"), body,
                response -> {
                    progressDialog.dismiss();
                    // The list response only names the images; the bitmaps come from a second
                    // round of requests.
                    descargarImagenes(ImageneObject.imagenesArray(response));
                },
                error -> {
                    progressDialog.dismiss();
                    showAlertDialog(getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente));
                }));
    }

    /**
     * Downloads every image and shows them all once the last one has arrived; an image that
     * fails to download is left out.
     */
    private void descargarImagenes(final ArrayList<ImageneObject> imagenes) {
        // The empty text is set from the list size before any image arrives. If images are listed
        // but every download fails, the text stays hidden over an empty grid.
        tvVacio.setVisibility(imagenes.isEmpty() ? View.VISIBLE : View.GONE);
        // One slot per listed image, so each bitmap lands at its list position whatever order the
        // answers arrive in.
        final Bitmap[] bitmaps = new Bitmap[imagenes.size()];
        // A one-element array serves as a counter that the lambdas can decrement. Volley delivers
        // answers on the main thread, so the decrements do not run at the same time.
        final int[] pendientes = {imagenes.size()};
        // With an empty list no request is added and mostrarSiCompletas is never called, so the
        // grid gets no adapter.
        for (int i = 0; i < imagenes.size(); i++) {
            final int posicion = i;
            // Every "~" in the stored path is replaced by the fixed site base, so a path such as
            // "~/img/a.jpg" becomes that base followed by "/img/a.jpg".
            String url = imagenes.get(i).RutaImagenOriginal.replace("~", "https://www.app-server.example/");
            // A maximum width and height of 0 ask for the image at full size.
            requestQueue.add(new ImageRequest(url, bitmap -> {
                bitmaps[posicion] = bitmap;
                // The success and error callbacks each count down once. With three images, the
                // grid is filled when the third answer, good or bad, brings the count to 0.
                mostrarSiCompletas(bitmaps, --pendientes[0]);
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                    error -> mostrarSiCompletas(bitmaps, --pendientes[0])));
        }
    }

    private void mostrarSiCompletas(Bitmap[] bitmaps, int pendientes) {
        // Returns until the last answer has arrived, and also when the fragment is no longer
        // attached, since the adapter needs the activity.
        if (pendientes > 0 || getActivity() == null) {
            return;
        }
        ArrayList<Bitmap> descargadas = new ArrayList<>();
        // Slots for failed downloads stay null and are skipped, so the grid shows only the images
        // that arrived, in list order.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                descargadas.add(bitmap);
            }
        }
        gridView.setAdapter(new GalleryAdapter(getActivity(), descargadas.toArray(new Bitmap[0])));
    }

    /**
     * Uploads the picked image (JPEG in Base64, from MainActivity.onPickResult). A maintenance
     * image goes through MainActivity's own maintenance upload.
     */
    public void subirImagen(String img) {
        // Returns before parametros or the queue are used, so for tipo 2 none of the generic
        // upload below runs.
        if (tipoDocumentos == 2) {
            ((MainActivity) getActivity()).setImagenMantenimiento(img, id);
            return;
        }
        Map<String, String> params = parametros();
        params.put("imagen", img);
        params.put("extension", ".JPEG");
        // The upload sends the session pair, the id key, the Base64 image and the fixed extension
        // to prefijo() plus "Imagenes/". Nothing here reloads the grid afterwards.
        requestQueue.add(new CustomRequest().request_setImagen(
                WebserviceConnection.getAbsoluteUrl(prefijo() + "Imagenes/"), params, getActivity()));
    }

    private void showAlertDialog(String mensaje) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(mensaje)
                .setPositiveButton("Ok", null).show();
    }
}

/*
 * Hosts the app's main screen: one container (flContenedor) into which each screen fragment is
 * swapped, with a navigation drawer whose menu depends on the admin flag from the launching
 * intent. onCreate shows the main menu fragment and, when the intent carries a notification code,
 * stacks the matching overdue list on top of it. Picked images come back through onPickResult,
 * which JPEG-compresses and Base64-encodes the bitmap and passes it to an upload chosen by the
 * type of the fragment last registered in GlobalData. The upload methods share one static Volley
 * queue and read the session user id and hash from default preferences.
 */
package com.zalsavia.COSMA.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.activities.LoginActivity;
import com.zalsavia.COSMA.fragments.menus.MenuMainV2_fragment;
import com.zalsavia.COSMA.global.GlobalData;
import com.zalsavia.COSMA.lib.CustomRequest;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity implements IPickResult,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built during field initialisation with this activity, before onCreate runs; the drawer items
     * for installations and inspection lists delegate to it.
     */
    Puente puente = new Puente(this);
    private boolean admin;
    /**
     * Notification code from the launch intent; 0 when the extra is absent, which skips the
     * notification screens.
     */
    private int notificacion;

    MenuItem miMantenimientos;

    /**
     * Static, so one queue is shared by every instance of this activity and lives as long as the
     * process.
     */
    private static RequestQueue requestQueue;

    /**
     * Creates the queue lazily on first use. It is built from the application context rather than
     * the activity, so the static field does not hold on to a finished activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = this.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        miMantenimientos = this.findViewById(R.id.miMantenimientosVencidos);

        // Both extras must be read before any fragment is loaded: cargarFragmentoInicial passes
        // admin to the menu fragment, and the notification check below uses notificacion.
        admin = getIntent().getBooleanExtra("admin",false);
        notificacion = getIntent().getIntExtra("extraNotificacion",0);

        // The menu fragment is always pushed first, so when a notification screen is stacked on it
        // the back stack holds two entries and Back returns to the menu.
        cargarFragmentoInicial();

        if(notificacion>0){
            cargarFragmentosNotificaciones();
        }

        // Solicitar permisos de almacenamiento de imagenes
        requestStoragePermissions();
    }


    /**
     * Replaces the container content with the main menu fragment, passing admin in its arguments;
     * adding it to the back stack gives the first entry that onBackPressed counts.
     */
    private void cargarFragmentoInicial(){

        MenuMainV2_fragment menuMainV2 = new MenuMainV2_fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("admin",admin);
        menuMainV2.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.flContenedor, menuMainV2).addToBackStack(null)
                .commit();

    }


    /**
     * Maps the notification value to a screen. 1 opens the overdue maintenance list and 2 the
     * overdue inspections.
     */
    private void cargarFragmentosNotificaciones(){

        // Any code other than 1 or 2 loads nothing more, leaving the menu fragment visible.
        if(notificacion == 1) {
            // Notificaciones de mantenimientos vencidos
            Mantenimientos_fragment mantenimientosFragment = new Mantenimientos_fragment();
            Bundle bundle = new Bundle();
            // Same filtro value as the drawer's overdue-maintenance item, so both open the same
            // list.
            bundle.putInt("filtro", 2);
            mantenimientosFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(R.id.flContenedor, mantenimientosFragment).addToBackStack(null)
                    .commit();
        }else if(notificacion == 2){
            // Notificaciones de inspecciones vencidas
            Inspecciones_fragment inspeccionesFragment = new Inspecciones_fragment();
            Bundle bundle = new Bundle();
            // filtro 2 is the same filter the overdue button of the inspections menu uses.
            bundle.putInt("filtro", 2);
            inspeccionesFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, inspeccionesFragment).addToBackStack(null).commit();
        }

    }




    @Override
    public void onBackPressed() {

        // Back only pops while more than one entry is stacked; with just the initial menu entry
        // the press is ignored, so Back does not leave this activity or empty the container.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            super.onBackPressed();
        }

        Intent launchNewIntent = new Intent(this, LoginActivity.class);

    }





    // Mostrar el AlertDialog de cada Fragmento

    private void showAlertDialog(String msg){
        // Shows msg with a single Ok button that only dismisses the dialog; used for failures
        // while handling a picked image.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }



    // Recoger la imagen seleccionada

    @Override
    public void onPickResult(PickResult r) {
        //If everything went fine
        try {
            // A null error means the pick succeeded; otherwise the library's error message is
            // shown as a long toast and nothing is uploaded.
            if (r.getError() == null) {
                // Compresses to JPEG at quality 70 and encodes with NO_WRAP, so the Base64 string
                // has no line breaks and can go straight into a request parameter.
                String img = Base64.encodeToString(getBytesFromBitmap(r.getBitmap()), Base64.NO_WRAP);

                System.out.println(img);

                // The upload target depends on which fragment registered last. If it is none of
                // the types below, the picked image is dropped without notice.
                Fragment fragment = getActiveFragment();
                if (fragment instanceof Instalacion_fragment) {
                    // Modificando imagen de instalacion.
                    setImagenInstalacion(img,((Instalacion_fragment) fragment).instalacion.Instalacion);
                }else if(fragment instanceof Equipo_fragment){
                    // Modificando imagen de equipo.
                    setImagenEquipo(img,((Equipo_fragment) fragment).equipo.Equipo);
                }else if(fragment instanceof Inspeccion_fragment){
                    // Modificando imagen de inspeccion.
                    Inspeccion_fragment inspeccionFragment = (Inspeccion_fragment) fragment;
                    // Inspection images go to one of two endpoints, depending on whether the
                    // fragment marks the inspection as belonging to equipment.
                    setImagenInspeccion(img,inspeccionFragment.inspeccionID,inspeccionFragment.esInspeccionEquipo);
                }else if(fragment instanceof Mantenimientos_editar_fragment){
                    // Modificando imagen de mantenimiento.
                    setImagenMantenimiento(img,((Mantenimientos_editar_fragment) fragment).mantenimientoID);
                }else if(fragment instanceof VerImagenes_fragment){
                    ((VerImagenes_fragment) fragment).subirImagen(img);
                }
            } else {
                //Handle possible errors
                Toast.makeText(this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }catch (Throwable throwable){
            // Any throwable raised while compressing, encoding, casting or building a request,
            // such as a NullPointerException from a null bitmap, ends here and is shown in a
            // dialog instead of crashing the activity.
            showAlertDialog(throwable.getMessage());
        }
    }



    /**
     * Uploads an installation image using the session stored in default preferences. If none is
     * stored, idUser is "0" and Hash is empty. A single shared RequestQueue is reused.
     */
    protected void setImagenInstalacion(String img, int idInstalacion) {

        RequestQueue queue = getRequestQueue();

        // Cargar datos usuario y hash desde preferencias.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Integer idUser = pref.getInt("usuario", 0);
        String hash = pref.getString("hash", "");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);

        params.put("idInstalacion", String.valueOf(idInstalacion));
        params.put("imagen",img);
        // The extension is fixed to .JPEG because getBytesFromBitmap always produces JPEG data.
        params.put("extension",".JPEG");

        CustomRequest req = new CustomRequest();
        String url = WebserviceConnection.getAbsoluteUrl("instalacionesimagenes/");
        // request_setImagen receives the activity along with the URL and parameters; nothing in
        // this method waits for the reply.
        Request request = req.request_setImagen(url,params,this);
        // add only enqueues; the upload runs asynchronously on the shared queue.
        queue.add(request);

    }

    /**
     * Same flow as setImagenInstalacion, with the id sent as idEquipo to the equiposimagenes
     * endpoint.
     */
    protected void setImagenEquipo(String img, int idEquipo) {

        RequestQueue queue = getRequestQueue();

        // Cargar datos usuario y hash desde preferencias.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Integer idUser = pref.getInt("usuario", 0);
        String hash = pref.getString("hash", "");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);

        params.put("idEquipo", String.valueOf(idEquipo));
        params.put("imagen",img);
        params.put("extension",".JPEG");

        CustomRequest req = new CustomRequest();
        String url = WebserviceConnection.getAbsoluteUrl("equiposimagenes/");
        Request request = req.request_setImagen(url,params,this);
        queue.add(request);

    }

    /**
     * Same parameter set as the other uploads with the id under idInspeccion; only the endpoint
     * depends on esInspeccionEquipo, true selecting the equipment-inspection one.
     */
    protected void setImagenInspeccion(String img, int idInspeccion, boolean esInspeccionEquipo) {

        RequestQueue queue = getRequestQueue();

        // Cargar datos usuario y hash desde preferencias.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Integer idUser = pref.getInt("usuario", 0);
        String hash = pref.getString("hash", "");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);

        params.put("idInspeccion", String.valueOf(idInspeccion));
        params.put("imagen",img);
        params.put("extension",".JPEG");

        String url;
        if(esInspeccionEquipo){
            url = WebserviceConnection.getAbsoluteUrl("EquiposInspeccionesImagenes/");
        }else{
            url = WebserviceConnection.getAbsoluteUrl("InstalacionesInspeccionesImagenes/");
        }

        CustomRequest req = new CustomRequest();
        Request request = req.request_setImagen(url,params,this);
        queue.add(request);

    }

    /**
     * Same flow again for maintenance images, keyed by idMantenimiento.
     */
    protected void setImagenMantenimiento(String img, int idMantenimiento) {

        RequestQueue queue = getRequestQueue();

        // Cargar datos usuario y hash desde preferencias.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Integer idUser = pref.getInt("usuario", 0);
        String hash = pref.getString("hash", "");

        Map<String, String> params = new HashMap();
        params.put("idUser", String.valueOf(idUser));
        params.put("Hash", hash);

        params.put("idMantenimiento", String.valueOf(idMantenimiento));
        params.put("imagen",img);
        params.put("extension",".JPEG");

        CustomRequest req = new CustomRequest();
        String url = WebserviceConnection.getAbsoluteUrl("mantenimientosimagenes/");
        Request request = req.request_setImagen(url,params,this);
        queue.add(request);

    }


    /**
     * Compresses the whole bitmap in memory to JPEG at quality 70 and returns the bytes; the size
     * depends on image content as well as pixel count.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }


    /**
     * Obtiene el ultimo fragmento en ejecución.
     */
    public Fragment getActiveFragment() {
        // Returns whichever fragment last called setLastFragment on GlobalData, for example
        // MapsFuga_fragment in its onCreateView; it is not looked up in the fragment manager.
        return GlobalData.getInstance().getLastFragment();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The drawer menu is rebuilt each time the options menu is created; clearing first keeps
        // the inflated items from being appended to the previous ones.
        NavigationView navView = this.findViewById(R.id.nav_view);

        if(admin){
            navView.getMenu().clear();
            navView.inflateMenu(R.layout.menu_admin);
        }else{
            navView.getMenu().clear();
            navView.inflateMenu(R.layout.menu_no_admin);
        }
        return true;
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Installations and the three inspection lists are handled through puente; the other items
        // swap a fragment into the container and push it on the back stack.
        if (id == R.id.miInstalaciones) {

            puente.getTiposInstalacion();

        } else if (id == R.id.miPrincipal) {

            MenuMainV2_fragment menuMainV2 = new MenuMainV2_fragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("admin",admin);
            menuMainV2.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, menuMainV2).addToBackStack(null).commit();

        } else if (id == R.id.miMantenimientosPendientes) {

            Mantenimientos_fragment mantenimientosFragment = new Mantenimientos_fragment();
            Bundle bundle = new Bundle();
            // The three maintenance items differ only in filtro: 1 for the pending item, 2 for the
            // overdue one, 3 for the upcoming one.
            bundle.putInt("filtro",1);
            mantenimientosFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, mantenimientosFragment).addToBackStack(null).commit();

        } else if (id == R.id.miMantenimientosVencidos) {

            Mantenimientos_fragment mantenimientosFragment = new Mantenimientos_fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("filtro",2);
            mantenimientosFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, mantenimientosFragment).addToBackStack(null).commit();

        } else if (id == R.id.miMantenimientosProximos) {

            Mantenimientos_fragment mantenimientosFragment = new Mantenimientos_fragment();
            Bundle bundle = new Bundle();
            bundle.putInt("filtro",3);
            mantenimientosFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, mantenimientosFragment).addToBackStack(null).commit();

        }  else if (id == R.id.miInsepeccionesSinRevisar) {

            // Visualizamos la lista de tipos de equipo para ver las inspecciones sin revisar por cada tipo.
            // (23) => SinRevisar

            puente.getTiposEquipo(23);

        } else if (id == R.id.miInspeccionesPendientes) {

            // Visualizamos la lista de tipos de equipo para ver las inspecciones pendientes por cada tipo.
            // (24) => Pendientes

            puente.getTiposEquipo(24);

        } else if (id == R.id.miInspeccionesVencidas) {

            // Visualizamos la lista de tipos de equipo para ver las inspecciones vencidas por cada tipo.
            // (28) => Vencidas

            puente.getTiposEquipo(28);

        } else if (id == R.id.miCrearMantenimientoCorrectivo) {

            Mantenimientos_editar_fragment fragment = new Mantenimientos_editar_fragment();
            Bundle bundle = new Bundle();
            // The key is present with a null value, so the editing fragment receives no existing
            // maintenance.
            bundle.putParcelable("mantenimiento",null);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flContenedor, fragment).addToBackStack(null).commit();

        } else if (id == R.id.miConfiguracion) {

            getFragmentManager().beginTransaction().replace(R.id.flContenedor, new Configuracion_fragment()).addToBackStack(null).commit();

        } else if (id == R.id.miCerrarSesion) {

            // Opens the login screen asking for a new session; this activity is not finished, so
            // it stays beneath LoginActivity in the task.
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("admin",admin);
            intent.putExtra("pedirsesion",true);
            startActivity(intent);

        }else if (id == R.id.miAnalisisOrganoleptico){

            getFragmentManager().beginTransaction().replace(R.id.flContenedor, new Organolepticos_fragment()).addToBackStack(null).commit();

        }else if (id == R.id.miRevisionDeposito){

            getFragmentManager().beginTransaction().replace(R.id.flContenedor, new RevisionesDepositos_fragment()).addToBackStack(null).commit();

        }

        // Runs for every item, including ids not matched above, so the drawer always closes after
        // a selection.
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }


    // Permiso de escritura en el almacenamiento externo

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Requests write access only when it is not yet granted; when the system says a rationale
     * should be shown, no request is made here.
     */
    private void requestStoragePermissions() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0) {
                    int r = grantResults[0];
                }
            }
        }
    }


}

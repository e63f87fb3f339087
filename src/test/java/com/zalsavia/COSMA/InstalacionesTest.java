/*
 * Exercises the installations part of the app through Robolectric against the ConServidor test
 * server. It covers list search, type filter and paging, the installation and equipment detail
 * screens, map display and relocation, photo uploads, and documents. Each test logs in, opens the
 * list with `abrirLista`, and reaches a detail through `abrirInstalacion` by name. Small helpers
 * read rows, texts, thumbnail counts and the map that MapsActivity shows. Results are checked both
 * on screen and in `servidor.almacen`.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalsavia.COSMA.activities.MapsActivity;
import com.zalsavia.COSMA.fragments.*;
import com.zalsavia.COSMA.model.InstalacionObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class InstalacionesTest extends ConServidor {

    /**
     * Runs before each test, so every test starts from a fresh admin session held in `main`.
     */
    @Before
    public void entrar() {
        main = Pantalla.entrar("admin", "admin123");
    }

    private ListView lista(int id) {
        return main.findViewById(id);
    }

    /**
     * Reads the row object from the list adapter, not from a row view, so it works for rows not
     * currently laid out.
     */
    private InstalacionObject fila(int i) {
        return (InstalacionObject) lista(R.id.list_view_instalaciones).getAdapter().getItem(i);
    }

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the installations list from the main menu and waits for its first page. */
    private void abrirLista() {
        Pantalla.pulsar(main, R.id.btnMenuV2Instalaciones);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Instalaciones_fragment
                && filas(R.id.list_view_instalaciones) > 0));
    }

    /** Opens the detail of the listed installation with this name. */
    private InstalacionObject abrirInstalacion(String nombre) {
        Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) > 0);
        ListView l = lista(R.id.list_view_instalaciones);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (fila(i).Nombre.equals(nombre)) {
                InstalacionObject elegida = fila(i);
                l.performItemClick(null, i, 0);
                assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Instalacion_fragment));
                return elegida;
            }
        }
        throw new AssertionError(nombre + " is not listed");
    }

    private int miniaturas(int layout) {
        LinearLayout l = main.findViewById(layout);
        // Returns -1 while the layout is absent, so waits on a count do not throw. Otherwise it
        // returns one less than the layout's child count, for example 3 children give 2.
        return l == null ? -1 : l.getChildCount() - 1;
    }

    /**
     * Stores the async map callback's result in a one-element array. The wait result is not
     * asserted, so callers get whatever map is held when waiting ends.
     */
    private static GoogleMap mapa(MapsActivity maps) {
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        Pantalla.esperar(() -> m[0] != null && !m[0].getMarkers().isEmpty());
        return m[0];
    }

    @Test
    public void theListSearchesFiltersByTypePagesAndKeepsTheFilter() {
        abrirLista();
        Pantalla.reposar();
        // The first page holds 20 installations. Scrolling to its last row loads the next batch,
        // bringing the list to 24.
        assertEquals(20, filas(R.id.list_view_instalaciones));
        String primera = fila(0).Nombre, ultima = fila(19).Nombre;
        lista(R.id.list_view_instalaciones).setSelection(19);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 24));

        ((EditText) main.findViewById(R.id.edit_text_nombre_instalacion)).setText("bombeo");
        Pantalla.pulsar(main, R.id.button_buscar_instalaciones);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 8));
        for (int i = 0; i < 8; i++) {
            assertTrue(fila(i).Nombre.startsWith("Bombeo"));
        }

        // Clearing after a text search asks only for the unfiltered list, which keeps paging.
        Pantalla.pulsar(main, R.id.button_limpiar_filtros);
        // After clearing, the list must return to the same first page, with the same first and
        // last names, and still page to 24.
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 20));
        Pantalla.reposar();
        assertEquals(primera, fila(0).Nombre);
        assertEquals(ultima, fila(19).Nombre);
        lista(R.id.list_view_instalaciones).setSelection(19);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 24));

        // Spinner index 3 filters to type 3, which has 8 installations. Index 0 goes back to the
        // unfiltered 20-row first page.
        Pantalla.elegir(main, R.id.spinner_tipo_instalaciones, 3);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 8 && fila(0).TipoInstalacion == 3));
        Pantalla.elegir(main, R.id.spinner_tipo_instalaciones, 0);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 20));
        lista(R.id.list_view_instalaciones).setSelection(19);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 24));
        Pantalla.elegir(main, R.id.spinner_tipo_instalaciones, 3);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 8));

        // Leaving and reopening the list keeps the type filter. The reopened list still shows 8
        // rows of type 3 until the filters are cleared.
        Pantalla.atras(main);
        abrirLista();
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 8 && fila(7).TipoInstalacion == 3));
        Pantalla.reposar();
        Pantalla.pulsar(main, R.id.button_limpiar_filtros);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 20));
        Pantalla.reposar();
        lista(R.id.list_view_instalaciones).setSelection(19);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) == 24));
    }

    @Test
    public void theDetailShowsItsFieldsAndAThumbnailOpensFullScreen() {
        abrirLista();
        abrirInstalacion("Depósito Alto");
        assertEquals("Depósito", texto(R.id.instalacion_tipodesc_tv));
        assertEquals("REF-0001", texto(R.id.tvReferenciaContrato));
        // This installation has two thumbnails. Child 1 of the layout is the first of them.
        assertTrue(Pantalla.esperar(() -> miniaturas(R.id.instalacion_imagenes_layout) == 2));
        ((LinearLayout) main.findViewById(R.id.instalacion_imagenes_layout)).getChildAt(1).performClick();
        // Opening a thumbnail shows the full-screen image and hides the detail scroll view. The
        // close button reverses both.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgDisplay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.instalacion_scrollview).getVisibility());
        Pantalla.pulsar(main, R.id.btnCerrar);
        assertEquals(View.GONE, main.findViewById(R.id.imgDisplay).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.instalacion_scrollview).getVisibility());
    }

    @Test
    public void anInstallationIsShownOnTheMapFromItsRowAndFromItsDetail() {
        abrirLista();
        ListView l = lista(R.id.list_view_instalaciones);
        // Builds row 1's view through the adapter and clicks its location button, without needing
        // the row to be on screen.
        l.getAdapter().getView(1, null, l).findViewById(R.id.instalacion_ubicacion).performClick();
        GoogleMap desdeFila = mapa(Pantalla.abrir(MapsActivity.class));
        // The map opened from a row shows a single marker at that row's latitude.
        assertEquals(1, desdeFila.getMarkers().size());
        assertEquals(Double.parseDouble(fila(1).Latitud), desdeFila.getMarkers().get(0).getPosition().latitude, 1e-9);

        InstalacionObject alto = abrirInstalacion("Depósito Alto");
        Pantalla.pulsar(main, R.id.instalacion_ubicacion_ib);
        GoogleMap desdeFicha = mapa(Pantalla.abrir(MapsActivity.class));
        // The map opened from the detail titles its marker with the installation name and uses its
        // longitude.
        assertEquals("Depósito Alto", desdeFicha.getMarkers().get(0).getTitle());
        assertEquals(Double.parseDouble(alto.Longitud), desdeFicha.getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void aTapOnTheMapChangesTheLocationAndTheDetailGetsIt() throws Exception {
        abrirLista();
        abrirInstalacion("Depósito Alto");
        Pantalla.pulsar(main, R.id.instalacion_ubicacion_add_ib);
        // Keeps the intent the detail started for a result, so the map's result can be delivered
        // back to `main` later.
        Intent pedido = shadowOf(main).peekNextStartedActivityForResult().intent;
        MapsActivity maps = Pantalla.abrir(MapsActivity.class);
        GoogleMap g = mapa(maps);
        View lienzo = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart, 50 px right of the map's centre, make a tap there. The
        // positive answer then confirms the move.
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lienzo.getWidth() / 2f + 50, lienzo.getHeight() / 2f, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, lienzo.getWidth() / 2f + 50, lienzo.getHeight() / 2f, 0));
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        String actualizada = maps.getString(R.string.ubicacion_actualizada);
        // A second dialog reports the update. Answering it finishes MapsActivity.
        assertTrue(Pantalla.esperar(() -> actualizada.equals(Pantalla.dialogo())));
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);

        JSONObject guardada = servidor.almacen.buscar("instalaciones", "Instalacion", 1);
        double longitud = Double.parseDouble(guardada.getString("Longitud"));
        // The tap east of centre moves the stored longitude into a narrow band near the original.
        // The bounds allow for the exact pixel scale.
        assertTrue(longitud > -8.226 && longitud < -8.2);
        assertTrue(maps.isFinishing());
        // Delivers the map activity's result code and intent back to the detail as the answer to
        // the saved request.
        shadowOf(main).receiveResult(pedido, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());

        Pantalla.pulsar(main, R.id.instalacion_ubicacion_ib);
        Intent verMapa = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The map intent from the detail carries the new longitude as a string. It must equal
        // Java's String.valueOf of the stored value, and the latitude must be unchanged.
        assertEquals(String.valueOf(longitud), verMapa.getStringExtra("longitud"));
        assertEquals(guardada.getString("Latitud"), verMapa.getStringExtra("latitud"));
    }

    @Test
    public void photosOfAnInstallationAndOfAnEquipmentAreUploadedAndListed() throws Exception {
        abrirLista();
        abrirInstalacion("Depósito Alto");
        Pantalla.pulsar(main, R.id.instalacion_subir_imagen_button);
        Pantalla.elegirImagen(main);
        assertTrue(Pantalla.esperar(() -> "La imagen se ha subido correctamente".equals(Pantalla.dialogo())));
        Pantalla.atras(main);
        abrirInstalacion("Depósito Alto");
        // After the upload and reopening the detail, the thumbnail count rises from 2 to 3.
        assertTrue(Pantalla.esperar(() -> miniaturas(R.id.instalacion_imagenes_layout) == 3));

        Pantalla.pulsar(main, R.id.instalacion_ver_equipos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_equipos) == 3));
        lista(R.id.list_view_equipos).performItemClick(null, 1, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Equipo_fragment));
        // Counts the stored images first, so the new upload is found at the old size as its index.
        int antes = servidor.almacen.lista("imagenes").size();
        Pantalla.pulsar(main, R.id.equipo_subir_imagen_button);
        Pantalla.elegirImagen(main);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("imagenes").size() == antes + 1));
        JSONObject guardada = servidor.almacen.lista("imagenes").get(antes);
        // The equipment image is stored under the equipment image group, not the installation one.
        assertEquals("equiposgetimagenes/", guardada.getString("grupo"));
    }

    @Test
    public void equipmentListDetailAndItsMaintenanceAndInspections() {
        abrirLista();
        abrirInstalacion("Depósito Alto");
        Pantalla.pulsar(main, R.id.instalacion_ver_equipos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_equipos) == 3));
        lista(R.id.list_view_equipos).performItemClick(null, 0, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Equipo_fragment));
        assertEquals("Bomba 1", texto(R.id.equipo_nombre_tv));
        assertEquals("Marca 1", texto(R.id.tvEquipoMarca));
        // The phase text comes from the three-phase string resource, not from a raw stored value.
        assertEquals(main.getString(R.string.equipo_trifasico), texto(R.id.tvEquipoTipoFase));
        assertTrue(Pantalla.esperar(() -> miniaturas(R.id.equipo_imagenes_layout) == 1));

        Pantalla.pulsar(main, R.id.equipo_ver_mantenimientos_button);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Mantenimientos_fragment));
        Pantalla.atras(main);
        Pantalla.pulsar(main, R.id.equipo_ver_inspecciones_button);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Inspecciones_fragment));
    }

    @Test
    public void documentsOfAnInstallationAndOfAnEquipmentAreListedAndOpened() throws Exception {
        abrirLista();
        abrirInstalacion("Depósito Alto");
        // On the installation detail this button lists the installation's single document.
        Pantalla.pulsar(main, R.id.equipo_ver_documentos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) == 1));
        ListView docs = lista(R.id.lvDocumentos);
        assertEquals("Plano de la instalación",
                ((TextView) docs.getAdapter().getView(0, null, docs).findViewById(R.id.documento_descripcion)).getText().toString());
        docs.performItemClick(null, 0, 0);
        File fichero = new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath());
        // Clicking the document opens a file through a VIEW intent. Its UTF-8 text begins with the
        // document's description.
        assertTrue(new String(Files.readAllBytes(fichero.toPath()), "UTF-8").startsWith("Plano de la instalación"));

        Pantalla.atras(main);
        Pantalla.pulsar(main, R.id.instalacion_ver_equipos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_equipos) == 3));
        lista(R.id.list_view_equipos).performItemClick(null, 0, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Equipo_fragment));
        Pantalla.pulsar(main, R.id.equipo_ver_documentos_button);
        // The first equipment also has exactly one document.
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) == 1));
    }
}

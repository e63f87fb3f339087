/*
 * Drives the leak, weekly-register and environmental-risk screens through Robolectric against the
 * test server that ConServidor supplies, and checks each result in both the widgets and
 * `servidor.almacen`. Every test logs in first, then opens its screen through two menu presses
 * with `abrir`. The dated-list tests share two helpers. `filtrar` fills and applies the filter
 * popup. `paginar` scrolls a list until every row the store holds for it has been loaded.
 * Assertions that depend on server replies go through `Pantalla.esperar`. Row counts and field
 * values are compared against what the store holds after each action.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalsavia.COSMA.activities.MapGestionFugas;
import com.zalsavia.COSMA.fragments.*;
import com.zalsavia.COSMA.model.GestionFugaObject;
import com.zalsavia.COSMA.model.RegistroSemanalObject;
import com.zalsavia.COSMA.model.RiesgosObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;


@RunWith(RobolectricTestRunner.class)
public class FugasTest extends ConServidor {

    /**
     * Runs before each test, so every test starts from a fresh session logged in as the admin
     * user, and `main` is the activity the helpers work on.
     */
    @Before
    public void entrar() {
        main = Pantalla.entrar("admin", "admin123");
    }

    /**
     * Presses a top-level menu entry and then one of its sub-buttons. It lets the screen settle
     * before returning, so callers can query the new fragment at once.
     */
    private void abrir(int menu, int boton) {
        Pantalla.pulsar(main, menu);
        Pantalla.pulsar(main, boton);
        Pantalla.reposar();
    }

    /** Opens the filter popup, sets the dates (or clears them) and the state, and applies it. */
    private void filtrar(LocalDate desde, LocalDate hasta, int estado, int borrar, int aplicar, int inicio, int fin) {
        // The popup is found as the latest alert dialog, so it must be opened right before it is
        // read here.
        Pantalla.pulsar(main, R.id.imgFiltrar);
        android.app.AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Clears the popup first, so dates or a state left from an earlier filter do not carry
        // into this one. Passing null dates therefore leaves the date range empty.
        popup.findViewById(borrar).performClick();
        if (desde != null) {
            ((EditText) popup.findViewById(inicio)).setText(String.format("%02d-%02d-%d", desde.getDayOfMonth(), desde.getMonthValue(), desde.getYear()));
            ((EditText) popup.findViewById(fin)).setText(String.format("%02d-%02d-%d", hasta.getDayOfMonth(), hasta.getMonthValue(), hasta.getYear()));
        }
        // A negative `estado` leaves the state buttons as they are. Otherwise it is the index of
        // the child to click inside the multi-state toggle group.
        if (estado >= 0) {
            ((android.view.ViewGroup) popup.findViewById(R.id.mstb_multi_id)).getChildAt(estado).performClick();
        }
        popup.findViewById(aplicar).performClick();
        Pantalla.reposar();
    }

    /** Scrolls to the last row until the list holds all its rows, five more at each answer. */
    private void paginar(int lista, long total) {
        // Worked example for total 12: at n=5 it selects row 4 and waits for 10 rows. At n=10 it
        // selects row 9 and waits for min(15,12)=12 rows. At n=15 the loop stops. A total of 5 or
        // fewer does nothing.
        for (long n = 5; n < total; n += 5) {
            ((ListView) main.findViewById(lista)).setSelection((int) n - 1);
            long siguiente = Math.min(n + 5, total);
            // Each step must reach exactly the next count, so a page that loads the wrong number
            // of rows fails right here.
            assertTrue(Pantalla.esperar(() -> filas(lista) == siguiente));
        }
    }

    @Test
    public void leaksAreFilteredPagedDeletedAndExported() throws Exception {
        abrir(R.id.btnMenuv2Fugas, R.id.btnMenuFugasGestionFugas);
        // The first page holds five rows, and in the default view every row has no repair date.
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvFugasLista) == 5));
        for (int i = 0; i < 5; i++) {
            assertTrue(((GestionFugaObject) ((ListView) main.findViewById(R.id.lvFugasLista)).getItemAtPosition(i)).FechaReparacion == null);
        }
        LocalDate hoy = LocalDate.now();
        // Applies the last 60 days with state index 0. Only the two rows with a repair date may
        // remain.
        filtrar(hoy.minusDays(60), hoy, 0, R.id.btnBorrar, R.id.btnAplicar, R.id.etFugasFechaInicio, R.id.etFugasFechaFin);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvFugasLista) == 2));
        for (int i = 0; i < 2; i++) {
            assertTrue(((GestionFugaObject) ((ListView) main.findViewById(R.id.lvFugasLista)).getItemAtPosition(i)).FechaReparacion != null);
        }
        // State index 1 with no dates returns to unrepaired leaks, five rows per page.
        filtrar(null, null, 1, R.id.btnBorrar, R.id.btnAplicar, R.id.etFugasFechaInicio, R.id.etFugasFechaFin);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvFugasLista) == 5));
        // Counts the leaks that are unrepaired and not marked NoAplica. This is the full set that
        // paging over the state-1 list must reach.
        long pendientes = servidor.almacen.lista("fugas").stream().filter(f -> f.isNull("FechaReparacion") && !f.optBoolean("NoAplica")).count();
        // More than ten pending leaks guarantee at least three pages, so `paginar` does several
        // load steps and not just one.
        assertTrue(pendientes > 10);
        paginar(R.id.lvFugasLista, pendientes);

        // Re-applies the same filter so the list is back to its first five rows before one of them
        // is deleted.
        filtrar(null, null, 1, R.id.btnBorrar, R.id.btnAplicar, R.id.etFugasFechaInicio, R.id.etFugasFechaFin);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvFugasLista) == 5));
        ListView l = main.findViewById(R.id.lvFugasLista);
        // Keeps the leak id before deleting, because the row leaves the list afterwards.
        int borrada = ((GestionFugaObject) l.getItemAtPosition(0)).Fuga;
        // Calls the long-press listener directly with a null view. It then confirms the dialog
        // that the listener opens.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.buscar("fugas", "Fuga", borrada) == null));

        Pantalla.pulsar(main, R.id.imgGenerarExel);
        // The export is found through the VIEW intent the app starts. The path is read from that
        // intent's data URI.
        File xls = new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath());
        // Copies only the leading bytes of the exported file.
        byte[] cabecera = java.util.Arrays.copyOf(Files.readAllBytes(xls.toPath()), 4);
        // `& 0xFF` turns the signed Java byte into 0–255, so it can equal an int literal such as
        // 0xD0.
        assertEquals(0xD0, cabecera[0] & 0xFF);
        assertEquals(0xCF, cabecera[1] & 0xFF);
    }

    @Test
    public void theLeaksMapShowsOneMarkerPerLocatedLeakAndALongPressOpensIt() throws Exception {
        // Numbers restart each year: an older open leak gets the number of the newest one.
        servidor.almacen.buscar("fugas", "Fuga", 19).put("Numero", servidor.almacen.buscar("fugas", "Fuga", 1).getInt("Numero"));
        // The list must show its first page before the map button is pressed.
        abrir(R.id.btnMenuv2Fugas, R.id.btnMenuFugasGestionFugas);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvFugasLista) == 5));
        Pantalla.pulsar(main, R.id.imgfuga_ubicacion);
        MapGestionFugas mapa = Pantalla.abrir(MapGestionFugas.class);
        // A one-element array lets the map callback lambda store the map, since a lambda cannot
        // assign a local variable.
        GoogleMap[] g = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
        assertTrue(Pantalla.esperar(() -> g[0] != null && !g[0].getMarkers().isEmpty()));
        // One marker is expected for each unrepaired, applicable leak that has a latitude.
        long conCoordenadas = servidor.almacen.lista("fugas").stream()
                .filter(f -> f.isNull("FechaReparacion") && !f.optBoolean("NoAplica") && !f.isNull("Latitud")).count();
        assertEquals(conCoordenadas, g[0].getMarkers().size());
        android.view.View lienzo = mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Every marker must fall strictly inside the map view, so the camera framing must cover
        // all leaks.
        for (Marker m : g[0].getMarkers()) {
            float[] p = ((com.google.android.gms.maps.MapCanvasView) lienzo).toScreen(m.getPosition());
            assertTrue(p[0] > 0 && p[0] < lienzo.getWidth() && p[1] > 0 && p[1] < lienzo.getHeight());
        }
        // The title prefix includes the "/" after the number, so numbers that only share leading
        // digits do not match. The shared number set at the start of the test makes exactly two
        // markers match.
        String numero = "Fuga: " + servidor.almacen.buscar("fugas", "Fuga", 1).getInt("Numero") + "/";
        List<Marker> mismoNumero = g[0].getMarkers().stream().filter(m -> m.getTitle().startsWith(numero)).collect(Collectors.toList());
        assertEquals(2, mismoNumero.size());
        Marker primero = mismoNumero.get(1);
        float[] p = ((com.google.android.gms.maps.MapCanvasView) lienzo).toScreen(primero.getPosition());
        long t = android.os.SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN with no UP. Idling the looper for a second then turns it into a
        // long press on the marker's screen point.
        lienzo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The long press replaces the map fragment with the leak edit fragment inside the map
        // activity.
        assertTrue(Pantalla.esperar(() -> mapa.getFragmentManager().findFragmentById(R.id.map) instanceof GestionFugas_editarFragment));
        // The sheet header shows the marker title with "Fuga: " changed to "Fuga ".
        assertEquals(primero.getTitle().replace("Fuga: ", "Fuga "), ((TextView) mapa.findViewById(R.id.tvfuga)).getText().toString());

        // Both spinners must have a selected view before saving, or the save would run before
        // their options have loaded.
        assertTrue(Pantalla.esperar(() -> ((Spinner) mapa.findViewById(R.id.metodoDeteccion_spinner)).getSelectedView() != null
                && ((Spinner) mapa.findViewById(R.id.ajusteLocalizacion_spinner)).getSelectedView() != null));
        ((EditText) mapa.findViewById(R.id.editar_observaciones)).setText("Tapa sustituida");
        Pantalla.pulsar(mapa, R.id.guardarButton);
        // The leak that gets saved is leak 19, the older leak that was given the shared number.
        JSONObject guardada = servidor.almacen.buscar("fugas", "Fuga", 19);
        assertTrue(Pantalla.esperar(() -> "Tapa sustituida".equals(guardada.optString("Observaciones"))));
        // Saving from the map leaves CrearObra false for this leak.
        assertFalse(guardada.getBoolean("CrearObra"));
    }

    @Test
    public void aNewLeakGetsTheNextNumberGpsAndIsSavedThenEditedAndSavedAgain() throws Exception {
        // Grants fine location, enables the GPS provider and feeds it a fixed fix. The location
        // button can then fill latitude 43.4901 and longitude -8.2201.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(43.4901);
        aqui.setLongitude(-8.2201);
        shadowOf(lm).simulateLocation(aqui);

        abrir(R.id.btnMenuv2Fugas, R.id.btnMenuFugasGestionFugas);
        Pantalla.pulsar(main, R.id.imgCrearNuevaFuga);
        // Waits for the edit fragment that the new-leak button opens.
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof GestionFugas_editarFragment));
        Pantalla.reposar();
        LocalDate hoy = LocalDate.now();
        Pantalla.fecha(main, R.id.editar_fechaDetecion, hoy);
        // The expected number is one more than the count of stored leaks whose FechaDeteccion
        // starts with the current year. For example, if 4 such leaks exist, the field must show 5.
        long delAnho = servidor.almacen.lista("fugas").stream().filter(f -> f.optString("FechaDeteccion").startsWith(String.valueOf(hoy.getYear()))).count();
        EditText numero = main.findViewById(R.id.editar_Fuga);
        assertTrue(Pantalla.esperar(() -> String.valueOf(delAnho + 1).equals(numero.getText().toString())));

        // Typing "1" and then moving focus to another field must restore the computed number. The
        // field does not keep a hand-entered duplicate.
        numero.requestFocus();
        numero.setText("1");
        ((EditText) main.findViewById(R.id.editar_situacion)).requestFocus();
        assertTrue(Pantalla.esperar(() -> String.valueOf(delAnho + 1).equals(numero.getText().toString())));

        Pantalla.pulsar(main, R.id.ubicacion_button);
        assertEquals("43.4901", ((EditText) main.findViewById(R.id.editar_latidud)).getText().toString());
        assertEquals("-8.2201", ((EditText) main.findViewById(R.id.editar_longitud)).getText().toString());

        ((EditText) main.findViewById(R.id.editar_situacion)).setText("Rúa Nova 3");
        ((EditText) main.findViewById(R.id.editar_sector)).setText("Centro");
        ((EditText) main.findViewById(R.id.editar_subsector)).setText("Centro A");
        Pantalla.fecha(main, R.id.editar_fechaPlanificadaReparacion, hoy.plusDays(2));
        ((EditText) main.findViewById(R.id.editar_Materialtuberia)).setText("PVC");
        ((EditText) main.findViewById(R.id.editar_Diametrotuberia)).setText("90");
        ((EditText) main.findViewById(R.id.editar_tipoRotura)).setText("Circular");
        // Picks fixed indexes in both spinners, so the save sends values from their loaded
        // options.
        Pantalla.elegir(main, R.id.metodoDeteccion_spinner, 2);
        Pantalla.elegir(main, R.id.ajusteLocalizacion_spinner, 1);
        ((RadioButton) main.findViewById(R.id.rbExterna)).setChecked(true);
        Pantalla.reposar();
        assertTrue(((RadioButton) main.findViewById(R.id.rbCrearObra)).isChecked());
        int antes = servidor.almacen.lista("fugas").size();
        Pantalla.pulsar(main, R.id.guardarButton);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("fugas").size() == antes + 1));
        // The new leak is appended to the store's list, so it sits at the old size as its index.
        JSONObject nueva = servidor.almacen.lista("fugas").get(antes);
        assertEquals(delAnho + 1, nueva.getInt("Numero"));
        assertTrue(nueva.getBoolean("CrearObra"));
        assertEquals(43.4901, nueva.getDouble("Latitud"), 1e-9);

        Pantalla.reposar();
        ((EditText) main.findViewById(R.id.editar_observaciones)).setText("Reparada con abrazadera");
        Pantalla.pulsar(main, R.id.guardarButton);
        assertTrue(Pantalla.esperar(() -> "Reparada con abrazadera".equals(servidor.almacen.buscar("fugas", "Fuga", nueva.optInt("Fuga")).optString("Observaciones"))));
        assertEquals(antes + 1, servidor.almacen.lista("fugas").size());
    }

    @Test
    public void aLeakSheetPhotosAndDocuments() throws Exception {
        abrir(R.id.btnMenuv2Fugas, R.id.btnMenuFugasGestionFugas);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvFugasLista) == 5));
        ListView l = main.findViewById(R.id.lvFugasLista);
        // Finds the row whose leak id is 1. If none of the five rows has it, the test falls back
        // to position 0.
        int posicion = 0;
        for (int i = 0; i < 5; i++) {
            if (((GestionFugaObject) l.getItemAtPosition(i)).Fuga == 1) {
                posicion = i;
            }
        }
        l.performItemClick(null, posicion, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof GestionFugas_editarFragment));
        // Exactly one of the two "create work" radio buttons must be checked when the sheet opens.
        assertFalse(((RadioButton) main.findViewById(R.id.rbCrearObra)).isChecked() == ((RadioButton) main.findViewById(R.id.rbNoCrearObra)).isChecked());
        // The repair-date field and its clear button must both be on screen.
        Pantalla.enPantalla(main, R.id.editar_fechaReparacion, R.id.gestionfuga_button_clear_fecha_reparacion);
        Pantalla.pulsar(main, R.id.generarpdfButton);
        File pdf = new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath());
        // ISO-8859-1 maps each byte to one char, so binary PDF content decodes without error. The
        // test checks the "%PDF" prefix.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        Pantalla.pulsar(main, R.id.Mantenimiento_Subir_imagen_button);
        // Uploads one image from the image viewer. The last stored image must belong to the leak
        // image group.
        Pantalla.verYSubirImagen(main, 1);
        assertEquals("gestionesfugasgetimagenes/", servidor.almacen.lista("imagenes").get(servidor.almacen.lista("imagenes").size() - 1).getString("grupo"));
        Pantalla.atras(main);
        Pantalla.pulsar(main, R.id.Mantenimiento_Subir_Documento_button);
        // The documents screen for this leak lists one document.
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) == 1));
    }

    @Test
    public void weeklyRegistersAreFilteredExportedDeletedCreatedAndEdited() throws Exception {
        abrir(R.id.btnMenuv2Fugas, R.id.btnMenuFugasRegistroSemanal);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRegistroSemanalLista) == 5));
        // More than ten registers mean `paginar` goes through several pages. Here it runs over
        // every stored register, with no filter applied.
        assertTrue(servidor.almacen.lista("registros").size() > 10);
        paginar(R.id.lvRegistroSemanalLista, servidor.almacen.lista("registros").size());
        LocalDate hoy = LocalDate.now();
        // Passes -1 so the state buttons stay untouched, and only the last-ten-days range is
        // applied. This leaves two registers.
        filtrar(hoy.minusDays(10), hoy, -1, R.id.btnBorrarRS, R.id.btnAplicarRS, R.id.etRegistroSemanalFechaInicio, R.id.etRegistroSemanalFechaFin);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRegistroSemanalLista) == 2));
        Pantalla.pulsar(main, R.id.imgGenerarExel);
        assertTrue(new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath()).length() > 0);

        ListView l = main.findViewById(R.id.lvRegistroSemanalLista);
        // Keeps the register id before the delete removes its row.
        int borrado = ((RegistroSemanalObject) l.getItemAtPosition(0)).RegistroSemanal;
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.buscar("registros", "RegistroSemanal", borrado) == null));

        Pantalla.pulsar(main, R.id.imgCrearNuevoRegistroSemanal);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof RegistroSemanal_editarFragment));
        Pantalla.reposar();
        // Sector must be chosen before subsector and subsector before street. Each choice is
        // followed by a settle step, so the next spinner can load its options from the one before.
        Pantalla.fecha(main, R.id.editar_fecha, hoy);
        Pantalla.elegir(main, R.id.sector_spinner, 2);
        Pantalla.reposar();
        Pantalla.elegir(main, R.id.subsector_spinner, 1);
        Pantalla.reposar();
        Pantalla.elegir(main, R.id.calle_spinner, 1);
        ((EditText) main.findViewById(R.id.editar_observaciones)).setText("Sin fugas visibles");
        int antes = servidor.almacen.lista("registros").size();
        Pantalla.pulsar(main, R.id.guardarButton);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("registros").size() == antes + 1));
        JSONObject nuevo = servidor.almacen.lista("registros").get(antes);
        // Sector index 2 and street index 1 resolve to these descriptions in the test server's
        // data. The saved record stores the descriptions as well as the ids.
        assertEquals("Avenida de Esteiro", nuevo.getString("CalleDesc"));
        assertEquals("Norte", nuevo.getString("SectorDesc"));
        assertTrue(Pantalla.esperar(() -> "Registro semanal guardado correctamente".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The save button ignores a second press within three seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        ((EditText) main.findViewById(R.id.editar_observaciones)).setText("Revisado de nuevo");
        Pantalla.pulsar(main, R.id.guardarButton);
        assertTrue(Pantalla.esperar(() -> "Revisado de nuevo".equals(servidor.almacen.buscar("registros", "RegistroSemanal", nuevo.optInt("RegistroSemanal")).optString("Observacion"))));
        // The second save edited the same register, so the count is still one above the start.
        assertEquals(antes + 1, servidor.almacen.lista("registros").size());
    }

    @Test
    public void aWeeklyRegisterSavedBeforeItsSectorsLoadOrLeftWhileSavingDoesNotCrash() throws Exception {
        abrir(R.id.btnMenuv2Fugas, R.id.btnMenuFugasRegistroSemanal);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRegistroSemanalLista) == 5));
        int antes = servidor.almacen.lista("registros").size();
        // The save button ignores a press within three seconds of the app's start or the last press.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Clicks directly and runs pending fragment transactions so the save is pressed at once.
        // There is no settle step in between, so the form's data has not loaded yet.
        main.findViewById(R.id.imgCrearNuevoRegistroSemanal).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.guardarButton).performClick();
        // The early save keeps the form on screen.
        assertTrue(Pantalla.pantalla(main) instanceof RegistroSemanal_editarFragment);

        Pantalla.reposar();
        Pantalla.fecha(main, R.id.editar_fecha, LocalDate.now());
        Pantalla.elegir(main, R.id.sector_spinner, 2);
        Pantalla.reposar();
        Pantalla.elegir(main, R.id.subsector_spinner, 1);
        Pantalla.reposar();
        Pantalla.elegir(main, R.id.calle_spinner, 1);
        // Filling the form in does not save by itself. The store is unchanged until the next
        // press.
        assertEquals(antes, servidor.almacen.lista("registros").size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        main.findViewById(R.id.guardarButton).performClick();
        // Pops back immediately after pressing save. The save must still reach the store, and the
        // app must land on the register list.
        main.getFragmentManager().popBackStackImmediate();
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("registros").size() == antes + 1));
        Pantalla.reposar();
        assertTrue(Pantalla.pantalla(main) instanceof RegistrosSemananles_Fragment);
    }

    @Test
    public void environmentalRisksAreFilteredExportedEditedWithPhotosAndDocuments() throws Exception {
        abrir(R.id.btnMenuv2ControlesAmbientales, R.id.btnMenuControlesAmbientalesRiesgos);
        // Risks without FechaRealizacion are the open ones. The default list pages through exactly
        // these.
        long abiertos = servidor.almacen.lista("riesgos").stream().filter(r -> r.isNull("FechaRealizacion")).count();
        assertTrue(abiertos > 10);
        paginar(R.id.lvRiesgosLista, abiertos);
        // State index 2 shows the closed risks. Their count is the total minus the open ones, for
        // example 15 stored with 11 open leaves 4.
        filtrar(null, null, 2, R.id.btnBorrar, R.id.btnAplicar, R.id.etRiesgosFechaInicio, R.id.etRiesgosFechaFin);
        long cerrados = servidor.almacen.lista("riesgos").size() - abiertos;
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRiesgosLista) == cerrados));
        Pantalla.pulsar(main, R.id.imgGenerarExel);
        assertTrue(new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath()).length() > 0);

        filtrar(null, null, 1, R.id.btnBorrar, R.id.btnAplicar, R.id.etRiesgosFechaInicio, R.id.etRiesgosFechaFin);
        // State index 1 brings back the open risks at five rows per page.
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRiesgosLista) == 5));
        // Cancelling the popup after a scroll reloads the first page, and scrolling still pages.
        ((ListView) main.findViewById(R.id.lvRiesgosLista)).setSelection(4);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRiesgosLista) == 10));
        Pantalla.pulsar(main, R.id.imgFiltrar);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRiesgosLista) == 5));
        ((ListView) main.findViewById(R.id.lvRiesgosLista)).setSelection(4);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRiesgosLista) == 10));
        ListView l = main.findViewById(R.id.lvRiesgosLista);
        RiesgosObject riesgo = (RiesgosObject) l.getItemAtPosition(0);
        l.performItemClick(null, 0, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof RiesgosAmbientales_editarFragment));
        // The header text is built from the idRiesgo string resource with the risk's id as its
        // argument.
        assertEquals(main.getString(R.string.idRiesgo, riesgo.Riesgo), ((TextView) main.findViewById(R.id.tvRiesgo)).getText().toString());
        // Setting a completion date closes the risk on save. This is checked with FechaRealizacion
        // in the assert below.
        Pantalla.fecha(main, R.id.editarRiesgos_fechaRealizacion, LocalDate.now());
        ((EditText) main.findViewById(R.id.editarRiesgos_observaciones)).setText("Cauce limpio");
        Pantalla.pulsar(main, R.id.guardarButton);
        JSONObject guardado = servidor.almacen.buscar("riesgos", "Riesgo", riesgo.Riesgo);
        assertTrue(Pantalla.esperar(() -> "Cauce limpio".equals(guardado.optString("Observacion"))));
        assertFalse(guardado.isNull("FechaRealizacion"));

        Pantalla.pulsar(main, R.id.Riesgos_Ambientales_subir_imagen_button);
        // The image button opens a grid of the risk's images.
        assertTrue(Pantalla.esperar(() -> main.findViewById(R.id.gvVerImagenes) != null));
        Pantalla.atras(main);
        Pantalla.pulsar(main, R.id.Riesgos_Ambientales_subir_Documento_button);
        // This only requires the documents list to be present; it can hold zero rows.
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) >= 0));
    }
}

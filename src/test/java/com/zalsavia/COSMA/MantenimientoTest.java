/*
 * Drives the maintenance and inspection screens of the logged-in main activity against the test
 * server that ConServidor provides. Each test then checks either the rows a list shows or the
 * records the server stored in servidor.almacen. Each test first reaches a list through menu,
 * which always restarts from the main menu. It then polls with Pantalla.esperar until the expected
 * state appears. filasSon is the shared check: it compares a list's row count and the key of every
 * row, so the expected key sets below are what the server's data gives for each filter.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.zalsavia.COSMA.fragments.*;
import com.zalsavia.COSMA.model.InspeccionObject;
import com.zalsavia.COSMA.model.MantenimientoObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.IntPredicate;


@RunWith(RobolectricTestRunner.class)
public class MantenimientoTest extends ConServidor {

    /**
     * Runs before every test, so each one starts logged in as admin with the resulting activity
     * held in the inherited main field.
     */
    @Before
    public void entrar() {
        main = Pantalla.entrar("admin", "admin123");
    }

    /**
     * Looks the list up again on each call, so callers get the view of the screen shown now and
     * not one kept from an earlier screen.
     */
    private ListView lista(int id) {
        return main.findViewById(id);
    }

    /**
     * Returns true only when the list has exactly n rows and every row's key passes cada. Order is
     * ignored, so filasSon(insp, 2, i -> i == 1 || i == 2) holds for rows 1,2 or 2,1, and also for
     * 1,1, since duplicates are not caught. It returns false rather than failing, so it can serve
     * as the condition given to Pantalla.esperar.
     */
    private boolean filasSon(int id, int n, IntPredicate cada) {
        if (filas(id) != n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            Object o = lista(id).getAdapter().getItem(i);
            // An InspeccionObject row yields its Inspeccion number. Any other row is cast to
            // MantenimientoObject, so a list holding another item type throws ClassCastException
            // here.
            int clave = o instanceof InspeccionObject ? ((InspeccionObject) o).Inspeccion : ((MantenimientoObject) o).Mantenimiento;
            if (!cada.test(clave)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Goes back to the main menu through the drawer and then taps each button in the order given,
     * so a path such as Mantenimientos, Inspecciones, Pendientes goes down one submenu per tap.
     * Pantalla.reposar runs between the drawer action and the taps, and again after them.
     */
    private void menu(int... botones) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.miPrincipal, 0);
        Pantalla.reposar();
        for (int b : botones) {
            Pantalla.pulsar(main, b);
        }
        Pantalla.reposar();
    }

    /** Picks a date in the date picker the screen opened. */
    @Test
    public void inspectionListsFromTheMenuTheFiltersTheEquipmentTheInstallationAndTheDrawer() {
        int insp = R.id.list_view_inspecciones;
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesPendientes);
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 2, i -> i == 1 || i == 2)));
        // Pending inspections are 1 and 2. Installation-type spinner position 1 narrows them to
        // inspection 1, and position 2 narrows them to inspection 2.
        Pantalla.elegir(main, R.id.spinner_mantenimientos_tipo_instalacion, 1);
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 1, i -> i == 1)));
        Pantalla.elegir(main, R.id.spinner_mantenimientos_tipo_instalacion, 2);
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 1, i -> i == 2)));

        // The overdue list holds only inspection 3, and the unrevised list holds only inspection
        // 4.
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesVencidas);
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 1, i -> i == 3)));
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesSinRevisar);
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 1, i -> i == 4)));

        // Each drawer entry opens the inspection list with its own filtro argument: pending 1,
        // overdue 2, unrevised 3. Rows are checked only after the loop, so they must match the
        // last entry, unrevised, which again holds only inspection 4.
        NavigationView cajon = main.findViewById(R.id.nav_view);
        int[][] items = {{R.id.miInspeccionesPendientes, 1}, {R.id.miInspeccionesVencidas, 2}, {R.id.miInsepeccionesSinRevisar, 3}};
        for (int[] item : items) {
            cajon.getMenu().performIdentifierAction(item[0], 0);
            Pantalla.reposar();
            assertEquals(item[1], Pantalla.pantalla(main).getArguments().getInt("filtro"));
        }
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 1, i -> i == 4)));

        menu(R.id.btnMenuV2Instalaciones);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) > 0));
        ListView instalaciones = lista(R.id.list_view_instalaciones);
        for (int i = 0; i < instalaciones.getCount(); i++) {
            // Clicks the first row whose text contains the searched name or whose installation
            // number is 2, then stops, so the next taps act on that installation.
            if (instalaciones.getAdapter().getItem(i).toString().contains("Bombeo Norte")
                    || ((com.zalsavia.COSMA.model.InstalacionObject) instalaciones.getAdapter().getItem(i)).Instalacion == 2) {
                instalaciones.performItemClick(null, i, 0);
                break;
            }
        }
        Pantalla.pulsar(main, R.id.instalacion_ver_inspecciones_button);
        // The chosen installation lists inspections 2 and 6.
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 2, i -> i == 2 || i == 6)));
        // Going back from its inspections returns to the installation, so its equipment button can
        // be tapped next.
        Pantalla.atras(main);
        Pantalla.pulsar(main, R.id.instalacion_ver_equipos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_equipos) == 3));
        // Position 2 is the last of the three equipment rows, and its only inspection is 5.
        lista(R.id.list_view_equipos).performItemClick(null, 2, 0);
        Pantalla.pulsar(main, R.id.equipo_ver_inspecciones_button);
        assertTrue(Pantalla.esperar(() -> filasSon(insp, 1, i -> i == 5)));
    }

    @Test
    public void anEditedInspectionIsSavedAndTheListShowsIt() throws Exception {
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesVencidas);
        assertTrue(Pantalla.esperar(() -> filasSon(R.id.list_view_inspecciones, 1, i -> i == 3)));
        // Opens the single overdue row, inspection 3, and waits for the inspection form before any
        // of its fields are touched.
        lista(R.id.list_view_inspecciones).performItemClick(null, 0, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Inspeccion_fragment));
        Pantalla.enPantalla(main, R.id.inspeccion_edit_fecha, R.id.inspeccion_button_clear_fecha, R.id.inspeccion_edit_fecha_limite,
                R.id.inspeccion_button_clear_fecha_limite, R.id.inspeccion_button_clear_fecha_realizada);
        ((EditText) main.findViewById(R.id.inspeccion_edit_detalle_trabajo_realizado)).setText("Clorador revisado y limpio");
        // Today's date is used so that the stored completion date can be compared with
        // hoy.toString().
        java.time.LocalDate hoy = java.time.LocalDate.now();
        Pantalla.fecha(main, R.id.inspeccion_edit_fecha_realizada, hoy);
        ((CheckBox) main.findViewById(R.id.inspeccion_revisada_checkbox)).setChecked(true);
        Pantalla.pulsar(main, R.id.inspeccion_guardar_button);
        // Polls the server's copy of inspection 3 until Revisada is true, then reads the same
        // record to check the other fields.
        assertTrue(Pantalla.esperar(() -> servidor.almacen.buscar("inspecciones", "Inspeccion", 3).optBoolean("Revisada")));
        JSONObject guardada = servidor.almacen.buscar("inspecciones", "Inspeccion", 3);
        assertEquals("Clorador revisado y limpio", guardada.getString("DetalleTrabajo"));
        // Only the first ten characters are compared, which is the yyyy-MM-dd form
        // LocalDate.toString gives, so any time part stored after them is ignored.
        assertEquals(hoy.toString(), guardada.getString("FechaRealizada").substring(0, 10));

        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesPendientes);
        // After the save, the pending list still has two rows, and none of them is inspection 3.
        assertTrue(Pantalla.esperar(() -> filasSon(R.id.list_view_inspecciones, 2, i -> i != 3)));
    }

    @Test
    public void inspectionPhotosAreShownAndUploadedAndItsDocumentsListed() throws Exception {
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesPendientes);
        assertTrue(Pantalla.esperar(() -> filasSon(R.id.list_view_inspecciones, 2, i -> i == 1 || i == 2)));
        ListView l = lista(R.id.list_view_inspecciones);
        // The row for inspection 1 may be first or second, so its position is taken from the first
        // row's key instead of assuming an order.
        int posicion = ((InspeccionObject) l.getAdapter().getItem(0)).Inspeccion == 1 ? 0 : 1;
        l.performItemClick(null, posicion, 0);
        android.widget.LinearLayout miniaturas = main.findViewById(R.id.inspeccion_layout_imagenes);
        // The layout is looked up again on each poll. Inspection 1 must show two thumbnails.
        assertTrue(Pantalla.esperar(() -> ((android.widget.LinearLayout) main.findViewById(R.id.inspeccion_layout_imagenes)).getChildCount() == 2));
        Pantalla.pulsar(main, R.id.inspeccion_subir_imagen_button);
        Pantalla.elegirImagen(main);
        // The upload ends with this dialog text, and the stored upload is read only after the
        // dialog appears.
        assertTrue(Pantalla.esperar(() -> "La imagen se ha subido correctamente".equals(Pantalla.dialogo())));
        // The last entry of the images store is the newest upload. It is filed under the
        // inspection images group with Id 1, the inspection that was opened.
        JSONObject subida = servidor.almacen.lista("imagenes").get(servidor.almacen.lista("imagenes").size() - 1);
        assertEquals("equiposinspeccionesgetimagenes/", subida.getString("grupo"));
        assertEquals(1, subida.getInt("Id"));

        // The inspection's documents list must show one row.
        Pantalla.pulsar(main, R.id.inspeccion_ver_documentos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) == 1));
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) == 1));
    }

    @Test
    public void maintenanceListsKeepTheirFiltersAndClearThem() {
        int mant = R.id.list_view_mantenimientos;
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesVencidos);
        // Overdue maintenances are 2 and 3. The three spinners together narrow them to maintenance
        // 2.
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 2, i -> i == 2 || i == 3)));
        Pantalla.elegir(main, R.id.spinner_mantenimientos_tipo_instalacion, 1);
        Pantalla.elegir(main, R.id.spinner_mantenimientos_instalaciones, 2);
        Pantalla.elegir(main, R.id.spinner_mantenimientos_equipos, 3);
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 1, i -> i == 2)));

        // Opening the same overdue list again keeps the filters, so only maintenance 2 remains
        // until button_limpiar_filtros brings back 2 and 3.
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesVencidos);
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 1, i -> i == 2)));
        Pantalla.pulsar(main, R.id.button_limpiar_filtros);
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 2, i -> i == 2 || i == 3)));

        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesPendientes);
        // The pending list shows maintenance 1, and the upcoming drawer entry shows maintenance 4.
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 1, i -> i == 1)));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.miMantenimientosProximos, 0);
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 1, i -> i == 4)));

        menu(R.id.btnMenuV2Instalaciones);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) > 0));
        ListView instalaciones = lista(R.id.list_view_instalaciones);
        for (int i = 0; i < instalaciones.getCount(); i++) {
            if (((com.zalsavia.COSMA.model.InstalacionObject) instalaciones.getAdapter().getItem(i)).Instalacion == 1) {
                instalaciones.performItemClick(null, i, 0);
                break;
            }
        }
        // Installation 1 is picked by number. Its first equipment row lists maintenances 1 and 6.
        Pantalla.pulsar(main, R.id.instalacion_ver_equipos_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_equipos) == 3));
        lista(R.id.list_view_equipos).performItemClick(null, 0, 0);
        Pantalla.pulsar(main, R.id.equipo_ver_mantenimientos_button);
        assertTrue(Pantalla.esperar(() -> filasSon(mant, 2, i -> i == 1 || i == 6)));
    }

    @Test
    public void aCorrectiveMaintenanceIsCreatedThenEditedAndSavedAgain() {
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesCrear);
        // Spinner positions choose type, installation and equipment. Together they resolve to
        // equipment 4, which the created record must carry.
        Pantalla.elegir(main, R.id.spinner_tipo_instalacion, 2);
        Pantalla.elegir(main, R.id.spinner_instalaciones, 2);
        Pantalla.elegir(main, R.id.spinner_equipos, 1);
        ((EditText) main.findViewById(R.id.editar_mantenimiento_edit_descripcion)).setText("Sustituir junta de la bomba");
        // The store size before saving is the baseline. The first save must be refused, the create
        // adds exactly one record, and each later save leaves the count unchanged.
        int antes = servidor.almacen.lista("mantenimientos").size();
        Pantalla.pulsar(main, R.id.editar_mantenimiento_guardar_button);
        // Saving without a date shows this dialog and stores nothing.
        assertTrue(Pantalla.esperar(() -> "Falta la fecha del mantenimiento".equals(Pantalla.dialogo())));
        assertEquals(antes, servidor.almacen.lista("mantenimientos").size());
        Pantalla.fecha(main, R.id.editar_mantenimiento_edit_fecha, java.time.LocalDate.of(2026, 12, 20));
        Pantalla.fecha(main, R.id.editar_mantenimiento_edit_fecha_limite, java.time.LocalDate.of(2026, 12, 30));
        Pantalla.pulsar(main, R.id.editar_mantenimiento_guardar_button);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("mantenimientos").size() == antes + 1));
        // The new record is appended, so it sits at index antes, the old size.
        JSONObject creado = servidor.almacen.lista("mantenimientos").get(antes);
        assertEquals("Sustituir junta de la bomba", creado.optString("Descripcion"));
        assertEquals(4, creado.optInt("Equipo"));
        // The limit date is stored with a midnight time part.
        assertEquals("2026-12-30T00:00:00", creado.optString("FechaLimite"));
        Pantalla.reposar();

        // Once the record exists, the form is checked for the realised-date and cost fields and
        // their clear buttons.
        Pantalla.enPantalla(main, R.id.editar_mantenimiento_button_clear_fecha, R.id.editar_mantenimiento_button_clear_fecha_limite,
                R.id.editar_mantenimiento_edit_fecha_realizado, R.id.editar_mantenimiento_button_clear_fecha_realizado,
                R.id.editar_mantenimiento_edit_coste, R.id.editar_mantenimiento_button_clear_coste);
        ((EditText) main.findViewById(R.id.editar_mantenimiento_edit_coste)).setText("125.5");
        Pantalla.pulsar(main, R.id.editar_mantenimiento_guardar_button);
        // The cost must equal the double 125.5 on the record found by its Mantenimiento number.
        // The count staying at antes + 1 shows that this save edited the record instead of adding
        // one.
        assertTrue(Pantalla.esperar(() -> servidor.almacen.buscar("mantenimientos", "Mantenimiento", creado.optInt("Mantenimiento")).optDouble("Coste") == 125.5));
        assertEquals(antes + 1, servidor.almacen.lista("mantenimientos").size());

        // Back from its documents, the form still edits the created maintenance.
        Pantalla.pulsar(main, R.id.Mantenimiento_Subir_Documento_button);
        Pantalla.atras(main);
        ((EditText) main.findViewById(R.id.editar_mantenimiento_edit_descripcion)).setText("Cambiar junta de la bomba");
        Pantalla.pulsar(main, R.id.editar_mantenimiento_guardar_button);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.buscar("mantenimientos", "Mantenimiento", creado.optInt("Mantenimiento")).optString("Descripcion").equals("Cambiar junta de la bomba")));
        assertEquals(antes + 1, servidor.almacen.lista("mantenimientos").size());
    }

    @Test
    public void maintenancePhotosAndDocuments() throws Exception {
        menu(R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesPendientes);
        assertTrue(Pantalla.esperar(() -> filasSon(R.id.list_view_mantenimientos, 1, i -> i == 1)));
        // Opens pending maintenance 1 and waits for its edit form before the image button is
        // tapped.
        lista(R.id.list_view_mantenimientos).performItemClick(null, 0, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Mantenimientos_editar_fragment));
        Pantalla.pulsar(main, R.id.Mantenimiento_Subir_imagen_button);
        // After the upload, the newest stored image must be filed under the maintenance images
        // group.
        Pantalla.verYSubirImagen(main, 1);
        JSONObject subida = servidor.almacen.lista("imagenes").get(servidor.almacen.lista("imagenes").size() - 1);
        assertEquals("mantenimientosgetimagenes/", subida.getString("grupo"));

        Pantalla.atras(main);
        // Back on the form, the maintenance's documents list must show one row.
        Pantalla.pulsar(main, R.id.Mantenimiento_Subir_Documento_button);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvDocumentos) == 1));
        // Clicking the document must start an ACTION_VIEW intent, as reported by
        // Pantalla.abiertoCon.
        lista(R.id.lvDocumentos).performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_VIEW, Pantalla.abiertoCon(Intent.ACTION_VIEW).getAction());
    }
}

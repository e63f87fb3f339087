/*
 * Drives each of the ten PRL record kinds in TIPOS through the app's screens, checking what they
 * show against the test server's store. Each test logs in with Pantalla.entrar and keeps the
 * activity in the inherited main field. For each kind it opens the list by pressing the kind's
 * menu buttons and finds views by resource names built from the kind's name stems. Helpers count
 * list rows, find a listed record by its key through reflection, and fill a form by walking its
 * view tree. The app answers asynchronously, so assertions against servidor.almacen wait with
 * Pantalla.esperar.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.navigation.NavigationView;
import com.zalsavia.COSMA.utils.RadioGroupCustom;
import com.zalsavia.COSMA.utils.RadioGroupCustomVx2;
import com.zalsavia.COSMA.utils.RadioGroupCustomVx3;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import standin.Registros;

/** The ten kinds of PRL records (permits, verifications, inspections), each through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class PrlTest extends ConServidor {

    /** A kind: its collection, id key, date field, the stem of its list views and of its form's buttons, and its menu path. */
    private static final class Tipo {
        /**
         * coleccion names the server collection and clave the JSON key, also the model field,
         * holding the id. fecha is the JSON date key that years are read from. lista is the stem
         * of the list and picker ids, nuevo that of the New button, and formulario that of the
         * form's Guardar and ExportarExcel buttons. The stems differ per kind: the water-tank
         * permit lists under PermisosAccesoDepositosAgua, but its form buttons use
         * PermisoAcessoDepositosAgua.
         */
        final String coleccion, clave, fecha, lista, nuevo, formulario;
        /**
         * Button ids pressed in this order, starting from the main menu, to reach the list. An id
         * that appears twice, as in the confined-spaces permit entry, is pressed twice.
         */
        final int[] menu;

        Tipo(String coleccion, String clave, String fecha, String lista, String nuevo, String formulario, int... menu) {
            this.coleccion = coleccion;
            this.clave = clave;
            this.fecha = fecha;
            this.lista = lista;
            this.nuevo = nuevo;
            this.formulario = formulario;
            this.menu = menu;
        }
    }

    /**
     * Shared first steps of the menu paths: every kind starts with the PRL button, then the
     * permits or the inspections submenu.
     */
    private static final int PRL = R.id.btnMenuV2PRL, PERMISOS = R.id.btnMenuPRLPermisos, INSP = R.id.btnMenuPRLInspecciones;
    /**
     * The order matters. theAdminReviewOfAnInspectionIsSavedAndMarkedInTheList takes index 7, the
     * place inspections.
     */
    private static final Tipo[] TIPOS = {
            new Tipo("PRLPermisosAmianto", "PermisoAmianto", "Fecha", "PermisosAmianto", "PermisosAmianto", "PermisoAmianto",
                    PRL, PERMISOS, R.id.btnMenuPRLPermisosAmianto),
            new Tipo("PRLPermisosAlturaTrabajo", "PermisoAlturaTrabajo", "Fecha", "PermisosAlturaTrabajo", "PermisosAlturaTrabajo", "PermisoAlturaTrabajo",
                    PRL, PERMISOS, R.id.btnMenuPRLPermisosAltura, R.id.btnMenuPermisosPRLAlturaAltura),
            new Tipo("PRLVerificacionesAlturaTrabajo", "VerificacionAlturaTrabajo", "Fecha", "VerificacionesAlturaTrabajo", "VerificacionesAlturaTrabajo",
                    "VerificacionAlturaTrabajo", PRL, PERMISOS, R.id.btnMenuPRLPermisosAltura, R.id.btnMenuPRLPermisosAlturaSeguridad),
            new Tipo("PRLPermisosConfinados", "PermisoConfinado", "Fecha", "PermisosConfinados", "PermisosConfinados", "PermisoConfinados",
                    PRL, PERMISOS, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLPermisosConfinados),
            new Tipo("PRLVerificacionesConfinados", "VerificacionConfinado", "Fecha", "VerificacionesConfinados", "VerificacionesConfinados",
                    "VerificacionConfinados", PRL, PERMISOS, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLVerificacionConfinados),
            new Tipo("PRLVerificacionesDeposito", "VerificacionDeposito", "Fecha", "VerificacionesDeposito", "VerificacionesDeposito",
                    "VerificacionDeposito", PRL, PERMISOS, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLVerificacionDeposito),
            new Tipo("PRLPermisosDepositosAgua", "PermisoDepositoAgua", "Fecha", "PermisosAccesoDepositosAgua", "PermisosAccesoDepositosAgua",
                    "PermisoAcessoDepositosAgua", PRL, PERMISOS, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLPermisosDepositosAgua),
            new Tipo("PRLInspeccionesLugares", "InspeccionLugar", "InspeccionFecha", "InspeccionesLugares", "InspeccionesLugares", "InspeccionLugar",
                    PRL, INSP, R.id.btnMenuPRLInspeccionesLugares),
            new Tipo("PRLInspeccionesPlanes", "InspeccionPlan", "InspeccionFecha", "InspeccionesPlanes", "InspeccionesPlanes", "InspeccionPlan",
                    PRL, INSP, R.id.btnMenuPRLInspeccionesPlanes),
            new Tipo("PRLInspeccionesRecepciones", "InspeccionRecepcion", "InspeccionFecha", "InspeccionesRecepciones", "InspeccionesRecepciones",
                    "InspeccionRecepcion", PRL, INSP, R.id.btnMenuPRLInspeccionesRecepciones),
    };

    /**
     * Resolves a view id from its resource entry name at run time. getIdentifier returns 0 when no
     * resource has that name, so a misspelt stem shows up only when the test runs.
     */
    private int id(String nombre) {
        return main.getResources().getIdentifier(nombre, "id", main.getPackageName());
    }

    /**
     * Builds the name as lvPRL + lista + Lista, e.g. lvPRLInspeccionesPlanesLista.
     */
    private ListView lista(Tipo t) {
        return main.findViewById(id("lvPRL" + t.lista + "Lista"));
    }

    /**
     * Returns -1 while the list or its adapter is missing. No store count can equal -1, so waits
     * that compare with delAnho keep polling until the list is built.
     */
    private int filas(Tipo t) {
        ListView l = lista(t);
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /**
     * Counts the kind's stored records whose fecha field falls in the given year, as
     * Registros.anho reads it. This is the number of rows the list should show for that year.
     */
    private long delAnho(Tipo t, int anho) {
        return servidor.almacen.lista(t.coleccion).stream().filter(r -> Registros.anho(r, t.fecha) == anho).count();
    }

    /** Opens the kind's list from the main menu, showing the current year. */
    private void abrirLista(Tipo t) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.miPrincipal, 0);
        // Gives the switch to the main menu time to happen before its buttons are pressed.
        Pantalla.reposar();
        // Pantalla.pulsar idles the main looper before and after each click, so each submenu is in
        // place before the next id is looked up.
        for (int b : t.menu) {
            Pantalla.pulsar(main, b);
        }
        // The list opens on the current year. It counts as ready once its rows equal the store's
        // count for that year; the assertion fails after esperar's ten seconds.
        int anho = LocalDate.now().getYear();
        assertTrue(t.coleccion, Pantalla.esperar(() -> filas(t) == delAnho(t, anho)));
    }

    /**
     * Rows are matched by the model's key, not by position. The click is followed by a pause so
     * the form can load.
     */
    private void abrirRegistro(Tipo t, int idRegistro) {
        ListView l = lista(t);
        for (int i = 0; i < l.getCount(); i++) {
            if (clave(l.getItemAtPosition(i), t) == idRegistro) {
                l.performItemClick(null, i, 0);
                Pantalla.reposar();
                return;
            }
        }
        // No row of the list currently shown has that key.
        throw new AssertionError(t.coleccion + " " + idRegistro + " is not listed");
    }

    /** The id of a listed model object, read from its field named like the kind's key. */
    private static int clave(Object modelo, Tipo t) {
        // getFields returns only public fields, inherited ones included. The name comparison
        // ignores case, so a field permisoAmianto matches the key PermisoAmianto.
        for (java.lang.reflect.Field f : modelo.getClass().getFields()) {
            if (f.getName().equalsIgnoreCase(t.clave)) {
                try {
                    // The field's value must be a Number; its int value is the id.
                    return ((Number) f.get(modelo)).intValue();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // The model has no public field named like the key.
        throw new AssertionError("no key in " + modelo);
    }

    /** Answers every radio group, fills every empty field and signs every pad, as the user would. */
    private void rellenar(View v) {
        // Hidden or disabled views are skipped together with all their children, so read-only
        // parts of a form stay as they are.
        if (v.getVisibility() != View.VISIBLE || !v.isEnabled()) {
            return;
        }
        // Each radio group gets a fixed answer: rbtSI for RadioGroupCustom, rbt1 for
        // RadioGroupCustomVx2, rbt2 for RadioGroupCustomVx3. These checks come before the
        // ViewGroup branch, so a matched view's children are not visited.
        if (v instanceof RadioGroupCustom) {
            ((RadioGroupCustom) v).rbtSI.performClick();
        } else if (v instanceof RadioGroupCustomVx2) {
            ((RadioGroupCustomVx2) v).rbt1.performClick();
        } else if (v instanceof RadioGroupCustomVx3) {
            ((RadioGroupCustomVx3) v).rbt2.performClick();
        } else if (v instanceof SignaturePad) {
            // Dispatches a down event, three moves and an up event, then idles the looper.
            Pantalla.firmar(v);
        } else if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
            // The entry name decides the text to type. Names containing Oxigeno, Metano, Monoxido,
            // Sulfhidrico, Validez or Total get the numeric value 9; any other gets Dato followed
            // by its name.
            String nombre = main.getResources().getResourceEntryName(v.getId());
            // A non-focusable field is clicked as a date field. If the datePicker fragment's
            // dialog is showing, its positive button accepts the preset date.
            if (!v.isFocusable()) {
                v.performClick();
                // Lets the click's dialog fragment get added before it is looked up by tag.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                DialogFragment f = (DialogFragment) main.getFragmentManager().findFragmentByTag("datePicker");
                if (f != null && f.getDialog() != null && f.getDialog().isShowing()) {
                    ((DatePickerDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // Runs the date callback so the field holds the date before the walk goes on.
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                }
            } else {
                ((EditText) v).setText(nombre.matches(".*(Oxigeno|Metano|Monoxido|Sulfhidrico|Validez|Total).*") ? "9" : "Dato " + nombre);
            }
        } else if (v instanceof ViewGroup) {
            // Other containers are walked child by child, in screen order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rellenar(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * For each kind, sets the year picker back one year and fires the idle scroll state by hand on
     * the shown fragment, because setValue does not notify listeners. The cast needs that fragment
     * to implement NumberPicker.OnScrollListener. The list must then hold the store's count for
     * the previous year.
     */
    @Test
    public void everyKindIsListedByYearAndReloadsWhenTheYearChanges() {
        main = Pantalla.entrar("tecnico", "tecnico123");
        int anho = LocalDate.now().getYear();
        for (Tipo t : TIPOS) {
            abrirLista(t);
            NumberPicker picker = main.findViewById(id("pickerPRL" + t.lista));
            picker.setValue(anho - 1);
            ((NumberPicker.OnScrollListener) Pantalla.pantalla(main)).onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(t.coleccion, Pantalla.esperar(() -> filas(t) == delAnho(t, anho - 1)));
        }
    }

    /**
     * Pressing Save on an empty new form must show a toast and leave the store unchanged. After
     * the form is filled, Save must add one record dated this year, and the list must grow to
     * match.
     */
    @Test
    public void aNewRecordIsRefusedUntilCompleteAndThenSavedAndListed() {
        main = Pantalla.entrar("tecnico", "tecnico123");
        for (Tipo t : TIPOS) {
            abrirLista(t);
            int antes = servidor.almacen.lista(t.coleccion).size();
            Pantalla.pulsar(main, id("btn" + t.nuevo + "Nuevo"));
            Pantalla.reposar();
            Pantalla.pulsar(main, id("btn" + t.formulario + "Guardar"));
            Pantalla.reposar();
            // Only checks that some toast exists, not what it says.
            assertTrue(t.coleccion, ShadowToast.getTextOfLatestToast() != null);
            assertEquals(t.coleccion, antes, servidor.almacen.lista(t.coleccion).size());

            // Fills everything under the container that holds the form.
            rellenar(main.findViewById(R.id.flContenedor));
            Pantalla.pulsar(main, id("btn" + t.formulario + "Guardar"));
            assertTrue(t.coleccion + ": " + ShadowToast.getTextOfLatestToast(),
                    Pantalla.esperar(() -> servidor.almacen.lista(t.coleccion).size() == antes + 1));
            // The new record is read at index antes, so this relies on the store appending records
            // at the end.
            JSONObject nuevo = servidor.almacen.lista(t.coleccion).get(antes);
            assertEquals(t.coleccion + " " + nuevo, LocalDate.now().getYear(), Registros.anho(nuevo, t.fecha));
            // Records that have an InspeccionUsuario key must carry the logged-in user's display
            // name in InspeccionUsuarioNombre. For other kinds the name must be absent, since
            // optString with a null fallback then returns null.
            assertEquals(t.coleccion, nuevo.has("InspeccionUsuario") ? "Tomás Técnico" : null, nuevo.optString("InspeccionUsuarioNombre", null));
            assertTrue(t.coleccion, Pantalla.esperar(() -> filas(t) == delAnho(t, LocalDate.now().getYear())));
        }
    }

    /** The first record of this year, as the list orders them (newest first). */
    private JSONObject primero(Tipo t) {
        // Takes the greatest date by text comparison. This is newest first only while the stored
        // date text sorts like the dates it encodes. get throws if the kind has no record this
        // year.
        int anho = LocalDate.now().getYear();
        return servidor.almacen.lista(t.coleccion).stream().filter(r -> Registros.anho(r, t.fecha) == anho)
                .max(java.util.Comparator.comparing(r -> r.optString(t.fecha))).get();
    }

    /** A text the record holds that its form shows: the place, task or reception. */
    private static String textoMostrado(JSONObject r) {
        // Keys are tried in this order and the first one present wins; a record with both Lugar
        // and Tarea yields its Lugar.
        for (String k : new String[]{"InstalacionLugar", "Lugar", "Tarea", "Recepcion"}) {
            if (r.has(k)) {
                return r.optString(k);
            }
        }
        throw new AssertionError("no shown text in " + r);
    }

    /** The record as the stand-in holds it now. */
    private JSONObject guardado(Tipo t, JSONObject r) {
        // Looks the record up again by its key, so checks see the stored state after the app's
        // save.
        return servidor.almacen.buscar(t.coleccion, t.clave, r.optInt(t.clave));
    }

    /**
     * True only for a view that exists, is visible and is enabled; an id with no view counts as
     * not visible.
     */
    private boolean visible(int id) {
        View v = main.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE && v.isEnabled();
    }

    /**
     * For the technician, each form shows the record's text, Save is hidden or disabled, and
     * Export is offered. For the admin, the field showing that text is changed, the rest of the
     * form is filled, and Save must put the new text into the stored record.
     */
    @Test
    public void anOpenedRecordIsReadOnlyWithExportForNonAdminsAndEditableForAdmins() {
        main = Pantalla.entrar("tecnico", "tecnico123");
        for (Tipo t : TIPOS) {
            abrirLista(t);
            JSONObject r = primero(t);
            abrirRegistro(t, r.optInt(t.clave));
            assertTrue(t.coleccion, Pantalla.textos(main.findViewById(R.id.flContenedor)).contains(textoMostrado(r)));
            assertFalse(t.coleccion, visible(id("btn" + t.formulario + "Guardar")));
            assertTrue(t.coleccion, visible(id("btn" + t.formulario + "ExportarExcel")));
        }
        main = Pantalla.entrar("admin", "admin123");
        for (Tipo t : TIPOS) {
            abrirLista(t);
            JSONObject r = primero(t);
            abrirRegistro(t, r.optInt(t.clave));
            assertTrue(t.coleccion, visible(id("btn" + t.formulario + "Guardar")));
            java.util.ArrayList<View> encontrados = new java.util.ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring
            // case, and can also match labels. So only the first EditText among the matches is
            // edited.
            main.findViewById(R.id.flContenedor).findViewsWithText(encontrados, textoMostrado(r), View.FIND_VIEWS_WITH_TEXT);
            EditText texto = (EditText) encontrados.stream().filter(v -> v instanceof EditText).findFirst().get();
            texto.setText("Cambiado por el administrador");
            // rellenar fills only empty fields, so the changed field keeps its new text.
            rellenar(main.findViewById(R.id.flContenedor));
            Pantalla.pulsar(main, id("btn" + t.formulario + "Guardar"));
            assertTrue(t.coleccion + ": " + ShadowToast.getTextOfLatestToast(),
                    Pantalla.esperar(() -> "Cambiado por el administrador".equals(textoMostrado(guardado(t, r)))));
            // Waits until a list view with an adapter is found again.
            assertTrue(t.coleccion, Pantalla.esperar(() -> filas(t) >= 0));
        }
    }

    @Test
    public void theAdminReviewOfAnInspectionIsSavedAndMarkedInTheList() {
        main = Pantalla.entrar("admin", "admin123");
        Tipo t = TIPOS[7];
        abrirLista(t);
        // Takes a place inspection from this year with no RevisionFecha; get fails if the store
        // has none.
        JSONObject r = servidor.almacen.lista(t.coleccion).stream().filter(o -> o.isNull("RevisionFecha")
                && Registros.anho(o, t.fecha) == LocalDate.now().getYear()).findFirst().get();
        abrirRegistro(t, r.optInt(t.clave));
        // The admin must see the review signature panel.
        assertTrue(visible(R.id.panelInspeccionLugarRevisionFirma));
        rellenar(main.findViewById(R.id.flContenedor));
        Pantalla.pulsar(main, R.id.btnInspeccionLugarGuardar);
        // Saving must set RevisionFecha and a non-empty RevisionFirmaDesc on the stored record.
        assertTrue(Pantalla.esperar(() -> !guardado(t, r).isNull("RevisionFecha")));
        assertFalse(guardado(t, r).optString("RevisionFirmaDesc").isEmpty());
        assertTrue(Pantalla.esperar(() -> filas(t) > 0));
        ListView l = lista(t);
        for (int i = 0; i < l.getCount(); i++) {
            if (clave(l.getItemAtPosition(i), t) == r.optInt(t.clave)) {
                // getView builds the row for position i directly, whether or not the ListView has
                // that row on screen.
                View fila = l.getAdapter().getView(i, null, l);
                assertEquals(View.VISIBLE, fila.findViewById(R.id.ivRowPRLInspeccionRevisada).getVisibility());
            }
        }
    }

    /**
     * Calls the list's long-click listener for the first row directly, with a null view, so the
     * list must have at least one row. The technician must get a dialog mentioning administrador.
     * For the admin, confirming must remove that row's record from the store.
     */
    @Test
    public void onlyAnAdminDeletesARecord() {
        main = Pantalla.entrar("tecnico", "tecnico123");
        for (Tipo t : TIPOS) {
            abrirLista(t);
            ListView l = lista(t);
            l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
            // Lets the dialog show before its message is read.
            shadowIdle();
            assertTrue(t.coleccion, Pantalla.dialogo().contains("administrador"));
        }
        main = Pantalla.entrar("admin", "admin123");
        for (Tipo t : TIPOS) {
            abrirLista(t);
            ListView l = lista(t);
            // The key is read before deleting, because the row goes away afterwards.
            int borrado = clave(l.getItemAtPosition(0), t);
            l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
            Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
            assertTrue(t.coleccion, Pantalla.esperar(() -> servidor.almacen.buscar(t.coleccion, t.clave, borrado) == null));
        }
    }

    /**
     * An xlsx workbook is a ZIP archive, so the opened file must start with the bytes PK. Reading
     * it as ISO-8859-1 maps each byte to one char.
     */
    @Test
    public void aSavedRecordIsExportedToAWorkbookAndOpened() throws Exception {
        main = Pantalla.entrar("tecnico", "tecnico123");
        for (Tipo t : TIPOS) {
            abrirLista(t);
            abrirRegistro(t, primero(t).optInt(t.clave));
            Pantalla.pulsar(main, id("btn" + t.formulario + "ExportarExcel"));
            // The ACTION_VIEW intent's data path is read as a local file.
            File xlsx = new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath());
            assertEquals(t.coleccion, "PK", new String(Files.readAllBytes(xlsx.toPath()), "ISO-8859-1").substring(0, 2));
        }
    }

    /**
     * Runs every task queued on the main looper so the long click's dialog exists.
     */
    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

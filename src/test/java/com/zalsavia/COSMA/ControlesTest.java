package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.zalsavia.COSMA.fragments.*;
import com.zalsavia.COSMA.model.InstalacionObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import standin.Registros;

/**
 * Runs under Robolectric so the activities and fragments work on the JVM. ConServidor starts and
 * stops the server around each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlesTest extends ConServidor {

    /**
     * The current year, read once when the class loads. Tests switch between it and ANHO - 1.
     */
    private static final int ANHO = LocalDate.now().getYear();
    @Before
    public void entrar() {
        // JUnit runs superclass @Before methods first, so the server is already up when this
        // sign-in happens.
        main = Pantalla.entrar("admin", "admin123");
    }

    /**
     * Counts stored records whose Fecha falls in the given year and that also pass tambien. For
     * example, delAnho("lecturas", ANHO, r -> r.optInt("Instalacion") == 1) counts installation
     * 1's readings of this year.
     */
    private long delAnho(String coleccion, int anho, java.util.function.Predicate<JSONObject> tambien) {
        return servidor.almacen.lista(coleccion).stream().filter(r -> Registros.anho(r, "Fecha") == anho && tambien.test(r)).count();
    }

    /**
     * Opens the installation list, clicks the row whose Instalacion is 1, then opens that
     * installation's electrical readings screen.
     */
    private void lecturasDeDepositoAlto() {
        Pantalla.pulsar(main, R.id.btnMenuV2Instalaciones);
        // The rows can only be scanned once the list has an adapter with rows.
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_instalaciones) > 0));
        ListView l = main.findViewById(R.id.list_view_instalaciones);
        for (int i = 0; i < l.getCount(); i++) {
            if (((InstalacionObject) l.getAdapter().getItem(i)).Instalacion == 1) {
                l.performItemClick(null, i, 0);
            }
        }
        Pantalla.pulsar(main, R.id.equipo_ver_lecturas_electricas_button);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Lecturas_electricas_fragment));
    }

    @Test
    public void readingsAreListedByYearDeletedAndTheirPhotosShown() {
        lecturasDeDepositoAlto();
        long esteAnho = delAnho("lecturas", ANHO, r -> r.optInt("Instalacion") == 1);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_lecturas_electricas) == esteAnho));
        // Typing a year filters the list again, and the row count must follow to last year's
        // readings.
        Pantalla.teclear(main, R.id.etAnoLectura, String.valueOf(ANHO - 1));
        long anterior = delAnho("lecturas", ANHO - 1, r -> r.optInt("Instalacion") == 1);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_lecturas_electricas) == anterior));

        Pantalla.teclear(main, R.id.etAnoLectura, String.valueOf(ANHO));
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_lecturas_electricas) == esteAnho));
        ListView l = main.findViewById(R.id.list_view_lecturas_electricas);
        // The first row's id is kept to prove below that exactly that record left the server.
        int borrada = ((com.zalsavia.COSMA.model.LecturaElectricaObject) l.getAdapter().getItem(0)).Lectura;
        // Calling the long-click listener directly opens the delete confirmation, which
        // BUTTON_POSITIVE accepts.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_lecturas_electricas) == esteAnho - 1));
        assertEquals(null, servidor.almacen.buscar("lecturas", "Lectura", borrada));

        // Uses reading 1 if it survived the delete above, otherwise reading 2. Only reading 1 is
        // expected to have a photo.
        int conFoto = servidor.almacen.buscar("lecturas", "Lectura", 1) != null ? 1 : 2;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (((com.zalsavia.COSMA.model.LecturaElectricaObject) l.getAdapter().getItem(i)).Lectura == conFoto) {
                l.performItemClick(null, i, 0);
            }
        }
        // Passes with one image in the grid for reading 1, or for reading 2 with an empty grid or
        // with the empty-state text showing.
        assertTrue(Pantalla.esperar(() -> {
            GridView g = main.findViewById(R.id.gvVerImagenes);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == (conFoto == 1 ? 1 : 0)
                    || g != null && conFoto != 1 && main.findViewById(R.id.tvVerImagenesVacio).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void aReadingWithinLimitsIsSavedAtOnceAndOnePastThemAfterTheWarning() throws Exception {
        lecturasDeDepositoAlto();
        // The size before saving, so the new record is expected at index antes.
        int antes = servidor.almacen.lista("lecturas").size();
        Pantalla.pulsar(main, R.id.btNuevaLectura);
        ((EditText) main.findViewById(R.id.etLecturaNuevaGeneral)).setText("230");
        ((EditText) main.findViewById(R.id.etLecturaNuevaFase1)).setText("231");
        ((EditText) main.findViewById(R.id.etLecturaNuevaFase2)).setText("229");
        // Values of 230, 231 and 229 must be saved at once with Aviso false.
        Pantalla.pulsar(main, R.id.editar_lectura_guardar_button);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("lecturas").size() == antes + 1));
        assertFalse(servidor.almacen.lista("lecturas").get(antes).getBoolean("Aviso"));

        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Lecturas_electricas_fragment));
        Pantalla.pulsar(main, R.id.btNuevaLectura);
        ((EditText) main.findViewById(R.id.etLecturaNuevaGeneral)).setText("300");
        ((EditText) main.findViewById(R.id.etLecturaNuevaFase1)).setText("231");
        ((EditText) main.findViewById(R.id.etLecturaNuevaFase2)).setText("229");
        // A general value of 300 must raise the out-of-limits dialog, and nothing may be stored
        // until it is accepted.
        Pantalla.pulsar(main, R.id.editar_lectura_guardar_button);
        assertTrue(Pantalla.esperar(() -> Pantalla.dialogo() != null && Pantalla.dialogo().contains("fuera de los límites")));
        assertEquals(antes + 1, servidor.almacen.lista("lecturas").size());
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("lecturas").size() == antes + 2));
        JSONObject avisada = servidor.almacen.lista("lecturas").get(antes + 1);
        // The accepted reading is stored with Aviso true and the typed 300 in Valor1.
        assertTrue(avisada.getBoolean("Aviso"));
        assertEquals(300, avisada.getInt("Valor1"));
        long esteAnho = delAnho("lecturas", ANHO, r -> r.optInt("Instalacion") == 1);
        assertTrue(Pantalla.esperar(() -> filas(R.id.list_view_lecturas_electricas) == esteAnho));
    }

    /**
     * Opens the organoleptic list through the drawer menu, then calls Pantalla.reposar before the
     * test touches the screen's controls.
     */
    private void organolepticos() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.miAnalisisOrganoleptico, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Organolepticos_fragment));
        Pantalla.reposar();
    }

    @Test
    public void organolepticChecksAreFilteredDeletedAndReported() throws Exception {
        organolepticos();
        Pantalla.teclear(main, R.id.etOrganolepticosAnho, String.valueOf(ANHO));
        // The month is the one three days ago, so in the first days of a month the filter uses the
        // previous month. mes - 1 is the spinner position of that month, counted from 1.
        int mes = LocalDate.now().minusDays(3).getMonthValue();
        Pantalla.elegir(main, R.id.spOrganolepticosMes, mes - 1);
        Pantalla.elegir(main, R.id.spOrganolepticosPuntoMuestreo, 0);
        Pantalla.teclear(main, R.id.etOrganolepticosAnho, String.valueOf(ANHO));
        // Counts records whose Fecha starts with year and two-digit month, for example ANHO-03 for
        // March, at PuntoMuestreo 1, the point that spinner position 0 picks above.
        long esperadas = servidor.almacen.lista("organolepticos").stream().filter(r -> r.optString("Fecha").startsWith(
                String.format("%d-%02d", ANHO, mes)) && r.optInt("PuntoMuestreo") == 1).count();
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvOrganolepticos) == esperadas));
        // Stops the count check from passing on an empty list when the data has no checks for that
        // month.
        assertTrue(esperadas > 0);

        ListView l = main.findViewById(R.id.lvOrganolepticos);
        int antes = servidor.almacen.lista("organolepticos").size();
        // Deletes the first row through the long-click confirmation. The stored list must shrink
        // by one.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("organolepticos").size() == antes - 1));

        // The report must open through ACTION_VIEW as a file whose first bytes are %PDF.
        Pantalla.pulsar(main, R.id.btnObtenerInformeOrganolepticos);
        File pdf = new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void aNewOrganolepticCheckIsSignedSavedAndAskedWhenItRepeats() throws Exception {
        organolepticos();
        Pantalla.pulsar(main, R.id.btnNuevoOrganoleptico);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Organoleptico_Fragment));
        Pantalla.reposar();
        // The create button stays hidden until the form is complete with a signature.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnCrearOrganoleptico).getVisibility());
        // Sampling point position 2 must show the network-point spinner and be stored as
        // PuntoMuestreo 3. Network point position 1 is stored as PuntoRed 2.
        Pantalla.elegir(main, R.id.spNuevoOrganolepticoPuntoMuestreo, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.spNuevoOrganolepticoPuntoRed).getVisibility());
        Pantalla.elegir(main, R.id.spNuevoOrganolepticoPuntoRed, 1);
        EditText cloro = main.findViewById(R.id.etNuevoOrganolepticoCloroTotal);
        cloro.setText("123");
        // The field must refuse 123 and stay empty, while 0.9 below is accepted.
        assertEquals("", cloro.getText().toString());
        cloro.setText("0.9");
        ((EditText) main.findViewById(R.id.etNuevoOrganolepticoCloroLibre)).setText("0.7");
        ((EditText) main.findViewById(R.id.etNuevoOrganolepticoPH)).setText("7.2");
        ((EditText) main.findViewById(R.id.etNuevoOrganolepticoColor)).setText("1");
        ((EditText) main.findViewById(R.id.etNuevoOrganolepticoTurbidez)).setText("0.4");
        Pantalla.firmar(main.findViewById(R.id.sigOrganolepticoPanelFirma));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnCrearOrganoleptico).getVisibility());
        int antes = servidor.almacen.lista("organolepticos").size();
        Pantalla.pulsar(main, R.id.btnCrearOrganoleptico);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("organolepticos").size() == antes + 1));
        JSONObject nuevo = servidor.almacen.lista("organolepticos").get(antes);
        assertEquals(3, nuevo.getInt("PuntoMuestreo"));
        assertEquals(2, nuevo.getInt("PuntoRed"));
        // With total chlorine 0.9 and free chlorine 0.7, the stored CloroCombinado must print as
        // exactly 0.2.
        assertEquals("0.2", Double.toString(nuevo.getDouble("CloroCombinado")));
        assertFalse(nuevo.getString("firmaDesc").isEmpty());

        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Organolepticos_fragment));
        Pantalla.pulsar(main, R.id.btnNuevoOrganoleptico);
        Pantalla.reposar();
        Pantalla.elegir(main, R.id.spNuevoOrganolepticoPuntoMuestreo, 2);
        ((EditText) main.findViewById(R.id.etNuevoOrganolepticoHora)).setText(nuevo.getString("Fecha").substring(11, 16));
        for (int id : new int[]{R.id.etNuevoOrganolepticoCloroTotal, R.id.etNuevoOrganolepticoCloroLibre, R.id.etNuevoOrganolepticoPH,
                R.id.etNuevoOrganolepticoColor, R.id.etNuevoOrganolepticoTurbidez}) {
            ((EditText) main.findViewById(id)).setText("1");
        }
        Pantalla.firmar(main.findViewById(R.id.sigOrganolepticoPanelFirma));
        Pantalla.pulsar(main, R.id.btnCrearOrganoleptico);
        assertTrue(Pantalla.esperar(() -> Pantalla.dialogo() != null && Pantalla.dialogo().contains("existe")));
        assertEquals(antes + 1, servidor.almacen.lista("organolepticos").size());
    }

    @Test
    public void anExistingOrganolepticCheckOpensReadOnlyAndAdminsCanSaveIt() {
        // Signs in as technician, then as admin. Both must see an existing check read-only with
        // the signature pad disabled, but only admin sees the save button.
        for (boolean admin : new boolean[]{false, true}) {
            main = admin ? Pantalla.entrar("admin", "admin123") : Pantalla.entrar("tecnico", "tecnico123");
            organolepticos();
            Pantalla.teclear(main, R.id.etOrganolepticosAnho, String.valueOf(ANHO));
            assertTrue(Pantalla.esperar(() -> filas(R.id.lvOrganolepticos) > 0));
            ((ListView) main.findViewById(R.id.lvOrganolepticos)).performItemClick(null, 0, 0);
            assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof Organoleptico_Fragment));
            Pantalla.reposar();
            assertEquals(admin ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.btnCrearOrganoleptico).getVisibility());
            assertFalse(main.findViewById(R.id.sigOrganolepticoPanelFirma).isEnabled());
        }
        // After the loop, main is the admin session. Saving must update the existing record in
        // place, so the count stays the same while the new Observaciones appear.
        int antes = servidor.almacen.lista("organolepticos").size();
        ((EditText) main.findViewById(R.id.etNuevoOrganolepticoObservaciones)).setText("Revisado por el administrador");
        Pantalla.pulsar(main, R.id.btnCrearOrganoleptico);
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("organolepticos").stream()
                .anyMatch(r -> "Revisado por el administrador".equals(r.optString("Observaciones")))));
        assertEquals(antes, servidor.almacen.lista("organolepticos").size());
    }

    /**
     * Opens tank revisions through the drawer menu and types this year into the filter.
     */
    private void revisiones() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.miRevisionDeposito, 0);
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof RevisionesDepositos_fragment));
        Pantalla.teclear(main, R.id.etAnoRevision, String.valueOf(ANHO));
    }

    @Test
    public void tankRevisionsAreListedByYearAndDeleted() {
        revisiones();
        // r -> true counts every revision of the year.
        long esteAnho = delAnho("revisiones", ANHO, r -> true);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRevisionesDeposito) == esteAnho));
        Pantalla.teclear(main, R.id.etAnoRevision, String.valueOf(ANHO - 1));
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRevisionesDeposito) == delAnho("revisiones", ANHO - 1, r -> true)));
        Pantalla.teclear(main, R.id.etAnoRevision, String.valueOf(ANHO));
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRevisionesDeposito) == esteAnho));
        ListView l = main.findViewById(R.id.lvRevisionesDeposito);
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRevisionesDeposito) == esteAnho - 1));
    }

    @Test
    public void aNewTankRevisionIsSavedWithItsAnswersShownAgainAndExported() throws Exception {
        revisiones();
        Pantalla.pulsar(main, R.id.btnNuevaRevision);
        // Waits until the last answer spinner has more than two entries, so its options have
        // loaded before answers are chosen.
        assertTrue(Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof RevisionDeposito_fragment
                && ((Spinner) main.findViewById(R.id.RevisionDepositoAns43)).getCount() > 2));
        // Answers 1 to 37 get spinner position 1 + i % 4, and answers 38 to 43 get 1 + i % 2. So
        // answer 2 gets 3, and answer 38 gets 1, which is stored as RevisionDepositoRespuesta 5.
        for (int i = 1; i <= 43; i++) {
            int id = main.getResources().getIdentifier(String.format("RevisionDepositoAns%02d", i), "id", main.getPackageName());
            ((Spinner) main.findViewById(id)).setSelection(i <= 37 ? 1 + i % 4 : 1 + i % 2);
        }
        ((EditText) main.findViewById(R.id.etRevisionesDepositosObservacionesSanitario)).setText("Agua clara");
        ((EditText) main.findViewById(R.id.etRevisionesDepositosValoracionGlobal)).setText("Bueno");
        Pantalla.firmar(main.findViewById(R.id.sigRevisionDepositoPanelFirma));
        int antes = servidor.almacen.lista("revisiones").size();
        Pantalla.pulsar(main, R.id.btnGuardarRevisionDeposito);
        // If the save raises a dialog containing "existe", it is accepted. Otherwise the save goes
        // through without it.
        if (Pantalla.esperar(() -> Pantalla.dialogo() != null && Pantalla.dialogo().contains("existe"))) {
            Pantalla.responder(DialogInterface.BUTTON_POSITIVE);
        }
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("revisiones").size() == antes + 1));
        int id = servidor.almacen.lista("revisiones").get(antes).getInt("RevisionDeposito");
        // All 43 answers must be stored against the new revision's id.
        assertTrue(Pantalla.esperar(() -> servidor.almacen.lista("preguntasRespuestas").stream()
                .filter(r -> r.optInt("RevisionDeposito") == id).count() == 43));
        JSONObject respuesta38 = servidor.almacen.lista("preguntasRespuestas").stream()
                .filter(r -> r.optInt("RevisionDeposito") == id && r.optInt("RevisionDepositoPregunta") == 38).findFirst().get();
        assertEquals(5, respuesta38.getInt("RevisionDepositoRespuesta"));

        revisiones();
        ListView l = main.findViewById(R.id.lvRevisionesDeposito);
        assertTrue(Pantalla.esperar(() -> filas(R.id.lvRevisionesDeposito) > 0));
        // Reopens the saved revision by clicking the row with its id.
        for (int i = 0; i < l.getCount(); i++) {
            if (((com.zalsavia.COSMA.model.RevisionDepositoObject) l.getAdapter().getItem(i)).revisionDeposito == id) {
                l.performItemClick(null, i, 0);
            }
        }
        // Reopened, answer 2 must show position 3 again, the value set above.
        assertTrue(Pantalla.esperar(() -> ((Spinner) main.findViewById(R.id.RevisionDepositoAns02)) != null
                && ((Spinner) main.findViewById(R.id.RevisionDepositoAns02)).getSelectedItemPosition() == 3));
        // The export must open a file starting with PK, the ZIP signature that an xlsx file
        // carries.
        Pantalla.pulsar(main, R.id.ibExportarExcel);
        File xlsx = new File(Pantalla.abiertoCon(Intent.ACTION_VIEW).getData().getPath());
        assertEquals("PK", new String(Files.readAllBytes(xlsx.toPath()), "ISO-8859-1").substring(0, 2));
    }
}

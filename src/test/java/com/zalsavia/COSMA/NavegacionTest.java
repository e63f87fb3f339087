/*
 * Checks navigation of the logged-in main activity against the ConServidor test server. Each
 * main-menu path and each drawer entry must show its exact fragment class. The submenu counters
 * must match the server's counts and the user's role. Overdue counts must post notifications, and
 * tapping them must reopen the overdue lists. ruta and cajon are the two ways the tests move
 * between screens, and Pantalla.pantalla reads which fragment is shown. The counters
 * NotificationReceiver keeps in static fields are cleared before each test, so no test starts with
 * values left by another.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalsavia.COSMA.fragments.*;
import com.zalsavia.COSMA.fragments.menus.*;
import com.zalsavia.COSMA.fragments.prls.*;
import com.zalsavia.COSMA.notificaciones.NotificationReceiver;
import com.zalsavia.COSMA.notificaciones.Repeating_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class NavegacionTest extends ConServidor {

    @Before
    public void olvidarContadores() {
        // Static fields are not reset by the new instance JUnit creates for each test, so they are
        // set to null here by hand.
        NotificationReceiver.numeroNantenimientosVencidos = null;
        NotificationReceiver.numeroInspeccionesVencidas = null;
    }

    /**
     * Selects a drawer entry by its menu id as if it were tapped. The screen change is not waited
     * for here.
     */
    private static void cajon(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** From the main menu, taps the buttons in turn and checks the screen the last one opens. */
    private static void ruta(MainActivity main, Class<? extends Fragment> esperada, int... botones) {
        cajon(main, R.id.miPrincipal);
        // Waits for the main menu fragment so the taps land on its buttons. The wait's result is
        // not checked here.
        Pantalla.esperar(() -> Pantalla.pantalla(main) instanceof MenuMainV2_fragment);
        for (int b : botones) {
            Pantalla.pulsar(main, b);
        }
        // isInstance would also accept a subclass, so the exact class is asserted after the wait.
        // That assertion is what fails the test when the expected screen never appears.
        Pantalla.esperar(() -> esperada.isInstance(Pantalla.pantalla(main)));
        assertEquals(esperada, Pantalla.pantalla(main).getClass());
    }

    private static String texto(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void everyMenuButtonAndDrawerItemOpensItsScreen() {
        MainActivity main = Pantalla.entrar("admin", "admin123");
        // Short names for the two top-level buttons most paths start from.
        int mant = R.id.btnMenuV2Mantenimientos, prl = R.id.btnMenuV2PRL;
        ruta(main, Instalaciones_fragment.class, R.id.btnMenuV2Instalaciones);
        ruta(main, Configuracion_fragment.class, R.id.btnMenuV2Configuracion);
        ruta(main, Organolepticos_fragment.class, mant, R.id.btnMenuMantenimientosOrganolepticos);
        ruta(main, RevisionesDepositos_fragment.class, mant, R.id.btnMenuMantenimientosRevisionesDeposito);
        ruta(main, Mantenimientos_fragment.class, mant, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesPendientes);
        ruta(main, Mantenimientos_fragment.class, mant, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesVencidos);
        ruta(main, Mantenimientos_fragment.class, mant, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesProximos);
        ruta(main, Mantenimientos_editar_fragment.class, mant, R.id.btnMenuMantenimientosActuaciones, R.id.btnMenuActuacionesCrear);
        ruta(main, Inspecciones_fragment.class, mant, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesPendientes);
        ruta(main, Inspecciones_fragment.class, mant, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesVencidas);
        ruta(main, Inspecciones_fragment.class, mant, R.id.btnMenuMantenimientosInspecciones, R.id.btnMenuInspeccionesSinRevisar);
        ruta(main, InspeccionesLugaresFragment.class, prl, R.id.btnMenuPRLInspecciones, R.id.btnMenuPRLInspeccionesLugares);
        ruta(main, InspeccionesPlanesFragment.class, prl, R.id.btnMenuPRLInspecciones, R.id.btnMenuPRLInspeccionesPlanes);
        ruta(main, InspeccionesRecepcionesFragment.class, prl, R.id.btnMenuPRLInspecciones, R.id.btnMenuPRLInspeccionesRecepciones);
        ruta(main, PermisosAmiantoFragment.class, prl, R.id.btnMenuPRLPermisos, R.id.btnMenuPRLPermisosAmianto);
        ruta(main, PermisosAlturaTrabajoFragment.class, prl, R.id.btnMenuPRLPermisos, R.id.btnMenuPRLPermisosAltura, R.id.btnMenuPermisosPRLAlturaAltura);
        ruta(main, VerificacionesAlturaTrabajoFragment.class, prl, R.id.btnMenuPRLPermisos, R.id.btnMenuPRLPermisosAltura, R.id.btnMenuPRLPermisosAlturaSeguridad);
        ruta(main, PermisosConfinadosFragment.class, prl, R.id.btnMenuPRLPermisos, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLPermisosConfinados);
        ruta(main, VerificacionesConfinadosFragment.class, prl, R.id.btnMenuPRLPermisos, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLVerificacionConfinados);
        ruta(main, VerificacionesDepositoFragment.class, prl, R.id.btnMenuPRLPermisos, R.id.btnMenuPRLPermisosConfinados, R.id.btnMenuPRLVerificacionDeposito);
        ruta(main, GestionFugas_Fragment.class, R.id.btnMenuv2Fugas, R.id.btnMenuFugasGestionFugas);
        ruta(main, RegistrosSemananles_Fragment.class, R.id.btnMenuv2Fugas, R.id.btnMenuFugasRegistroSemanal);
        ruta(main, Riesgos_Fragment.class, R.id.btnMenuv2ControlesAmbientales, R.id.btnMenuControlesAmbientalesRiesgos);

        // Each pair maps a drawer item id to the fragment class it must show. Object[][] holds
        // both, so the id is unboxed with a cast when it is used.
        Object[][] cajon = {
                {R.id.miInstalaciones, Instalaciones_fragment.class}, {R.id.miPrincipal, MenuMainV2_fragment.class},
                {R.id.miMantenimientosPendientes, Mantenimientos_fragment.class}, {R.id.miMantenimientosVencidos, Mantenimientos_fragment.class},
                {R.id.miMantenimientosProximos, Mantenimientos_fragment.class}, {R.id.miCrearMantenimientoCorrectivo, Mantenimientos_editar_fragment.class},
                {R.id.miInsepeccionesSinRevisar, Inspecciones_fragment.class}, {R.id.miInspeccionesPendientes, Inspecciones_fragment.class},
                {R.id.miInspeccionesVencidas, Inspecciones_fragment.class}, {R.id.miAnalisisOrganoleptico, Organolepticos_fragment.class},
                {R.id.miRevisionDeposito, RevisionesDepositos_fragment.class}, {R.id.miConfiguracion, Configuracion_fragment.class}};
        for (Object[] c : cajon) {
            // Each entry is selected from whatever screen the previous entry left, and the class
            // is compared exactly after Pantalla.reposar.
            cajon(main, (Integer) c[0]);
            Pantalla.reposar();
            assertEquals(c[1], Pantalla.pantalla(main).getClass());
        }
    }

    @Test
    public void countersShowWhatTheServerCountedAndTheUnrevisedOnlyToAdmins() {
        MainActivity main = Pantalla.entrar("admin", "admin123");
        // The server's counts for actions are pending 1, overdue 2 and upcoming 1. The wait lasts
        // until all three labels have text, so none of them is read while still empty.
        ruta(main, MenuActuacionesFragment.class, R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones);
        Pantalla.esperar(() -> !texto(main, R.id.tvMenuActuacionesContadorProximos).isEmpty()
                && !texto(main, R.id.tvMenuActuacionesContadorPendientes).isEmpty() && !texto(main, R.id.tvMenuActuacionesContadorVencidos).isEmpty());
        assertEquals("1", texto(main, R.id.tvMenuActuacionesContadorPendientes));
        assertEquals("2", texto(main, R.id.tvMenuActuacionesContadorVencidos));
        assertEquals("1", texto(main, R.id.tvMenuActuacionesContadorProximos));

        // The days shown widen the upcoming window: the maintenance due in 45 days now counts.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("dias", "60").commit();
        // The menu is opened again so its counters are read after the preference change, and
        // upcoming becomes 2.
        ruta(main, MenuActuacionesFragment.class, R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones);
        Pantalla.esperar(() -> "2".equals(texto(main, R.id.tvMenuActuacionesContadorProximos)));
        assertEquals("2", texto(main, R.id.tvMenuActuacionesContadorProximos));

        ruta(main, MenuInspeccionesFragment.class, R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones);
        Pantalla.esperar(() -> !texto(main, R.id.tvMenuInspeccionesContadorSinRevisar).isEmpty()
                && !texto(main, R.id.tvMenuInspeccionesContadorPendientes).isEmpty() && !texto(main, R.id.tvMenuInspeccionesContadorVencidas).isEmpty());
        // The inspection counts are pending 2, overdue 1 and unrevised 1. These match the row
        // counts the inspection lists give in MantenimientoTest.
        assertEquals("2", texto(main, R.id.tvMenuInspeccionesContadorPendientes));
        assertEquals("1", texto(main, R.id.tvMenuInspeccionesContadorVencidas));
        assertEquals("1", texto(main, R.id.tvMenuInspeccionesContadorSinRevisar));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMenuInspeccionesContadorSinRevisar).getVisibility());

        // The unrevised counter is visible for admin but INVISIBLE for the tecnico login, which
        // keeps its layout space while hiding it.
        MainActivity tecnico = Pantalla.entrar("tecnico", "tecnico123");
        ruta(tecnico, MenuInspeccionesFragment.class, R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones);
        assertEquals(View.INVISIBLE, tecnico.findViewById(R.id.tvMenuInspeccionesContadorSinRevisar).getVisibility());
    }

    @Test
    public void overdueNotificationsArePostedAndOpenTheOverdueLists() throws Exception {
        MainActivity main = Pantalla.entrar("admin", "admin123");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening only the actions menu posts nothing, even after its overdue counter has text.
        // The two notifications appear once the inspections menu has also been opened.
        ruta(main, MenuActuacionesFragment.class, R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosActuaciones);
        Pantalla.esperar(() -> !texto(main, R.id.tvMenuActuacionesContadorVencidos).isEmpty());
        assertEquals(0, shadowOf(nm).size());
        ruta(main, MenuInspeccionesFragment.class, R.id.btnMenuV2Mantenimientos, R.id.btnMenuMantenimientosInspecciones);
        assertTrue(Pantalla.esperar(() -> shadowOf(nm).size() == 2));

        // Notification 100 carries the overdue maintenance count and 101 the overdue inspection
        // count, matching the counters of 2 and 1.
        Notification mantenimientos = shadowOf(nm).getNotification(100);
        assertEquals("Hay 2 mantenimientos que han vencido", shadowOf(mantenimientos).getContentText().toString());
        Notification inspecciones = shadowOf(nm).getNotification(101);
        assertEquals("Hay 1 inspecciones que han vencido", shadowOf(inspecciones).getContentText().toString());

        for (Notification n : new Notification[]{mantenimientos, inspecciones}) {
            // A tap is simulated with the saved intent of each notification's content
            // PendingIntent, which must target Repeating_activity.
            Intent tocada = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Repeating_activity.class.getName(), tocada.getComponent().getClassName());
            // Clearing started activities first keeps the previous iteration's launches from being
            // read. The intent needs FLAG_ACTIVITY_NEW_TASK because it is started from the
            // application context and not from an activity.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            RuntimeEnvironment.getApplication().startActivity(tocada.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Repeating_activity is opened first and then MainActivity, whose drawer must still
            // contain the unrevised-inspections entry.
            Pantalla.abrir(Repeating_activity.class);
            MainActivity abierta = Pantalla.abrir(MainActivity.class);
            assertNotNull(((NavigationView) abierta.findViewById(R.id.nav_view)).getMenu().findItem(R.id.miInsepeccionesSinRevisar));
            Fragment lista = Pantalla.pantalla(abierta);
            // Both notifications land on their list with filtro 2, the same value the overdue
            // inspections drawer entry sets in MantenimientoTest.
            assertEquals(n == mantenimientos ? Mantenimientos_fragment.class : Inspecciones_fragment.class, lista.getClass());
            assertEquals(2, lista.getArguments().getInt("filtro"));
        }
    }
}

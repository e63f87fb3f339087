/*
 * Checks logging in, failed logins, stored sessions, logout and settings against a test server,
 * through LoginActivity and MainActivity as Robolectric runs them. Tests read results from the
 * latest alert dialog's message, the activities the application started, the default shared
 * preferences and the navigation drawer's menu items. Some tests change a server route or the
 * network state before typing credentials; these changes must come before the login click to
 * affect its request.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalsavia.COSMA.activities.LoginActivity;
import com.zalsavia.COSMA.fragments.MainActivity;
import com.zalsavia.COSMA.fragments.menus.MenuMainV2_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class SesionTest extends ConServidor {

    /**
     * Returns null while no alert dialog has been shown, so a wait on it keeps polling instead of
     * throwing.
     */
    private static String mensajeDialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * Items the role does not get are absent from this menu, so findItem returns null for them.
     */
    private static Menu cajon(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * The admin must get the unreviewed-inspections drawer item and the admin preference. The
     * technician must lack that item, have the installations item, and have 2 stored under
     * usuario; 0 is only the fallback.
     */
    @Test
    public void loginOpensTheMainMenuWithTheDrawerOfTheUsersRole() {
        MainActivity admin = Pantalla.entrar("admin", "admin123");
        assertTrue(Pantalla.pantalla(admin) instanceof MenuMainV2_fragment);
        assertNotNull(cajon(admin).findItem(R.id.miInsepeccionesSinRevisar));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(admin).getBoolean("admin", false));

        MainActivity tecnico = Pantalla.entrar("tecnico", "tecnico123");
        assertEquals(null, cajon(tecnico).findItem(R.id.miInsepeccionesSinRevisar));
        assertNotNull(cajon(tecnico).findItem(R.id.miInstalaciones));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(tecnico).getInt("usuario", 0));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsDialog() {
        Pantalla.teclearCredenciales("admin", "otra");
        String esperado = RuntimeEnvironment.getApplication().getString(R.string.un_error_comprobar_credenciales);
        assertTrue(Pantalla.esperar(() -> esperado.equals(mensajeDialogo())));
        // getNextStartedActivity returns null when no activity was started, so the failed login
        // must not leave the login screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedLoginRequestShowsTheErrorDialog() {
        // Every request routed to usuarios/ gets HTTP 500, so login fails at the server and the
        // general sign-in error must show instead of the credentials message.
        servidor.ruta("usuarios/", p -> {
            throw new standin.Servidor.ErrorHttp(500, "Error interno");
        });
        Pantalla.teclearCredenciales("admin", "admin123");
        String esperado = RuntimeEnvironment.getApplication().getString(R.string.un_error_ha_ocurrido_inicio_sesion);
        assertTrue(Pantalla.esperar(() -> esperado.equals(mensajeDialogo())));
    }

    @Test
    public void withoutNetworkTheNetworkDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network message must already be the latest dialog right
        // after the click, with no wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        Pantalla.teclearCredenciales("admin", "admin123");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), mensajeDialogo());
    }

    @Test
    public void aSecondStartWithStoredCredentialsGoesStraightToTheMainActivity() {
        Pantalla.entrar("tecnico", "tecnico123");
        // Clearing the queue means the next read sees only what the fresh LoginActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Unlike teclearCredenciales, this passes no pedirsesion extra.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        // A default of true makes the check fail if the extra is missing, not only if it is true.
        assertFalse(siguiente.getBooleanExtra("admin", true));
    }

    @Test
    public void logoutFromTheMenuAndFromTheDrawerClearsTheCredentials() {
        MainActivity main = Pantalla.entrar("admin", "admin123");
        Pantalla.pulsar(main, R.id.btnMenuV2CerrarSesion);
        LoginActivity login = Pantalla.abrir(LoginActivity.class);
        // The defaults x and -1 differ from the expected empty string and 0, so an absent key also
        // fails the check.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("userName", "x"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(login).getInt("usuario", -1));

        main = Pantalla.entrar("admin", "admin123");
        // The second logout goes through the drawer item and must clear the stored hash.
        cajon(main).performIdentifierAction(R.id.miCerrarSesion, 0);
        Pantalla.abrir(LoginActivity.class);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("hash", "x"));
    }

    @Test
    public void settingsSaveTheDaysShownAndShowTheVersion() {
        MainActivity main = Pantalla.entrar("admin", "admin123");
        Pantalla.pulsar(main, R.id.btnMenuV2Configuracion);
        // The build info must start with the app name and its version and build prefix.
        assertTrue(((TextView) main.findViewById(R.id.configuracion_build_info)).getText().toString()
                .startsWith("COSMA Android Mobile v3.1.80 B80 - "));
        ((TextView) main.findViewById(R.id.configuracion_dias)).setText("60");
        // Saving must store the typed days as the string 60 under dias.
        Pantalla.pulsar(main, R.id.configuracion_guardar_button);
        assertEquals("60", PreferenceManager.getDefaultSharedPreferences(main).getString("dias", ""));
    }

    @Test
    public void aSessionTheServerDidNotOpenGetsNoData() {
        MainActivity main = Pantalla.entrar("tecnico", "tecnico123");
        // Replaces the stored session hash with a value the server never issued. Opening
        // installations must then show the connection-error toast and leave the main menu fragment
        // showing.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("hash", "caducado").commit();
        Pantalla.pulsar(main, R.id.btnMenuV2Instalaciones);
        assertTrue(Pantalla.esperar(() -> "Error de conexión".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(Pantalla.pantalla(main) instanceof MenuMainV2_fragment);
    }
}

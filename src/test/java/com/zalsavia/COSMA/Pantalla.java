package com.zalsavia.COSMA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.zalsavia.COSMA.activities.LoginActivity;
import com.zalsavia.COSMA.fragments.MainActivity;
import com.zalsavia.COSMA.lib.WebserviceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Almacen;
import standin.Servidor;

/**
 * Test helpers: the server stand-in, logging in as a user would, what a screen shows, a picture of
 * it, and waiting for the server's answers.
 */
public final class Pantalla {

    private Pantalla() {
    }

    /** The texts (or hints of empty fields) of the visible views, in screen order. */
    public static List<String> textos(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence t = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(textos(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the activity's window into a PNG file. */
    public static File foto(Activity activity, String nombre) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target/screenshots/" + nombre + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    /** Lets half a second pass, so that answers already asked for arrive. */
    public static void reposar() {
        long fin = System.currentTimeMillis() + 500;
        esperar(() -> System.currentTimeMillis() > fin);
    }

    /** Runs the main looper until the condition holds or ten seconds have passed. */
    public static boolean esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts the server stand-in with its seed data and points the app at it. */
    public static Servidor servidor() throws Exception {
        Servidor servidor = new Servidor(Almacen.cargar()).iniciar();
        WebserviceConnection.setCurrentUrlString(servidor.url());
        return servidor;
    }

    /** Types the user and password on the login screen, opened as after a logout, and presses the button. */
    public static LoginActivity teclearCredenciales(String usuario, String clave) {
        Intent salir = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("pedirsesion", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, salir).setup().get();
        ((EditText) login.findViewById(R.id.textView_user)).setText(usuario);
        ((EditText) login.findViewById(R.id.textView_password)).setText(clave);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs in and returns the main activity that the login opened. */
    public static MainActivity entrar(String usuario, String clave) {
        teclearCredenciales(usuario, clave);
        return abrir(MainActivity.class);
    }

    /** Builds the activity the app started last, once it has been started, as Android would. */
    public static <T extends Activity> T abrir(Class<T> clase) {
        Intent[] siguiente = new Intent[1];
        esperar(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && clase.getName().equals(i.getComponent().getClassName())) {
                siguiente[0] = i;
            }
            return siguiente[0] != null;
        });
        if (siguiente[0] == null) {
            throw new AssertionError(clase.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(clase, siguiente[0]).setup().get();
    }

    /** The screen shown in the main activity's container, after pending work has run. */
    public static Fragment pantalla(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.flContenedor);
    }

    /** Clicks a view of the activity, as a user taps it. */
    public static void pulsar(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog's message, or null when none has been shown. */
    public static String dialogo() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Presses a button of the latest dialog. */
    public static void responder(int boton) {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the image picker the screen opened with a picture, as the user would pick it. */
    public static void elegirImagen(Activity activity) throws IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult pedida;
        do {
            pedida = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(pedida.intent.getAction()));
        File png = new File("target/imagen-elegida.png");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.MAGENTA);
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(activity).receiveResult(pedida.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(png.getAbsoluteFile())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back, as Android's Activity.onBackPressed does it for the app's fragments (Robolectric's
     * shadow of it only finishes the activity): the previous screen of the back stack.
     */
    public static void atras(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity with this action (e.g. opening a written file) and returns its intent. */
    public static Intent abiertoCon(String accion) {
        Intent[] abierto = new Intent[1];
        esperar(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && accion.equals(i.getAction())) {
                abierto[0] = i;
            }
            return abierto[0] != null;
        });
        if (abierto[0] == null) {
            throw new AssertionError("nothing was opened with " + accion);
        }
        return abierto[0];
    }

    /** Draws a stroke on a signature pad, as a finger would. */
    public static void firmar(View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        float[][] puntos = {{20, 20}, {60, 50}, {100, 30}, {140, 60}};
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, puntos[0][0], puntos[0][1], 0));
        for (int i = 1; i < puntos.length; i++) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, puntos[i][0], puntos[i][1], 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 140, 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a value into a field and presses Enter on it, as the year fields expect. */
    public static void teclear(Activity activity, int campo, String texto) {
        EditText et = activity.findViewById(campo);
        et.setText(texto);
        et.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        reposar();
    }

    /** Fails unless each view has a width and lies wholly within the screen's width. */
    public static void enPantalla(Activity activity, int... vistas) {
        int ancho = activity.getWindow().getDecorView().getWidth();
        for (int id : vistas) {
            View v = activity.findViewById(id);
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            if (v.getWidth() == 0 || xy[0] < 0 || xy[0] + v.getWidth() > ancho) {
                throw new AssertionError(activity.getResources().getResourceEntryName(id) + " is not on the screen: "
                        + xy[0] + "+" + v.getWidth() + " of " + ancho);
            }
        }
    }

    /** Taps a date field, seen on the screen, and picks this day in the date picker it opens. */
    public static void fecha(Activity activity, int campo, java.time.LocalDate dia) {
        enPantalla(activity, campo);
        pulsar(activity, campo);
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ((android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        d.updateDate(dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        reposar();
    }

    /** Waits for the image viewer to show this many images, then uploads one through the picker. */
    public static void verYSubirImagen(Activity activity, int imagenes) throws IOException {
        esperar(() -> {
            android.widget.GridView g = activity.findViewById(R.id.gvVerImagenes);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == imagenes;
        });
        android.widget.GridView g = activity.findViewById(R.id.gvVerImagenes);
        if (g == null || g.getAdapter() == null || g.getAdapter().getCount() != imagenes) {
            throw new AssertionError("the viewer does not show " + imagenes + " images");
        }
        pulsar(activity, R.id.btnVerImagenesSubir);
        elegirImagen(activity);
        if (!esperar(() -> "La imagen se ha subido correctamente".equals(dialogo()))) {
            throw new AssertionError("the upload was not confirmed: " + dialogo());
        }
    }

    /** Picks an entry of a spinner once the server's entries have arrived, then lets its answers come. */
    public static void elegir(Activity activity, int spinner, int posicion) {
        android.widget.Spinner sp = activity.findViewById(spinner);
        if (!esperar(() -> sp.getAdapter() != null && sp.getCount() > posicion)) {
            throw new AssertionError("the spinner has no entry " + posicion);
        }
        sp.setSelection(posicion);
        reposar();
    }
}

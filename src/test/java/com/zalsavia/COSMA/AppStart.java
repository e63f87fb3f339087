package com.zalsavia.COSMA;

import com.zalsavia.COSMA.activities.LoginActivity;
import com.zalsavia.COSMA.lib.WebserviceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Almacen;
import standin.Servidor;

/**
 * The README's start command, not a test: starts the server stand-in with its data, points the app
 * at it, launches LoginActivity under Robolectric, writes a picture of the screen to
 * target/screenshots/inicio.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Servidor servidor = new Servidor(Almacen.cargar()).iniciar();
        try {
            WebserviceConnection.setCurrentUrlString(servidor.url());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("Server stand-in: " + servidor.url());
            System.out.println("Screen: " + Pantalla.foto(login, "inicio"));
            System.out.println("Texts: " + Pantalla.textos(login.getWindow().getDecorView()));
        } finally {
            servidor.parar();
        }
    }
}

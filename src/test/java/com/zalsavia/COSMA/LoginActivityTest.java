/*
 * Builds the login activity through its full Robolectric lifecycle and checks the first screen.
 * The logo must have a drawable, and the user field, password field and button must show their
 * labels. A capture of the rendered screen taken through Pantalla.foto must be longer than 1000.
 */
package com.zalsavia.COSMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavia.COSMA.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw the views for real, and the screen capture at the
 * end of the test depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Test
    public void opensOnTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ImageView logo = login.findViewById(R.id.imageView);
        assertNotNull(logo.getDrawable());
        assertEquals("Usuario", ((TextView) login.findViewById(R.id.textView_user)).getHint().toString());
        assertEquals("Contraseña", ((TextView) login.findViewById(R.id.textView_password)).getHint().toString());
        assertEquals("Entrar", ((Button) login.findViewById(R.id.login_button)).getText().toString());
        assertTrue(Pantalla.foto(login, "login").length() > 1000);
    }
}

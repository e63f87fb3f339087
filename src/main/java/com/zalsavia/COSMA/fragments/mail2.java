/*
 * Declares fields for an email address, a password and a javax.mail Session, with no methods.
 */
package com.zalsavia.COSMA.fragments;

import javax.mail.Session;

public class mail2 {

    String correo="usuario@correo.example";
    String contraseña="PASSWORD_PLACEHOLDER";
    Session session;

}

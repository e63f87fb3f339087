package com.zalsavia.COSMA;

import android.widget.ListView;

import com.zalsavia.COSMA.fragments.MainActivity;

import org.junit.After;
import org.junit.Before;

import standin.Servidor;

/** What the job tests share: the server stand-in started around each test, and the rows a list shows. */
public abstract class ConServidor {

    protected Servidor servidor;
    protected MainActivity main;

    @Before
    public void arrancarServidor() throws Exception {
        servidor = Pantalla.servidor();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** The rows the list shows, or -1 while it is not on screen or not filled. */
    protected int filas(int lista) {
        ListView l = main.findViewById(lista);
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }
}

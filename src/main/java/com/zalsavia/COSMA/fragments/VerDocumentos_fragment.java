package com.zalsavia.COSMA.fragments;

/**
 * Documents of a leak (tipoDocumentos 1), a maintenance (2) or an environmental risk (3).
 */
public class VerDocumentos_fragment extends Documentos_fragment {

    @Override
    protected String prefijo(int tipo) {
        switch (tipo) {
            case 2: return "Mantenimientos";
            case 3: return "RiesgosAmbientales";
            default: return "GestionesFugas";
        }
    }
}

/*
 * Holds per-user settings read once from a JSON object. A key that is missing or null leaves its
 * field at 0 or false, and an exception keeps the fields read before it.
 */
package com.zalsavia.COSMA.model;

import org.json.JSONObject;

public class ConfiguracionObject {

    public int Usuario;
    public boolean Admin;
    public int InspeccionesPorRevisar;
    public int DiasMostrarListas;

	public ConfiguracionObject(JSONObject objson)
    {
        try {
            if (!objson.isNull("Usuario"))
                Usuario = objson.getInt("Usuario");
            if (!objson.isNull("Admin"))
                Admin = objson.getBoolean("Admin");
            if (!objson.isNull("InspeccionesPorRevisar"))
                InspeccionesPorRevisar = objson.getInt("InspeccionesPorRevisar");
            if (!objson.isNull("DiasMostrarListas"))
                DiasMostrarListas = objson.getInt("DiasMostrarListas");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

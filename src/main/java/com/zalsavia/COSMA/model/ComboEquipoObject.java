/*
 * Turns JSON records that pair an equipment id with an installation id and a name into plain
 * objects. The static list builder walks a JSONArray and hands each element to the JSON
 * constructor, which fills only the fields whose keys are present and not null.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboEquipoObject {

    public int Equipo;
    public int Instalacion;
    public String Nombre;

	/**
	 * A missing or null key leaves its field at the default (0 or null). If a getter throws, the
	 * catch stops the remaining keys but keeps the fields already set, so the object is still
	 * returned half filled.
	 */
	public ComboEquipoObject(JSONObject objson)
    {
        try {
            if (!objson.isNull("Equipo"))
                Equipo = objson.getInt("Equipo");
            if (!objson.isNull("Instalacion"))
                Instalacion = objson.getInt("Instalacion");
            if (!objson.isNull("Nombre"))
                Nombre = objson.getString("Nombre");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An element that is not a JSON object is logged and skipped, so the list can be shorter than
     * the array while keeping the order of the rest.
     */
    public static ArrayList<ComboEquipoObject> comboEquiposArray(JSONArray array)
    {
        ArrayList<ComboEquipoObject> listacomboequipos = new ArrayList<ComboEquipoObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                ComboEquipoObject objcomboequipo = new ComboEquipoObject(jsonObj);
                // Aþado elemento a la lista
                listacomboequipos.add(objcomboequipo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listacomboequipos;
    }
}

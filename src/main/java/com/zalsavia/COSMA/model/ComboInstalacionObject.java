/*
 * Turns JSON records holding an installation id and a name into plain objects. The static builder
 * converts a JSONArray element by element through the JSON constructor, which reads only the keys
 * that are present and not null.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboInstalacionObject {

    public int Instalacion;
    public String Nombre;

	/**
	 * A missing or null key leaves Instalacion at 0 or Nombre at null. An exception ends the
	 * reading there, and fields set before it are kept.
	 */
	public ComboInstalacionObject(JSONObject objson)
    {
        try {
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
     * The result has one entry per element that is a JSON object. Other elements are logged and
     * dropped, and the order is preserved.
     */
    public static ArrayList<ComboInstalacionObject> instalacionesComboArray(JSONArray array)
    {
        ArrayList<ComboInstalacionObject> listacomboinstalaciones = new ArrayList<ComboInstalacionObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                ComboInstalacionObject objcomboinstalacion = new ComboInstalacionObject(jsonObj);
                // Aþado elemento a la lista
                listacomboinstalaciones.add(objcomboinstalacion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listacomboinstalaciones;
    }
}

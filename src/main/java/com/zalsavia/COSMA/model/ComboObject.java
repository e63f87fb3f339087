/*
 * Id/description pairs built either from JSON or empty and filled through the setters. The static
 * builder maps each JSONArray element through the JSON constructor, and toString exposes only the
 * description.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboObject {

    public int Id;
    public String Descripcion;

	/**
	 * Leaves Id at 0 and Descripcion at null until the setters are called.
	 */
	public ComboObject()
    {

    }

	/**
	 * Only keys present and not null are read. For {"Id":3} the object gets Id 3 and a null
	 * Descripcion. An exception keeps whatever was set before it.
	 */
	public ComboObject(JSONObject objson)
    {
        try {
            if (!objson.isNull("Id"))
                Id = objson.getInt("Id");
            if (!objson.isNull("Descripcion"))
                Descripcion = objson.getString("Descripcion");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array.
     */
    public static ArrayList<ComboObject> ComboArray(JSONArray array)
    {
        ArrayList<ComboObject> listacombo = new ArrayList<ComboObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                ComboObject objcombo = new ComboObject(jsonObj);
                // Aþado elemento a la lista
                listacombo.add(objcombo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listacombo;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.Descripcion = descripcion;
    }

    /**
     * The text form is just the description, so an object built without Descripcion turns into
     * null rather than a string.
     */
    public String toString(){
        return Descripcion;
    }
}

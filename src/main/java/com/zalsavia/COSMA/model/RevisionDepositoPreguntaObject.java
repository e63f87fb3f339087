/*
 * Parses question entries, each an id and a description, from a JSONObject, and builds a list of
 * them from a JSONArray with RevisionDepositoPreguntaArray. The entries are then read through
 * getters, setters and toString.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionDepositoPreguntaObject {

    public int Id;
    public String Descripcion;

    public RevisionDepositoPreguntaObject(JSONObject obj){
        super();
        try {

            // The id comes from the key "RevisionDepositoPregunta", not "Id", and stays 0 when
            // absent.
            if(!obj.isNull("RevisionDepositoPregunta")) this.Id = obj.getInt("RevisionDepositoPregunta");

            if(!obj.isNull("Descripcion")) this.Descripcion = obj.getString("Descripcion");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a list in array order, skipping elements that are not JSON objects.
     */
    public static ArrayList<RevisionDepositoPreguntaObject> RevisionDepositoPreguntaArray(JSONArray jsonArray)
    {
        ArrayList<RevisionDepositoPreguntaObject> objects = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                RevisionDepositoPreguntaObject dly = new RevisionDepositoPreguntaObject(obj);
                objects.add(dly);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return objects;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    /**
     * Returns the description alone, so anything that renders objects with toString shows that
     * text; it returns null when Descripcion was never set.
     */
    @Override
    public String toString() {
        return this.Descripcion;
    }
}

/*
 * Sampling-point entries read from JSON, each carrying the point's id and description plus a water
 * type id and its description. The static builder converts a JSONArray element by element through
 * the JSON constructor. The setters and the no-arg constructor allow building an entry by hand,
 * and toString returns only the point description.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboPuntoMuestreoObject {

    public int Id;
    public String Descripcion;
    public int TipoAgua;
    public String TipoAguaDescripcion;
    

	public ComboPuntoMuestreoObject()
    {
        
    }
	
	/**
	 * The JSON keys differ from the field names: "PuntoMuestreo" fills Id and
	 * "PuntoMuestreoDescripcion" fills Descripcion. For example
	 * {"PuntoMuestreo":7,"TipoAgua":2,"PuntoMuestreoDescripcion":"Entrada"} gives Id 7, TipoAgua
	 * 2, Descripcion "Entrada" and a null TipoAguaDescripcion. Keys that are missing or null leave
	 * their defaults. An exception stops the reading but keeps the fields set before it.
	 */
	public ComboPuntoMuestreoObject(JSONObject objson)
    {
        try {
            if (!objson.isNull("PuntoMuestreo"))
                Id = objson.getInt("PuntoMuestreo");
            if (!objson.isNull("TipoAgua"))
                TipoAgua = objson.getInt("TipoAgua");
            if (!objson.isNull("PuntoMuestreoDescripcion"))
                Descripcion = objson.getString("PuntoMuestreoDescripcion");
            if (!objson.isNull("TipoAguaDescripcion"))
                TipoAguaDescripcion = objson.getString("TipoAguaDescripcion");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are logged and left out, so the list can be shorter than
     * the array.
     */
    public static ArrayList<ComboPuntoMuestreoObject> ComboPuntoMuestreoArray(JSONArray array)
    {
        ArrayList<ComboPuntoMuestreoObject> listacombopm = new ArrayList<ComboPuntoMuestreoObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                ComboPuntoMuestreoObject objcombopm = new ComboPuntoMuestreoObject(jsonObj);
                // Aþado elemento a la lista
                listacombopm.add(objcombopm);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listacombopm;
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
    
  
    public int getTipoAgua() {
        return TipoAgua;
    }

    public void setTipoAgua(int tipoagua) {
        this.TipoAgua = tipoagua;
    }

    public String getTipoAguaDescripcion() {
        return TipoAguaDescripcion;
    }

    public void setTipoAguaDescripcion(String tipoaguadescripcion) {
        this.TipoAguaDescripcion = tipoaguadescripcion;
    }

    /**
     * Only the point description is returned, without the water type, and it is null when none was
     * read.
     */
    public String toString(){
        return Descripcion;
    }
}

/*
 * Turns JSON objects into answer options with an id and a description, either one at a time or
 * from an array into a list. toString returns the description, so the object can be shown directly
 * wherever toString is used for display.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionDepositoRespuestaObject {
	public int Id;
	public String Descripcion;
	
	public RevisionDepositoRespuestaObject(JSONObject jsonObject) {
		try {		
			// The id is read from the key RevisionDepositoRespuesta, not Id. If that key is absent
			// or null, Id stays 0, and a missing description leaves Descripcion null.
			if(!jsonObject.isNull("RevisionDepositoRespuesta")) this.Id = jsonObject.getInt("RevisionDepositoRespuesta");
			if(!jsonObject.isNull("Descripcion")) this.Descripcion = jsonObject.getString("Descripcion");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<RevisionDepositoRespuestaObject> RevisionDepositoRespuestaArray(JSONArray jsonArray) {
	    ArrayList<RevisionDepositoRespuestaObject> result = new ArrayList<RevisionDepositoRespuestaObject>();
	    for (int i = 0; i < jsonArray.length (); i++) {
	        try {
	        	// An element that is not an object is skipped after its stack trace is printed.
	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	            result.add(new RevisionDepositoRespuestaObject(jsonObject));
	        }
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    return result;	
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
	 * Returns null when the JSON had no description.
	 */
	@Override
	public String toString() {
		return Descripcion;
	}
}

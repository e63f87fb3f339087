/*
 * Builds answer records from JSON, each holding three integer ids, and the static helper turns a
 * JSON array into a list of them. A key that is absent or JSON null leaves its field at 0.
 */
package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionDepositoPreguntaRespuestaObject {
	public int RevisionDeposito;
	public int RevisionDepositoPregunta;
	public int RevisionDepositoRespuesta;
	
	public RevisionDepositoPreguntaRespuestaObject(JSONObject jsonObject) {
		// If one getInt call throws, the later keys are not read, and the partly filled object is
		// still returned.
		try {		
			if(!jsonObject.isNull("RevisionDeposito")) this.RevisionDeposito = jsonObject.getInt("RevisionDeposito");
			if(!jsonObject.isNull("RevisionDepositoPregunta")) this.RevisionDepositoPregunta = jsonObject.getInt("RevisionDepositoPregunta");
			if(!jsonObject.isNull("RevisionDepositoRespuesta")) this.RevisionDepositoRespuesta = jsonObject.getInt("RevisionDepositoRespuesta");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<RevisionDepositoPreguntaRespuestaObject> RevisionDepositoPreguntaRespuestaArray(JSONArray jsonArray) {
	    ArrayList<RevisionDepositoPreguntaRespuestaObject> result = new ArrayList<RevisionDepositoPreguntaRespuestaObject>();
	    for (int i = 0; i < jsonArray.length (); i++) {
	        try {
	        	// An element that is not an object throws here and is left out, so the list can be
	        	// shorter than the array.
	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	            result.add(new RevisionDepositoPreguntaRespuestaObject(jsonObject));
	        }
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    return result;	
	}
}

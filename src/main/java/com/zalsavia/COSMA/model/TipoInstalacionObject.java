/*
 * Describes an installation type with a nullable integer id, a description and a nullable sort
 * order, built from JSON or from a Parcel. tiposInstalacionesArray turns a JSON array into a list,
 * and toString returns the description for display. The fields are Integer, so a missing JSON key
 * can be told apart from 0, and the parcel methods keep that null.
 */
package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipoInstalacionObject implements Parcelable {
	public Integer TipoInstalacion;
	public String Descripcion;
	public Integer Orden;
	
	
	public TipoInstalacionObject(JSONObject jsonObject) {
		// Each key that is absent or JSON null leaves its field null. If one getter throws, the
		// remaining keys are not read.
		try {
			if(!jsonObject.isNull("TipoInstalacion"))	this.TipoInstalacion = jsonObject.getInt("TipoInstalacion");
			if(!jsonObject.isNull("Descripcion")) 		this.Descripcion = jsonObject.getString("Descripcion");
			if(!jsonObject.isNull("Orden")) 						this.Orden = jsonObject.getInt("Orden");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<TipoInstalacionObject> tiposInstalacionesArray(JSONArray jsonArray) {
	    ArrayList<TipoInstalacionObject> tiposInstalaciones = new ArrayList<TipoInstalacionObject>();
	    for (int i = 0; i < jsonArray.length (); i++) {
	        try {
	        	// An element that is not an object is skipped, so the list can be shorter than the
	        	// array.
	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	        	tiposInstalaciones.add(new TipoInstalacionObject(jsonObject));
	        }
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    return tiposInstalaciones;	
	}
	
	@Override
	public String toString() {
		return Descripcion;
	};
	
	 @Override
	public int describeContents() {
      return 0;
   }

   /**
    * TipoInstalacion and Orden are written as values so that null survives the parcel. A missing key in the JSON
    * leaves them null.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
	   dest.writeValue(TipoInstalacion);
	   dest.writeString(Descripcion);
	   dest.writeValue(Orden);
   }
   
   /**
    * Reads in the order writeToParcel writes. readValue returns null wherever null was written, so
    * both Integer fields come back unchanged.
    */
   public TipoInstalacionObject(Parcel in) {
	   TipoInstalacion = (Integer) in.readValue(Integer.class.getClassLoader());
	   Descripcion = in.readString();
	   Orden = (Integer) in.readValue(Integer.class.getClassLoader());
   }
   
   public static final Creator CREATOR = new Creator() {
       @Override
	   public TipoInstalacionObject createFromParcel(Parcel in) {
           return new TipoInstalacionObject(in);
       }

       @Override
	   public TipoInstalacionObject[] newArray(int size) {
    	   return new TipoInstalacionObject[size];
       }
   };
}

package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipoEquipoObject implements Parcelable {
	public Integer TipoEquipo;
	public String Descripcion;
	public Integer Orden;
	
	
	public TipoEquipoObject(JSONObject jsonObject) {
		try {
			if(!jsonObject.isNull("TipoEquipo")) 		this.TipoEquipo = jsonObject.getInt("TipoEquipo");
			if(!jsonObject.isNull("Descripcion")) 	this.Descripcion = jsonObject.getString("Descripcion");
			if(!jsonObject.isNull("Orden")) 				this.Orden = jsonObject.getInt("Orden");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Non-object entries are skipped, so the list can be shorter than the array.
	 */
	public static ArrayList<TipoEquipoObject> tiposEquiposArray(JSONArray jsonArray) {
	    ArrayList<TipoEquipoObject> tiposEquipos = new ArrayList<TipoEquipoObject>();
	    for (int i = 0; i < jsonArray.length (); i++) {
	        try {
	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	        	tiposEquipos.add(new TipoEquipoObject(jsonObject));
	        }
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    return tiposEquipos;	
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// TipoEquipo and Orden are written as values, so a null Integer is kept. The JSON
		// constructor leaves them null when a key is missing.
		dest.writeValue(TipoEquipo);
		dest.writeString(Descripcion);
		dest.writeValue(Orden);
	}
	
	/**
	 * Fields are read in the order writeToParcel writes them. After this, each Integer is null
	 * only if it was null when written.
	 */
	public TipoEquipoObject(Parcel parcel) {
		this.TipoEquipo = (Integer) parcel.readValue(Integer.class.getClassLoader());
		this.Descripcion = parcel.readString();
		this.Orden = (Integer) parcel.readValue(Integer.class.getClassLoader());
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public TipoEquipoObject createFromParcel(Parcel source) {
			return new TipoEquipoObject(source);
		}

		@Override
		public TipoEquipoObject[] newArray(int size) {
			return new TipoEquipoObject[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}
}

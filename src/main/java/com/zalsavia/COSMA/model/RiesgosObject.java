/*
 * Holds one risk entry, filled either from a JSON object or from an Android Parcel, and writes
 * itself back to a Parcel so it can be passed between components. mantenimientosArray turns a JSON
 * array into a list through the JSON constructor. Dates arrive as strings converted by
 * FechaObject.fechaToDate and travel through a parcel as epoch milliseconds. The parcel
 * constructor and writeToParcel must handle the same fields in the same order.
 */
package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavia.COSMA.lib.FechaObject;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiesgosObject implements Parcelable{
	public int Riesgo;
	public int RiesgoPeriodico;
	public Date Fecha;
	public Date FechaCreacionInterna;
	public Date FechaRealizacion;
	public String Observacion;
	public String Medida;
	public String AccionRealizar;
	public String Tipo;
	public String Lugar;
	public int OrdenPaginacion; 
	
	/**
	 * Keys that are absent or JSON null keep the defaults: 0 for the ints and null for the dates
	 * and strings. If one getter or date conversion throws, the later keys are not read.
	 */
	public RiesgosObject(JSONObject jsonObject) {
		try	{
			if(!jsonObject.isNull("Riesgo")) this.Riesgo = jsonObject.getInt("Riesgo");
			if(!jsonObject.isNull("RiesgoPeriodico")) this.RiesgoPeriodico = jsonObject.getInt("RiesgoPeriodico");
			if(!jsonObject.isNull("Fecha")) this.Fecha = FechaObject.fechaToDate(jsonObject.getString("Fecha"));
			if(!jsonObject.isNull("FechaCreacionInterna")) this.FechaCreacionInterna = FechaObject.fechaToDate(jsonObject.getString("FechaCreacionInterna"));
			if(!jsonObject.isNull("FechaRealizacion")) this.FechaRealizacion = FechaObject.fechaToDate(jsonObject.getString("FechaRealizacion"));
			if(!jsonObject.isNull("Observacion")) this.Observacion = jsonObject.getString("Observacion");
			if(!jsonObject.isNull("Medida")) this.Medida = jsonObject.getString("Medida");
			if(!jsonObject.isNull("AccionRealizar")) this.AccionRealizar = jsonObject.getString("AccionRealizar");
			if(!jsonObject.isNull("Tipo")) this.Tipo = jsonObject.getString("Tipo");
			if(!jsonObject.isNull("Lugar")) this.Lugar = jsonObject.getString("Lugar");
			if(!jsonObject.isNull("OrdenPaginacion")) this.OrdenPaginacion = jsonObject.getInt("OrdenPaginacion");
		} 
		catch (Exception e)	{
			e.printStackTrace();
		}
	}
	
	public static ArrayList<RiesgosObject> mantenimientosArray(JSONArray jsonArray) {
	    ArrayList<RiesgosObject> result = new ArrayList<RiesgosObject>();
	    for (int i = 0; i < jsonArray.length (); i++) {
	        try {
	        	// An element that is not an object is dropped, so an index in the result need not
	        	// match the same index in the array.
	        	JSONObject jsonObject = jsonArray.getJSONObject(i);
	            result.add(new RiesgosObject(jsonObject));
	        }
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    return result;	
	}

    /**
     * Reads the eleven fields in exactly the order writeToParcel wrote them. The dates come in the
     * order Fecha, FechaRealizacion, FechaCreacionInterna, which differs from the order the JSON
     * constructor uses.
     */
    protected RiesgosObject(Parcel in) {
        Riesgo = in.readInt();
        RiesgoPeriodico = in.readInt();
        long fecha = in.readLong();
        Fecha = fecha == -1 ? null : new Date(fecha);
        long fechaRealizacion = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date.
        FechaRealizacion = fechaRealizacion == -1 ? null : new Date(fechaRealizacion);
        long fechaCreacionInterna = in.readLong();
        FechaCreacionInterna = fechaCreacionInterna == -1 ? null : new Date(fechaCreacionInterna);
        // Parcel.writeString keeps null, so any of these strings can come back null.
        Observacion = in.readString();
        Medida = in.readString();
        AccionRealizar = in.readString();
        Tipo = in.readString();
        Lugar = in.readString();
        OrdenPaginacion = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout. A new field must be written here and read at the
        // same position in the Parcel constructor.
        dest.writeInt(Riesgo);
        dest.writeInt(RiesgoPeriodico);
        // A missing date is written as -1.
        dest.writeLong(Fecha != null ? Fecha.getTime() : -1L);
        dest.writeLong(FechaRealizacion != null ? FechaRealizacion.getTime() : -1L);
        dest.writeLong(FechaCreacionInterna != null ? FechaCreacionInterna.getTime() : -1L);
        dest.writeString(Observacion);
        dest.writeString(Medida);
        dest.writeString(AccionRealizar);
        dest.writeString(Tipo);
        dest.writeString(Lugar);
        dest.writeInt(OrdenPaginacion);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel. It must be public, static
     * and named CREATOR.
     */
    public static final Creator<RiesgosObject> CREATOR = new Creator<RiesgosObject>() {
        @Override
        public RiesgosObject createFromParcel(Parcel in) {
            return new RiesgosObject(in);
        }

        @Override
        public RiesgosObject[] newArray(int size) {
            return new RiesgosObject[size];
        }
    };
}

/*
 * Turns one electrical reading record from JSON into plain fields and passes it between Android
 * components as a Parcelable. lecturassArray converts a whole JSONArray through the JSON
 * constructor, and writeToParcel and the Parcel constructor must keep the same field order.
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

public class LecturaElectricaObject implements Parcelable{
	
	public int Lectura;
	public int Instalacion;
	public Date Fecha;
	public double valor1;
	public double valor2;
	public double valor3;

	/**
	 * Every field except Fecha is primitive, so an absent or null key leaves 0 or 0.0, the same as
	 * a real zero reading. The first failing read stops the rest: a non-numeric Valor2 leaves
	 * valor2 and valor3 at 0.0.
	 */
	public LecturaElectricaObject(JSONObject jSONLecturaObject) {
		
		try {
			if (!jSONLecturaObject.isNull("Lectura")) {
				this.Lectura = jSONLecturaObject.getInt("Lectura");
			}
			
			if (!jSONLecturaObject.isNull("Instalacion")) {
				this.Instalacion = jSONLecturaObject.getInt("Instalacion");
			}
			
			if (!jSONLecturaObject.isNull("Fecha")) {
				this.Fecha = FechaObject.fechaToDate(jSONLecturaObject.getString("Fecha"));
			}
			
			if (!jSONLecturaObject.isNull("Valor1")) {
				this.valor1 = jSONLecturaObject.getDouble("Valor1");
			}
			if (!jSONLecturaObject.isNull("Valor2")) {
				this.valor2 = jSONLecturaObject.getDouble("Valor2");
			}
			
			if (!jSONLecturaObject.isNull("Valor3")) {
				this.valor3 = jSONLecturaObject.getDouble("Valor3");
			}
			

		} catch (Exception e) {

			// Only logged, so a partly filled object still reaches the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Any element that is not a JSON object is logged and skipped, so the list may be shorter than
	 * the array.
	 */
	public static ArrayList<LecturaElectricaObject> lecturassArray(
			JSONArray jSONLecturas) {
		
		ArrayList<LecturaElectricaObject> lecturas = new ArrayList<LecturaElectricaObject>();

		for (int x = 0; x < jSONLecturas.length(); x++) {
			JSONObject jSONLectura = null;
			try {
				// Pulling items from the array
				jSONLectura = jSONLecturas.getJSONObject(x);
				LecturaElectricaObject lectura = new LecturaElectricaObject(jSONLectura);

				lecturas.add(lectura);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lecturas;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(Lectura);
		out.writeInt(Instalacion);
		// A null Fecha travels as -1 and is read back as null.
		out.writeLong(Fecha != null ? Fecha.getTime() : -1);
		out.writeDouble(valor1);
		out.writeDouble(valor2);
		out.writeDouble(valor3);
	}

    /**
     * Reads an int, an int, a long and three doubles, exactly as writeToParcel writes them.
     */
    protected LecturaElectricaObject(Parcel in) {
		Lectura = in.readInt();
		Instalacion = in.readInt();
		long  fechaLong = in.readLong();
		Fecha = fechaLong == -1 ? null : new Date(fechaLong);
		valor1 = in.readDouble();
		valor2 = in.readDouble();
		valor3 = in.readDouble();
    }

    public static final Creator<LecturaElectricaObject> CREATOR = new Creator<LecturaElectricaObject>() {
        @Override
        public LecturaElectricaObject createFromParcel(Parcel in) {
            return new LecturaElectricaObject(in);
        }

        @Override
        public LecturaElectricaObject[] newArray(int size) {
            return new LecturaElectricaObject[size];
        }
    };
}

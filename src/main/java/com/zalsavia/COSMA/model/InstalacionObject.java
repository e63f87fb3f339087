/*
 * Maps an installation record from JSON into public fields and passes it between Android
 * components as a Parcelable. instalacionesArray walks a JSONArray and feeds each element to the
 * JSON constructor. writeToParcel and the Parcel constructor work as a pair that must write and
 * read the same fields in the same order. Dates travel as epoch milliseconds, with -1 meaning
 * absent, and the two Integer ids travel as nullable values.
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

public class InstalacionObject implements Parcelable {
	/**
	 * Boxed Integer, like TipoInstalacion, so a missing or JSON-null value stays null;
	 * writeToParcel uses writeValue so that null survives the parcel.
	 */
	public Integer Instalacion;
	public Integer TipoInstalacion;
	public String TipoInstalacionDesc;
	public String Nombre;
	public String Direccion;
	public Date FechaInstalacion;
	public String Telefono;
	public String Observaciones;
	public String Longitud;
	public String Latitud;
	/**
	 * Primitive int, so it stays 0 when the JSON lacks the key.
	 */
	public int OrdenPaginacion;
	public String RutaIconoTipo;
	/**
	 * The contract fields below are lower camel case but are read from capitalised JSON keys, e.g.
	 * CUPS for cups and TipoDescriminacionHoraria for discriminacionHoraria.
	 */
	public String referenciaContrato;
    public String empresaSuministradora;
    public String cups;
    public String discriminacionHoraria;
    public String peajeAccesoRed;
    public String potenciaContratada;
    public Date fechaFinalizacionContrato;
	
	

	/**
	 * Each key is read only when isNull reports it present and not JSON null; otherwise the field
	 * keeps its default. One try spans all reads, so the first failure ends parsing: with
	 * "TipoInstalacion" set to "abc", getInt throws, Instalacion is kept, and TipoInstalacion and
	 * every later field stay unset.
	 */
	public InstalacionObject(JSONObject jSONInstalacionObject) {

		try {
			if (!jSONInstalacionObject.isNull("Instalacion")) {
				this.Instalacion = jSONInstalacionObject.getInt("Instalacion");
			}
			if (!jSONInstalacionObject.isNull("TipoInstalacion")) {
				this.TipoInstalacion = jSONInstalacionObject
						.getInt("TipoInstalacion");
			}
			if (!jSONInstalacionObject.isNull("TipoInstalacionDesc")) {
				this.TipoInstalacionDesc = jSONInstalacionObject
						.getString("TipoInstalacionDesc");
			}
			if (!jSONInstalacionObject.isNull("Nombre")) {
				this.Nombre = jSONInstalacionObject.getString("Nombre");
			}
			if (!jSONInstalacionObject.isNull("Direccion")) {
				this.Direccion = jSONInstalacionObject.getString("Direccion");
			}

			if (!jSONInstalacionObject.isNull("FechaInstalacion")) {
				this.FechaInstalacion = FechaObject
						.fechaToDate(jSONInstalacionObject
								.getString("FechaInstalacion"));
			}
			if (!jSONInstalacionObject.isNull("Telefono")) {
				this.Telefono = jSONInstalacionObject.getString("Telefono");
			}
			if (!jSONInstalacionObject.isNull("Observaciones")) {
				this.Observaciones = jSONInstalacionObject
						.getString("Observaciones");
			}
			if (!jSONInstalacionObject.isNull("Longitud")) {
				this.Longitud = jSONInstalacionObject.getString("Longitud");
			}
			if (!jSONInstalacionObject.isNull("Latitud")) {
				this.Latitud = jSONInstalacionObject.getString("Latitud");
			}
			if (!jSONInstalacionObject.isNull("OrdenPaginacion")) {
				this.OrdenPaginacion = jSONInstalacionObject
						.getInt("OrdenPaginacion");
			}
			if (!jSONInstalacionObject.isNull("RutaIconoTipo")) {
				this.RutaIconoTipo = jSONInstalacionObject
						.getString("RutaIconoTipo");
			}
			if (!jSONInstalacionObject.isNull("ReferenciaContrato")) {
	            this.referenciaContrato = jSONInstalacionObject
	                    .getString("ReferenciaContrato");
	        }
			if (!jSONInstalacionObject.isNull("EmpresaSuministradora")) {
			    this.empresaSuministradora = jSONInstalacionObject
			            .getString("EmpresaSuministradora");
			}
			if (!jSONInstalacionObject.isNull("CUPS")) {
			    this.cups = jSONInstalacionObject
			            .getString("CUPS");
			}
			if (!jSONInstalacionObject.isNull("TipoDescriminacionHoraria")) {
	            this.discriminacionHoraria = jSONInstalacionObject
	                    .getString("TipoDescriminacionHoraria");
	        }
			if (!jSONInstalacionObject.isNull("PeajeAccesoRed")) {
            this.peajeAccesoRed = jSONInstalacionObject
                    .getString("PeajeAccesoRed");
			}
			if (!jSONInstalacionObject.isNull("PotenciaContratada")) {
            this.potenciaContratada = jSONInstalacionObject
                    .getString("PotenciaContratada");
			}
			if (!jSONInstalacionObject.isNull("FechaFinalizacionContrato")) {
	            this.fechaFinalizacionContrato = FechaObject
	                    .fechaToDate(jSONInstalacionObject
	                            .getString("FechaFinalizacionContrato"));
	        }
			
		} catch (Exception e) {

			// The exception is only logged, so the caller gets an object back even when parsing
			// stops partway.
			e.printStackTrace();
		}
	}

	/**
	 * Returns one object per array element, in array order. An element that is not a JSON object
	 * makes getJSONObject throw; it is logged and left out, so 3 elements with one plain string
	 * give a 2-item list.
	 */
	public static ArrayList<InstalacionObject> instalacionesArray(
			JSONArray jSONInstalaciones) {
		ArrayList<InstalacionObject> instalaciones = new ArrayList<InstalacionObject>();

		for (int x = 0; x < jSONInstalaciones.length(); x++) {
			JSONObject jSONInstalacion = null;
			try {
				// Pulling items from the array
				jSONInstalacion = jSONInstalaciones.getJSONObject(x);
				InstalacionObject instalacion = new InstalacionObject(
						jSONInstalacion);

				instalaciones.add(instalacion);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return instalaciones;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are flattened.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeValue tags the value with its type and accepts null, which writeInt could not do
		// for a boxed Integer.
		out.writeValue(Instalacion);
		out.writeValue(TipoInstalacion);
		out.writeString(TipoInstalacionDesc);
		out.writeString(Nombre);
		out.writeString(Direccion);
		// A null Date goes out as -1, and the Parcel constructor maps -1 back to null.
		out.writeLong(FechaInstalacion != null ? FechaInstalacion.getTime() : -1);
		out.writeString(Telefono);
		out.writeString(Observaciones);
		// Latitud is written before Longitud, the reverse of the field declarations. The Parcel
		// constructor reads in this same order, so any reordering here must be mirrored there or
		// the two strings swap.
		out.writeString(Latitud);
		out.writeString(Longitud);
		out.writeInt(OrdenPaginacion);
		out.writeString(RutaIconoTipo);
		out.writeString(referenciaContrato);
		out.writeString(empresaSuministradora);
		out.writeString(cups);
        out.writeString(discriminacionHoraria);
        out.writeString(peajeAccesoRed);
        out.writeString(potenciaContratada);
        out.writeLong(fechaFinalizacionContrato != null ? fechaFinalizacionContrato.getTime() : -1);
	}

	/**
	 * Android calls this to rebuild instances from a parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public InstalacionObject createFromParcel(Parcel in) {
			return new InstalacionObject(in);
		}

		public InstalacionObject[] newArray(int size) {
			return new InstalacionObject[size];
		}
	};

	/**
	 * Reads strictly in writeToParcel's order; each read takes the next slot, so one mismatch
	 * shifts every later field.
	 */
	public InstalacionObject(Parcel in) {
		Instalacion = (Integer) in.readValue(Integer.class.getClassLoader());
		TipoInstalacion = (Integer) in.readValue(Integer.class.getClassLoader());
		TipoInstalacionDesc = in.readString();
		Nombre = in.readString();
		Direccion = in.readString();
		long  fechaInstalacionLong = in.readLong();
		FechaInstalacion = fechaInstalacionLong == -1 ? null : new Date(fechaInstalacionLong);
		Telefono = in.readString();
		Observaciones = in.readString();
		Latitud = in.readString();
		Longitud = in.readString();
		OrdenPaginacion = in.readInt();
		RutaIconoTipo = in.readString();
        referenciaContrato = in.readString();
        empresaSuministradora = in.readString();
        cups = in.readString();
        discriminacionHoraria = in.readString();
        peajeAccesoRed = in.readString();
        potenciaContratada = in.readString();
        long  finalizacionContratoLong = in.readLong();
        fechaFinalizacionContrato = finalizacionContratoLong != -1 ? new Date(finalizacionContratoLong) : null;
	}
}

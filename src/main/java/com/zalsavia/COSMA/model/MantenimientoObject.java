/*
 * Holds one maintenance task parsed from JSON and passes it between Android components as a
 * Parcelable. The task carries ids with their display text, three dates, cost, type and state, an
 * editable flag and creator and editor data. mantenimientosArray turns a JSONArray into a list by
 * calling the JSON constructor for each element. writeToParcel and the protected Parcel
 * constructor must stay field for field in the same order. Dates are sent as epoch milliseconds
 * with -1 for null, and the boolean is sent as one byte.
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

public class MantenimientoObject implements Parcelable{
	
	/**
	 * Ids are primitive ints, so a missing id reads as 0 rather than null.
	 */
	public int Mantenimiento;
	public int Equipo;
	public String EquipoDesc;
	public int TipoEquipo;
	public String TipoEquipoDesc;
	public int Instalacion;
	public String InstalacionDesc;
	public String Descripcion;
	public Date Fecha;
	public Date FechaLimite;
	public String Detalle;
	public Date FechaRealizado;
	public String DetalleTrabajo;
	public double Coste;
	public int Tipo;
	public String TipoDesc;
	public int Estado;
	public String EstadoDesc;
	public String RutaPrimeraImagen;
	public int OrdenPaginacion;
	/**
	 * Stays false when the JSON has no usable Editable value.
	 */
	public boolean Editable;
	public int TipoInstalacion;
	public String TipoInstalacionDesc;
	public int UsuarioCreador;
	public int UsuarioUltimoEditor;
	public String UsuarioCreadorDesc;
	public String UsuarioRealizadorDesc;

	
	

	/**
	 * Each key is read only when present and not JSON null; a skipped key leaves the Java default.
	 * A single try wraps all reads, so the first throw stops the rest. With "Tipo" set to "abc",
	 * getInt throws, and Tipo and every field from TipoDesc to UsuarioRealizadorDesc keep their
	 * defaults, while Coste and the fields before it are kept.
	 */
	public MantenimientoObject(JSONObject jSONMantenimientoObject) {
		
		try {
			if (!jSONMantenimientoObject.isNull("Mantenimiento")) {
				this.Mantenimiento = jSONMantenimientoObject.getInt("Mantenimiento");
			}
			
			if (!jSONMantenimientoObject.isNull("Equipo")) {
				this.Equipo = jSONMantenimientoObject.getInt("Equipo");
			}
			
			if (!jSONMantenimientoObject.isNull("EquipoDesc")) {
				this.EquipoDesc = jSONMantenimientoObject.getString("EquipoDesc");
			}
			
			if (!jSONMantenimientoObject.isNull("TipoEquipo")) {
				this.TipoEquipo = jSONMantenimientoObject.getInt("TipoEquipo");
			}
			
			if (!jSONMantenimientoObject.isNull("TipoEquipoDesc")) {
				this.TipoEquipoDesc = jSONMantenimientoObject.getString("TipoEquipoDesc");
			}
			
			if (!jSONMantenimientoObject.isNull("Instalacion")) {
				this.Instalacion = jSONMantenimientoObject.getInt("Instalacion");
			}
			
			if (!jSONMantenimientoObject.isNull("InstalacionDesc")) {
				this.InstalacionDesc = jSONMantenimientoObject.getString("InstalacionDesc");
			}
			
			if (!jSONMantenimientoObject.isNull("Descripcion")) {
				this.Descripcion = jSONMantenimientoObject.getString("Descripcion");
			}
			
			// Fecha, FechaLimite and FechaRealizado are all passed through
			// FechaObject.fechaToDate, and each stays null when its key is absent or JSON null.
			if (!jSONMantenimientoObject.isNull("Fecha")) {
				this.Fecha = FechaObject.fechaToDate(jSONMantenimientoObject.getString("Fecha"));
			}
			
			if (!jSONMantenimientoObject.isNull("FechaLimite")) {
				this.FechaLimite = FechaObject.fechaToDate(jSONMantenimientoObject.getString("FechaLimite"));
			}
			
			if (!jSONMantenimientoObject.isNull("Detalle")) {
				this.Detalle = jSONMantenimientoObject.getString("Detalle");
			}
			
			if (!jSONMantenimientoObject.isNull("FechaRealizado")) {
				this.FechaRealizado = FechaObject.fechaToDate(jSONMantenimientoObject.getString("FechaRealizado"));
			}
			
			if (!jSONMantenimientoObject.isNull("DetalleTrabajo")) {
				this.DetalleTrabajo = jSONMantenimientoObject.getString("DetalleTrabajo");
			}
			
			if (!jSONMantenimientoObject.isNull("Coste")) {
				this.Coste = jSONMantenimientoObject.getDouble("Coste");
			}
			
			if (!jSONMantenimientoObject.isNull("Tipo")) {
				this.Tipo = jSONMantenimientoObject.getInt("Tipo");
			}
			
			if (!jSONMantenimientoObject.isNull("TipoDesc")) {
				this.TipoDesc = jSONMantenimientoObject.getString("TipoDesc");
			}
			
			if (!jSONMantenimientoObject.isNull("Estado")) {
				this.Estado = jSONMantenimientoObject.getInt("Estado");
			}
			
			if (!jSONMantenimientoObject.isNull("EstadoDesc")) {
				this.EstadoDesc = jSONMantenimientoObject.getString("EstadoDesc");
			}
			
			if (!jSONMantenimientoObject.isNull("RutaPrimeraImagen")) {
				this.RutaPrimeraImagen = jSONMantenimientoObject.getString("RutaPrimeraImagen");
			}
			
			if (!jSONMantenimientoObject.isNull("OrdenPaginacion")) {
				this.OrdenPaginacion = jSONMantenimientoObject.getInt("OrdenPaginacion");
			}
			
			if (!jSONMantenimientoObject.isNull("Editable")) {
				this.Editable = jSONMantenimientoObject.getBoolean("Editable");
			}
			
			if (!jSONMantenimientoObject.isNull("TipoInstalacion")) {
				this.TipoInstalacion = jSONMantenimientoObject.getInt("TipoInstalacion");
			}
			
			if (!jSONMantenimientoObject.isNull("TipoInstalacionDesc")) {
				this.TipoInstalacionDesc = jSONMantenimientoObject.getString("TipoInstalacionDesc");
			}
			
			
			// UsuarioCreador and UsuarioUltimoEditor are numeric ids, while the two Desc strings
			// read below carry text.
			if (!jSONMantenimientoObject.isNull("UsuarioCreador")) {
				this.UsuarioCreador = jSONMantenimientoObject.getInt("UsuarioCreador");
			}

			if (!jSONMantenimientoObject.isNull("UsuarioUltimoEditor")) {
				this.UsuarioUltimoEditor = jSONMantenimientoObject.getInt("UsuarioUltimoEditor");
			}
			
			if (!jSONMantenimientoObject.isNull("UsuarioCreadorDesc")) {
				this.UsuarioCreadorDesc = jSONMantenimientoObject.getString("UsuarioCreadorDesc");
			}
			

			if (!jSONMantenimientoObject.isNull("UsuarioRealizadorDesc")) {
				this.UsuarioRealizadorDesc = jSONMantenimientoObject.getString("UsuarioRealizadorDesc");
			}
			


		} catch (Exception e) {

			// The exception is only logged, so the caller gets an object back even when parsing
			// stops partway.
			e.printStackTrace();
		}
	}

	/**
	 * Walks the array in order. An element that is not a JSON object makes getJSONObject throw
	 * JSONException, which is logged, and that element is left out, so 5 entries with one bad
	 * element give a 4-item list.
	 */
	public static ArrayList<MantenimientoObject> mantenimientosArray(
			JSONArray jSONMantenimientos) {
		ArrayList<MantenimientoObject> mantenimientos = new ArrayList<MantenimientoObject>();

		for (int x = 0; x < jSONMantenimientos.length(); x++) {
			JSONObject jSONMantenimiento = null;
			try {
				// Pulling items from the array
				jSONMantenimiento = jSONMantenimientos.getJSONObject(x);
				MantenimientoObject mantenimiento = new MantenimientoObject(jSONMantenimiento);

				mantenimientos.add(mantenimiento);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mantenimientos;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(Mantenimiento);
		out.writeInt(Equipo);
		out.writeString(EquipoDesc);
		out.writeInt(TipoEquipo);
		out.writeString(TipoEquipoDesc);
		out.writeInt(Instalacion);
		out.writeString(InstalacionDesc);
		out.writeString(Descripcion);
		// Each Date goes out as epoch milliseconds, with -1 for null. The three date slots sit
		// between strings, so their positions must match the reads in the Parcel constructor
		// exactly.
		out.writeLong(Fecha != null ? Fecha.getTime() : -1);
		out.writeLong(FechaLimite != null ? FechaLimite.getTime() : -1);
		out.writeString(Detalle);
		out.writeLong(FechaRealizado != null ? FechaRealizado.getTime() : -1);
		out.writeString(DetalleTrabajo);
		out.writeDouble(Coste);
		out.writeInt(Tipo);
		out.writeString(TipoDesc);
		out.writeInt(Estado);
		out.writeString(EstadoDesc);
		out.writeString(RutaPrimeraImagen);
		out.writeInt(OrdenPaginacion);
		// Editable is written as byte 1 or 0, and the reader treats any non-zero byte as true.
		out.writeByte((byte) (Editable ? 1 : 0));
		out.writeInt(TipoInstalacion);
		out.writeString(TipoInstalacionDesc);
		out.writeInt(UsuarioCreador);
		out.writeInt(UsuarioUltimoEditor);
		out.writeString(UsuarioCreadorDesc);
		out.writeString(UsuarioRealizadorDesc);
		
	}

    /**
     * Reads in writeToParcel's exact order. A new field must be added at the same position in both
     * methods, or every later value is read from the wrong slot.
     */
    protected MantenimientoObject(Parcel in) {
		Mantenimiento = in.readInt();
		Equipo = in.readInt();
		EquipoDesc = in.readString();
		TipoEquipo = in.readInt();
		TipoEquipoDesc = in.readString();
		Instalacion = in.readInt();
		InstalacionDesc = in.readString();
		Descripcion = in.readString();
		long  fechaLong = in.readLong();
		Fecha = fechaLong == -1 ? null : new Date(fechaLong);
		long  fechaLimiteLong = in.readLong();
		FechaLimite = fechaLimiteLong == -1 ? null : new Date(fechaLimiteLong);
		Detalle = in.readString();
		long  fechaRealizadoLong = in.readLong();
		FechaRealizado = fechaRealizadoLong == -1 ? null : new Date(fechaRealizadoLong);
		DetalleTrabajo = in.readString();
		Coste = in.readDouble();
		Tipo = in.readInt();
		TipoDesc = in.readString();
		Estado = in.readInt();
		EstadoDesc = in.readString();
		RutaPrimeraImagen = in.readString();
		OrdenPaginacion = in.readInt();
		Editable = in.readByte() != 0;
		TipoInstalacion = in.readInt();
		TipoInstalacionDesc = in.readString();
		UsuarioCreador = in.readInt();
		UsuarioUltimoEditor = in.readInt();
		UsuarioCreadorDesc = in.readString();
		UsuarioRealizadorDesc = in.readString();
    }

    /**
     * Android uses this to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<MantenimientoObject> CREATOR = new Creator<MantenimientoObject>() {
        @Override
        public MantenimientoObject createFromParcel(Parcel in) {
            return new MantenimientoObject(in);
        }

        @Override
        public MantenimientoObject[] newArray(int size) {
            return new MantenimientoObject[size];
        }
    };
}

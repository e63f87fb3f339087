/*
 * Holds one record of water sample readings parsed from JSON: ids for the responsible user,
 * sampling point, network point and water type, coded smell and taste, numeric colour, chlorine,
 * pH and turbidity readings, and display strings. The object travels between components both as a
 * Parcelable and as a Serializable. organolepticosArray builds a list from a JSONArray through the
 * JSON constructor. writeToParcel and the Parcel constructor must list the fields in the same
 * order.
 */
package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavia.COSMA.lib.FechaObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganolepticoObject implements Parcelable, Serializable{
	
	/**
	 * Int codes default to 0 and doubles to 0.0 when absent, so a missing reading cannot be told
	 * apart from a measured zero.
	 */
	public int Organoleptico;
	public Date Fecha;
	public int UsuarioResponsable;
	public int PuntoMuestreo;
	public int PuntoRed;
	public int TipoAgua;
	public int Olor;
	public int Sabor;
	public double Color;
	public double CloroTotal;
	public double CloroLibre;
	public double CloroCombinado;
	public double PH;
	public double Turbidez;
	public String Observaciones;

	/**
	 * Display strings for the ids above; each stays null when the JSON omits it.
	 */
	public String UsuarioResponsableNombre;
	public String PuntoMuestreoDesc;
	public String PuntoRedDesc;
	public String TipoAguaDesc;
	public String OlorDesc;
	public String SaborDesc;
	public String firmaDesc;

	
	

	/**
	 * Reads each key only when present and not JSON null. Only JSONException is caught here, so
	 * any other exception, such as an unchecked one thrown from FechaObject.fechaToDate, leaves
	 * the constructor and reaches the caller. A JSONException still stops the later reads: a
	 * non-numeric "PH" leaves PH, Turbidez and every string field after them at their defaults.
	 */
	public OrganolepticoObject(JSONObject jSONOrganolepticoObject) {
		
		try {
			if (!jSONOrganolepticoObject.isNull("Organoleptico")) {
				this.Organoleptico = jSONOrganolepticoObject.getInt("Organoleptico");
			}

			if (!jSONOrganolepticoObject.isNull("Fecha")) {
				this.Fecha = FechaObject.fechaToDate(jSONOrganolepticoObject.getString("Fecha"));
			}

			if (!jSONOrganolepticoObject.isNull("UsuarioResponsable")) {
				this.UsuarioResponsable = jSONOrganolepticoObject.getInt("UsuarioResponsable");
			}

			if (!jSONOrganolepticoObject.isNull("PuntoMuestreo")) {
				this.PuntoMuestreo = jSONOrganolepticoObject.getInt("PuntoMuestreo");
			}
			
			if (!jSONOrganolepticoObject.isNull("PuntoRed")) {
				this.PuntoRed = jSONOrganolepticoObject.getInt("PuntoRed");
			}

			if (!jSONOrganolepticoObject.isNull("TipoAgua")) {
				this.TipoAgua = jSONOrganolepticoObject.getInt("TipoAgua");
			}

			if (!jSONOrganolepticoObject.isNull("Olor")) {
				this.Olor = jSONOrganolepticoObject.getInt("Olor");
			}
			
			if (!jSONOrganolepticoObject.isNull("Sabor")) {
				this.Sabor = jSONOrganolepticoObject.getInt("Sabor");
			}
			
			if (!jSONOrganolepticoObject.isNull("Color")) {
				this.Color = jSONOrganolepticoObject.getDouble("Color");
			}
			
			if (!jSONOrganolepticoObject.isNull("CloroTotal")) {
				this.CloroTotal = jSONOrganolepticoObject.getDouble("CloroTotal");
			}
			
			if (!jSONOrganolepticoObject.isNull("CloroLibre")) {
				this.CloroLibre = jSONOrganolepticoObject.getDouble("CloroLibre");
			}
			
			if (!jSONOrganolepticoObject.isNull("CloroCombinado")) {
				this.CloroCombinado = jSONOrganolepticoObject.getDouble("CloroCombinado");
			}
			
			if (!jSONOrganolepticoObject.isNull("PH")) {
				this.PH =  jSONOrganolepticoObject.getDouble("PH");
			}
			
			if (!jSONOrganolepticoObject.isNull("Turbidez")) {
				this.Turbidez = jSONOrganolepticoObject.getDouble("Turbidez");
			}
			
			if (!jSONOrganolepticoObject.isNull("Observaciones")) {
				this.Observaciones = jSONOrganolepticoObject.getString("Observaciones");
			}

			if (!jSONOrganolepticoObject.isNull("UsuarioResponsableNombre")) {
				this.UsuarioResponsableNombre = jSONOrganolepticoObject.getString("UsuarioResponsableNombre");
			}
			if (!jSONOrganolepticoObject.isNull("PuntoMuestreoDesc")) {
				this.PuntoMuestreoDesc = jSONOrganolepticoObject.getString("PuntoMuestreoDesc");
			}
			if (!jSONOrganolepticoObject.isNull("PuntoRedDesc")) {
				this.PuntoRedDesc = jSONOrganolepticoObject.getString("PuntoRedDesc");
			}
			if (!jSONOrganolepticoObject.isNull("TipoAguaDesc")) {
				this.TipoAguaDesc = jSONOrganolepticoObject.getString("TipoAguaDesc");
			}
			if (!jSONOrganolepticoObject.isNull("OlorDesc")) {
				this.OlorDesc = jSONOrganolepticoObject.getString("OlorDesc");
			}
			if (!jSONOrganolepticoObject.isNull("SaborDesc")) {
				this.SaborDesc = jSONOrganolepticoObject.getString("SaborDesc");
			}
			// This key is lower case "firmaDesc", unlike the capitalised keys above.
			if (!jSONOrganolepticoObject.isNull("firmaDesc")) {
				this.firmaDesc = jSONOrganolepticoObject.getString("firmaDesc");
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * An element that is not a JSON object is logged and left out. An unchecked exception from the
	 * constructor is not caught here and ends the whole call.
	 */
	public static ArrayList<OrganolepticoObject> organolepticosArray(
			JSONArray jSONOrganolepticos) {
		ArrayList<OrganolepticoObject> organolepticos = new ArrayList<OrganolepticoObject>();

		for (int x = 0; x < jSONOrganolepticos.length(); x++) {
			JSONObject jSONOrganoleptico = null;
			try {
				// Pulling items from the array
				jSONOrganoleptico = jSONOrganolepticos.getJSONObject(x);
				OrganolepticoObject organoleptico = new OrganolepticoObject(jSONOrganoleptico);

				organolepticos.add(organoleptico);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return organolepticos;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(Organoleptico);
		// Fecha goes out as epoch milliseconds, with -1 for null; the reader turns -1 back into
		// null.
		out.writeLong(Fecha != null ? Fecha.getTime() : -1);
		out.writeInt(UsuarioResponsable);
		out.writeInt(PuntoMuestreo);
		out.writeInt(PuntoRed);
		out.writeInt(TipoAgua);
		out.writeInt(Olor);
		out.writeInt(Sabor);
		// Doubles are written at full precision, so a PH of 7.25 reads back as exactly 7.25.
		out.writeDouble(Color);
		out.writeDouble(CloroTotal);
		out.writeDouble(CloroLibre);
		out.writeDouble(CloroCombinado);
		out.writeDouble(PH);
		out.writeDouble(Turbidez);
		out.writeString(Observaciones);
		out.writeString(UsuarioResponsableNombre);
		out.writeString(PuntoMuestreoDesc);
		out.writeString(PuntoRedDesc);
		out.writeString(TipoAguaDesc);
		out.writeString(OlorDesc);
		out.writeString(SaborDesc);
		out.writeString(firmaDesc);

	}

	/**
	 * Mirrors writeToParcel slot by slot: one int, one long, six ints, six doubles, then eight
	 * strings. Any change to this sequence must be made in writeToParcel as well.
	 */
	protected OrganolepticoObject(Parcel in) {
		Organoleptico = in.readInt();
		long  fechaLong = in.readLong();
		Fecha = fechaLong == -1 ? null : new Date(fechaLong);
		UsuarioResponsable = in.readInt();
		PuntoMuestreo = in.readInt();
		PuntoRed = in.readInt();
		TipoAgua = in.readInt();
		Olor = in.readInt();
		Sabor = in.readInt();
		Color = in.readDouble();
		CloroTotal = in.readDouble();
		CloroLibre = in.readDouble();
		CloroCombinado = in.readDouble();
		PH = in.readDouble();
		Turbidez = in.readDouble();
		Observaciones = in.readString();
		UsuarioResponsableNombre = in.readString();
		PuntoMuestreoDesc = in.readString();
		PuntoRedDesc = in.readString();
		TipoAguaDesc = in.readString();
		OlorDesc = in.readString();
		SaborDesc = in.readString();
		firmaDesc = in.readString();

	}

	/**
	 * Android uses this to rebuild instances and arrays from a parcel; the Serializable path does
	 * not go through it.
	 */
	public static final Creator<OrganolepticoObject> CREATOR = new Creator<OrganolepticoObject>() {
		@Override
		public OrganolepticoObject createFromParcel(Parcel in) {
			return new OrganolepticoObject(in);
		}

		@Override
		public OrganolepticoObject[] newArray(int size) {
			return new OrganolepticoObject[size];
		}
	};
	
}

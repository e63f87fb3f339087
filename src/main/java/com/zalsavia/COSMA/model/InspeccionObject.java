/*
 * Builds inspection records from server JSON and passes them between Android components as
 * Parcels. The JSON constructor fills each field from its key, and inspeccionesArray applies it to
 * every element of a JSON array. writeToParcel and the Parcel constructor form a pair that must
 * stay in step: values are written and read back in one fixed order. CREATOR is the hook Android
 * uses to rebuild an instance from a Parcel.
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

public class InspeccionObject implements Parcelable {
    /**
     * Numeric fields stay 0 and reference fields stay null when their key is missing or JSON null,
     * so 0 is what an absent id looks like.
     */
    public int Inspeccion;
    public int Equipo;
    public int TipoEquipo;
    public int Instalacion;
    public int Estado;
    public int OrdenPaginacion;
    public int UsuarioCreador;
    public int UsuarioRealizador;
    public String EquipoDesc;
    public String TipoEquipoDesc;
    public String InstalacionDesc;
    public String Descripcion;
    public Date Fecha;
    public Date FechaLimite;
    public String Detalle;
    public Date FechaRealizada;
    public String DetalleTrabajo;
    public boolean Revisada;
    public String RevisadaDesc;
    public String EstadoDesc;
    public String RutaPrimeraImagen;
    /**
     * Boxed, unlike Revisada, so it stays null after JSON parsing when the key is absent.
     */
    public Boolean InspeccionEquipo;
    public String UsuarioCreadorDesc;
    public String UsuarioRealizadorDesc;

    /**
     * Each key is read only when isNull returns false, which covers both a missing key and an
     * explicit JSON null. The first value that cannot be converted throws. The catch logs it and
     * skips every later assignment, so the result is a partly filled object rather than a failure.
     */
    public InspeccionObject(JSONObject object) {
        try {
            if (!object.isNull("Inspeccion")) this.Inspeccion = object.getInt("Inspeccion");
            if (!object.isNull("Equipo")) this.Equipo = object.getInt("Equipo");
            if (!object.isNull("TipoEquipo")) this.TipoEquipo = object.getInt("TipoEquipo");
            if (!object.isNull("EquipoDesc")) this.EquipoDesc = object.getString("EquipoDesc");
            if (!object.isNull("Instalacion")) this.Instalacion = object.getInt("Instalacion");
            if (!object.isNull("TipoEquipoDesc")) this.TipoEquipoDesc = object.getString("TipoEquipoDesc");
            if (!object.isNull("InstalacionDesc")) this.InstalacionDesc = object.getString("InstalacionDesc");
            if (!object.isNull("Descripcion")) this.Descripcion = object.getString("Descripcion");
            // Dates arrive as strings and are converted by FechaObject.fechaToDate. The three date
            // fields all go through this path.
            if (!object.isNull("Fecha")) this.Fecha = FechaObject.fechaToDate(object.getString("Fecha"));
            if (!object.isNull("FechaLimite")) this.FechaLimite = FechaObject.fechaToDate(object.getString("FechaLimite"));
            if (!object.isNull("Detalle")) this.Detalle = object.getString("Detalle");
            if (!object.isNull("FechaRealizada")) this.FechaRealizada = FechaObject.fechaToDate(object.getString("FechaRealizada"));
            if (!object.isNull("DetalleTrabajo")) this.DetalleTrabajo = object.getString("DetalleTrabajo");
            if (!object.isNull("Revisada")) this.Revisada = object.getBoolean("Revisada");
            if (!object.isNull("RevisadaDesc")) this.RevisadaDesc = object.getString("RevisadaDesc");
            if (!object.isNull("Estado")) this.Estado = object.getInt("Estado");
            if (!object.isNull("EstadoDesc")) this.EstadoDesc = object.getString("EstadoDesc");
            if (!object.isNull("RutaPrimeraImagen")) this.RutaPrimeraImagen = object.getString("RutaPrimeraImagen");
            if (!object.isNull("OrdenPaginacion")) this.OrdenPaginacion = object.getInt("OrdenPaginacion");
            if (!object.isNull("UsuarioCreador")) this.UsuarioCreador = object.getInt("UsuarioCreador");
            if (!object.isNull("UsuarioRealizador")) this.UsuarioRealizador = object.getInt("UsuarioRealizador");
            if (!object.isNull("InspeccionEquipo")) this.InspeccionEquipo = object.getBoolean("InspeccionEquipo");
            if (!object.isNull("UsuarioCreadorDesc")) this.UsuarioCreadorDesc = object.getString("UsuarioCreadorDesc");
            if (!object.isNull("UsuarioRealizadorDesc")) this.UsuarioRealizadorDesc = object.getString("UsuarioRealizadorDesc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one object per array element, in array order. An element that is not a JSON object
     * makes getJSONObject throw, and that element is logged and dropped, so the list can be
     * shorter than the array. An empty array gives an empty list.
     */
    public static ArrayList<InspeccionObject> inspeccionesArray(JSONArray jsonArray) {
        ArrayList<InspeccionObject> result = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject InspeccionJson = jsonArray.getJSONObject(i);
                result.add(new InspeccionObject(InspeccionJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Inspeccion);
        dest.writeInt(this.Equipo);
        dest.writeString(this.EquipoDesc);
        dest.writeInt(this.TipoEquipo);
        dest.writeString(this.TipoEquipoDesc);
        dest.writeInt(this.Instalacion);
        dest.writeString(this.InstalacionDesc);
        dest.writeString(this.Descripcion);
        // A null date is written as the sentinel -1 and read back as null. For example, a null
        // Fecha is written as -1 and read back as null, while a Fecha of 1000 ms after the epoch
        // is written as 1000 and becomes new Date(1000).
        dest.writeLong(this.Fecha != null ? this.Fecha.getTime() : -1);
        dest.writeLong(this.FechaLimite != null ? this.FechaLimite.getTime() : -1);
        dest.writeString(this.Detalle);
        dest.writeLong(this.FechaRealizada != null ? this.FechaRealizada.getTime() : -1);
        dest.writeString(this.DetalleTrabajo);
        // The primitive boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.Revisada ? (byte) 1 : (byte) 0);
        dest.writeString(this.RevisadaDesc);
        dest.writeInt(this.Estado);
        dest.writeString(this.EstadoDesc);
        dest.writeString(this.RutaPrimeraImagen);
        dest.writeInt(this.OrdenPaginacion);
        dest.writeInt(this.UsuarioCreador);
        dest.writeInt(this.UsuarioRealizador);
        dest.writeByte(this.InspeccionEquipo != null && this.InspeccionEquipo ? (byte) 1 : (byte) 0);
        dest.writeString(this.UsuarioCreadorDesc);
        dest.writeString(this.UsuarioRealizadorDesc);
    }

    /**
     * Reads the Parcel strictly in the order writeToParcel wrote it. Parcel values carry no names,
     * so the position alone decides which field gets which value.
     */
    protected InspeccionObject(Parcel in) {
        this.Inspeccion = in.readInt();
        this.Equipo = in.readInt();
        this.EquipoDesc = in.readString();
        this.TipoEquipo = in.readInt();
        this.TipoEquipoDesc = in.readString();
        this.Instalacion = in.readInt();
        this.InstalacionDesc = in.readString();
        this.Descripcion = in.readString();
        long tmpFecha = in.readLong();
        this.Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        long tmpFechaLimite = in.readLong();
        this.FechaLimite = tmpFechaLimite == -1 ? null : new Date(tmpFechaLimite);
        this.Detalle = in.readString();
        long tmpFechaRealizada = in.readLong();
        this.FechaRealizada = tmpFechaRealizada == -1 ? null : new Date(tmpFechaRealizada);
        this.DetalleTrabajo = in.readString();
        // Any nonzero byte reads as true.
        this.Revisada = in.readByte() != 0;
        this.RevisadaDesc = in.readString();
        this.Estado = in.readInt();
        this.EstadoDesc = in.readString();
        this.RutaPrimeraImagen = in.readString();
        this.OrdenPaginacion = in.readInt();
        this.UsuarioCreador = in.readInt();
        this.UsuarioRealizador = in.readInt();
        this.InspeccionEquipo = in.readInt() != 0;
        this.UsuarioCreadorDesc = in.readString();
        this.UsuarioRealizadorDesc = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class. createFromParcel delegates
     * to the protected constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<InspeccionObject> CREATOR = new Parcelable.Creator<InspeccionObject>() {
        @Override
        public InspeccionObject createFromParcel(Parcel source) {
            return new InspeccionObject(source);
        }

        @Override
        public InspeccionObject[] newArray(int size) {
            return new InspeccionObject[size];
        }
    };
}

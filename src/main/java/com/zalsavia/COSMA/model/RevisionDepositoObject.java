/*
 * Holds one deposit revision record: id, date, responsible user id and name, several observation
 * texts, a general state string and a signature description. It is filled from a JSONObject,
 * listed from a JSONArray by RevisionesDepositosArray, and sent through a Parcel via CREATOR. The
 * date is written as epoch milliseconds, or -1 for null.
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

/**
 * Implements both Parcelable and Serializable; field names start lowercase while most JSON keys
 * start uppercase, so the mapping between them lives only in the JSON constructor.
 */
public class RevisionDepositoObject implements Parcelable, Serializable {
    public int revisionDeposito;
    public Date fecha;
    public int usuarioResponsable;
    public String usuarioResponsableNombre;
    public String observacionesSanitario;
    public String observacionesPRL;
    public String observacionesInspeccionAnual;
    public String estadoGeneralDeposito;
    public String firmaDesc;

    /**
     * Copies each present, non-null key; a JSONException stops parsing at that key and leaves
     * later fields at 0 or null, and the object is still returned.
     */
    public RevisionDepositoObject(JSONObject obj){
        super();
        try {

            if(!obj.isNull("RevisionDeposito")) this.revisionDeposito = obj.getInt("RevisionDeposito");

            // The date string is converted by FechaObject.fechaToDate; fecha stays null when the
            // key is absent.
            if(!obj.isNull("Fecha")) this.fecha = FechaObject.fechaToDate(obj.getString("Fecha"));

            if(!obj.isNull("UsuarioResponsable")) this.usuarioResponsable = obj.getInt("UsuarioResponsable");

            if(!obj.isNull("UsuarioResponsableNombre")) this.usuarioResponsableNombre = obj.getString("UsuarioResponsableNombre");

            if(!obj.isNull("ObservacionesSanitario")) this.observacionesSanitario= obj.getString("ObservacionesSanitario");

            if(!obj.isNull("ObservacionesPRL")) this.observacionesPRL= obj.getString("ObservacionesPRL");

            if(!obj.isNull("ObservacionesInspeccionAnual")) this.observacionesInspeccionAnual= obj.getString("ObservacionesInspeccionAnual");

            if(!obj.isNull("EstadoGeneralDeposito")) this.estadoGeneralDeposito= obj.getString("EstadoGeneralDeposito");

            // This key is lowercase "firmaDesc", unlike the capitalised keys above, and the lookup
            // is case-sensitive.
            if(!obj.isNull("firmaDesc")) this.firmaDesc= obj.getString("firmaDesc");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one record per object element of jsonArray in array order; non-object elements are
     * skipped after their stack trace is printed, and an empty array yields an empty list.
     */
    public static ArrayList<RevisionDepositoObject> RevisionesDepositosArray(JSONArray jsonArray)
    {
        ArrayList<RevisionDepositoObject> objects = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                RevisionDepositoObject dly = new RevisionDepositoObject(obj);
                objects.add(dly);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return objects;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; fecha becomes -1 when null,
     * otherwise its epoch milliseconds.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.revisionDeposito);
        parcel.writeLong(this.fecha != null ? this.fecha.getTime() : -1);
        parcel.writeInt(this.usuarioResponsable);
        parcel.writeString(this.usuarioResponsableNombre);
        parcel.writeString(this.observacionesSanitario);
        parcel.writeString(this.observacionesPRL);
        parcel.writeString(this.observacionesInspeccionAnual);
        parcel.writeString(this.estadoGeneralDeposito);
        parcel.writeString(this.firmaDesc);
    }

    protected RevisionDepositoObject(Parcel in) {
        this.revisionDeposito = in.readInt();
        long tmpFecha = in.readLong();
        // -1 maps back to null, matching writeToParcel; any other value becomes a Date.
        this.fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        this.usuarioResponsable = in.readInt();
        this.usuarioResponsableNombre = in.readString();
        this.observacionesSanitario = in.readString();
        this.observacionesPRL = in.readString();
        this.observacionesInspeccionAnual = in.readString();
        this.estadoGeneralDeposito = in.readString();
        this.firmaDesc = in.readString();

    }

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor, and
     * newArray returns an array of null slots.
     */
    public static final Creator<RevisionDepositoObject> CREATOR = new Creator<RevisionDepositoObject>() {
        @Override
        public RevisionDepositoObject createFromParcel(Parcel source) {
            return new RevisionDepositoObject(source);
        }

        @Override
        public RevisionDepositoObject[] newArray(int size) {
            return new RevisionDepositoObject[size];
        }
    };
}

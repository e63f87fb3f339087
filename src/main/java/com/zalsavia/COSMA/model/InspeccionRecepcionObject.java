/*
 * Models a reception-inspection record: reception, requested equipment, CE marking, manual, CE
 * conformity, others and action taken, plus inspecting and reviewing users with their names,
 * signature descriptions and dates. It is filled from server JSON one object at a time, or from a
 * whole array with InspeccionesArray. It crosses Android component boundaries through a matched
 * writeToParcel and Parcel-constructor pair and is also Serializable.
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

public class InspeccionRecepcionObject implements Parcelable, Serializable {
    /**
     * Left at 0 when the JSON key is absent or null, as are inspeccionUsuario and revisionUsuario.
     */
    public int inspeccionRecepcion;
    public String inspeccionFirmaDesc;
    public String revisionFirmaDesc;

    public String recepcion;
    public String equipoSolicitado;
    public String marcaCE;
    public String manual;
    public String conformidadCE;
    public String otros;
    public String accion;

    public int inspeccionUsuario;
    public String inspeccionUsuarioNombre;
    public Date inspeccionFecha;
    public int revisionUsuario;
    public String revisionUsuarioNombre;
    public Date revisionFecha;

    /**
     * Each field is set only when its key exists and is not JSON null, so missing data leaves 0 or
     * null. A JSONException from a value of the wrong type ends parsing at that key, and the catch
     * logs it. The object then keeps the earlier fields and defaults for the rest. Exceptions of
     * other types are not caught here.
     */
    public InspeccionRecepcionObject(JSONObject object) {
        super();
        try {
            if (!object.isNull("InspeccionRecepcion")) this.inspeccionRecepcion = object.getInt("InspeccionRecepcion");
            if (!object.isNull("Recepcion")) this.recepcion = object.getString("Recepcion");
            if (!object.isNull("EquipoSolicitado")) this.equipoSolicitado = object.getString("EquipoSolicitado");
            if (!object.isNull("MarcaCE")) this.marcaCE = object.getString("MarcaCE");
            if (!object.isNull("Manual")) this.manual = object.getString("Manual");
            if (!object.isNull("ConformidadCE")) this.conformidadCE = object.getString("ConformidadCE");
            if (!object.isNull("Otros")) this.otros = object.getString("Otros");
            if (!object.isNull("Accion")) this.accion = object.getString("Accion");
            if (!object.isNull("InspeccionUsuario")) this.inspeccionUsuario = object.getInt("InspeccionUsuario");
            if (!object.isNull("InspeccionUsuarioNombre")) this.inspeccionUsuarioNombre = object.getString("InspeccionUsuarioNombre");
            // Date strings are turned into Date objects by FechaObject.fechaToDate.
            if (!object.isNull("InspeccionFecha")) this.inspeccionFecha = FechaObject.fechaToDate(object.getString("InspeccionFecha"));
            if (!object.isNull("InspeccionFirmaDesc")) this.inspeccionFirmaDesc = object.getString("InspeccionFirmaDesc");
            if (!object.isNull("RevisionUsuario")) this.revisionUsuario = object.getInt("RevisionUsuario");
            if (!object.isNull("RevisionUsuarioNombre")) this.revisionUsuarioNombre = object.getString("RevisionUsuarioNombre");
            if (!object.isNull("RevisionFirmaDesc")) this.revisionFirmaDesc = object.getString("RevisionFirmaDesc");
            if (!object.isNull("RevisionFecha")) this.revisionFecha = FechaObject.fechaToDate(object.getString("RevisionFecha"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list in array order. An element that is not a JSON object makes getJSONObject
     * throw, and that element is logged and skipped. An empty array returns an empty list.
     */
    public static ArrayList<InspeccionRecepcionObject> InspeccionesArray(JSONArray jsonArray) {
        ArrayList<InspeccionRecepcionObject> result = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject InspeccionJson = jsonArray.getJSONObject(i);
                result.add(new InspeccionRecepcionObject(InspeccionJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Read order mirrors writeToParcel exactly. The signature descriptions sit between user and
     * date as written, not in declaration order, and any mismatch shifts every later value.
     */
    protected InspeccionRecepcionObject(Parcel in) {
        this.inspeccionRecepcion = in.readInt();
        this.recepcion = in.readString();
        this.equipoSolicitado = in.readString();
        this.marcaCE = in.readString();
        this.manual = in.readString();
        this.conformidadCE = in.readString();
        this.otros = in.readString();
        this.accion = in.readString();
        this.inspeccionUsuario = in.readInt();
        this.inspeccionUsuarioNombre = in.readString();
        // -1 marks a date that was null when written. For example, -1 restores null, and 86400000
        // restores new Date(86400000).
        long tmpInspeccionFecha = in.readLong();
        this.inspeccionFecha = tmpInspeccionFecha == -1 ? null : new Date(tmpInspeccionFecha);
        this.inspeccionFirmaDesc = in.readString();
        this.revisionUsuario = in.readInt();
        this.revisionUsuarioNombre = in.readString();
        this.revisionFirmaDesc = in.readString();
        long tmpRevisionFecha = in.readLong();
        this.revisionFecha = tmpRevisionFecha == -1 ? null : new Date(tmpRevisionFecha);
    }

    /**
     * The static CREATOR that Android requires for unparcelling. It hands the Parcel to the
     * protected constructor, and newArray makes an array of nulls.
     */
    public static final Parcelable.Creator<InspeccionRecepcionObject> CREATOR = new Parcelable.Creator<InspeccionRecepcionObject>() {
        @Override
        public InspeccionRecepcionObject createFromParcel(Parcel source) {
            return new InspeccionRecepcionObject(source);
        }

        @Override
        public InspeccionRecepcionObject[] newArray(int size) {
            return new InspeccionRecepcionObject[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.inspeccionRecepcion);
        dest.writeString(this.recepcion);
        dest.writeString(this.equipoSolicitado);
        dest.writeString(this.marcaCE);
        dest.writeString(this.manual);
        dest.writeString(this.conformidadCE);
        dest.writeString(this.otros);
        dest.writeString(this.accion);
        dest.writeInt(this.inspeccionUsuario);
        dest.writeString(this.inspeccionUsuarioNombre);
        // A long cannot hold null, so a missing date is encoded as -1 for the reader to turn back
        // into null.
        dest.writeLong(this.inspeccionFecha != null ? this.inspeccionFecha.getTime() : -1);
        dest.writeString(this.inspeccionFirmaDesc);
        dest.writeInt(this.revisionUsuario);
        dest.writeString(this.revisionUsuarioNombre);
        dest.writeString(this.revisionFirmaDesc);
        dest.writeLong(this.revisionFecha != null ? this.revisionFecha.getTime() : -1);
    }
}

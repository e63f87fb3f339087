/*
 * Models one planned-inspection record covering task, PPE use and condition, work procedure,
 * ergonomics, signage, others and action taken, plus who inspected and who reviewed it and when.
 * The JSON constructor and InspeccionesArray load it from server data. writeToParcel and the
 * Parcel constructor carry it between Android components in one shared field order. The class is
 * also Serializable.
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

public class InspeccionPlanObject implements Parcelable, Serializable {
    /**
     * Stays 0 when the key is absent, like the two user ids below.
     */
    public int inspeccionPlan;
    public String inspeccionFirmaDesc;
    public String revisionFirmaDesc;

    public String tarea;
    public String utilizacionEPIS;
    public String estadoEPIS;
    public String procedimientoTrabajo;
    public String ergonomia;
    public String señalizacion;
    public String otros;
    public String accion;

    public int inspeccionUsuario;
    public String inspeccionUsuarioNombre;
    public Date inspeccionFecha;
    public int revisionUsuario;
    public String revisionUsuarioNombre;
    public Date revisionFecha;

    /**
     * Keys that are missing or JSON null are skipped, so their fields keep the default 0 or null.
     * Only JSONException is caught, and it stops parsing at the failing key, so earlier fields
     * stay filled and later ones keep their defaults. Any other exception type propagates to the
     * caller.
     */
    public InspeccionPlanObject(JSONObject object) {
        super();
        try {
            if (!object.isNull("InspeccionPlan")) this.inspeccionPlan = object.getInt("InspeccionPlan");
            if (!object.isNull("Tarea")) this.tarea = object.getString("Tarea");
            if (!object.isNull("UtilizacionEPIS")) this.utilizacionEPIS = object.getString("UtilizacionEPIS");
            if (!object.isNull("EstadoEPIS")) this.estadoEPIS = object.getString("EstadoEPIS");
            if (!object.isNull("ProcedimientoTrabajo")) this.procedimientoTrabajo = object.getString("ProcedimientoTrabajo");
            if (!object.isNull("Ergonomia")) this.ergonomia = object.getString("Ergonomia");
            if (!object.isNull("Señalizacion")) this.señalizacion = object.getString("Señalizacion");
            if (!object.isNull("Otros")) this.otros = object.getString("Otros");
            if (!object.isNull("Accion")) this.accion = object.getString("Accion");
            if (!object.isNull("InspeccionUsuario")) this.inspeccionUsuario = object.getInt("InspeccionUsuario");
            if (!object.isNull("InspeccionUsuarioNombre")) this.inspeccionUsuarioNombre = object.getString("InspeccionUsuarioNombre");
            // Both signer dates are parsed from strings by FechaObject.fechaToDate.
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
     * One object per element, in order. Elements that are not JSON objects throw at getJSONObject,
     * and each one is logged and left out. An empty array yields an empty list.
     */
    public static ArrayList<InspeccionPlanObject> InspeccionesArray(JSONArray jsonArray) {
        ArrayList<InspeccionPlanObject> result = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject InspeccionJson = jsonArray.getJSONObject(i);
                result.add(new InspeccionPlanObject(InspeccionJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Must read in exactly the order writeToParcel writes. That order differs from the field
     * declarations: inspeccionFirmaDesc follows inspeccionFecha, and revisionFirmaDesc comes
     * before revisionFecha.
     */
    protected InspeccionPlanObject(Parcel in) {
        this.inspeccionPlan = in.readInt();
        this.tarea = in.readString();
        this.utilizacionEPIS = in.readString();
        this.estadoEPIS = in.readString();
        this.procedimientoTrabajo = in.readString();
        this.ergonomia = in.readString();
        this.señalizacion = in.readString();
        this.otros = in.readString();
        this.accion = in.readString();
        this.inspeccionUsuario = in.readInt();
        this.inspeccionUsuarioNombre = in.readString();
        // -1 is the sentinel writeToParcel uses for a null date. For example, a null
        // inspeccionFecha is written as -1 and read back as null, while 5000 becomes new
        // Date(5000).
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
     * Required by Android to rebuild instances. It delegates to the protected Parcel constructor,
     * and newArray only allocates null slots.
     */
    public static final Parcelable.Creator<InspeccionPlanObject> CREATOR = new Parcelable.Creator<InspeccionPlanObject>() {
        @Override
        public InspeccionPlanObject createFromParcel(Parcel source) {
            return new InspeccionPlanObject(source);
        }

        @Override
        public InspeccionPlanObject[] newArray(int size) {
            return new InspeccionPlanObject[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.inspeccionPlan);
        dest.writeString(this.tarea);
        dest.writeString(this.utilizacionEPIS);
        dest.writeString(this.estadoEPIS);
        dest.writeString(this.procedimientoTrabajo);
        dest.writeString(this.ergonomia);
        dest.writeString(this.señalizacion);
        dest.writeString(this.otros);
        dest.writeString(this.accion);
        dest.writeInt(this.inspeccionUsuario);
        dest.writeString(this.inspeccionUsuarioNombre);
        // A null date is written as -1 because a long has no null, and the reader maps -1 back to
        // null.
        dest.writeLong(this.inspeccionFecha != null ? this.inspeccionFecha.getTime() : -1);
        dest.writeString(this.inspeccionFirmaDesc);
        dest.writeInt(this.revisionUsuario);
        dest.writeString(this.revisionUsuarioNombre);
        dest.writeString(this.revisionFirmaDesc);
        dest.writeLong(this.revisionFecha != null ? this.revisionFecha.getTime() : -1);
    }
}

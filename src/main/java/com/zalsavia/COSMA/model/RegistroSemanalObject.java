/*
 * Holds one weekly-register entry with street, sector and subsector ids and descriptions, a
 * pagination order and a date. The JSON constructor fills it from an object, and
 * mantenimientosArray maps a JSON array into a list of these entries. writeToParcel and the
 * protected Parcel constructor carry it through a Parcel via CREATOR. The date goes last in the
 * Parcel behind a presence byte: 1 followed by the epoch milliseconds, or 0 alone.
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

public class RegistroSemanalObject implements Parcelable {

    public int RegistroSemanal;
    public String Observacion;

    public int Calle;
    public int Sector;
    public int Subsector;
    public String CalleDesc;
    public String SubsectorDesc;
    public String SectorDesc;
    public int OrdenPaginacion;

    public Date Fecha;

    /**
     * Reads only keys that are present and non-null. The catch takes any Exception, so any
     * failure, including one thrown while converting Fecha, stops parsing there, and fields read
     * later keep 0 or null.
     */
    public RegistroSemanalObject(JSONObject obj){
        super();
        try {

            if(!obj.isNull("RegistroSemanal")) this.RegistroSemanal = obj.getInt("RegistroSemanal");
            if(!obj.isNull("Observacion")) this.Observacion = obj.getString("Observacion");

            // Fecha is read before Calle and the other location fields, so a failed date
            // conversion leaves all of them at their defaults.
            if(!obj.isNull("Fecha")) {
                this.Fecha = FechaObject.fechaToDate(obj.getString("Fecha"));
            }

            if(!obj.isNull("Calle")) this.Calle = obj.getInt("Calle");
            if(!obj.isNull("Sector")) this.Sector = obj.getInt("Sector");
            // The JSON keys spell SubSector with a capital S while the fields use Subsector;
            // lookups are case-sensitive, so the keys must match the JSON exactly.
            if(!obj.isNull("SubSector")) this.Subsector = obj.getInt("SubSector");
            if(!obj.isNull("CalleDesc")) this.CalleDesc = obj.getString("CalleDesc");
            if(!obj.isNull("SubSectorDesc")) this.SubsectorDesc = obj.getString("SubSectorDesc");
            if(!obj.isNull("SectorDesc")) this.SectorDesc = obj.getString("SectorDesc");
            if(!obj.isNull("OrdenPaginacion")) this.OrdenPaginacion = obj.getInt("OrdenPaginacion");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them; the date comes last and is read only
     * when the preceding presence byte is nonzero, otherwise Fecha stays null.
     */
    protected RegistroSemanalObject(Parcel in) {
        this.RegistroSemanal = in.readInt();
        this.Observacion = in.readString();
        this.Calle = in.readInt();
        this.Sector = in.readInt();
        this.Subsector = in.readInt();
        this.CalleDesc = in.readString();
        this.SubsectorDesc = in.readString();
        this.SectorDesc = in.readString();
        this.OrdenPaginacion = in.readInt();
        if (in.readByte() != 0) this.Fecha = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.RegistroSemanal);
        dest.writeString(this.Observacion);
        dest.writeInt(this.Calle);
        dest.writeInt(this.Sector);
        dest.writeInt(this.Subsector);
        dest.writeString(this.CalleDesc);
        dest.writeString(this.SubsectorDesc);
        dest.writeString(this.SectorDesc);
        dest.writeInt(this.OrdenPaginacion);
        // Writes 1 and then the time for a present date, or just 0 for null, so any stored time,
        // including 0 or a negative value, is written without being mistaken for null.
        dest.writeByte((byte) (this.Fecha != null ? 1 : 0));
        if (this.Fecha != null) dest.writeLong(this.Fecha.getTime());
    }

    public static final Creator<RegistroSemanalObject> CREATOR = new Creator<RegistroSemanalObject>() {
        @Override
        public RegistroSemanalObject createFromParcel(Parcel in) {
            return new RegistroSemanalObject(in);
        }

        @Override
        public RegistroSemanalObject[] newArray(int size) {
            return new RegistroSemanalObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps each element of jsonArray to an entry in array order; elements that are not objects are
     * skipped by the catch, and an empty array gives an empty list.
     */
    public static ArrayList<RegistroSemanalObject> mantenimientosArray(JSONArray jsonArray)
    {
        ArrayList<RegistroSemanalObject> objects = new ArrayList<RegistroSemanalObject>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                RegistroSemanalObject dly = new RegistroSemanalObject(obj);
                objects.add(dly);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return objects;
    }
}

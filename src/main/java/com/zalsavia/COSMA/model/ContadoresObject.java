/*
 * Three pending-work counters read from JSON and made Parcelable so Android can pass them between
 * components. JSON input goes through the constructor or the array builder. Parcel transport goes
 * through writeToParcel and the Parcel constructor via CREATOR, and both must handle the three
 * ints in the same order.
 */
package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContadoresObject implements Parcelable{

    public int NumeroInspeccionesSinRealizar;
    public int NumeroInspeccionesSinRevisar;
    public int NumeroMantenimientosSinRealizar;

	/**
	 * Each counter stays 0 when its key is missing or null. An exception stops the reading but
	 * keeps the counters already set.
	 */
	public ContadoresObject(JSONObject objson)
    {
        try {
            if (!objson.isNull("NumeroInspeccionesSinRealizar"))
                NumeroInspeccionesSinRealizar = objson.getInt("NumeroInspeccionesSinRealizar");
            if (!objson.isNull("NumeroInspeccionesSinRevisar"))
                NumeroInspeccionesSinRevisar = objson.getInt("NumeroInspeccionesSinRevisar");
            if (!objson.isNull("NumeroMantenimientosSinRealizar"))
                NumeroMantenimientosSinRealizar = objson.getInt("NumeroMantenimientosSinRealizar");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the result can hold fewer
     * entries than the array.
     */
    public static ArrayList<ContadoresObject> contadoresArray(JSONArray array)
    {
        ArrayList<ContadoresObject> listacontadores = new ArrayList<ContadoresObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                ContadoresObject objcontadores = new ContadoresObject(jsonObj);
                // Aþado elemento a la lista
                listacontadores.add(objcontadores);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listacontadores;
    }

    /**
     * Returns 0 because the object holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor. Reordering one side
     * would swap the counter values on arrival.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.NumeroInspeccionesSinRealizar);
        dest.writeInt(this.NumeroInspeccionesSinRevisar);
        dest.writeInt(this.NumeroMantenimientosSinRealizar);
    }

    /**
     * Reads the ints in the exact order writeToParcel wrote them.
     */
    protected ContadoresObject(Parcel in) {
        this.NumeroInspeccionesSinRealizar = in.readInt();
        this.NumeroInspeccionesSinRevisar = in.readInt();
        this.NumeroMantenimientosSinRealizar = in.readInt();
    }

    /**
     * Android uses this to rebuild objects from a Parcel; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Parcelable.Creator<ContadoresObject> CREATOR = new Parcelable.Creator<ContadoresObject>() {
        public ContadoresObject createFromParcel(Parcel source) {
            return new ContadoresObject(source);
        }

        public ContadoresObject[] newArray(int size) {
            return new ContadoresObject[size];
        }
    };
}

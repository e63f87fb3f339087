/*
 * Equipment records read from JSON, covering status, costs, dates, type, installation, contact
 * details, images, and make, model, power and phase flags, made Parcelable for passing between
 * Android components. The JSON constructor fills fields only for keys present and not null,
 * turning the two date strings into Date through FechaObject.fechaToDate. The numbers and flags
 * use wrapper types, so a missing key leaves null rather than 0 or false. writeToParcel and the
 * Parcel constructor must keep the same field order. After a Parcel round trip, wrapper fields are
 * never null: absent numbers become 0 and absent flags false.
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

public class EquipoObject implements Parcelable {

    /**
     * Wrapper types let "not in the JSON" (null) be told apart from 0 or false, but only until the
     * object goes through a Parcel.
     */
    public Boolean Activo;
    public String ActivoDesc;
    public Integer CosteMantenimientos;
    public Integer Equipo;
    public Date FechaBaja;
    public Date FechaInstalacion;
    public String Nombre;
    public Integer TipoEquipo;
    public String TipoEquipoDesc;
    public Integer Instalacion;
    public String InstalacionDesc;
    public Integer TipoInstalacion;
    public String TipoInstalacionDesc;
    public String Telefono;
    public String Observaciones;
    public String RutaIconoTipo;
    public String RutaPrimeraImagen;
    public String marca;
    public String modelo;
    public String potencia;
    public Boolean monofasica;
    public Boolean trifasica;

    // CONSTRUCTOR
	public EquipoObject(JSONObject objson)
    {
        // An exception from any getter or from fechaToDate stops the remaining keys. The fields
        // set before it are kept and the object is still returned.
        try {
            if (!objson.isNull("Activo"))
                Activo = objson.getBoolean("Activo");
            if (!objson.isNull("ActivoDesc"))
                ActivoDesc = objson.getString("ActivoDesc");
            if (!objson.isNull("CosteMantenimientos"))
                CosteMantenimientos = objson.getInt("CosteMantenimientos");
            if (!objson.isNull("Equipo"))
                Equipo = objson.getInt("Equipo");
            // A present date key is read as a string and converted by FechaObject.fechaToDate. If
            // that fails, the catch skips every field after it.
            if (!objson.isNull("FechaBaja"))
                FechaBaja = FechaObject.fechaToDate(objson.getString("FechaBaja"));
            if (!objson.isNull("FechaInstalacion"))
                FechaInstalacion = FechaObject.fechaToDate(objson.getString("FechaInstalacion"));
            if (!objson.isNull("Nombre"))
                Nombre = objson.getString("Nombre");
            if (!objson.isNull("TipoEquipo"))
                TipoEquipo = objson.getInt("TipoEquipo");
            if (!objson.isNull("TipoEquipoDesc"))
                TipoEquipoDesc = objson.getString("TipoEquipoDesc");
            if (!objson.isNull("Instalacion"))
                Instalacion = objson.getInt("Instalacion");
            if (!objson.isNull("InstalacionDesc"))
                InstalacionDesc = objson.getString("InstalacionDesc");
            if (!objson.isNull("TipoInstalacion"))
                TipoInstalacion = objson.getInt("TipoInstalacion");
            if (!objson.isNull("TipoInstalacionDesc"))
                TipoInstalacionDesc = objson.getString("TipoInstalacionDesc");
            if (!objson.isNull("Telefono"))
                Telefono = objson.getString("Telefono");
            if (!objson.isNull("Observaciones"))
                Observaciones = objson.getString("Observaciones");
            if (!objson.isNull("RutaIconoTipo"))
                RutaIconoTipo = objson.getString("RutaIconoTipo");
            if (!objson.isNull("RutaPrimeraImagen"))
                RutaPrimeraImagen = objson.getString("RutaPrimeraImagen");
            // The JSON keys are capitalised ("Marca", "Modelo", "Potencia", "Monofasica") while
            // the fields are lowercase. The three-phase flag is read from the key "Trifasico".
            if (!objson.isNull("Marca"))
                marca = objson.getString("Marca");
            if (!objson.isNull("Modelo"))
                modelo = objson.getString("Modelo");
            if (!objson.isNull("Potencia"))
                potencia = objson.getString("Potencia");
            if (!objson.isNull("Monofasica"))
                monofasica = objson.getBoolean("Monofasica");
            if (!objson.isNull("Trifasico"))
                trifasica = objson.getBoolean("Trifasico");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array. Equipment whose fields fail mid-way is still added, only partly filled.
     */
    public static ArrayList<EquipoObject> equiposArray(JSONArray array)
    {
        ArrayList<EquipoObject> listaequipos = new ArrayList<EquipoObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                EquipoObject objequipo = new EquipoObject(jsonObj);
                // Aþado elemento a la lista
                listaequipos.add(objequipo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listaequipos;
    }

    /**
     * Returns 0 because no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Boolean and Integer fields are written as ints. A null in Activo, CosteMantenimientos,
        // Equipo, TipoEquipo, Instalacion, TipoInstalacion, monofasica or trifasica is written
        // as 0, so it reads back as 0 or false.
        dest.writeInt(Boolean.TRUE.equals(this.Activo) ? 1 : 0);
        dest.writeString(this.ActivoDesc);
        dest.writeInt(this.CosteMantenimientos != null ? this.CosteMantenimientos : 0);
        dest.writeInt(this.Equipo != null ? this.Equipo : 0);
        // Dates travel as epoch milliseconds, with -1 written when the date is null. The Parcel
        // constructor turns -1 back into null.
        dest.writeLong(this.FechaBaja != null ? this.FechaBaja.getTime() : -1);
        dest.writeLong(this.FechaInstalacion != null ? this.FechaInstalacion.getTime() : -1);
        dest.writeString(this.Nombre);
        dest.writeInt(this.TipoEquipo != null ? this.TipoEquipo : 0);
        dest.writeString(this.TipoEquipoDesc);
        dest.writeInt(this.Instalacion != null ? this.Instalacion : 0);
        dest.writeString(this.InstalacionDesc);
        dest.writeInt(this.TipoInstalacion != null ? this.TipoInstalacion : 0);
        dest.writeString(this.TipoInstalacionDesc);
        dest.writeString(this.Telefono);
        dest.writeString(this.Observaciones);
        dest.writeString(this.RutaIconoTipo);
        dest.writeString(this.RutaPrimeraImagen);
        dest.writeString(this.marca);
        dest.writeString(this.modelo);
        dest.writeString(this.potencia);
        dest.writeInt(Boolean.TRUE.equals(this.monofasica) ? 1 : 0);
        dest.writeInt(Boolean.TRUE.equals(this.trifasica) ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: ints, strings and longs alternate, and any
     * mismatch shifts every later field.
     */
    public EquipoObject(Parcel in) {
        // Only 1 gives true, so the 0 written for a null Activo comes back as false rather than
        // null.
        this.Activo = in.readInt() == 1;
        this.ActivoDesc = in.readString();
        // Autoboxing makes these Integer fields non-null after reading. For example, a null
        // CosteMantenimientos was written as 0 and now reads as 0.
        this.CosteMantenimientos = in.readInt();
        this.Equipo = in.readInt();
        // A stored -1 means the date was null. Any other value is taken as milliseconds since the
        // epoch, so a date of 1000 ms comes back as new Date(1000).
        long tmpFechaBaja = in.readLong();
        this.FechaBaja = tmpFechaBaja == -1 ? null : new Date(tmpFechaBaja);
        long tmpFechaInstalacion = in.readLong();
        this.FechaInstalacion = tmpFechaInstalacion == -1 ? null : new Date(tmpFechaInstalacion);
        this.Nombre = in.readString();
        this.TipoEquipo = in.readInt();
        this.TipoEquipoDesc = in.readString();
        this.Instalacion = in.readInt();
        this.InstalacionDesc = in.readString();
        this.TipoInstalacion = in.readInt();
        this.TipoInstalacionDesc = in.readString();
        this.Telefono = in.readString();
        this.Observaciones = in.readString();
        this.RutaIconoTipo = in.readString();
        this.RutaPrimeraImagen = in.readString();
        this.marca = in.readString();
        this.modelo = in.readString();
        this.potencia = in.readString();
        this.monofasica = in.readInt() == 1;
        this.trifasica = in.readInt() == 1;
    }

    /**
     * Android uses this to rebuild EquipoObject from a Parcel or to allocate an array of them.
     */
    public static final Creator CREATOR = new Creator() {
        public EquipoObject createFromParcel(Parcel source) {
            return new EquipoObject(source);
        }

        public EquipoObject[] newArray(int size) {
            return new EquipoObject[size];
        }
    };
}

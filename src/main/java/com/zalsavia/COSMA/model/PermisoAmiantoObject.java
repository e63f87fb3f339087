/*
 * Holds one record as public fields and converts it between a JSONObject, a JSONArray of such
 * objects, and an Android Parcel. The JSON constructor fills fields by key and leaves the defaults
 * for missing keys. PermisosArray applies that constructor to each array element. writeToParcel
 * and the Parcel constructor, reached through CREATOR, must walk the same fixed field order. In
 * that order Fecha comes before Trabajo, and the string ColectivasOtros sits between two runs of
 * byte flags.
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
 * Text and flags are interleaved: ColectivasOtros is a String between the bytes Vallado and
 * Mascarilla, while EliminacionOtros and IndividualesOtros are bytes. Changing a field's type
 * means changing its JSON read and its position in both Parcel methods.
 */
public class PermisoAmiantoObject implements Parcelable, Serializable  {
    public int PermisoAmianto;
    public String InstalacionLugar;
    public String Numero;
    public Date Fecha;
    public String Trabajo;
    public String InstruccionesComplementarias;
    public byte HerramientasManuales;
    public byte HerramientasMecanicas;
    public byte ViaHumeda;
    public byte Bigbag;
    public byte BolsaYCinta;
    public byte Etiquetas;
    public byte EliminacionOtros;
    public byte Señalizacion;
    public byte Vallado;
    public String ColectivasOtros;
    public byte Mascarilla;
    public byte Guantes;
    public byte Traje;
    public byte Gafas;
    public byte Botas;
    public byte ProteccionAuditiva;
    public byte IndividualesOtros;
    public String Observaciones;

    public String JefeServicioNombre;
    public String JefeServicioFirmaDesc;
    public String RecursoPreventivoNombre;
    public String RecursoPreventivoFirmaDesc;
    public String TrabajadoresNombre;
    public String TrabajadoresFirmaDesc;

    /**
     * Copies each present, non-null key into the matching field and leaves 0 or null otherwise.
     * One try block covers all reads, so the first JSONException leaves every later field at its
     * default while the object is still constructed. A null aJson throws NullPointerException,
     * which is not caught.
     */
    public PermisoAmiantoObject(JSONObject aJson) {

        try {
            if (!aJson.isNull("PermisoAmianto")) this.PermisoAmianto = aJson.getInt("PermisoAmianto");

            if (!aJson.isNull("InstalacionLugar")) this.InstalacionLugar = aJson.getString("InstalacionLugar");

            if (!aJson.isNull("Numero")) this.Numero = aJson.getString("Numero");

            if (!aJson.isNull("Fecha")) this.Fecha = FechaObject.fechaToDate(aJson.getString("Fecha"));

            if (!aJson.isNull("Trabajo")) this.Trabajo = aJson.getString("Trabajo");

            if (!aJson.isNull("InstruccionesComplementarias")) this.InstruccionesComplementarias = aJson.getString("InstruccionesComplementarias");

            // Flag values are narrowed from int to byte, keeping the low 8 bits: 1 stays 1, 257
            // becomes 1 and 128 becomes -128.
            if (!aJson.isNull("HerramientasManuales")) this.HerramientasManuales = (byte) aJson.getInt("HerramientasManuales");

            if (!aJson.isNull("HerramientasMecanicas")) this.HerramientasMecanicas = (byte) aJson.getInt("HerramientasMecanicas");

            if (!aJson.isNull("ViaHumeda")) this.ViaHumeda = (byte) aJson.getInt("ViaHumeda");

            if (!aJson.isNull("Bigbag")) this.Bigbag = (byte) aJson.getInt("Bigbag");

            if (!aJson.isNull("BolsaYCinta")) this.BolsaYCinta = (byte) aJson.getInt("BolsaYCinta");

            if (!aJson.isNull("Etiquetas")) this.Etiquetas = (byte) aJson.getInt("Etiquetas");

            if (!aJson.isNull("EliminacionOtros")) this.EliminacionOtros =  (byte) aJson.getInt("EliminacionOtros");

            if (!aJson.isNull("Señalizacion")) this.Señalizacion =  (byte) aJson.getInt("Señalizacion");

            if (!aJson.isNull("Vallado")) this.Vallado =  (byte) aJson.getInt("Vallado");

            if (!aJson.isNull("ColectivasOtros")) this.ColectivasOtros = aJson.getString("ColectivasOtros");

            if (!aJson.isNull("Mascarilla")) this.Mascarilla =  (byte) aJson.getInt("Mascarilla");

            if (!aJson.isNull("Guantes")) this.Guantes =  (byte) aJson.getInt("Guantes");

            if (!aJson.isNull("Traje")) this.Traje =  (byte) aJson.getInt("Traje");

            if (!aJson.isNull("Gafas")) this.Gafas =  (byte) aJson.getInt("Gafas");

            if (!aJson.isNull("Botas")) this.Botas =  (byte) aJson.getInt("Botas");

            if (!aJson.isNull("ProteccionAuditiva")) this.ProteccionAuditiva =  (byte) aJson.getInt("ProteccionAuditiva");

            if (!aJson.isNull("IndividualesOtros")) this.IndividualesOtros =  (byte) aJson.getInt("IndividualesOtros");

            if (!aJson.isNull("Observaciones")) this.Observaciones = aJson.getString("Observaciones");

            if (!aJson.isNull("JefeServicioNombre")) this.JefeServicioNombre = aJson.getString("JefeServicioNombre");

            if (!aJson.isNull("JefeServicioFirmaDesc")) this.JefeServicioFirmaDesc = aJson.getString("JefeServicioFirmaDesc");

            if (!aJson.isNull("RecursoPreventivoNombre")) this.RecursoPreventivoNombre = aJson.getString("RecursoPreventivoNombre");

            if (!aJson.isNull("RecursoPreventivoFirmaDesc")) this.RecursoPreventivoFirmaDesc = aJson.getString("RecursoPreventivoFirmaDesc");

            if (!aJson.isNull("TrabajadoresNombre")) this.TrabajadoresNombre = aJson.getString("TrabajadoresNombre");

            if (!aJson.isNull("TrabajadoresFirmaDesc")) this.TrabajadoresFirmaDesc = aJson.getString("TrabajadoresFirmaDesc");

        } catch (JSONException e) {
            // Printed and swallowed, so callers get a normally returned object even when parsing
            // stopped partway.
            e.printStackTrace();
        }
    }

    // procesa Json Array
    public static ArrayList<PermisoAmiantoObject> PermisosArray(JSONArray aArray) {
        // One object per array element in order. An empty array yields an empty list, and a null
        // array throws NullPointerException at aArray.length().
        ArrayList<PermisoAmiantoObject> permisos = new ArrayList<PermisoAmiantoObject>();

        for (int i = 0; i<aArray.length(); i++) {

            try {
                // A non-object element makes getJSONObject throw. The catch skips it, so the list
                // may be shorter than the array and later positions shift down.
                JSONObject jsonLineObject = (JSONObject) aArray.getJSONObject(i);
                permisos.add(new PermisoAmiantoObject (jsonLineObject));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return permisos;
    }

    /**
     * Reads in exactly the writer's order. Here Fecha is read before Trabajo, so any reordering
     * must change both methods together.
     */
    protected PermisoAmiantoObject(Parcel in) {
        this.PermisoAmianto = in.readInt();
        this.InstalacionLugar = in.readString();
        this.Numero = in.readString();
        // -1 is the writer's marker for a null Fecha and is turned back into null here.
        long tmpFecha = in.readLong();
        this.Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        this.Trabajo = in.readString();
        this.InstruccionesComplementarias = in.readString();
        this.HerramientasManuales = (byte) in.readInt();
        this.HerramientasMecanicas = (byte) in.readInt();
        this.ViaHumeda = (byte) in.readInt();
        this.Bigbag = (byte) in.readInt();
        this.BolsaYCinta = (byte) in.readInt();
        this.Etiquetas = (byte) in.readInt();
        this.EliminacionOtros = (byte) in.readInt();
        this.Señalizacion = (byte) in.readInt();
        this.Vallado = (byte) in.readInt();
        // Read with readString between runs of readInt, so its position must match the writeString
        // in writeToParcel exactly or every later value is misread.
        this.ColectivasOtros = in.readString();
        this.Mascarilla = (byte) in.readInt();
        this.Guantes = (byte) in.readInt();
        this.Traje = (byte) in.readInt();
        this.Gafas = (byte) in.readInt();
        this.Botas = (byte) in.readInt();
        this.ProteccionAuditiva = (byte) in.readInt();
        this.IndividualesOtros = (byte) in.readInt();
        this.Observaciones = in.readString();
        this.JefeServicioNombre = in.readString();
        this.JefeServicioFirmaDesc = in.readString();
        this.RecursoPreventivoNombre = in.readString();
        this.RecursoPreventivoFirmaDesc = in.readString();
        this.TrabajadoresNombre = in.readString();
        this.TrabajadoresFirmaDesc = in.readString();
    }

    /**
     * Android locates this public static final CREATOR by name when unparceling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<PermisoAmiantoObject> CREATOR = new Creator<PermisoAmiantoObject>() {
        @Override
        public PermisoAmiantoObject createFromParcel(Parcel in) {
            return new PermisoAmiantoObject(in);
        }

        @Override
        public PermisoAmiantoObject[] newArray(int size) {
            return new PermisoAmiantoObject[size];
        }
    };

    /**
     * 0 means no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them. The flags argument i
     * is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.PermisoAmianto);
        parcel.writeString(this.InstalacionLugar);
        parcel.writeString(this.Numero);
        // -1 marks a missing date
        parcel.writeLong(this.Fecha != null ? this.Fecha.getTime() : -1);
        parcel.writeString(this.Trabajo);
        parcel.writeString(this.InstruccionesComplementarias);
        parcel.writeInt(this.HerramientasManuales);
        parcel.writeInt(this.HerramientasMecanicas);
        parcel.writeInt(this.ViaHumeda);
        parcel.writeInt(this.Bigbag);
        parcel.writeInt(this.BolsaYCinta);
        parcel.writeInt(this.Etiquetas);
        parcel.writeInt(this.EliminacionOtros);
        parcel.writeInt(this.Señalizacion);
        parcel.writeInt(this.Vallado);
        // A String in the middle of the int flags; moving it here without moving the matching
        // readString breaks the read of every later field.
        parcel.writeString(this.ColectivasOtros);
        parcel.writeInt(this.Mascarilla);
        parcel.writeInt(this.Guantes);
        parcel.writeInt(this.Traje);
        parcel.writeInt(this.Gafas);
        parcel.writeInt(this.Botas);
        parcel.writeInt(this.ProteccionAuditiva);
        parcel.writeInt(this.IndividualesOtros);
        // The text and signer fields follow. writeString accepts null, so unset values come back
        // as null.
        parcel.writeString(this.Observaciones);
        parcel.writeString(this.JefeServicioNombre);
        parcel.writeString(this.JefeServicioFirmaDesc);
        parcel.writeString(this.RecursoPreventivoNombre);
        parcel.writeString(this.RecursoPreventivoFirmaDesc);
        parcel.writeString(this.TrabajadoresNombre);
        parcel.writeString(this.TrabajadoresFirmaDesc);

    }
}

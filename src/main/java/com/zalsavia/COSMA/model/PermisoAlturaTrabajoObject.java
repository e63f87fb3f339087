/*
 * Holds one record as public fields and converts it between three forms. The JSONObject
 * constructor builds one record, PermisosArray builds a list of records from a JSONArray, and
 * writeToParcel with the Parcel constructor (reached through CREATOR) carries a record through an
 * Android Parcel. Flags are stored as bytes, text and signer fields as strings, and the two dates
 * as Date objects, while FechaValidezDesde and FechaValidezHasta are plain ints. The Parcel writer
 * and reader share no schema. They stay compatible only because both walk the fields in the same
 * fixed order.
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
 * Implements both Parcelable and Serializable, so an instance can travel either through an Android
 * Parcel with the explicit field order below or through Java's default field-by-field
 * serialization.
 */
public class PermisoAlturaTrabajoObject implements Parcelable, Serializable {
    public int PermisoAlturaTrabajo;
    public String InstalacionLugar;
    public String Numero;
    public String Trabajo;
    public Date Fecha;
    /**
     * Every byte field from Escala to AutorizacionTrabajadores is filled from a JSON int narrowed
     * by a byte cast, so only the low 8 bits survive: 1 stays 1, 300 becomes 44 and 200 becomes
     * -56.
     */
    public byte Escala;
    public byte Escalera;
    public byte Tripode;
    public byte Andamio;
    public byte Plataforma;
    public byte Señalizacion;
    public byte Vallado;
    public byte Botiquin;
    public byte ArnesAnclaje;
    public byte ArnesCinturon;
    public byte Casco;
    public byte Bota;
    public byte Guantes;
    public byte LineaVertical;
    public byte LineaHorizontal;
    public byte Bloqueador;
    public byte Conector;
    public byte Posicionador;
    public byte Anticaidas;
    public byte Instrucciones;
    public byte TabajoSuelo;
    public byte ControlPaso;
    public byte BaseApoyo;
    public byte LimpiezaZona;
    public byte SuperficiePlana;
    public byte MantenimientoEquipos;
    public byte SolidezAnclaje;
    public byte MedidasComplementarias;
    public byte LugarProtegido;
    public byte MaterialSuficiente;
    public byte EPIS;
    public byte AutorizacionTrabajadores;
    /**
     * Only this date and Fecha go through FechaObject.fechaToDate. FechaValidezDesde and
     * FechaValidezHasta are stored as the ints JSON gives them.
     */
    public Date FechaValidez;
    public int FechaValidezDesde;
    public int FechaValidezHasta;
    public String ColectivasOtros;
    public String Observaciones;

    public String JefeServicioNombre;
    public String JefeServicioFirmaDesc;
    public String RecursoPreventivoNombre;
    public String RecursoPreventivoFirmaDesc;
    public String TrabajadoresNombre;
    public String TrabajadoresFirmaDesc;

    /**
     * Copies each key that is present and not JSON null into the field of the same name. Absent or
     * null keys leave the Java default: 0 for numbers, null for String and Date. All reads share
     * one try block, so the first JSONException, such as a non-numeric value under an int key,
     * stops parsing and every later field keeps its default. The object is still returned partly
     * filled. A null aJson throws NullPointerException, which is not caught here.
     */
    public PermisoAlturaTrabajoObject(JSONObject aJson) {

        try {
            if (!aJson.isNull("PermisoAlturaTrabajo")) this.PermisoAlturaTrabajo = aJson.getInt("PermisoAlturaTrabajo");

            if (!aJson.isNull("InstalacionLugar")) this.InstalacionLugar = aJson.getString("InstalacionLugar");
            if (!aJson.isNull("Numero")) this.Numero = aJson.getString("Numero");

            // The stored Date is whatever FechaObject.fechaToDate returns for the string under
            // this key.
            if (!aJson.isNull("Fecha")) this.Fecha = FechaObject.fechaToDate(aJson.getString("Fecha"));

            if (!aJson.isNull("Trabajo")) this.Trabajo = aJson.getString("Trabajo");

            if (!aJson.isNull("Escala")) this.Escala =  (byte) aJson.getInt("Escala");

            if (!aJson.isNull("Escalera")) this.Escalera =  (byte) aJson.getInt("Escalera");

            if (!aJson.isNull("Tripode")) this.Tripode =  (byte) aJson.getInt("Tripode");

            if (!aJson.isNull("Andamio")) this.Andamio =  (byte) aJson.getInt("Andamio");

            if (!aJson.isNull("Plataforma")) this.Plataforma =  (byte) aJson.getInt("Plataforma");

            if (!aJson.isNull("Señalizacion")) this.Señalizacion =  (byte) aJson.getInt("Señalizacion");

            if (!aJson.isNull("Vallado")) this.Vallado =  (byte) aJson.getInt("Vallado");

            if (!aJson.isNull("Botiquin")) this.Botiquin =  (byte) aJson.getInt("Botiquin");

            if (!aJson.isNull("ArnesAnclaje")) this.ArnesAnclaje =  (byte) aJson.getInt("ArnesAnclaje");

            if (!aJson.isNull("ArnesCinturon")) this.ArnesCinturon =  (byte) aJson.getInt("ArnesCinturon");

            if (!aJson.isNull("Casco")) this.Casco =  (byte) aJson.getInt("Casco");

            if (!aJson.isNull("Bota")) this.Bota =  (byte) aJson.getInt("Bota");

            if (!aJson.isNull("Guantes")) this.Guantes =  (byte) aJson.getInt("Guantes");

            if (!aJson.isNull("LineaVertical")) this.LineaVertical =  (byte) aJson.getInt("LineaVertical");

            if (!aJson.isNull("LineaHorizontal")) this.LineaHorizontal =  (byte) aJson.getInt("LineaHorizontal");

            if (!aJson.isNull("Bloqueador")) this.Bloqueador =  (byte) aJson.getInt("Bloqueador");

            if (!aJson.isNull("Conector")) this.Conector =  (byte) aJson.getInt("Conector");

            if (!aJson.isNull("Posicionador")) this.Posicionador =  (byte) aJson.getInt("Posicionador");

            if (!aJson.isNull("Anticaidas")) this.Anticaidas =  (byte) aJson.getInt("Anticaidas");

            if (!aJson.isNull("Instrucciones")) this.Instrucciones =  (byte) aJson.getInt("Instrucciones");

            if (!aJson.isNull("TabajoSuelo")) this.TabajoSuelo =  (byte) aJson.getInt("TabajoSuelo");

            if (!aJson.isNull("ControlPaso")) this.ControlPaso =  (byte) aJson.getInt("ControlPaso");

            if (!aJson.isNull("BaseApoyo")) this.BaseApoyo =  (byte) aJson.getInt("BaseApoyo");

            if (!aJson.isNull("LimpiezaZona")) this.LimpiezaZona =  (byte) aJson.getInt("LimpiezaZona");

            if (!aJson.isNull("SuperficiePlana")) this.SuperficiePlana =  (byte) aJson.getInt("SuperficiePlana");

            if (!aJson.isNull("MantenimientoEquipos")) this.MantenimientoEquipos =  (byte) aJson.getInt("MantenimientoEquipos");

             if (!aJson.isNull("SolidezAnclaje")) this.SolidezAnclaje =  (byte) aJson.getInt("SolidezAnclaje");

            if (!aJson.isNull("MedidasComplementarias")) this.MedidasComplementarias =  (byte) aJson.getInt("MedidasComplementarias");

            if (!aJson.isNull("LugarProtegido")) this.LugarProtegido =  (byte) aJson.getInt("LugarProtegido");

            if (!aJson.isNull("MaterialSuficiente")) this.MaterialSuficiente =  (byte) aJson.getInt("MaterialSuficiente");

            if (!aJson.isNull("EPIS")) this.EPIS =  (byte) aJson.getInt("EPIS");

            if (!aJson.isNull("AutorizacionTrabajadores")) this.AutorizacionTrabajadores =  (byte) aJson.getInt("AutorizacionTrabajadores");

            if (!aJson.isNull("ColectivasOtros")) this.ColectivasOtros = aJson.getString("ColectivasOtros");

            if (!aJson.isNull("Observaciones")) this.Observaciones = aJson.getString("Observaciones");

            // Here this is read after Observaciones, while the Parcel order puts it right after
            // AutorizacionTrabajadores. Lookups are by key, so the order here only decides which
            // fields stay unset if an exception cuts the block short.
            if (!aJson.isNull("FechaValidez")) this.FechaValidez = FechaObject.fechaToDate(aJson.getString("FechaValidez"));

            if (!aJson.isNull("FechaValidezDesde")) this.FechaValidezDesde = aJson.getInt("FechaValidezDesde");

            if (!aJson.isNull("FechaValidezHasta")) this.FechaValidezHasta = aJson.getInt("FechaValidezHasta");

            if (!aJson.isNull("JefeServicioNombre")) this.JefeServicioNombre = aJson.getString("JefeServicioNombre");

            if (!aJson.isNull("JefeServicioFirmaDesc")) this.JefeServicioFirmaDesc = aJson.getString("JefeServicioFirmaDesc");

            if (!aJson.isNull("RecursoPreventivoNombre")) this.RecursoPreventivoNombre = aJson.getString("RecursoPreventivoNombre");

            if (!aJson.isNull("RecursoPreventivoFirmaDesc")) this.RecursoPreventivoFirmaDesc = aJson.getString("RecursoPreventivoFirmaDesc");

            if (!aJson.isNull("TrabajadoresNombre")) this.TrabajadoresNombre = aJson.getString("TrabajadoresNombre");

            if (!aJson.isNull("TrabajadoresFirmaDesc")) this.TrabajadoresFirmaDesc = aJson.getString("TrabajadoresFirmaDesc");

        } catch (JSONException e) {
            // The exception is printed and swallowed, so the constructor returns normally even
            // when parsing stopped early.
            e.printStackTrace();
        }
    }

    // procesa Json Array
    public static ArrayList<PermisoAlturaTrabajoObject> PermisosArray(JSONArray aArray) {
        // Builds one object per array element, in array order. An empty array gives an empty list,
        // and a null array throws NullPointerException at aArray.length().
        ArrayList<PermisoAlturaTrabajoObject> permisos = new ArrayList<PermisoAlturaTrabajoObject>();

        for (int i = 0; i<aArray.length(); i++) {

            try {
                // getJSONObject throws JSONException when the element is not an object, such as a
                // number or JSON null. The catch skips that element, so the list can be shorter
                // than the array and its positions shift: [{..}, 5, {..}] yields two objects at
                // positions 0 and 1.
                JSONObject jsonLineObject = (JSONObject) aArray.getJSONObject(i);
                permisos.add(new PermisoAlturaTrabajoObject(jsonLineObject));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return permisos;
    }

    /**
     * Rebuilds the object by reading values in exactly the order writeToParcel wrote them. Reading
     * one field out of place, or mixing readInt with readLong or readString, misaligns every later
     * read.
     */
    protected PermisoAlturaTrabajoObject(Parcel in) {
        this.PermisoAlturaTrabajo = in.readInt();
        this.InstalacionLugar = in.readString();
        this.Numero = in.readString();
        this.Trabajo = in.readString();
        // Dates travel as epoch milliseconds with -1 standing for null, so the writer's sentinel
        // is turned back into null here.
        long tmpFecha = in.readLong();
        this.Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        // Each byte was written with writeInt, which widens it with its sign kept, so this cast
        // restores the same value: -56 goes out as int -56 and returns as byte -56.
        this.Escala = (byte) in.readInt();
        this.Escalera = (byte) in.readInt();
        this.Tripode = (byte) in.readInt();
        this.Andamio = (byte) in.readInt();
        this.Plataforma = (byte) in.readInt();
        this.Señalizacion = (byte) in.readInt();
        this.Vallado = (byte) in.readInt();
        this.Botiquin = (byte) in.readInt();
        this.ArnesAnclaje = (byte) in.readInt();
        this.ArnesCinturon = (byte) in.readInt();
        this.Casco = (byte) in.readInt();
        this.Bota = (byte) in.readInt();
        this.Guantes = (byte) in.readInt();
        this.LineaVertical = (byte) in.readInt();
        this.LineaHorizontal = (byte) in.readInt();
        this.Bloqueador = (byte) in.readInt();
        this.Conector = (byte) in.readInt();
        this.Posicionador = (byte) in.readInt();
        this.Anticaidas = (byte) in.readInt();
        this.Instrucciones = (byte) in.readInt();
        this.TabajoSuelo = (byte) in.readInt();
        this.ControlPaso = (byte) in.readInt();
        this.BaseApoyo = (byte) in.readInt();
        this.LimpiezaZona = (byte) in.readInt();
        this.SuperficiePlana = (byte) in.readInt();
        this.MantenimientoEquipos = (byte) in.readInt();
        this.SolidezAnclaje = (byte) in.readInt();
        this.MedidasComplementarias = (byte) in.readInt();
        this.LugarProtegido = (byte) in.readInt();
        this.MaterialSuficiente = (byte) in.readInt();
        this.EPIS = (byte) in.readInt();
        this.AutorizacionTrabajadores = (byte) in.readInt();
        long tmpFechaValidez = in.readLong();
        this.FechaValidez = tmpFechaValidez == -1 ? null : new Date(tmpFechaValidez);
        this.FechaValidezDesde = in.readInt();
        this.FechaValidezHasta = in.readInt();
        this.ColectivasOtros = in.readString();
        this.Observaciones = in.readString();
        this.JefeServicioNombre = in.readString();
        this.JefeServicioFirmaDesc = in.readString();
        this.RecursoPreventivoNombre = in.readString();
        this.RecursoPreventivoFirmaDesc = in.readString();
        this.TrabajadoresNombre = in.readString();
        this.TrabajadoresFirmaDesc = in.readString();
    }

    /**
     * Android finds this public static final field by the name CREATOR when unparceling, so its
     * name and type must stay as they are. createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<PermisoAlturaTrabajoObject> CREATOR = new Creator<PermisoAlturaTrabajoObject>() {
        @Override
        public PermisoAlturaTrabajoObject createFromParcel(Parcel in) {
            return new PermisoAlturaTrabajoObject(in);
        }

        @Override
        public PermisoAlturaTrabajoObject[] newArray(int size) {
            return new PermisoAlturaTrabajoObject[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor, the only content flag the Parcelable
     * contract defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors, so a new field must
     * be added at the same position in both. The flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.PermisoAlturaTrabajo);
        parcel.writeString(this.InstalacionLugar);
        parcel.writeString(this.Numero);
        parcel.writeString(this.Trabajo);
        // -1 marks a missing date
        parcel.writeLong(this.Fecha != null ? this.Fecha.getTime() : -1);

        // Bytes are widened to int here, four bytes each in the parcel, and the reader casts them
        // back.
        parcel.writeInt(this.Escala);
        parcel.writeInt(this.Escalera);
        parcel.writeInt(this.Tripode);
        parcel.writeInt(this.Andamio);
        parcel.writeInt(this.Plataforma);
        parcel.writeInt(this.Señalizacion);
        parcel.writeInt(this.Vallado);
        parcel.writeInt(this.Botiquin);
        parcel.writeInt(this.ArnesAnclaje);
        parcel.writeInt(this.ArnesCinturon);
        parcel.writeInt(this.Casco);
        parcel.writeInt(this.Bota);
        parcel.writeInt(this.Guantes);
        parcel.writeInt(this.LineaVertical);
        parcel.writeInt(this.LineaHorizontal);
        parcel.writeInt(this.Bloqueador);
        parcel.writeInt(this.Conector);
        parcel.writeInt(this.Posicionador);
        parcel.writeInt(this.Anticaidas);
        parcel.writeInt(this.Instrucciones);
        parcel.writeInt(this.TabajoSuelo);
        parcel.writeInt(this.ControlPaso);
        parcel.writeInt(this.BaseApoyo);
        parcel.writeInt(this.LimpiezaZona);
        parcel.writeInt(this.SuperficiePlana);
        parcel.writeInt(this.MantenimientoEquipos);
        parcel.writeInt(this.SolidezAnclaje);
        parcel.writeInt(this.MedidasComplementarias);
        parcel.writeInt(this.LugarProtegido);
        parcel.writeInt(this.MaterialSuficiente);
        parcel.writeInt(this.EPIS);
        parcel.writeInt(this.AutorizacionTrabajadores);
        // Uses the same -1 sentinel as Fecha and sits between the flag ints and the two int
        // bounds, matching the reader's readLong at that position.
        parcel.writeLong(this.FechaValidez != null ? this.FechaValidez.getTime() : -1);
        parcel.writeInt(this.FechaValidezDesde);
        parcel.writeInt(this.FechaValidezHasta);

        // Strings go last. writeString accepts null and readString returns it, so unset text
        // fields round-trip as null.
        parcel.writeString(this.ColectivasOtros);
        parcel.writeString(this.Observaciones);

        parcel.writeString(this.JefeServicioNombre);
        parcel.writeString(this.JefeServicioFirmaDesc);

        parcel.writeString(this.RecursoPreventivoNombre);
        parcel.writeString(this.RecursoPreventivoFirmaDesc);

        parcel.writeString(this.TrabajadoresNombre);
        parcel.writeString(this.TrabajadoresFirmaDesc);

    }

}

/*
 * Holds one record read from JSON whose fields are named like a confined-space work permit, and
 * moves it between Android components through a Parcel or through Java serialization. Records are
 * built in one of two ways: from a JSONObject, one at a time or in bulk through PermisosArray, or
 * back from a Parcel through CREATOR. Parcelling depends on writeToParcel and the Parcel
 * constructor handling the fields in the same sequence, with -1 standing in for a null date. No
 * fields are computed; every value is copied in as it arrives, apart from the parsed dates and the
 * narrowing casts to byte.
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
 * All fields are public and mutable with no validation, so callers may read and set them directly;
 * implementing both Parcelable and Serializable lets the same object go into an Intent extra or a
 * Bundle either way.
 */
public class PermisoConfinadosObject implements Parcelable, Serializable {

    /**
     * Keys that are absent or JSON null leave the field at its Java default: 0 for numbers, null
     * for strings and dates.
     */
    public int PermisoConfinado;
    public String InstalacionLugar;
    public String Numero;
    public Date Fecha;
    public String Trabajo;
    public String InstruccionesComplementarias;
    public String ColectivasOtros;
    public String Observaciones;

    /**
     * Stored as double exactly as the JSON gives them; the code applies no unit or range check.
     */
    public double Oxigeno;
    public double Metano;
    public double Monoxido;
    public double Sulfhidrico;

    /**
     * Each byte field is read from a JSON integer and narrowed, so only values from -128 to 127
     * keep their value.
     */
    public byte VentilacionNatural;
    public byte VentilacionPrevia;
    public byte VentilacionDurante;

    public byte Escala;
    public byte Escalera;
    public byte Boca;
    public byte Suspendido;
    public byte Señalizacion;
    public byte Vallado;
    public byte Detector;
    public byte Comunicacion;
    public byte Iluminacion;
    public byte Botiquin;
    public byte Tripode;
    public byte Torno;
    public byte Mascara;
    public byte Filtro;
    public byte RespiracionAutonomo;
    public byte RespiracionSemiAutonomo;
    public byte BotaAgua;
    public byte BotaSeguridad;
    public byte GuantesMecanicos;
    public byte GuantesQuimicos;
    public byte Casco;
    public byte Arnes;
    public byte Traje;

    public String JefeServicioNombre;
    public String JefeServicioFirmaDesc;
    public String RecursoPreventivoNombre;
    public String RecursoPreventivoFirmaDesc;
    public String TrabajadoresNombre;
    public String TrabajadoresFirmaDesc;

    /**
     * FechaValidezDesde and FechaValidezHasta are plain ints copied as received, with no link to
     * FechaValidez enforced here.
     */
    public Date FechaValidez;
    public int FechaValidezDesde;
    public int FechaValidezHasta;

    /**
     * Each key is tested with isNull before it is read, because isNull returns true for a missing
     * key as well as for an explicit JSON null; this keeps optional keys from throwing.
     */
    public PermisoConfinadosObject(JSONObject jsonObject){
        try {
            if (!jsonObject.isNull("PermisoConfinado"))
                PermisoConfinado = jsonObject.getInt("PermisoConfinado");
            if (!jsonObject.isNull("InstalacionLugar"))
                InstalacionLugar = jsonObject.getString("InstalacionLugar");
            if (!jsonObject.isNull("Numero"))
                Numero = jsonObject.getString("Numero");
            // The date text is turned into a Date by FechaObject.fechaToDate; its accepted format
            // is whatever that helper parses.
            if (!jsonObject.isNull("Fecha"))
                Fecha = FechaObject.fechaToDate(jsonObject.getString("Fecha"));
            if (!jsonObject.isNull("Trabajo"))
                Trabajo = jsonObject.getString("Trabajo");
            if (!jsonObject.isNull("InstruccionesComplementarias"))
                InstruccionesComplementarias = jsonObject.getString("InstruccionesComplementarias");
            if (!jsonObject.isNull("ColectivasOtros"))
                ColectivasOtros = jsonObject.getString("ColectivasOtros");
            if (!jsonObject.isNull("Observaciones"))
                Observaciones = jsonObject.getString("Observaciones");

            if (!jsonObject.isNull("Oxigeno"))
                Oxigeno = jsonObject.getDouble("Oxigeno");
            if (!jsonObject.isNull("Metano"))
                Metano = jsonObject.getDouble("Metano");
            if (!jsonObject.isNull("Monoxido"))
                Monoxido = jsonObject.getDouble("Monoxido");
            if (!jsonObject.isNull("Sulfhidrico"))
                Sulfhidrico = jsonObject.getDouble("Sulfhidrico");

            // The cast keeps only the low 8 bits, so a JSON value of 300 is stored as 44 and 200
            // is stored as -56.
            if (!jsonObject.isNull("VentilacionNatural"))
                VentilacionNatural = (byte) jsonObject.getInt("VentilacionNatural");
            if (!jsonObject.isNull("VentilacionPrevia"))
                VentilacionPrevia  = (byte) jsonObject.getInt("VentilacionPrevia");
            if (!jsonObject.isNull("VentilacionDurante"))
                VentilacionDurante = (byte)jsonObject.getInt("VentilacionDurante");

            if (!jsonObject.isNull("Escala"))
                Escala = (byte) jsonObject.getInt("Escala");
            if (!jsonObject.isNull("Escalera"))
                Escalera = (byte) jsonObject.getInt("Escalera");
            if (!jsonObject.isNull("Boca"))
                Boca = (byte) jsonObject.getInt("Boca");
            if (!jsonObject.isNull("Suspendido"))
                Suspendido = (byte) jsonObject.getInt("Suspendido");
            if (!jsonObject.isNull("Señalizacion"))
                Señalizacion = (byte) jsonObject.getInt("Señalizacion");
            if (!jsonObject.isNull("Vallado"))
                Vallado = (byte) jsonObject.getInt("Vallado");
            if (!jsonObject.isNull("Detector"))
                Detector = (byte) jsonObject.getInt("Detector");
            if (!jsonObject.isNull("Comunicacion"))
                Comunicacion = (byte) jsonObject.getInt("Comunicacion");
            if (!jsonObject.isNull("Iluminacion"))
                Iluminacion = (byte) jsonObject.getInt("Iluminacion");
            if (!jsonObject.isNull("Botiquin"))
                Botiquin = (byte) jsonObject.getInt("Botiquin");
            if (!jsonObject.isNull("Tripode"))
                Tripode = (byte) jsonObject.getInt("Tripode");
            if (!jsonObject.isNull("Torno"))
                Torno = (byte) jsonObject.getInt("Torno");
            if (!jsonObject.isNull("Mascara"))
                Mascara = (byte) jsonObject.getInt("Mascara");
            if (!jsonObject.isNull("Filtro"))
                Filtro = (byte) jsonObject.getInt("Filtro");
            if (!jsonObject.isNull("RespiracionAutonomo"))
                RespiracionAutonomo = (byte) jsonObject.getInt("RespiracionAutonomo");
            if (!jsonObject.isNull("RespiracionSemiAutonomo"))
                RespiracionSemiAutonomo = (byte) jsonObject.getInt("RespiracionSemiAutonomo");
            if (!jsonObject.isNull("BotaAgua"))
                BotaAgua = (byte) jsonObject.getInt("BotaAgua");
            if (!jsonObject.isNull("BotaSeguridad"))
                BotaSeguridad = (byte) jsonObject.getInt("BotaSeguridad");
            if (!jsonObject.isNull("GuantesMecanicos"))
                GuantesMecanicos = (byte) jsonObject.getInt("GuantesMecanicos");
            if (!jsonObject.isNull("GuantesQuimicos"))
                GuantesQuimicos = (byte) jsonObject.getInt("GuantesQuimicos");
            if (!jsonObject.isNull("Casco"))
                Casco = (byte) jsonObject.getInt("Casco");
            if (!jsonObject.isNull("Arnes"))
                Arnes = (byte) jsonObject.getInt("Arnes");
            if (!jsonObject.isNull("Traje"))
                Traje = (byte) jsonObject.getInt("Traje");

            if (!jsonObject.isNull("JefeServicioNombre"))
                JefeServicioNombre = jsonObject.getString("JefeServicioNombre");
            if (!jsonObject.isNull("JefeServicioFirmaDesc"))
                JefeServicioFirmaDesc = jsonObject.getString("JefeServicioFirmaDesc");
            if (!jsonObject.isNull("RecursoPreventivoNombre"))
                RecursoPreventivoNombre = jsonObject.getString("RecursoPreventivoNombre");
            if (!jsonObject.isNull("RecursoPreventivoFirmaDesc"))
                RecursoPreventivoFirmaDesc = jsonObject.getString("RecursoPreventivoFirmaDesc");
            if (!jsonObject.isNull("TrabajadoresNombre"))
                TrabajadoresNombre = jsonObject.getString("TrabajadoresNombre");
            if (!jsonObject.isNull("TrabajadoresFirmaDesc"))
                TrabajadoresFirmaDesc = jsonObject.getString("TrabajadoresFirmaDesc");

            if (!jsonObject.isNull("FechaValidez"))
                FechaValidez = FechaObject.fechaToDate(jsonObject.getString("FechaValidez"));
            if (!jsonObject.isNull("FechaValidezDesde"))
                FechaValidezDesde = jsonObject.getInt("FechaValidezDesde");
            if (!jsonObject.isNull("FechaValidezHasta"))
                FechaValidezHasta = jsonObject.getInt("FechaValidezHasta");

        } catch (JSONException e) {
            // A JSONException, for example from getInt on a non-numeric string, stops parsing at
            // the bad key: fields set before it keep their values, the rest keep defaults, and the
            // half-filled object is still returned to the caller.
            e.printStackTrace();
        }

    }

    /**
     * The order of reads here defines the parcel layout, so any field added, removed or reordered
     * must change writeToParcel in the same way, or every later field is read from the wrong
     * position.
     */
    protected PermisoConfinadosObject(Parcel in) {
        PermisoConfinado = in.readInt();
        InstalacionLugar = in.readString();
        Numero = in.readString();
        // -1 marks a missing date
        long tmpFecha = in.readLong();
        Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        Trabajo = in.readString();
        InstruccionesComplementarias = in.readString();
        ColectivasOtros = in.readString();
        Observaciones = in.readString();

        Oxigeno = in.readDouble();
        Metano = in.readDouble();
        Monoxido = in.readDouble();
        Sulfhidrico = in.readDouble();

        VentilacionNatural = in.readByte();
        VentilacionPrevia = in.readByte();
        VentilacionDurante = in.readByte();

        Escala = in.readByte();
        Escalera = in.readByte();
        Boca = in.readByte();
        Suspendido = in.readByte();
        Señalizacion = in.readByte();
        Vallado = in.readByte();
        Detector = in.readByte();
        Comunicacion = in.readByte();
        Iluminacion = in.readByte();
        Botiquin = in.readByte();
        Tripode = in.readByte();
        Torno = in.readByte();
        Mascara = in.readByte();
        Filtro = in.readByte();
        RespiracionAutonomo = in.readByte();
        RespiracionSemiAutonomo = in.readByte();
        BotaAgua = in.readByte();
        BotaSeguridad = in.readByte();
        GuantesMecanicos = in.readByte();
        GuantesQuimicos = in.readByte();
        Casco = in.readByte();
        Arnes = in.readByte();
        Traje = in.readByte();

        JefeServicioNombre = in.readString();
        JefeServicioFirmaDesc = in.readString();
        RecursoPreventivoNombre = in.readString();
        RecursoPreventivoFirmaDesc = in.readString();
        TrabajadoresNombre = in.readString();
        TrabajadoresFirmaDesc = in.readString();

        // Same sentinel rule as Fecha: -1 is turned back into null.
        long tmpFechaValidez = in.readLong();
        FechaValidez = tmpFechaValidez != -1 ? new Date(tmpFechaValidez) : null;

        FechaValidezDesde = in.readInt();
        FechaValidezHasta = in.readInt();
    }

    /**
     * Android looks up this static field, by the exact name CREATOR, to rebuild objects from a
     * Parcel; newArray lets it allocate typed arrays for parcelled lists.
     */
    public static final Creator<PermisoConfinadosObject> CREATOR = new Creator<PermisoConfinadosObject>() {
        @Override
        public PermisoConfinadosObject createFromParcel(Parcel in) {
            return new PermisoConfinadosObject(in);
        }

        @Override
        public PermisoConfinadosObject[] newArray(int size) {
            return new PermisoConfinadosObject[size];
        }
    };

    /**
     * Turns every element of the array into a record, keeping the array's order; jsonArray must
     * not be null, since length() is called on it right away.
     */
    public static ArrayList<PermisoConfinadosObject> PermisosArray(JSONArray jsonArray){
        ArrayList<PermisoConfinadosObject> permisos= new ArrayList<>();

        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws when the element is not an object, for example a number or
                // JSON null.
                jsonObject= jsonArray.getJSONObject(i);
                permisos.add(new PermisoConfinadosObject(jsonObject));
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Always returns a list, never null; an empty array gives an empty list.
        return permisos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PermisoConfinado);
        dest.writeString(InstalacionLugar);
        dest.writeString(Numero);
        // A null date is written as -1, so a Date set to exactly -1 ms before the epoch would come
        // back as null.
        dest.writeLong(Fecha != null ? Fecha.getTime() : -1);
        dest.writeString(Trabajo);
        dest.writeString(InstruccionesComplementarias);
        dest.writeString(ColectivasOtros);
        dest.writeString(Observaciones);

        // Doubles are written at full precision, so Oxigeno 20.9 comes back as 20.9.
        dest.writeDouble(Oxigeno);
        dest.writeDouble(Metano);
        dest.writeDouble(Monoxido);
        dest.writeDouble(Sulfhidrico);

        dest.writeInt(VentilacionNatural);
        dest.writeInt(VentilacionPrevia);
        dest.writeInt(VentilacionDurante);

        dest.writeInt(Escala);
        dest.writeInt(Escalera);
        dest.writeInt(Boca);
        dest.writeInt(Suspendido);
        dest.writeInt(Señalizacion);
        dest.writeInt(Vallado);
        dest.writeInt(Detector);
        dest.writeInt(Comunicacion);
        dest.writeInt(Iluminacion);
        dest.writeInt(Botiquin);
        dest.writeInt(Tripode);
        dest.writeInt(Torno);

        dest.writeInt(Mascara);
        dest.writeInt(Filtro);
        dest.writeInt(RespiracionAutonomo);
        dest.writeInt(RespiracionSemiAutonomo);
        dest.writeInt(BotaAgua);
        dest.writeInt(BotaSeguridad);
        dest.writeInt(GuantesMecanicos);
        dest.writeInt(GuantesQuimicos);
        dest.writeInt(Casco);
        dest.writeInt(Arnes);
        dest.writeInt(Traje);

        // writeString accepts null, and readString gives null back, so missing names and signature
        // descriptions survive the round trip.
        dest.writeString(JefeServicioNombre);
        dest.writeString(JefeServicioFirmaDesc);
        dest.writeString(RecursoPreventivoNombre);
        dest.writeString(RecursoPreventivoFirmaDesc);
        dest.writeString(TrabajadoresNombre);
        dest.writeString(TrabajadoresFirmaDesc);

        // Same encoding as Fecha: getTime() in milliseconds, or -1 for null.
        dest.writeLong(FechaValidez != null ? FechaValidez.getTime() : -1);
        dest.writeInt(FechaValidezDesde);
        dest.writeInt(FechaValidezHasta);
    }
}

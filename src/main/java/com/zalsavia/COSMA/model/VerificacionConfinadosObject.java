/*
 * Holds one verification record and moves it between three forms: a JSON object that the public
 * constructor copies key by key into fields of the same name, an Android Parcel written by
 * writeToParcel and rebuilt through CREATOR and the protected constructor, and Java serialization
 * through Serializable. VerificacionesArray turns a JSON array into a list by calling the JSON
 * constructor once per element. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them, so adding, removing or moving a field means editing both methods in
 * step.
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
 * All fields are public and unvalidated, so whatever value the JSON or the parcel carries is kept
 * as it is.
 */
public class VerificacionConfinadosObject implements Parcelable, Serializable {
    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<VerificacionConfinadosObject> CREATOR = new Parcelable.Creator<VerificacionConfinadosObject>() {
        @Override
        public VerificacionConfinadosObject createFromParcel(Parcel in) {
            return new VerificacionConfinadosObject(in);
        }

        @Override
        public VerificacionConfinadosObject[] newArray(int size) {
            return new VerificacionConfinadosObject[size];
        }
    };

    public int VerificacionConfinado;
    public String InstalacionLugar;
    public String Numero;
    public Date Fecha;
    public String Trabajo;
    public String ColectivasOtros;
    public String Observaciones;

    /**
     * Gas readings are stored as doubles. A missing or null JSON value leaves 0.0, which cannot be
     * told apart from a real reading of zero.
     */
    public double Oxigeno;
    public double Metano;
    public double Monoxido;
    public double Sulfhidrico;

    /**
     * These checklist values are single bytes. The JSON constructor narrows each int with a cast,
     * so values outside -128..127 wrap around: for example, 300 becomes 44, since 300 - 256 = 44.
     */
    public byte VentilacionNatural;
    public byte VentilacionPrevia;
    public byte VentilacionDurante;
    public byte Escala;
    public byte Escalera;
    public byte Señalizacion;
    public byte Vallado;
    public byte Detector;
    public byte Botiquin;

    public byte SistemaAnticaidas;

    public byte Mascara;
    public byte Filtro;
    public byte BotaAgua;
    public byte BotaSeguridad;
    public byte GuantesMecanicos;
    public byte GuantesQuimicos;
    public byte Casco;
    public byte Arnes;
    public byte Traje;

    public String RecursoPreventivoNombre;
    public String RecursoPreventivoFirmaDesc;
    public String TrabajadoresNombre;
    public String TrabajadoresFirmaDesc;
    /**
     * FechaValidezDesde and FechaValidezHasta are plain ints copied without conversion, so their
     * unit and range are whatever the JSON supplies.
     */
    public Date FechaValidez;
    public int FechaValidezDesde;
    public int FechaValidezHasta;


    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case leaves
     * the field at its Java default of 0, 0.0 or null. All reads share one try block. The first
     * JSONException, such as a non-numeric string under a numeric key, stops the copying and
     * leaves every later field at its default, but the object is still constructed.
     */
    public VerificacionConfinadosObject(JSONObject dataJSON) {
        try {
            if (!dataJSON.isNull("VerificacionConfinado"))
                VerificacionConfinado = dataJSON.getInt("VerificacionConfinado");
            if (!dataJSON.isNull("InstalacionLugar"))
                InstalacionLugar = dataJSON.getString("InstalacionLugar");
            if (!dataJSON.isNull("Numero"))
                Numero = dataJSON.getString("Numero");
            // The date text is converted by FechaObject.fechaToDate, so Fecha holds whatever that
            // helper returns for the given string.
            if (!dataJSON.isNull("Fecha"))
                Fecha = FechaObject.fechaToDate(dataJSON.getString("Fecha"));
            if (!dataJSON.isNull("Trabajo"))
                Trabajo = dataJSON.getString("Trabajo");
            if (!dataJSON.isNull("ColectivasOtros"))
                ColectivasOtros = dataJSON.getString("ColectivasOtros");
            if (!dataJSON.isNull("Observaciones"))
                Observaciones = dataJSON.getString("Observaciones");

            if (!dataJSON.isNull("Oxigeno"))
                Oxigeno = dataJSON.getDouble("Oxigeno");
            if (!dataJSON.isNull("Metano"))
                Metano = dataJSON.getDouble("Metano");
            if (!dataJSON.isNull("Monoxido"))
                Monoxido = dataJSON.getDouble("Monoxido");
            if (!dataJSON.isNull("Sulfhidrico"))
                Sulfhidrico = dataJSON.getDouble("Sulfhidrico");

            if (!dataJSON.isNull("VentilacionNatural"))
                VentilacionNatural = (byte) dataJSON.getInt("VentilacionNatural");
            if (!dataJSON.isNull("VentilacionPrevia"))
                VentilacionPrevia = (byte) dataJSON.getInt("VentilacionPrevia");
            if (!dataJSON.isNull("VentilacionDurante"))
                VentilacionDurante = (byte) dataJSON.getInt("VentilacionDurante");
            if (!dataJSON.isNull("Escala"))
                Escala = (byte) dataJSON.getInt("Escala");
            if (!dataJSON.isNull("Escalera"))
                Escalera = (byte) dataJSON.getInt("Escalera");
            if (!dataJSON.isNull("Señalizacion"))
                Señalizacion = (byte) dataJSON.getInt("Señalizacion");
            if (!dataJSON.isNull("Vallado"))
                Vallado = (byte) dataJSON.getInt("Vallado");
            if (!dataJSON.isNull("Detector"))
                Detector = (byte) dataJSON.getInt("Detector");
            if (!dataJSON.isNull("Botiquin"))
                Botiquin = (byte) dataJSON.getInt("Botiquin");

            if (!dataJSON.isNull("SistemaAnticaidas"))
                SistemaAnticaidas = (byte) dataJSON.getInt("SistemaAnticaidas");

            if (!dataJSON.isNull("Mascara"))
                Mascara = (byte) dataJSON.getInt("Mascara");
            if (!dataJSON.isNull("Filtro")) Filtro = (byte) dataJSON.getInt("Filtro");
            if (!dataJSON.isNull("BotaAgua")) BotaAgua = (byte) dataJSON.getInt("BotaAgua");
            if (!dataJSON.isNull("BotaSeguridad"))
                BotaSeguridad = (byte) dataJSON.getInt("BotaSeguridad");
            if (!dataJSON.isNull("GuantesMecanicos"))
                GuantesMecanicos = (byte) dataJSON.getInt("GuantesMecanicos");
            if (!dataJSON.isNull("GuantesQuimicos"))
                GuantesQuimicos = (byte) dataJSON.getInt("GuantesQuimicos");
            if (!dataJSON.isNull("Casco")) Casco = (byte) dataJSON.getInt("Casco");
            if (!dataJSON.isNull("Arnes")) Arnes = (byte) dataJSON.getInt("Arnes");
            if (!dataJSON.isNull("Traje")) Traje = (byte) dataJSON.getInt("Traje");

            if (!dataJSON.isNull("RecursoPreventivoNombre"))
                RecursoPreventivoNombre = dataJSON.getString("RecursoPreventivoNombre");
            if (!dataJSON.isNull("RecursoPreventivoFirmaDesc"))
                RecursoPreventivoFirmaDesc = dataJSON.getString("RecursoPreventivoFirmaDesc");
            if (!dataJSON.isNull("TrabajadoresNombre"))
                TrabajadoresNombre = dataJSON.getString("TrabajadoresNombre");
            if (!dataJSON.isNull("TrabajadoresFirmaDesc"))
                TrabajadoresFirmaDesc = dataJSON.getString("TrabajadoresFirmaDesc");
            if (!dataJSON.isNull("FechaValidez"))
                FechaValidez = FechaObject.fechaToDate(dataJSON.getString("FechaValidez"));
            if (!dataJSON.isNull("FechaValidezDesde"))
                FechaValidezDesde = dataJSON.getInt("FechaValidezDesde");
            if (!dataJSON.isNull("FechaValidezHasta"))
                FechaValidezHasta = dataJSON.getInt("FechaValidezHasta");
        } catch (JSONException e) {
            // The failure is only logged, so the caller receives a partly filled object and sees
            // no exception.
            e.printStackTrace();
        }
    }

    /**
     * A Parcel stores no field names, so each read here must sit at the same position as its write
     * in writeToParcel. One read out of place shifts every field after it.
     */
    protected VerificacionConfinadosObject(Parcel in) {
        VerificacionConfinado = in.readInt();
        InstalacionLugar = in.readString();
        Numero = in.readString();
        long tmpFecha = in.readLong();
        // Any value other than -1 becomes a Date with that many milliseconds since the epoch.
        Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        Trabajo = in.readString();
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
        Señalizacion = in.readByte();
        Vallado = in.readByte();
        Detector = in.readByte();
        Botiquin = in.readByte();

        SistemaAnticaidas = in.readByte();

        Mascara = in.readByte();
        Filtro = in.readByte();
        BotaAgua = in.readByte();
        BotaSeguridad = in.readByte();
        GuantesMecanicos = in.readByte();
        GuantesQuimicos = in.readByte();
        Casco = in.readByte();
        Arnes = in.readByte();
        Traje = in.readByte();


        RecursoPreventivoNombre = in.readString();
        RecursoPreventivoFirmaDesc = in.readString();
        TrabajadoresNombre = in.readString();
        TrabajadoresFirmaDesc = in.readString();
        long tmpFechaValidez = in.readLong();
        // FechaValidez is restored with the same -1 convention as Fecha.
        FechaValidez = tmpFechaValidez == -1 ? null : new Date(tmpFechaValidez);
        FechaValidezDesde = in.readInt();
        FechaValidezHasta = in.readInt();
    }

    /**
     * Builds one object per element, in index order. The try block sits inside the loop, so an
     * element that is not a JSON object is logged and skipped while later elements are still
     * processed, and the list can come out shorter than the array. An empty array gives an empty
     * list. Errors inside a record never reach this catch, because the JSON constructor handles
     * its own.
     */
    public static ArrayList<VerificacionConfinadosObject> VerificacionesArray(JSONArray verificaciones) {

        ArrayList<VerificacionConfinadosObject> array = new ArrayList<>();
        VerificacionConfinadosObject item;
        JSONObject verificacionJSON;

        for (int i = 0; i < verificaciones.length(); i++) {
            try {
                verificacionJSON = verificaciones.getJSONObject(i);
                item = new VerificacionConfinadosObject(verificacionJSON);
                array.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return array;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. The field order here is the contract that the Parcel
     * constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VerificacionConfinado);
        dest.writeString(InstalacionLugar);
        dest.writeString(Numero);
        // -1 marks a missing date, as expected by the Parcel constructor
        dest.writeLong(Fecha != null ? Fecha.getTime() : -1);
        dest.writeString(Trabajo);
        dest.writeString(ColectivasOtros);
        dest.writeString(Observaciones);

        // Doubles are written at full precision, so gas readings survive the round trip unchanged.
        dest.writeDouble(Oxigeno);
        dest.writeDouble(Metano);
        dest.writeDouble(Monoxido);
        dest.writeDouble(Sulfhidrico);

        dest.writeInt(VentilacionNatural);
        dest.writeInt(VentilacionPrevia);
        dest.writeInt(VentilacionDurante);
        dest.writeInt(Escala);
        dest.writeInt(Escalera);
        dest.writeInt(Señalizacion);
        dest.writeInt(Vallado);
        dest.writeInt(Detector);
        dest.writeInt(Botiquin);

        dest.writeInt(SistemaAnticaidas);

        dest.writeInt(Mascara);
        dest.writeInt(Filtro);
        dest.writeInt(BotaAgua);
        dest.writeInt(BotaSeguridad);
        dest.writeInt(GuantesMecanicos);
        dest.writeInt(GuantesQuimicos);
        dest.writeInt(Casco);
        dest.writeInt(Arnes);
        dest.writeInt(Traje);

        dest.writeString(RecursoPreventivoNombre);
        dest.writeString(RecursoPreventivoFirmaDesc);
        dest.writeString(TrabajadoresNombre);
        dest.writeString(TrabajadoresFirmaDesc);
        // FechaValidez uses the same -1 convention as Fecha.
        dest.writeLong(FechaValidez != null ? FechaValidez.getTime() : -1);
        dest.writeInt(FechaValidezDesde);
        dest.writeInt(FechaValidezHasta);
    }
}

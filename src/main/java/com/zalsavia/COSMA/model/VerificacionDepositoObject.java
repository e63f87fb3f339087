/*
 * Holds one verification record with identifying text, four gas readings, byte-valued checklist
 * items, signer names and validity data. The public constructor fills it from a JSON object,
 * copying only keys that are present and non-null. writeToParcel and the protected constructor
 * carry it through an Android Parcel, with CREATOR linking the platform to that constructor, and
 * Serializable allows Java serialization. VerificacionesArray maps a JSON array to a list by
 * calling the JSON constructor once per element. Both Parcel methods depend on one shared field
 * order.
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
 * Every field is public and mutable, with no checks, so callers read and assign them directly.
 */
public class VerificacionDepositoObject implements Parcelable, Serializable {
    /**
     * The platform needs this exact static field name to unparcel instances. createFromParcel
     * forwards to the protected constructor, and newArray allocates an array of the requested
     * length filled with nulls.
     */
    public static final Parcelable.Creator<VerificacionDepositoObject> CREATOR = new Parcelable.Creator<VerificacionDepositoObject>() {
        @Override
        public VerificacionDepositoObject createFromParcel(Parcel in) {
            return new VerificacionDepositoObject(in);
        }

        @Override
        public VerificacionDepositoObject[] newArray(int size) {
            return new VerificacionDepositoObject[size];
        }
    };

    /**
     * Stays 0 when the JSON has no usable value for this key, the same as every other int field.
     */
    public int VerificacionDeposito;
    public String InstalacionLugar;
    public String Numero;
    public Date Fecha;
    public String Trabajo;
    public String InstruccionesComplementarias;
    public String Observaciones;

    /**
     * A gas reading left at 0.0 means either a measured zero or a value that was missing from the
     * JSON, and nothing here distinguishes the two.
     */
    public double Oxigeno;
    public double Metano;
    public double Monoxido;
    public double Sulfhidrico;

    /**
     * Each checklist value is an int from JSON narrowed to a byte, so only -128..127 survive as
     * sent. For example, 200 becomes -56, since 200 - 256 = -56.
     */
    public byte VentilacionNatural;
    public byte VentilacionPrevia;
    public byte VentilacionDurante;
    public byte Escala;
    public byte Escalera;
    public byte Tripode;
    public byte SistemaAnticaida;
    public byte Señalizacion;
    public byte Vallado;
    public byte Detector;
    public byte Botiquin;
    public byte Torno;
    public byte IluminacionSeguridad;
    public byte IluminacionExterior;

    public byte Mascara;
    public byte Filtro;
    public byte BotaAgua;
    public byte BotaSeguridad;
    public byte GuantesMecanicos;
    public byte GuantesQuimicos;
    public byte Casco;
    public byte Arnes;
    public byte Ropa;
    public byte Gafas;

    /**
     * Signer names and signature descriptions are copied verbatim from JSON strings and stay null
     * when absent.
     */
    public String JefeServicioNombre;
    public String JefeServicioFirmaDesc;
    public String TrabajadoresNombre;
    public String TrabajadoresFirmaDesc;
    /**
     * FechaValidezDesde and FechaValidezHasta are plain ints taken straight from JSON, with no
     * date conversion.
     */
    public Date FechaValidez;
    public int FechaValidezDesde;
    public int FechaValidezHasta;


    /**
     * The explicit isNull checks let absent keys and JSON nulls both fall through to Java defaults
     * instead of throwing. One try block covers every read, so the first type mismatch ends the
     * copying, and all fields after it keep their defaults while construction still completes.
     */
    public VerificacionDepositoObject(JSONObject dataJSON) {
        try {
            if (!dataJSON.isNull("VerificacionDeposito"))
                VerificacionDeposito = dataJSON.getInt("VerificacionDeposito");
            if (!dataJSON.isNull("InstalacionLugar"))
                InstalacionLugar = dataJSON.getString("InstalacionLugar");
            if (!dataJSON.isNull("Numero"))
                Numero = dataJSON.getString("Numero");
            // FechaObject.fechaToDate turns the date text into a Date, and Fecha holds whatever it
            // returns.
            if (!dataJSON.isNull("Fecha"))
                Fecha = FechaObject.fechaToDate(dataJSON.getString("Fecha"));
            if (!dataJSON.isNull("Trabajo"))
                Trabajo = dataJSON.getString("Trabajo");
            if (!dataJSON.isNull("InstruccionesComplementarias"))
                InstruccionesComplementarias = dataJSON.getString("InstruccionesComplementarias");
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
            if (!dataJSON.isNull("Tripode"))
                Tripode = (byte) dataJSON.getInt("Tripode");
            if (!dataJSON.isNull("SistemaAnticaida"))
                SistemaAnticaida = (byte) dataJSON.getInt("SistemaAnticaida");
            if (!dataJSON.isNull("Señalizacion"))
                Señalizacion = (byte) dataJSON.getInt("Señalizacion");
            if (!dataJSON.isNull("Vallado"))
                Vallado = (byte) dataJSON.getInt("Vallado");
            if (!dataJSON.isNull("Detector"))
                Detector = (byte) dataJSON.getInt("Detector");
            if (!dataJSON.isNull("Botiquin"))
                Botiquin = (byte) dataJSON.getInt("Botiquin");
            if (!dataJSON.isNull("Torno"))
                Torno = (byte) dataJSON.getInt("Torno");
            if (!dataJSON.isNull("IluminacionSeguridad"))
                IluminacionSeguridad = (byte) dataJSON.getInt("IluminacionSeguridad");
            if (!dataJSON.isNull("IluminacionExterior"))
                IluminacionExterior = (byte) dataJSON.getInt("IluminacionExterior");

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
            if (!dataJSON.isNull("Ropa")) Ropa = (byte) dataJSON.getInt("Ropa");
            if (!dataJSON.isNull("Gafas")) Gafas = (byte) dataJSON.getInt("Gafas");

            if (!dataJSON.isNull("JefeServicioNombre"))
                JefeServicioNombre = dataJSON.getString("JefeServicioNombre");
            if (!dataJSON.isNull("JefeServicioFirmaDesc"))
                JefeServicioFirmaDesc = dataJSON.getString("JefeServicioFirmaDesc");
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
            // The exception is only logged, so the caller receives a partly filled object and no
            // error.
            e.printStackTrace();
        }
    }

    /**
     * The reads follow the exact sequence of writeToParcel because a Parcel is a positional
     * stream. A field read out of turn receives another field's data, along with every field after
     * it.
     */
    protected VerificacionDepositoObject(Parcel in) {
        VerificacionDeposito = in.readInt();
        InstalacionLugar = in.readString();
        Numero = in.readString();
        long tmpFecha = in.readLong();
        // A stored -1 restores null, and any other value is treated as milliseconds since the
        // epoch.
        Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        Trabajo = in.readString();
        InstruccionesComplementarias = in.readString();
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
        Tripode = in.readByte();
        SistemaAnticaida = in.readByte();
        Señalizacion = in.readByte();
        Vallado = in.readByte();
        Detector = in.readByte();
        Botiquin = in.readByte();
        Torno = in.readByte();
        IluminacionSeguridad = in.readByte();
        IluminacionExterior = in.readByte();

        Mascara = in.readByte();
        Filtro = in.readByte();
        BotaAgua = in.readByte();
        BotaSeguridad = in.readByte();
        GuantesMecanicos = in.readByte();
        GuantesQuimicos = in.readByte();
        Casco = in.readByte();
        Arnes = in.readByte();
        Ropa = in.readByte();
        Gafas = in.readByte();

        JefeServicioNombre = in.readString();
        JefeServicioFirmaDesc = in.readString();
        TrabajadoresNombre = in.readString();
        TrabajadoresFirmaDesc = in.readString();
        long tmpFechaValidez = in.readLong();
        // Uses the same -1 handling as Fecha.
        FechaValidez = tmpFechaValidez == -1 ? null : new Date(tmpFechaValidez);
        FechaValidezDesde = in.readInt();
        FechaValidezHasta = in.readInt();
    }

    /**
     * Walks the array in index order and appends one object per element. Because the try is inside
     * the loop, an element that is not a JSON object is logged and skipped, the loop continues,
     * and the list may come out shorter than the array. An empty array yields an empty list.
     * Field-level errors are absorbed by the JSON constructor and never reach this catch.
     */
    public static ArrayList<VerificacionDepositoObject> VerificacionesArray(JSONArray verificaciones) {

        ArrayList<VerificacionDepositoObject> array = new ArrayList<>();
        VerificacionDepositoObject item;
        JSONObject verificacionJSON;

        for (int i = 0; i < verificaciones.length(); i++) {
            try {
                verificacionJSON = verificaciones.getJSONObject(i);
                item = new VerificacionDepositoObject(verificacionJSON);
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
     * The flags argument is ignored. This write order defines the layout that the Parcel
     * constructor reads, so any new field needs a write here and a read there at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VerificacionDeposito);
        dest.writeString(InstalacionLugar);
        dest.writeString(Numero);
        // -1 marks a missing date, as expected by the Parcel constructor
        dest.writeLong(Fecha != null ? Fecha.getTime() : -1);
        dest.writeString(Trabajo);
        dest.writeString(InstruccionesComplementarias);
        dest.writeString(Observaciones);

        // Doubles keep full precision through the parcel, so the readings come back exactly as
        // written.
        dest.writeDouble(Oxigeno);
        dest.writeDouble(Metano);
        dest.writeDouble(Monoxido);
        dest.writeDouble(Sulfhidrico);

        dest.writeInt(VentilacionNatural);
        dest.writeInt(VentilacionPrevia);
        dest.writeInt(VentilacionDurante);
        dest.writeInt(Escala);
        dest.writeInt(Escalera);
        dest.writeInt(Tripode);
        dest.writeInt(SistemaAnticaida);
        dest.writeInt(Señalizacion);
        dest.writeInt(Vallado);
        dest.writeInt(Detector);
        dest.writeInt(Botiquin);
        dest.writeInt(Torno);
        dest.writeInt(IluminacionSeguridad);
        dest.writeInt(IluminacionExterior);

        dest.writeInt(Mascara);
        dest.writeInt(Filtro);
        dest.writeInt(BotaAgua);
        dest.writeInt(BotaSeguridad);
        dest.writeInt(GuantesMecanicos);
        dest.writeInt(GuantesQuimicos);
        dest.writeInt(Casco);
        dest.writeInt(Arnes);
        dest.writeInt(Ropa);
        dest.writeInt(Gafas);

        dest.writeString(JefeServicioNombre);
        dest.writeString(JefeServicioFirmaDesc);
        dest.writeString(TrabajadoresNombre);
        dest.writeString(TrabajadoresFirmaDesc);
        // FechaValidez uses the same -1 convention as Fecha.
        dest.writeLong(FechaValidez != null ? FechaValidez.getTime() : -1);
        dest.writeInt(FechaValidezDesde);
        dest.writeInt(FechaValidezHasta);
    }
}

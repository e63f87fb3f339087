/*
 * Models one water-tank work permit record. A constructor fills it from a JSONObject, and a static
 * helper turns a JSON array into a list of these records. writeToParcel, the protected Parcel
 * constructor and CREATOR let Android pass an instance between components. The JSON path and the
 * Parcel path are independent. The Parcel path depends on writeToParcel and the Parcel constructor
 * handling the same fields in the same sequence, and both date fields travel as epoch milliseconds
 * with -1 standing for null.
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
 * Implements Parcelable, so instances can go into Intents or Bundles, and also Serializable; all
 * fields are public and mutable, and nothing checks them after construction.
 */
public class PermisoDepositosAguaObject implements Parcelable, Serializable {

    /**
     * Numeric id of the permit; it stays 0 when the JSON key is missing or null, so 0 cannot be
     * told apart from an absent value.
     */
    public int PermisoDepositoAgua;
    public String InstalacionLugar;
    public String Numero;
    /**
     * Null unless the JSON held a non-null "Fecha" string, which FechaObject.fechaToDate turned
     * into a Date.
     */
    public Date Fecha;

    public String Trabajo;
    public String InstruccionesComplementarias;
    public String ColectivasOtros;
    public String ObservacionesIncidencias;

    /**
     * Gas readings stored as doubles; like the other numeric fields they default to 0.0 when the
     * key is absent, which looks the same as a measured zero.
     */
    public double Oxigeno;
    public double Metano;
    public double Monoxido;
    public double Sulfhidrico;

    /**
     * Checklist values for ventilation, access, signalling and protective equipment, each held as
     * a byte; the JSON constructor narrows an int into each one.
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
    public byte Tripode;
    public byte Torno;
    public byte Mascara;
    public byte Filtro;
    public byte BotaAgua;
    public byte BotaSeguridad;
    public byte GuantesMecanicos;
    public byte GuantesQuimicos;
    public byte Casco;
    public byte Arnes;
    public byte Ropa;
    public byte Anticaidas;
    public byte IluminacionExterna;
    public byte Gafas;
    public byte IluminacionSeguridad;

    public String JefeServicioNombre;
    public String JefeServicioFirma;
    public String TrabajadoresNombre;
    public String TrabajadoresFirma;

    /**
     * Validity date plus two int bounds read straight from JSON, each left at its default (null or
     * 0) when absent.
     */
    public Date FechaValidez;
    public int FechaValidezDesde;
    public int FechaValidezHasta;

    /**
     * Copies each known key from obj into the matching field and skips keys that are missing or
     * JSON null, so those fields keep Java defaults (0, 0.0 or null). A null obj throws
     * NullPointerException at the first isNull call, which the JSONException catch below does not
     * handle.
     */
    public PermisoDepositosAguaObject(JSONObject obj){
        super();
        // All reads share one try block, so the first JSONException (for example a string where
        // getInt expects a number) stops parsing at that key. Every field after it in this list
        // keeps its default, and the object is still constructed.
        try {
            // In org.json, isNull is true both for a missing key and for an explicit null, so one
            // check covers both cases.
            if(!obj.isNull("PermisoDepositoAgua")) this.PermisoDepositoAgua = obj.getInt("PermisoDepositoAgua");
            if(!obj.isNull("InstalacionLugar")) this.InstalacionLugar = obj.getString("InstalacionLugar");
            if(!obj.isNull("Numero")) this.Numero = obj.getString("Numero");

            if(!obj.isNull("Fecha")) {
                this.Fecha = FechaObject.fechaToDate(obj.getString("Fecha"));
            }

            if(!obj.isNull("Trabajo")) this.Trabajo = obj.getString("Trabajo");
            if(!obj.isNull("InstruccionesComplementarias")) this.InstruccionesComplementarias = obj.getString("InstruccionesComplementarias");
            if(!obj.isNull("ColectivasOtros")) this.ColectivasOtros = obj.getString("ColectivasOtros");
            if(!obj.isNull("ObservacionesIncidencias")) this.ObservacionesIncidencias = obj.getString("ObservacionesIncidencias");

            if(!obj.isNull("Oxigeno")) this.Oxigeno = obj.getDouble("Oxigeno");
            if(!obj.isNull("Metano")) this.Metano = obj.getDouble("Metano");
            if(!obj.isNull("Monoxido")) this.Monoxido = obj.getDouble("Monoxido");
            if(!obj.isNull("Sulfhidrico")) this.Sulfhidrico = obj.getDouble("Sulfhidrico");

            // The cast keeps only the low 8 bits of the int: 1 stays 1, while 300 becomes 44 (300
            // - 256) and 200 becomes -56.
            if(!obj.isNull("VentilacionNatural")) this.VentilacionNatural = (byte) obj.getInt("VentilacionNatural");
            if(!obj.isNull("VentilacionPrevia")) this.VentilacionPrevia = (byte) obj.getInt("VentilacionPrevia");
            if(!obj.isNull("VentilacionDurante")) this.VentilacionDurante = (byte) obj.getInt("VentilacionDurante");
            if(!obj.isNull("Escala")) this.Escala = (byte) obj.getInt("Escala");
            if(!obj.isNull("Escalera")) this.Escalera = (byte) obj.getInt("Escalera");
            if(!obj.isNull("Señalizacion")) this.Señalizacion = (byte) obj.getInt("Señalizacion");
            if(!obj.isNull("Vallado")) this.Vallado = (byte) obj.getInt("Vallado");
            if(!obj.isNull("Detector")) this.Detector = (byte) obj.getInt("Detector");
            if(!obj.isNull("Botiquin")) this.Botiquin = (byte) obj.getInt("Botiquin");
            if(!obj.isNull("Tripode")) this.Tripode = (byte) obj.getInt("Tripode");
            if(!obj.isNull("Torno")) this.Torno = (byte) obj.getInt("Torno");

            if(!obj.isNull("Mascara")) this.Mascara = (byte) obj.getInt("Mascara");
            if(!obj.isNull("Filtro")) this.Filtro = (byte) obj.getInt("Filtro");
            if(!obj.isNull("BotaAgua")) this.BotaAgua = (byte) obj.getInt("BotaAgua");
            if(!obj.isNull("BotaSeguridad")) this.BotaSeguridad = (byte) obj.getInt("BotaSeguridad");
            if(!obj.isNull("GuantesMecanicos")) this.GuantesMecanicos = (byte) obj.getInt("GuantesMecanicos");
            if(!obj.isNull("GuantesQuimicos")) this.GuantesQuimicos = (byte) obj.getInt("GuantesQuimicos");
            if(!obj.isNull("Casco")) this.Casco = (byte) obj.getInt("Casco");
            if(!obj.isNull("Arnes")) this.Arnes = (byte) obj.getInt("Arnes");
            if(!obj.isNull("Ropa")) this.Ropa = (byte) obj.getInt("Ropa");
            if(!obj.isNull("Anticaidas")) this.Anticaidas = (byte) obj.getInt("Anticaidas");
            if(!obj.isNull("IluminacionExterna")) this.IluminacionExterna = (byte) obj.getInt("IluminacionExterna");
            if(!obj.isNull("Gafas")) this.Gafas = (byte) obj.getInt("Gafas");
            if(!obj.isNull("IluminacionSeguridad")) this.IluminacionSeguridad = (byte) obj.getInt("IluminacionSeguridad");

            if(!obj.isNull("JefeServicioNombre")) this.JefeServicioNombre = obj.getString("JefeServicioNombre");
            if(!obj.isNull("JefeServicioFirma")) this.JefeServicioFirma = obj.getString("JefeServicioFirma");
            if(!obj.isNull("TrabajadoresNombre")) this.TrabajadoresNombre = obj.getString("TrabajadoresNombre");
            if(!obj.isNull("TrabajadoresFirma")) this.TrabajadoresFirma = obj.getString("TrabajadoresFirma");

            // Parsed the same way as Fecha, so FechaValidez stays null when the key is absent.
            if(!obj.isNull("FechaValidez")) {
                this.FechaValidez = FechaObject.fechaToDate(obj.getString("FechaValidez"));
            }
            if(!obj.isNull("FechaValidezDesde")) this.FechaValidezDesde = obj.getInt("FechaValidezDesde");
            if(!obj.isNull("FechaValidezHasta")) this.FechaValidezHasta = obj.getInt("FechaValidezHasta");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a list with one permit per element of jsonArray, in array order; an empty array gives
     * an empty list and a null array throws NullPointerException.
     */
    public static ArrayList<PermisoDepositosAguaObject> PermisosDepositosAguaArray(JSONArray jsonArray)
    {
        ArrayList<PermisoDepositosAguaObject> objects = new ArrayList<PermisoDepositosAguaObject>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object, and the catch skips
                // only that element, so the list can be shorter than the array.
                JSONObject obj = jsonArray.getJSONObject(i);
                PermisoDepositosAguaObject dly = new PermisoDepositosAguaObject(obj);
                objects.add(dly);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return objects;
    }

    /**
     * Writes fields in a fixed sequence that the Parcel constructor reads back by position;
     * adding, removing or reordering a field here without the same change there shifts every later
     * read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.PermisoDepositoAgua);
        dest.writeString(this.InstalacionLugar);
        dest.writeString(this.Numero);
        // A null date is written as -1 so the reader can rebuild null; a non-null date is written
        // as its epoch milliseconds.
        dest.writeLong(this.Fecha != null ? this.Fecha.getTime() : -1);
        dest.writeString(this.Trabajo);
        dest.writeString(this.InstruccionesComplementarias);
        dest.writeString(this.ColectivasOtros);
        dest.writeString(this.ObservacionesIncidencias);
        dest.writeDouble(this.Oxigeno);
        dest.writeDouble(this.Metano);
        dest.writeDouble(this.Monoxido);
        dest.writeDouble(this.Sulfhidrico);
        dest.writeInt(this.VentilacionNatural);
        dest.writeInt(this.VentilacionPrevia);
        dest.writeInt(this.VentilacionDurante);
        dest.writeInt(this.Escala);
        dest.writeInt(this.Escalera);
        dest.writeInt(this.Señalizacion);
        dest.writeInt(this.Vallado);
        dest.writeInt(this.Detector);
        dest.writeInt(this.Botiquin);
        dest.writeInt(this.Tripode);
        dest.writeInt(this.Torno);
        dest.writeInt(this.Mascara);
        dest.writeInt(this.Filtro);
        dest.writeInt(this.BotaAgua);
        dest.writeInt(this.BotaSeguridad);
        dest.writeInt(this.GuantesMecanicos);
        dest.writeInt(this.GuantesQuimicos);
        dest.writeInt(this.Casco);
        dest.writeInt(this.Arnes);
        dest.writeInt(this.Ropa);
        dest.writeInt(this.Anticaidas);
        dest.writeInt(this.IluminacionExterna);
        dest.writeInt(this.Gafas);
        dest.writeInt(this.IluminacionSeguridad);
        dest.writeString(this.JefeServicioNombre);
        dest.writeString(this.JefeServicioFirma);
        dest.writeString(this.TrabajadoresNombre);
        dest.writeString(this.TrabajadoresFirma);
        dest.writeLong(this.FechaValidez != null ? this.FechaValidez.getTime() : -1);
        dest.writeInt(this.FechaValidezDesde);
        dest.writeInt(this.FechaValidezHasta);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an instance by reading fields in the sequence writeToParcel wrote them, so any
     * change there must be mirrored here.
     */
    protected PermisoDepositosAguaObject(Parcel in) {
        this.PermisoDepositoAgua = in.readInt();
        this.InstalacionLugar = in.readString();
        this.Numero = in.readString();

        // -1 is the null marker written by writeToParcel and maps back to a null Fecha; any other
        // value becomes a Date of that many epoch milliseconds.
        long tmpDate = in.readLong();
        this.Fecha = tmpDate == -1 ? null : new Date(tmpDate);

        this.Trabajo = in.readString();
        this.InstruccionesComplementarias = in.readString();
        this.ColectivasOtros = in.readString();
        this.ObservacionesIncidencias = in.readString();
        this.Oxigeno = in.readDouble();
        this.Metano = in.readDouble();
        this.Monoxido = in.readDouble();
        this.Sulfhidrico = in.readDouble();
        this.VentilacionNatural = (byte) in.readByte();
        this.VentilacionPrevia = (byte) in.readByte();
        this.VentilacionDurante = (byte) in.readByte();
        this.Escala = (byte) in.readByte();
        this.Escalera = (byte) in.readByte();
        this.Señalizacion = (byte) in.readByte();
        this.Vallado = (byte) in.readByte();
        this.Detector = (byte) in.readByte();
        this.Botiquin = (byte) in.readByte();
        this.Tripode = (byte) in.readByte();
        this.Torno = (byte) in.readByte();
        this.Mascara = (byte) in.readByte();
        this.Filtro = (byte) in.readByte();
        this.BotaAgua = (byte) in.readByte();
        this.BotaSeguridad = (byte) in.readByte();
        this.GuantesMecanicos = (byte) in.readByte();
        this.GuantesQuimicos = (byte) in.readByte();
        this.Casco = (byte) in.readByte();
        this.Arnes = (byte) in.readByte();
        this.Ropa = (byte) in.readByte();
        this.Anticaidas = (byte) in.readByte();
        this.IluminacionExterna = (byte) in.readByte();
        this.Gafas = (byte) in.readByte();
        this.IluminacionSeguridad = (byte) in.readByte();
        this.JefeServicioNombre = in.readString();
        this.JefeServicioFirma = in.readString();
        this.TrabajadoresNombre = in.readString();
        this.TrabajadoresFirma = in.readString();

        // The same temporary is reused for the second date, which writeToParcel writes after the
        // four name and signature strings.
        tmpDate = in.readLong();
        this.FechaValidez = tmpDate == -1 ? null : new Date(tmpDate);

        this.FechaValidezDesde = in.readInt();
        this.FechaValidezHasta = in.readInt();

    }

    /**
     * Parcelable factory that Android looks up by the name CREATOR; createFromParcel delegates to
     * the protected Parcel constructor, and newArray returns a typed array of the requested size
     * whose slots are null.
     */
    public static final Creator<PermisoDepositosAguaObject> CREATOR = new Creator<PermisoDepositosAguaObject>() {
        @Override
        public PermisoDepositosAguaObject createFromParcel(Parcel source) {
            return new PermisoDepositosAguaObject(source);
        }

        @Override
        public PermisoDepositosAguaObject[] newArray(int size) {
            return new PermisoDepositosAguaObject[size];
        }
    };
}

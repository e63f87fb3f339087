/*
 * Holds one inspection-style record (an int id, three strings, two int sizes, an optional date and
 * a long run of small byte-valued answers) and converts it to and from JSON and Android Parcel
 * form. The JSON constructor copies each field only when its key is present and non-null, and
 * VerificacionArray applies that constructor to every element of a JSON array. writeToParcel and
 * the protected Parcel constructor are a matched pair: they must touch the fields in the same
 * sequence and with the same Parcel types, and CREATOR routes unparceling through that
 * constructor. Because Serializable is also declared, the same public fields can go through
 * standard Java serialization.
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
 * All fields are public, mutable and unvalidated, so callers may read or overwrite them directly.
 * Any field not filled by JSON keeps the Java default: 0 for the ints and bytes, null for the
 * strings and the date.
 */
public class VerificacionAlturaTrabajoObject implements Parcelable, Serializable {

    /**
     * Stays 0 when the JSON has no "VerificacionAlturaTrabajo" key or its value is null, so 0
     * cannot be told apart from a missing id.
     */
    public int VerificacionAlturaTrabajo;
    public String InstalacionLugar;
    public String Empresa;
    public String Otros;
    public int AlturaTotal;
    public int AnchuraTotal;
    /**
     * Null whenever the JSON lacks a usable "Fecha". In a Parcel it travels as epoch milliseconds,
     * with a sentinel for null.
     */
    public java.util.Date Fecha;
    /**
     * Every byte field below is filled from a JSON int narrowed to byte, so only -128..127 survive
     * unchanged. For example, 200 is stored as -56, because 200 - 256 = -56.
     */
    public byte EscaleraInclinacion;
    public byte EscaleraFijacion;
    public byte EscaleraPartes;
    public byte EscaleraDielectrica;
    public byte EscaleraAcceso;
    public byte AndamioTipo;
    public byte AndamioUtilizacion;
    public byte AndamioComponentes;
    public byte AndamioSuperficie;
    public byte AndamioTornillos;
    public byte AndamioEstabilizantes;
    public byte AndamioEstructura;
    public byte AndamioPlataforma;
    public byte AndamioAcceso;
    public byte PlataformaLugar;
    public byte PlataformaEquipos;
    public byte PlataformaPrueba;
    public byte PlataformaInstrucciones;
    public byte PlataformaAutorizados;
    public byte PlataformaMandos;
    public byte PlataformaSeñalizacion;
    public byte PlataformaArnes;
    public byte CestaUtilizacion;
    public byte CestaComponentes;
    public byte CestaCableLargo;
    public byte CestaCableLibre;
    public byte CestaFreno;
    public byte CestaBarandilla;
    public byte CestaVidaExterna;
    public byte CestaAcceso;
    public byte DetencionUtilizacion;
    public byte DetencionAnclaje;
    public byte DetencionLineaVida;
    public byte DetencionArnesEntero;
    public byte DetencionConectorY;
    public byte DetencionMosquetones;
    public byte DetencionBloqueador;
    public byte DetencionRetractil;
    public byte DetencionCorrecto;
    public byte RestriccionUtilizacion;
    public byte RestriccionCorrecto;
    public byte RestriccionAcotacion;
    public byte OtrosAcceso;
    public byte OtrosCondiciones;

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so either case leaves
     * the field at its default. One try block covers every read. If one getInt or getString
     * throws, for instance on a non-numeric string, all the fields after it are skipped. The ones
     * before it stay set, the trace is printed, and construction still completes with a partly
     * filled object.
     */
    public VerificacionAlturaTrabajoObject(JSONObject object) {

        try {
            if (!object.isNull("VerificacionAlturaTrabajo"))
                this.VerificacionAlturaTrabajo = object.getInt("VerificacionAlturaTrabajo");

            if (!object.isNull("InstalacionLugar"))
                this.InstalacionLugar = object.getString("InstalacionLugar");

            if (!object.isNull("Empresa"))
                this.Empresa = object.getString("Empresa");

            // The raw string is passed to FechaObject.fechaToDate and whatever it returns is
            // stored. No format check happens here.
            if (!object.isNull("Fecha"))
                this.Fecha = FechaObject.fechaToDate(object.getString("Fecha"));

            if (!object.isNull("Otros"))
                this.Otros = object.getString("Otros");

            // AlturaTotal and AnchuraTotal are kept as full ints with no narrowing, unlike the
            // byte answers that follow.
            if (!object.isNull("AlturaTotal"))
                this.AlturaTotal = object.getInt("AlturaTotal");

            if (!object.isNull("AnchuraTotal"))
                this.AnchuraTotal = object.getInt("AnchuraTotal");

            // getInt converts numeric JSON values to int before the cast. A value such as 1.9
            // becomes 1, and the byte cast then applies the wraparound noted on the fields.
            if (!object.isNull("EscaleraInclinacion"))
                this.EscaleraInclinacion = (byte) object.getInt("EscaleraInclinacion");

            if (!object.isNull("EscaleraFijacion"))
                this.EscaleraFijacion = (byte) object.getInt("EscaleraFijacion");

            if (!object.isNull("EscaleraPartes"))
                this.EscaleraPartes = (byte) object.getInt("EscaleraPartes");

            if (!object.isNull("EscaleraDielectrica"))
                this.EscaleraDielectrica = (byte) object.getInt("EscaleraDielectrica");

            if (!object.isNull("EscaleraAcceso"))
                this.EscaleraAcceso = (byte) object.getInt("EscaleraAcceso");

            if (!object.isNull("AndamioTipo"))
                this.AndamioTipo = (byte) object.getInt("AndamioTipo");

            if (!object.isNull("AndamioUtilizacion"))
                this.AndamioUtilizacion = (byte) object.getInt("AndamioUtilizacion");

            if (!object.isNull("AndamioComponentes"))
                this.AndamioComponentes = (byte) object.getInt("AndamioComponentes");

            if (!object.isNull("AndamioSuperficie"))
                this.AndamioSuperficie = (byte) object.getInt("AndamioSuperficie");

            if (!object.isNull("AndamioTornillos"))
                this.AndamioTornillos = (byte) object.getInt("AndamioTornillos");

            if (!object.isNull("AndamioEstabilizantes"))
                this.AndamioEstabilizantes = (byte) object.getInt("AndamioEstabilizantes");

            if (!object.isNull("AndamioEstructura"))
                this.AndamioEstructura = (byte) object.getInt("AndamioEstructura");

            if (!object.isNull("AndamioPlataforma"))
                this.AndamioPlataforma = (byte) object.getInt("AndamioPlataforma");

            if (!object.isNull("AndamioAcceso"))
                this.AndamioAcceso = (byte) object.getInt("AndamioAcceso");

            if (!object.isNull("PlataformaLugar"))
                this.PlataformaLugar = (byte) object.getInt("PlataformaLugar");

            if (!object.isNull("PlataformaEquipos"))
                this.PlataformaEquipos = (byte) object.getInt("PlataformaEquipos");

            if (!object.isNull("PlataformaPrueba"))
                this.PlataformaPrueba = (byte) object.getInt("PlataformaPrueba");

            if (!object.isNull("PlataformaInstrucciones"))
                this.PlataformaInstrucciones = (byte) object.getInt("PlataformaInstrucciones");

            if (!object.isNull("PlataformaAutorizados"))
                this.PlataformaAutorizados = (byte) object.getInt("PlataformaAutorizados");

            if (!object.isNull("PlataformaMandos"))
                this.PlataformaMandos = (byte) object.getInt("PlataformaMandos");

            // This key contains a non-ASCII ñ and must match the JSON key character for character.
            // A key spelled with a plain n is treated as absent and leaves the field at 0.
            if (!object.isNull("PlataformaSeñalizacion"))
                this.PlataformaSeñalizacion = (byte) object.getInt("PlataformaSeñalizacion");

            if (!object.isNull("PlataformaArnes"))
                this.PlataformaArnes = (byte) object.getInt("PlataformaArnes");

            if (!object.isNull("CestaUtilizacion"))
                this.CestaUtilizacion = (byte) object.getInt("CestaUtilizacion");

            if (!object.isNull("CestaComponentes"))
                this.CestaComponentes = (byte) object.getInt("CestaComponentes");

            if (!object.isNull("CestaCableLargo"))
                this.CestaCableLargo = (byte) object.getInt("CestaCableLargo");

            if (!object.isNull("CestaCableLibre"))
                this.CestaCableLibre = (byte) object.getInt("CestaCableLibre");

            if (!object.isNull("CestaFreno"))
                this.CestaFreno = (byte) object.getInt("CestaFreno");

            if (!object.isNull("CestaBarandilla"))
                this.CestaBarandilla = (byte) object.getInt("CestaBarandilla");

            if (!object.isNull("CestaVidaExterna"))
                this.CestaVidaExterna = (byte) object.getInt("CestaVidaExterna");

            if (!object.isNull("CestaAcceso"))
                this.CestaAcceso = (byte) object.getInt("CestaAcceso");

            if (!object.isNull("DetencionUtilizacion"))
                this.DetencionUtilizacion = (byte) object.getInt("DetencionUtilizacion");

            if (!object.isNull("DetencionAnclaje"))
                this.DetencionAnclaje = (byte) object.getInt("DetencionAnclaje");

            if (!object.isNull("DetencionLineaVida"))
                this.DetencionLineaVida = (byte) object.getInt("DetencionLineaVida");

            if (!object.isNull("DetencionArnesEntero"))
                this.DetencionArnesEntero = (byte) object.getInt("DetencionArnesEntero");

            if (!object.isNull("DetencionConectorY"))
                this.DetencionConectorY = (byte) object.getInt("DetencionConectorY");

            if (!object.isNull("DetencionMosquetones"))
                this.DetencionMosquetones = (byte) object.getInt("DetencionMosquetones");

            if (!object.isNull("DetencionBloqueador"))
                this.DetencionBloqueador = (byte) object.getInt("DetencionBloqueador");

            if (!object.isNull("DetencionRetractil"))
                this.DetencionRetractil = (byte) object.getInt("DetencionRetractil");

            if (!object.isNull("DetencionCorrecto"))
                this.DetencionCorrecto = (byte) object.getInt("DetencionCorrecto");

            if (!object.isNull("RestriccionUtilizacion"))
                this.RestriccionUtilizacion = (byte) object.getInt("RestriccionUtilizacion");

            if (!object.isNull("RestriccionCorrecto"))
                this.RestriccionCorrecto = (byte) object.getInt("RestriccionCorrecto");

            if (!object.isNull("RestriccionAcotacion"))
                this.RestriccionAcotacion = (byte) object.getInt("RestriccionAcotacion");

            if (!object.isNull("OtrosAcceso"))
                this.OtrosAcceso = (byte) object.getInt("OtrosAcceso");

            // This is the last field read. The catch below is the only exit for errors thrown
            // anywhere in the sequence above.
            if (!object.isNull("OtrosCondiciones"))
                this.OtrosCondiciones = (byte) object.getInt("OtrosCondiciones");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a field on one side only shifts every later value into the wrong field, without
     * any error. Strings come back as null when null was written.
     */
    protected VerificacionAlturaTrabajoObject(Parcel in) {
        // The id, the three strings and the two sizes come first, followed by the date, mirroring
        // writeToParcel.
        this.VerificacionAlturaTrabajo = in.readInt();
        this.InstalacionLugar = in.readString();
        this.Empresa = in.readString();
        this.Otros = in.readString();
        this.AlturaTotal = in.readInt();
        this.AnchuraTotal = in.readInt();
        // -1 marks a missing date
        long tmpFecha = in.readLong();
        this.Fecha = tmpFecha == -1 ? null : new Date(tmpFecha);
        // Each byte was written with writeInt, which sign-extends it, so narrowing back restores
        // the original value. For example, -56 is written as int -56 and read back as byte -56.
        this.EscaleraInclinacion = (byte) in.readInt();
        this.EscaleraFijacion = (byte) in.readInt();
        this.EscaleraPartes = (byte) in.readInt();
        this.EscaleraDielectrica = (byte) in.readInt();
        this.EscaleraAcceso = (byte) in.readInt();
        this.AndamioTipo = (byte) in.readInt();
        this.AndamioUtilizacion = (byte) in.readInt();
        this.AndamioComponentes = (byte) in.readInt();
        this.AndamioSuperficie = (byte) in.readInt();
        this.AndamioTornillos = (byte) in.readInt();
        this.AndamioEstabilizantes = (byte) in.readInt();
        this.AndamioEstructura = (byte) in.readInt();
        this.AndamioPlataforma = (byte) in.readInt();
        this.AndamioAcceso = (byte) in.readInt();
        this.PlataformaLugar = (byte) in.readInt();
        this.PlataformaEquipos = (byte) in.readInt();
        this.PlataformaPrueba = (byte) in.readInt();
        this.PlataformaInstrucciones = (byte) in.readInt();
        this.PlataformaAutorizados = (byte) in.readInt();
        this.PlataformaMandos = (byte) in.readInt();
        this.PlataformaSeñalizacion = (byte) in.readInt();
        this.PlataformaArnes = (byte) in.readInt();
        this.CestaUtilizacion = (byte) in.readInt();
        this.CestaComponentes = (byte) in.readInt();
        this.CestaCableLargo = (byte) in.readInt();
        this.CestaCableLibre = (byte) in.readInt();
        this.CestaFreno = (byte) in.readInt();
        this.CestaBarandilla = (byte) in.readInt();
        this.CestaVidaExterna = (byte) in.readInt();
        this.CestaAcceso = (byte) in.readInt();
        this.DetencionUtilizacion = (byte) in.readInt();
        this.DetencionAnclaje = (byte) in.readInt();
        this.DetencionLineaVida = (byte) in.readInt();
        this.DetencionArnesEntero = (byte) in.readInt();
        this.DetencionConectorY = (byte) in.readInt();
        this.DetencionMosquetones = (byte) in.readInt();
        this.DetencionBloqueador = (byte) in.readInt();
        this.DetencionRetractil = (byte) in.readInt();
        this.DetencionCorrecto = (byte) in.readInt();
        this.RestriccionUtilizacion = (byte) in.readInt();
        this.RestriccionCorrecto = (byte) in.readInt();
        this.RestriccionAcotacion = (byte) in.readInt();
        this.OtrosAcceso = (byte) in.readInt();
        // The final read must match the final write in writeToParcel. A Parcel written by a
        // version with a different field list would be misread here.
        this.OtrosCondiciones = (byte) in.readInt();
    }

    /**
     * Parcelable requires this public static CREATOR. Android calls createFromParcel to rebuild an
     * instance, and newArray to allocate typed arrays when a list of these objects is unparceled.
     */
    public static final Creator<VerificacionAlturaTrabajoObject> CREATOR = new Creator<VerificacionAlturaTrabajoObject>() {
        @Override
        public VerificacionAlturaTrabajoObject createFromParcel(Parcel in) {
            return new VerificacionAlturaTrabajoObject(in);
        }

        @Override
        public VerificacionAlturaTrabajoObject[] newArray(int size) {
            return new VerificacionAlturaTrabajoObject[size];
        }
    };

    /**
     * Builds one object per array index, in order. An element that is not a JSON object makes
     * getJSONObject throw; that element is skipped with a printed trace and the loop continues, so
     * the list can be shorter than the array. An empty array yields an empty list.
     */
    public static ArrayList<VerificacionAlturaTrabajoObject> VerificacionArray(JSONArray array) {
        ArrayList<VerificacionAlturaTrabajoObject> list = new ArrayList<VerificacionAlturaTrabajoObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                // The constructor catches its own JSON errors, so an element with a malformed
                // field is still added, with its later fields left at their defaults.
                VerificacionAlturaTrabajoObject verificacion = new VerificacionAlturaTrabajoObject(json);
                list.add(verificacion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled data holds no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.VerificacionAlturaTrabajo);
        // Parcel.writeString accepts null and readString returns null for it, so null strings
        // round-trip without a sentinel.
        dest.writeString(this.InstalacionLugar);
        dest.writeString(this.Empresa);
        dest.writeString(this.Otros);
        dest.writeInt(this.AlturaTotal);
        dest.writeInt(this.AnchuraTotal);
        // A long cannot carry null, so -1 stands in for a missing date. The Parcel constructor
        // maps -1 back to null; any other value becomes a Date at that many milliseconds.
        dest.writeLong(this.Fecha != null ? this.Fecha.getTime() : -1);
        // Each byte is widened to int on write, which uses four bytes in the Parcel per answer.
        // The Parcel constructor depends on this, because it calls readInt and casts for every one
        // of these fields.
        dest.writeInt(this.EscaleraInclinacion);
        dest.writeInt(this.EscaleraFijacion);
        dest.writeInt(this.EscaleraPartes);
        dest.writeInt(this.EscaleraDielectrica);
        dest.writeInt(this.EscaleraAcceso);
        dest.writeInt(this.AndamioTipo);
        dest.writeInt(this.AndamioUtilizacion);
        dest.writeInt(this.AndamioComponentes);
        dest.writeInt(this.AndamioSuperficie);
        dest.writeInt(this.AndamioTornillos);
        dest.writeInt(this.AndamioEstabilizantes);
        dest.writeInt(this.AndamioEstructura);
        dest.writeInt(this.AndamioPlataforma);
        dest.writeInt(this.AndamioAcceso);
        dest.writeInt(this.PlataformaLugar);
        dest.writeInt(this.PlataformaEquipos);
        dest.writeInt(this.PlataformaPrueba);
        dest.writeInt(this.PlataformaInstrucciones);
        dest.writeInt(this.PlataformaAutorizados);
        dest.writeInt(this.PlataformaMandos);
        dest.writeInt(this.PlataformaSeñalizacion);
        dest.writeInt(this.PlataformaArnes);
        dest.writeInt(this.CestaUtilizacion);
        dest.writeInt(this.CestaComponentes);
        dest.writeInt(this.CestaCableLargo);
        dest.writeInt(this.CestaCableLibre);
        dest.writeInt(this.CestaFreno);
        dest.writeInt(this.CestaBarandilla);
        dest.writeInt(this.CestaVidaExterna);
        dest.writeInt(this.CestaAcceso);
        dest.writeInt(this.DetencionUtilizacion);
        dest.writeInt(this.DetencionAnclaje);
        dest.writeInt(this.DetencionLineaVida);
        dest.writeInt(this.DetencionArnesEntero);
        dest.writeInt(this.DetencionConectorY);
        dest.writeInt(this.DetencionMosquetones);
        dest.writeInt(this.DetencionBloqueador);
        dest.writeInt(this.DetencionRetractil);
        dest.writeInt(this.DetencionCorrecto);
        dest.writeInt(this.RestriccionUtilizacion);
        dest.writeInt(this.RestriccionCorrecto);
        dest.writeInt(this.RestriccionAcotacion);
        dest.writeInt(this.OtrosAcceso);
        // This must remain the last write to match the last read in the Parcel constructor. A new
        // field needs a write here and a read there at the same relative position.
        dest.writeInt(this.OtrosCondiciones);
    }
}

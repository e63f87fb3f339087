package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavia.COSMA.lib.FechaObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS GestionFugaObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de la gestion de una fuga *
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class GestionFugaObject implements Parcelable {
    /**
     * Fields are public and filled from JSON keys of the same names. Any int, boolean or object
     * whose key is missing or null keeps its default of 0, false or null.
     */
    public int Fuga;
    public int Numero;
    public String Situacion;
    public String Sector;
    public String Subsector;
    public Date FechaDeteccion;
    public Date FechaReparacion;


    public Date FechaPlanificadaReparacion;
    public String Observaciones;
    public String MaterialTuberia;
    public String DiametroTuberia;
    public String TipoRotura;
    public int MetodoDeteccion;
    public int AjusteLocalizacion;
    public String ObservacionesGenerales;
    public int Obra;
    /**
     * Latitud and Longitud are boxed Float so that null can mean no coordinate and survive the
     * parcel round trip; a primitive field could not hold that.
     */
    public Float Latitud;
    public Float Longitud;
    public int OrdenPaginacion;
    public boolean Externa;
    public boolean CrearObra;



    /********************************************************************************************
     * METHOD GestionFugaObject                                                               *
     *********************************************************************************************
     * @descripcion El constructor GestionFugaObject(JSONObject jsonObject) en Java se encarga de crear una instancia
     *              del objeto GestionFugaObject utilizando un objeto JSON que contiene datos relacionados con una fuga de gestión.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la fuga
     * @retorno NINGUNO *
     ********************************************************************************************/
    public GestionFugaObject(JSONObject jsonObject) {
        // isNull is true both for a missing key and for an explicit JSON null, so each field is
        // assigned only when the source carries a value.
        try {
            if(!jsonObject.isNull("Fuga")){
                this.Fuga = jsonObject.getInt("Fuga");
            }
            if(!jsonObject.isNull("Numero")){
                this.Numero = jsonObject.getInt("Numero");
            }
            if(!jsonObject.isNull("Situacion")){
                this.Situacion = jsonObject.getString("Situacion");
            }
            if(!jsonObject.isNull("Sector")){
                this.Sector = jsonObject.getString("Sector");
            }
            if(!jsonObject.isNull("Subsector")){
                this.Subsector = jsonObject.getString("Subsector");
            }
            if(!jsonObject.isNull("FechaDeteccion")){
                this.FechaDeteccion = FechaObject.fechaToDate(jsonObject.getString("FechaDeteccion"));
            }
            if(!jsonObject.isNull("FechaReparacion")){
                this.FechaReparacion = FechaObject.fechaToDate(jsonObject.getString("FechaReparacion"));
            }
            if(!jsonObject.isNull("FechaPlanificadaReparacion")){
                this.FechaPlanificadaReparacion = FechaObject.fechaToDate(jsonObject.getString("FechaPlanificadaReparacion"));
            }
            if(!jsonObject.isNull("Observaciones")){
                this.Observaciones = jsonObject.getString("Observaciones");
            }
            if(!jsonObject.isNull("MaterialTuberia")){
                this.MaterialTuberia = jsonObject.getString("MaterialTuberia");
            }
            if(!jsonObject.isNull("DiametroTuberia")){
                this.DiametroTuberia = jsonObject.getString("DiametroTuberia");
            }
            if(!jsonObject.isNull("TipoRotura")){
                this.TipoRotura = jsonObject.getString("TipoRotura");
            }
            if(!jsonObject.isNull("MetodoDeteccion")){
                this.MetodoDeteccion = jsonObject.getInt("MetodoDeteccion");
            }
            if(!jsonObject.isNull("AjusteLocalizacion")){
                this.AjusteLocalizacion = jsonObject.getInt("AjusteLocalizacion");
            }
            if(!jsonObject.isNull("ObservacionesGenerales")){
                this.ObservacionesGenerales = jsonObject.getString("ObservacionesGenerales");
            }
            if(!jsonObject.isNull("Obra")){
                this.Obra = jsonObject.getInt("Obra");
            }
            // BigDecimal.valueOf goes through the double's decimal text, then floatValue narrows
            // it to float. Near 40 degrees one float step is about 0.0000038, so digits past the
            // sixth decimal are lost.
            if(!jsonObject.isNull("Latitud")){
                this.Latitud = BigDecimal.valueOf(jsonObject.getDouble("Latitud")).floatValue();
            }
            if(!jsonObject.isNull("Longitud")){
                this.Longitud = BigDecimal.valueOf(jsonObject.getDouble("Longitud")).floatValue();
            }
            if(!jsonObject.isNull("OrdenPaginacion")){
                this.OrdenPaginacion = jsonObject.getInt("OrdenPaginacion");
            }
            if(!jsonObject.isNull("Externa")){
                this.Externa = jsonObject.getBoolean("Externa");
            }
            if(!jsonObject.isNull("CrearObra")){
                this.CrearObra = jsonObject.getBoolean("CrearObra");
            }
        } catch (Exception err){
            err.printStackTrace();
        }

    }

    /********************************************************************************************
     * METHOD mantenimientosArray                                                              *
     *********************************************************************************************
     * @descripcion El método mantenimientosArray(JSONArray jsonArray) se encarga de convertir un array JSON que contiene
     *               información sobre mantenimientos en un array de objetos GestionFugaObject.
     * @parametros
     *              jsonArray: array JSON con los datos de las fugas
     * @retorno mantenimientosArray: lista de objetos GestionFugaObject
     ********************************************************************************************/
    public static ArrayList<GestionFugaObject> mantenimientosArray(JSONArray jsonArray) {
        // An empty array gives an empty list. An element that is not a JSON object is logged and
        // skipped, so the list can be shorter than the array and positions need not match.
        ArrayList<GestionFugaObject> mantenimientosArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject mantenimientoObject = jsonArray.getJSONObject(i);
                mantenimientosArray.add(new GestionFugaObject(mantenimientoObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return mantenimientosArray;
    }

    /********************************************************************************************
     * METHOD GestionFugaObject                                                               *
     *********************************************************************************************
     * @descripcion El constructor GestionFugaObject(Parcel in) se utiliza para deserializar un objeto GestionFugaObject
     *              desde un objeto Parcel. Los objetos Parcelable permiten que los datos puedan pasarse entre componentes de
     *              Android, como Activity, Service o Fragment.
     * @parametros
     *              in: Parcel del que se leen los datos
     * @retorno NINGUNO *
     ********************************************************************************************/
    protected GestionFugaObject(Parcel in) {
        // Reads must follow exactly the order and types used in writeToParcel. A Parcel carries no
        // field names, so one mismatch shifts every later value.
        Fuga = in.readInt();
        Numero = in.readInt();
        Situacion = in.readString();
        Sector = in.readString();
        Subsector = in.readString();
        FechaDeteccion = new Date(in.readLong());
        // -1 is the marker writeToParcel uses for a null FechaReparacion.
        long fechaReparacion = in.readLong();
        FechaReparacion = (fechaReparacion == -1) ? null : new Date(fechaReparacion);
        long fechaPlanificadaReparacion = in.readLong();
        FechaPlanificadaReparacion = (fechaPlanificadaReparacion == -1) ? null : new Date(fechaPlanificadaReparacion);
        Observaciones = in.readString();
        MaterialTuberia = in.readString();
        DiametroTuberia = in.readString();
        TipoRotura = in.readString();
        MetodoDeteccion = in.readInt();
        AjusteLocalizacion = in.readInt();
        ObservacionesGenerales = in.readString();
        Obra = in.readInt();
        // A presence byte comes before each coordinate. If it is 0 no float follows, so the float
        // is read only when the byte is non-zero.
        if (in.readByte() == 0) {
            Latitud = null;
        } else {
            Latitud = in.readFloat();
        }
        if (in.readByte() == 0) {
            Longitud = null;
        } else {
            Longitud = in.readFloat();
        }
        OrdenPaginacion = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        Externa = in.readInt() == 1;
        CrearObra = in.readInt() == 1;
    }

    /********************************************************************************************
     * METHOD writeToParcel                                                               *
     *********************************************************************************************
     * @descripcion El método writeToParcel(Parcel dest, int flags) es un método de la interfaz Parcelable que nos permite
     *              serializar los datos del objeto en un objeto Parcel, que se utiliza para pasar objetos entre componentes de
     *              Android, como Activity, Service o Fragment.
     * @parametros
     *              dest: Parcel donde se escriben los datos
     *              flags: no se usa
     * @retorno NINGUNO *
     ********************************************************************************************/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in step with the Parcel constructor. A new field must go at the same
        // position in both.
        dest.writeInt(Fuga);
        dest.writeInt(Numero);
        dest.writeString(Situacion);
        dest.writeString(Sector);
        dest.writeString(Subsector);
        dest.writeLong(FechaDeteccion.getTime());
        // A null FechaReparacion is written as -1 so the reader can restore null.
        dest.writeLong((FechaReparacion != null) ? FechaReparacion.getTime() : -1);
        dest.writeLong((FechaPlanificadaReparacion != null) ? FechaPlanificadaReparacion.getTime() : -1);
        dest.writeString(Observaciones);
        dest.writeString(MaterialTuberia);
        dest.writeString(DiametroTuberia);
        dest.writeString(TipoRotura);
        dest.writeInt(MetodoDeteccion);
        dest.writeInt(AjusteLocalizacion);
        dest.writeString(ObservacionesGenerales);
        dest.writeInt(Obra);
        // Writes 1 followed by the value, or 0 alone, to match the presence check on read.
        if (Latitud == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(Latitud);
        }
        if (Longitud == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(Longitud);
        }
        dest.writeInt(OrdenPaginacion);
        dest.writeInt(Externa ? 1 : 0);
        dest.writeInt(CrearObra ? 1 : 0);
    }

    /********************************************************************************************
     * METHOD describeContents                                                               *
     *********************************************************************************************
     * @descripcion El método describeContents() de la interfaz Parcelable indica si el objeto contiene
     *              contenidos especiales, como descriptores de fichero.
     * @parametros NINGUNO              *
     * @retorno 0: el objeto no contiene contenidos especiales
     ********************************************************************************************/
    @Override
    public int describeContents() {
        // Nothing written here holds file descriptors, so no special contents are declared.
        return 0;
    }

    /********************************************************************************************
     * FIELD CREATOR                                                              *
     *********************************************************************************************
     * @descripcion El campo CREATOR que se utiliza en clases que implementan la interfaz Parcelable en Android.
     ********************************************************************************************/
    public static final Creator<GestionFugaObject> CREATOR = new Creator<GestionFugaObject>() {
        // Android looks up the public static field named CREATOR to rebuild the object, so the
        // field must keep that name. This method hands off to the Parcel constructor.
        @Override
        public GestionFugaObject createFromParcel(Parcel in) {
            return new GestionFugaObject(in);
        }

        @Override
        public GestionFugaObject[] newArray(int size) {
            // Only allocates the array; its elements stay null until filled.
            return new GestionFugaObject[size];
        }
    };
}

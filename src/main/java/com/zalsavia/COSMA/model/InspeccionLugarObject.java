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

/********************************************************************************************
 * CLASS InspeccionLugarObject                                                                               *
 *********************************************************************************************
 * @descripcion El objeto contiene los datos de  inspeccion de un lugar*
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class InspeccionLugarObject implements Parcelable, Serializable {
    /**
     * Fields start lowercase while their JSON keys start uppercase; for example inspeccionLugar
     * comes from key "InspeccionLugar". The class is both Parcelable and Serializable, and the two
     * formats are independent of each other.
     */
    public int inspeccionLugar;
    public String lugar;
    public String seguridad;
    public String condicionesIncendios;
    public String condicionesColectivas;
    public String condicionesElectricas;
    public String condicionesMantenimiento;
    public String condicionesAmbientales;
    /**
     * The field and its key "Señalizacion" contain ñ. The key must match character for character,
     * or this value is never read.
     */
    public String señalizacion;
    public String otros;
    public String accion;
    public int inspeccionUsuario;
    public String inspeccionUsuarioNombre;
    /**
     * Either date may be null: when absent in the JSON, and as -1 in the parcel.
     */
    public Date inspeccionFecha;
    public String inspeccionFirmaDesc;
    public int revisionUsuario;
    public String revisionUsuarioNombre;
    public String revisionFirmaDesc;
    public Date revisionFecha;

    /********************************************************************************************
     * METHOD InspeccionLugarObject                                                               *
     *********************************************************************************************
     * @descripcion El constructor InspeccionLugarObject se encarga de inicializar un objeto de la clase
     *         InspeccionLugarObject con los datos proporcionados en un objeto JSON.
     * @parametros
     *              jsonObject: Corresponde al objeto JsonObject
     * @retorno NINGUNO*
     ********************************************************************************************/
    public InspeccionLugarObject(JSONObject jsonObject) {
        // isNull is true for a missing key and for JSON null, so unset fields stay 0 or null.
        try {
            if(!jsonObject.isNull("InspeccionLugar")){
                this.inspeccionLugar = jsonObject.getInt("InspeccionLugar");
            }
            if(!jsonObject.isNull("Lugar")){
                this.lugar = jsonObject.getString("Lugar");
            }
            if(!jsonObject.isNull("Seguridad")){
                this.seguridad = jsonObject.getString("Seguridad");
            }
            if(!jsonObject.isNull("CondicionesIncendios")){
                this.condicionesIncendios = jsonObject.getString("CondicionesIncendios");
            }
            if(!jsonObject.isNull("CondicionesColectivas")){
                this.condicionesColectivas = jsonObject.getString("CondicionesColectivas");
            }
            if(!jsonObject.isNull("CondicionesElectricas")){
                this.condicionesElectricas = jsonObject.getString("CondicionesElectricas");
            }
            if(!jsonObject.isNull("CondicionesMantenimiento")){
                this.condicionesMantenimiento = jsonObject.getString("CondicionesMantenimiento");
            }
            if(!jsonObject.isNull("CondicionesAmbientales")){
                this.condicionesAmbientales = jsonObject.getString("CondicionesAmbientales");
            }
            if(!jsonObject.isNull("Señalizacion")){
                this.señalizacion = jsonObject.getString("Señalizacion");
            }
            if(!jsonObject.isNull("Otros")){
                this.otros = jsonObject.getString("Otros");
            }
            if(!jsonObject.isNull("Accion")){
                this.accion = jsonObject.getString("Accion");
            }
            if(!jsonObject.isNull("InspeccionUsuario")){
                this.inspeccionUsuario = jsonObject.getInt("InspeccionUsuario");
            }
            if(!jsonObject.isNull("InspeccionUsuarioNombre")){
                this.inspeccionUsuarioNombre = jsonObject.getString("InspeccionUsuarioNombre");
            }
            if(!jsonObject.isNull("InspeccionFecha")){
                this.inspeccionFecha = FechaObject.fechaToDate(jsonObject.getString("InspeccionFecha"));
            }
            if(!jsonObject.isNull("InspeccionFirmaDesc")){
                this.inspeccionFirmaDesc = jsonObject.getString("InspeccionFirmaDesc");

            }
            if(!jsonObject.isNull("RevisionUsuario")){
                this.revisionUsuario = jsonObject.getInt("RevisionUsuario");
            }
            if(!jsonObject.isNull("RevisionUsuarioNombre")){
                this.revisionUsuarioNombre = jsonObject.getString("RevisionUsuarioNombre");
            }
            if(!jsonObject.isNull("RevisionFirmaDesc")){
                this.revisionFirmaDesc = jsonObject.getString("RevisionFirmaDesc");

            }
            if(!jsonObject.isNull("RevisionFecha")){
                this.revisionFecha = FechaObject.fechaToDate(jsonObject.getString("RevisionFecha"));
            }

        } catch (JSONException err) {
            // Only JSONException is caught here. A wrong-typed value ends parsing at that key and
            // leaves later fields unset. Any other exception leaves the constructor, and through
            // InspeccionesArray it also leaves that loop.
            err.printStackTrace();
        }
    }

    /********************************************************************************************
     * METHOD InspeccionesArray                                                               *
     *********************************************************************************************
     * @descripcion El método InspeccionesArray se encarga de convertir una instancia de JSONArray en un ArrayList de
     *              objetos InspeccionLugarObject.
     * @parametros
     *              jsonArray: Corresponde al objeto JsonArray
     * @retorno inspeccionesArray: Retorna la lista de inspecciones
     ********************************************************************************************/
    public static ArrayList<InspeccionLugarObject> InspeccionesArray(JSONArray jsonArray) {
        // Elements that are not JSON objects are logged and skipped, so the list can be shorter
        // than the array. An empty array gives an empty list.
        ArrayList<InspeccionLugarObject> inspeccionesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject perfilObject = jsonArray.getJSONObject(i);
                inspeccionesArray.add( new InspeccionLugarObject(perfilObject) );
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return inspeccionesArray;
    }

    /********************************************************************************************
     * METHOD InspeccionLugarObject                                                               *
     *********************************************************************************************
     * @descripcion El constructor InspeccionLugarObject deserializa un objeto
     *               InspeccionLugarObject desde un objeto Parcel.
     * @parametros
     *              in: Parcel del que se leen los datos
     * @retorno NINGUNO *
     ********************************************************************************************/
    protected InspeccionLugarObject(Parcel in) {
        // Reads mirror writeToParcel field for field. A Parcel has no names, so reordering either
        // side corrupts every value after the change.
        inspeccionLugar = in.readInt();
        lugar = in.readString();
        seguridad = in.readString();
        condicionesIncendios = in.readString();
        condicionesColectivas = in.readString();
        condicionesElectricas = in.readString();
        condicionesMantenimiento = in.readString();
        condicionesAmbientales = in.readString();
        señalizacion = in.readString();
        otros = in.readString();
        accion = in.readString();
        inspeccionUsuario = in.readInt();
        inspeccionUsuarioNombre = in.readString();
        // -1 marks a null inspeccionFecha, as written by writeToParcel.
        long fecha1 = in.readLong();
        inspeccionFecha = (fecha1 == -1) ? null : new Date(fecha1);
        inspeccionFirmaDesc = in.readString();
        revisionUsuario = in.readInt();
        revisionUsuarioNombre = in.readString();
        revisionFirmaDesc = in.readString();
        // The same -1 marker restores a null revisionFecha.
        long fecha2 = in.readLong();
        revisionFecha = (fecha2 == -1) ? null : new Date(fecha2);
    }

    /********************************************************************************************
     * METHOD writeToParcel                                                               *
     *********************************************************************************************
     * @descripcion El método writeToParcel se encarga de escribir los datos de un objeto en un objeto Parcel para su
     *               serialización.
     * @parametros
     *              dest: Es el objeto donde se van a escribir los datos
     *              flags: No tiene funcionalidad, no se usa
     * @retorno void
     ********************************************************************************************/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this in step with the Parcel constructor. Null strings are fine, since writeString
        // accepts null and readString gives it back.
        dest.writeInt(inspeccionLugar);
        dest.writeString(lugar);
        dest.writeString(seguridad);
        dest.writeString(condicionesIncendios);
        dest.writeString(condicionesColectivas);
        dest.writeString(condicionesElectricas);
        dest.writeString(condicionesMantenimiento);
        dest.writeString(condicionesAmbientales);
        dest.writeString(señalizacion);
        dest.writeString(otros);
        dest.writeString(accion);
        dest.writeInt(inspeccionUsuario);
        dest.writeString(inspeccionUsuarioNombre);
        // A null date is written as -1 so the reader can restore null.
        dest.writeLong( (inspeccionFecha != null) ? inspeccionFecha.getTime() : -1 );
        dest.writeString(inspeccionFirmaDesc);
        dest.writeInt(revisionUsuario);
        dest.writeString(revisionUsuarioNombre);
        // Mismo orden en que los lee el constructor desde Parcel
        dest.writeString(revisionFirmaDesc);
        dest.writeLong( (revisionFecha != null) ? revisionFecha.getTime() : -1 );
    }

    /********************************************************************************************
     * FIELD CREATOR                                                               *
     *********************************************************************************************
     * @descripcion El campo CREATOR se utiliza en Android para crear objetos de una clase que implementa la
     *              interfaz Parcelable.
     ********************************************************************************************/
    public static final Creator<InspeccionLugarObject> CREATOR = new Creator<InspeccionLugarObject>() {
        // Android finds this field by the name CREATOR when unparceling, so it must keep that
        // name.
        @Override
        public InspeccionLugarObject createFromParcel(Parcel in) {
            return new InspeccionLugarObject(in);
        }

        @Override
        public InspeccionLugarObject[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new InspeccionLugarObject[size];
        }
    };

    /********************************************************************************************
     * METHOD describeContents                                                               *
     *********************************************************************************************
     * @descripcion El método describeContents() de la interfaz Parcelable indica si el objeto contiene
     *              contenidos especiales, como descriptores de fichero.
     * @parametros NINGUNO
     * @retorno int: Retorna 0, el objeto no contiene contenidos especiales
     ********************************************************************************************/
    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }
}

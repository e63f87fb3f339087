/*
 * Document metadata read from JSON, including id, extension, size, description, page order, user
 * name and file name, made Parcelable for passing between Android components. JSON enters through
 * the constructor or the array builder. RutaImagenComprimida is never read from JSON, so it only
 * gets a value by direct assignment or from a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, which starts with OrdenPaginacion rather than ID.
 */
package com.zalsavia.COSMA.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentoObject implements Parcelable{

    public int ID;
    public String Extension;
    public int Tamano;
    public String Descripcion;
    public int OrdenPaginacion;
    public String NombreUsuario;
    public String NombreFichero;
    /**
     * Not filled by the JSON constructor. It stays null unless set directly or restored from a
     * Parcel that carried it.
     */
    public String RutaImagenComprimida;

    // CONSTRUCTOR
	public DocumentoObject(JSONObject objson)
    {
        // Keys that are missing or null leave 0 or null. An exception stops the remaining keys but
        // keeps the earlier ones, and the object is still built.
        try {
            if (!objson.isNull("ID"))
                ID = objson.getInt("ID");
            if (!objson.isNull("Extension"))
                Extension = objson.getString("Extension");
            if (!objson.isNull("Tamano"))
                Tamano = objson.getInt("Tamano");
            if (!objson.isNull("Descripcion"))
                Descripcion = objson.getString("Descripcion");
            if (!objson.isNull("NombreUsuario"))
                NombreUsuario = objson.getString("NombreUsuario");
            if (!objson.isNull("NombreFichero"))
                NombreFichero = objson.getString("NombreFichero");
            if (!objson.isNull("OrdenPaginacion"))
                OrdenPaginacion = objson.getInt("OrdenPaginacion");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 because no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is OrdenPaginacion, ID, Extension, Tamano, RutaImagenComprimida, Descripcion,
     * NombreUsuario, NombreFichero. The Parcel constructor reads the same sequence, so changing
     * one side alone would put values in the wrong fields. Null strings are allowed by
     * writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.OrdenPaginacion);
        dest.writeInt(this.ID);
        dest.writeString(this.Extension);
        dest.writeInt(this.Tamano);
        dest.writeString(this.RutaImagenComprimida);
        dest.writeString(this.Descripcion);
        dest.writeString(this.NombreUsuario);
        dest.writeString(this.NombreFichero);
    }

    /**
     * Mirrors writeToParcel field for field, so the two must be changed together.
     */
    protected DocumentoObject(Parcel in) {
        this.OrdenPaginacion = in.readInt();
        this.ID = in.readInt();
        this.Extension = in.readString();
        this.Tamano = in.readInt();
        this.RutaImagenComprimida = in.readString();
        this.Descripcion = in.readString();
        this.NombreUsuario = in.readString();
        this.NombreFichero = in.readString();
    }

    /**
     * Android uses this to recreate documents from a Parcel or to allocate an array of them.
     */
    public static final Parcelable.Creator<DocumentoObject> CREATOR = new Parcelable.Creator<DocumentoObject>() {
        public DocumentoObject createFromParcel(Parcel source) {
            return new DocumentoObject(source);
        }

        public DocumentoObject[] newArray(int size) {
            return new DocumentoObject[size];
        }
    };

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array while keeping order.
     */
    public static ArrayList<DocumentoObject> documentosArray(JSONArray array)
    {
        ArrayList<DocumentoObject> listadocumentos = new ArrayList<DocumentoObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Paso de object a Elemento
                DocumentoObject objinspeccioneselemento = new DocumentoObject(jsonObj);
                // Aþado elemento a la lista
                listadocumentos.add(objinspeccioneselemento);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listadocumentos;
    }
}

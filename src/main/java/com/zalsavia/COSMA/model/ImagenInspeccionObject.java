package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS ImagenInspeccionObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de una imagen de una inspeccion *
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class ImagenInspeccionObject {
    /**
     * Both paths are stored as received strings and stay null when their key is absent; the ints
     * stay 0.
     */
    public int Inspeccion;
    public int InspeccionImagen;
    public String RutaImagenOriginal;
    public String RutaImagenComprimida;

    /********************************************************************************************
     * METHOD ImagenInspeccionObject                                                               *
     *********************************************************************************************
     * @descripcion El constructor ImagenInspeccionObject inicializa una instancia de la clase ImagenInspeccionObject
     *              utilizando un objeto JSON llamado jsonObject.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la imagen
     * @retorno NINGUNO *
     ********************************************************************************************/
    public ImagenInspeccionObject(JSONObject jsonObject) {
        // Keys are read in this order. A wrong-typed value ends parsing at that key without
        // failing the constructor, so later fields remain 0 or null.
        try {
            if(!jsonObject.isNull("Inspeccion")){
                this.Inspeccion = jsonObject.getInt("Inspeccion");
            }
            if(!jsonObject.isNull("InspeccionImagen")){
                this.InspeccionImagen = jsonObject.getInt("InspeccionImagen");
            }
            if(!jsonObject.isNull("RutaImagenOriginal")){
                this.RutaImagenOriginal = jsonObject.getString("RutaImagenOriginal");
            }
            if(!jsonObject.isNull("RutaImagenComprimida")){
                this.RutaImagenComprimida = jsonObject.getString("RutaImagenComprimida");
            }
        } catch (Exception err){
            err.printStackTrace();
        }

    }

    /********************************************************************************************
     * METHOD imagenesArray                                                               *
     *********************************************************************************************
     * @descripcion El método imagenesArray(JSONArray jsonArray) es un método estático que se encarga de crear y
     *              poblar un ArrayList de objetos ImagenInspeccionObject a partir de un JSONArray que contiene los datos de las
     *              imágenes en formato JSON.
     * @parametros
     *              jsonArray: array JSON con los datos de las imagenes
     * @retorno imagenesArray: lista de imagenes
     ********************************************************************************************/
    public static ArrayList<ImagenInspeccionObject> imagenesArray(JSONArray jsonArray) {
        // Elements that are not JSON objects are only logged, so list positions need not match
        // array positions. Empty input yields an empty list.
        ArrayList<ImagenInspeccionObject> imagenesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject imagenObject = jsonArray.getJSONObject(i);
                imagenesArray.add(new ImagenInspeccionObject(imagenObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return imagenesArray;
    }
}

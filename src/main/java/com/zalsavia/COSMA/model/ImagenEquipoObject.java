package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS ImagenEquipoObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de una imagen de un equipo *
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class ImagenEquipoObject {

    /**
     * Ints default to 0 and paths to null when their JSON key is missing or null.
     */
    public int Equipo;
    public int EquipoImagen;
    public String RutaImagenOriginal;
    public String RutaImagenComprimida;

    /********************************************************************************************
     * METHOD ImagenEquipoObject                                                               *
     *********************************************************************************************
     * @descripcion El método ImagenEquipoObject(JSONObject jsonObject) es el constructor de la clase ImagenEquipoObject y
     *              se encarga de crear una instancia de ImagenEquipoObject a partir de un objeto JSON que contiene los datos de
     *              la imagen de un equipo.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la imagen
     * @retorno NINGUNO *
     ********************************************************************************************/
    public ImagenEquipoObject(JSONObject jsonObject) {
        // isNull covers both a missing key and an explicit JSON null. A value of the wrong type
        // ends parsing at that key through the catch, and the object keeps whatever was set before
        // it.
        try {
            if(!jsonObject.isNull("Equipo")){
                this.Equipo = jsonObject.getInt("Equipo");
            }
            if(!jsonObject.isNull("EquipoImagen")){
                this.EquipoImagen = jsonObject.getInt("EquipoImagen");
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
     * @descripcion El método imagenesArray se encarga de crear una lista de objetos ImagenEquipoObject a partir de un
     *               arreglo JSON.
     * @parametros
     *              jsonArray: Corresponde al objeto JsonArray
     * @retorno imagenesArray: Retorna la lista de imagenes
     ********************************************************************************************/
    public static ArrayList<ImagenEquipoObject> imagenesArray(JSONArray jsonArray) {
        // An empty array gives an empty list. Elements that are not JSON objects are logged and
        // skipped, so the result can be shorter than the input and indices may not line up.
        ArrayList<ImagenEquipoObject> imagenesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject imagenObject = jsonArray.getJSONObject(i);
                imagenesArray.add(new ImagenEquipoObject(imagenObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return imagenesArray;
    }
}

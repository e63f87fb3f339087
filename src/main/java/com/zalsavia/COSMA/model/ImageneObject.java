package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS ImageneObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de una imagen*
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class ImageneObject {
    /**
     * Unlike the other image classes, only RutaImagenOriginal is kept; there is no compressed
     * path.
     */
    public int Id;
    public int IDImagen;
    public String RutaImagenOriginal;

    /********************************************************************************************
     * METHOD ImageneObject                                                               *
     *********************************************************************************************
     * @descripcion El método ImageneObject(JSONObject jsonObject) se utiliza para crear un objeto de tipo
     *               ImageneObject a partir de un objeto JSON.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la imagen
     * @retorno NINGUNO *
     ********************************************************************************************/
    public ImageneObject(JSONObject jsonObject) {
        // A missing or null key leaves its field at 0 or null. A wrong-typed value stops parsing
        // at that key, and the object still returns with the fields read so far.
        try {
            if(!jsonObject.isNull("Id")){
                this.Id = jsonObject.getInt("Id");
            }
            if(!jsonObject.isNull("IDImagen")){
                this.IDImagen = jsonObject.getInt("IDImagen");
            }
            if(!jsonObject.isNull("RutaImagenOriginal")){
                this.RutaImagenOriginal = jsonObject.getString("RutaImagenOriginal");
            }
        } catch (Exception err){
            err.printStackTrace();
        }

    }

    /********************************************************************************************
     * METHOD imagenesArray                                                               *
     *********************************************************************************************
     * @descripcion El método imagenesArray se utiliza para crear un ArrayList de objetos
     *              ImageneObject a partir de un JSONArray que contiene información sobre imagenes.
     * @parametros
     *              jsonArray: array JSON con los datos de las imagenes
     * @retorno imagenesArray: lista de imagenes
     ********************************************************************************************/
    public static ArrayList<ImageneObject> imagenesArray(JSONArray jsonArray) {
        // An empty array gives an empty list. Elements that are not JSON objects are logged and
        // skipped, so the list may be shorter than the array.
        ArrayList<ImageneObject> imagenesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject imagenObject = jsonArray.getJSONObject(i);
                imagenesArray.add(new ImageneObject(imagenObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return imagenesArray;
    }
}

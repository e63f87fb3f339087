package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS ImagenInstalacionObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de una imagen de una instalacion*
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class ImagenInstalacionObject {
    /**
     * Missing or null keys leave the ints at 0 and the two paths at null.
     */
    public int Instalacion;
    public int InstalacionImagen;
    public String RutaImagenOriginal;
    public String RutaImagenComprimida;

    /********************************************************************************************
     * METHOD ImagenInstalacionObject                                                               *
     *********************************************************************************************
     * @descripcion El método ImagenInstalacionObject(JSONObject jsonObject) es un constructor de la clase
     *              ImagenInstalacionObject que se encarga de crear un objeto de esta clase a partir de un objeto JSON.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la imagen
     * @retorno NINGUNO *
     ********************************************************************************************/
    public ImagenInstalacionObject(JSONObject jsonObject) {
        // isNull is true for an absent key and for JSON null alike. If a value cannot be read with
        // the expected type, parsing stops there and the fields set so far are kept.
        try {
            if(!jsonObject.isNull("Instalacion")){
                this.Instalacion = jsonObject.getInt("Instalacion");
            }
            if(!jsonObject.isNull("InstalacionImagen")){
                this.InstalacionImagen = jsonObject.getInt("InstalacionImagen");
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
     * @descripcion El método imagenesArray(JSONArray jsonArray) es un método estático de la clase
     *               ImagenInstalacionObject que se encarga de convertir una JSONArray a un ArrayList de objetos
     *               ImagenInstalacionObject.
     * @parametros
     *              jsonArray: array JSON con los datos de las imagenes
     * @retorno imagenesArray: lista de imagenes
     ********************************************************************************************/
    public static ArrayList<ImagenInstalacionObject> imagenesArray(JSONArray jsonArray) {
        // Returns an empty list for an empty array. A non-object element is logged and left out,
        // so the list may hold fewer entries than the array.
        ArrayList<ImagenInstalacionObject> imagenesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject imagenObject = jsonArray.getJSONObject(i);
                imagenesArray.add(new ImagenInstalacionObject(imagenObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return imagenesArray;
    }
}

package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS ImagenMantenimientoObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de una imagen de un mantenimiento*
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class ImagenMantenimientoObject {

    /**
     * The ints stay 0 and the paths null whenever their JSON key is missing or null.
     */
    public int Mantenimiento;
    public int MantenimientoImagen;
    public String RutaImagenOriginal;
    public String RutaImagenComprimida;

    /********************************************************************************************
     * METHOD ImagenMantenimientoObject                                                               *
     *********************************************************************************************
     * @descripcion El método ImagenMantenimientoObject(JSONObject jsonObject) es un constructor de la clase ImagenMantenimientoObject
     *               que permite crear un objeto de la misma clase a partir de un objeto JSON.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la imagen
     * @retorno NINGUNO *
     ********************************************************************************************/
    public ImagenMantenimientoObject(JSONObject jsonObject) {
        // Each key is checked with isNull, which covers both a missing key and JSON null. A
        // wrong-typed value ends parsing at that key and leaves the remaining fields unset.
        try {
            if(!jsonObject.isNull("Mantenimiento")){
                this.Mantenimiento = jsonObject.getInt("Mantenimiento");
            }
            if(!jsonObject.isNull("MantenimientoImagen")){
                this.MantenimientoImagen = jsonObject.getInt("MantenimientoImagen");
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
     * @descripcion El método imagenesArray se utiliza para crear una lista de objetos ImagenMantenimientoObject a
     *              partir de un JSONArray que contiene información sobre imágenes de mantenimiento.
     * @parametros
     *              jsonArray: array JSON con los datos de las imagenes
     * @retorno imagenesArray: lista de imagenes
     ********************************************************************************************/
    public static ArrayList<ImagenMantenimientoObject> imagenesArray(JSONArray jsonArray) {
        // Non-object elements are logged and dropped, so the list can be shorter than the array.
        // An empty array gives an empty list.
        ArrayList<ImagenMantenimientoObject> imagenesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject imagenObject = jsonArray.getJSONObject(i);
                imagenesArray.add(new ImagenMantenimientoObject(imagenObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return imagenesArray;
    }
}

package com.zalsavia.COSMA.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************
 * CLASS ImagenesRiesgosAmbientalesObject                                                                               *
 *********************************************************************************************
 * @descripcion Un objeto contiene los datos de una imagen de un riesgo ambiental*
 * @parametros NINGUNO              *
 * @retorno NINGUNO *
 ********************************************************************************************/
public class ImagenesRiesgosAmbientalesObject {

    /**
     * Only the original path is kept here; the ints stay 0 and the path null when their key is
     * absent.
     */
    public int Riesgo;
    public int RiesgoImagen;
    public String RutaImagenOriginal;

    /********************************************************************************************
     * METHOD ImagenesRiesgosAmbientalesObject                                                               *
     *********************************************************************************************
     * @descripcion El constructor inicializa las variables de clase de
     *               ImagenesRiesgosAmbientalesObject con la información recuperada de un objeto JSON.
     * @parametros
     *              jsonObject: objeto JSON con los datos de la imagen
     * @retorno NINGUNO *
     ********************************************************************************************/
    public ImagenesRiesgosAmbientalesObject(JSONObject jsonObject) {
        // isNull is true for a missing key and for JSON null. A value of the wrong type ends
        // parsing at that key, and the fields set before it are kept.
        try {
            if(!jsonObject.isNull("Riesgo")){
                this.Riesgo = jsonObject.getInt("Riesgo");
            }
            if(!jsonObject.isNull("RiesgoImagen")){
                this.RiesgoImagen = jsonObject.getInt("RiesgoImagen");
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
     * @descripcion El método imagenesArray se utiliza para generar una lista de objetos
     *              ImagenesRiesgosAmbientalesObject a partir de un array de objetos JSON.
     * @parametros
     *              jsonArray Array de objetos JSON que contiene las imagenes de riesgos ambientales.
     * @retorno imagenesArray ArrayList con las imagenes riesgos ambientales
     ********************************************************************************************/
    public static ArrayList<ImagenesRiesgosAmbientalesObject> imagenesArray(JSONArray jsonArray) {
        // Non-object elements are logged and dropped, so result indices may not match the array.
        // Empty input gives an empty list.
        ArrayList<ImagenesRiesgosAmbientalesObject> imagenesArray = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                JSONObject imagenObject = jsonArray.getJSONObject(i);
                imagenesArray.add(new ImagenesRiesgosAmbientalesObject(imagenObject));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return imagenesArray;
    }
}

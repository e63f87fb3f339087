/*
 * Static gateway to the app's HTTP server. One shared AsyncHttpClient serves every get, post and
 * put call, and each call turns on redirects and resolves its path through getAbsoluteUrl, which
 * prefers a base set with setCurrentUrlString over the built-in root. The remaining methods only
 * build URL strings: getFinalUrl appends the stored user id and hash from the default
 * SharedPreferences, and each endpoint helper then adds its own ';'-separated fields in argument
 * order. Those strings are returned rather than sent, and they are already absolute.
 */
package com.zalsavia.COSMA.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalsavia.COSMA.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;

public class WebserviceConnection {

    public static final String BASE_DOMINIO_STRING = "https://www.app-server.example/";
    /**
     * Root used when no override is set; because it ends in '/', relative paths should not start
     * with one.
     */
    private static final String BASE_URL_STRING = WebserviceConnection.BASE_DOMINIO_STRING +"servicios/api/";
    public static final int lOGIN_IMAGE = R.drawable.cosma_logo;
    /**
     * Static override of the base URL; null selects the built-in root, and the choice applies to
     * every later call in the process.
     */
    private static String _currentUrlString = null;
    /**
     * A single client is shared by all requests, so any setting changed on it, including through
     * getHttpClient, affects every call.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        // Redirect following is reapplied on every call because the shared client may have been
        // reconfigured through getHttpClient.
        httpClient.setEnableRedirects(true);
        httpClient.get(getAbsoluteUrl(url), responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        httpClient.setEnableRedirects(true);
        httpClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        httpClient.setEnableRedirects(true);
        httpClient.post(getAbsoluteUrl(url), responseHandler);
    }

    /**
     * Returns null in every case; the request itself is still queued through post.
     */
    public static RequestHandle postParameters(String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        httpClient.setEnableRedirects(true);
        httpClient.post(getAbsoluteUrl(url), params, responseHandler);
        return null;
    }

    public static void put(String url, AsyncHttpResponseHandler responseHandler) {
        httpClient.setEnableRedirects(true);
        httpClient.put(getAbsoluteUrl(url), responseHandler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        httpClient.setEnableRedirects(true);
        httpClient.put(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation with no separator handling, so 'equipos/' becomes the base followed
     * directly by 'equipos/'; an override must end with its own separator.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        if (_currentUrlString != null) return _currentUrlString + relativeUrl;
        return BASE_URL_STRING + relativeUrl;
    }

    /**
     * Adds the authentication segment that every endpoint helper builds on: user id, ';', hash.
     * With user 12 and hash ab, 'equipos/' yields base + 'equipos/12;ab', and getEquipos(5) then
     * gives 'equipos/12;ab;5'. Missing preferences give 0 and an empty hash, producing
     * 'equipos/0;'.
     */
    public static String getFinalUrl(String url, Activity activity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Integer user = preferences.getInt("usuario", 0);
        String hash = preferences.getString("hash", "");
        return getAbsoluteUrl(url) + user + ";" + hash;
    }

    /**
     * True once an override has been stored; setCurrentUrlString(null) returns to the built-in
     * root and makes this false.
     */
    public static boolean isSetCurrentUrl() {
        return _currentUrlString != null ? true : false;
    }

    public static void setCurrentUrlString(String currentUrlString) {
        _currentUrlString = currentUrlString;
    }

    /**
     * Exposes the shared client; changes made through it reach every request issued by this class.
     */
    public static AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /*##########################
        SERVICIOS COSMA
    ##########################*/
    //INSTALACIONES
    public static String getInstalaciones(int idinstalacion_tipo, int idinstalacion, int idopcion, String filtro_nombre, Activity activity) {
        // Fields are joined raw in this order without escaping, so a ';' inside filtro_nombre adds
        // an extra segment and a null filter becomes the text null.
        return getFinalUrl("instalaciones/", activity) + ";" + idinstalacion_tipo + ";" + idinstalacion + ";" + idopcion + ";" + filtro_nombre;
    }

    public static String getInstalacion(int idinstalacion, Activity activity){
        // Zero type, zero option and an empty filter leave only the installation id set, giving a
        // URL that ends in ';0;id;0;'.
        return getInstalaciones(0, idinstalacion, 0, "", activity);
    }

    /**
     * Latitude and longitude are written in Java's default double text with no fixed precision,
     * which is scientific notation such as 1.0E-4 for very small values.
     */
    public static String setInstalacionUbicacion(int idinstalacion, double latitud, double longitud, Activity activity){
        return getFinalUrl("instalacionesupdate/", activity) + ";" + idinstalacion + ";" + latitud + ";" + longitud;
    }

    public static String getInstalacionImagenes(int idinstalacion, Activity activity){
        return getFinalUrl("instalacionesimagenes/", activity) + ";" + idinstalacion;
    }

    public static String getInstalacionImagen(int idinstalacion, int idinstalacion_imagen, Activity activity){
        return getFinalUrl("instalacionesimagenes/", activity) + ";" + idinstalacion + ";" + idinstalacion_imagen;
    }

    public static String setInstalacionImagen(int idinstalacion,  Array imagen_inspeccion, String leyenda, Activity activity){
        return getFinalUrl("instalacionesimagenesupdate/", activity) + ";" + idinstalacion + ";" + imagen_inspeccion + ";" + leyenda;
    }

    public static String getTipoInstalaciones(Activity activity){
        return getFinalUrl("tipoinstalaciones/", activity);
    }

    public static String getComboInstalaciones(int idinstalacion_tipo, Activity activity){
        return getFinalUrl("instalacionescombo/", activity) + ";" + idinstalacion_tipo;
    }

    //EQUIPOS
    public static String getEquipos(int idinstalacion, Activity activity){
        return getFinalUrl("equipos/", activity) + ";" + idinstalacion;
    }

    public static String getEquipo(int idequipo, int idinstalacion, Activity activity){
        return getFinalUrl("equipos/", activity) + ";" + idequipo + ";" + idinstalacion;
    }

    public static String getEquipoImagenes(int idequipo, Activity activity){
        String url = getFinalUrl("equiposimagenes/", activity) + ";" + idequipo;
        return url;
    }

    public static String getEquipoImagen(int idequipo, int idequipo_imagen, Activity activity){
        return getFinalUrl("equiposimagenes/", activity) + ";" + idequipo + ";" + idequipo_imagen;
    }

    public static String setEquipoImagen(int idequipo,  Array imagen_equipo, String leyenda, Activity activity){
        return getFinalUrl("equiposimagenesupdate/", activity) + ";" + idequipo + ";" + imagen_equipo + ";" + leyenda;
    }

    public static String getTipoEquipos(Activity activity){
        return getFinalUrl("tipoequipos/", activity);
    }

    public static String getComboEquipos(int idequipo_tipo, Activity activity){
        return getFinalUrl("equiposcombo/", activity) + ";" + idequipo_tipo;
    }

    //INSPECCIONES
    public static String getInspecciones(int inspecciones_estados, int idinstalacion_equipo, int inspeccion, String orden_inspecciones, int idopcion, String filtro_texto_inspeccion, Activity activity) {
        // Six fields follow the authentication segment in exactly this order; for example, estados
        // 1, equipo 5, inspeccion 0, orden 'a', opcion 2 and an empty filter give ';1;5;0;a;2;'.
        return getFinalUrl("inspecciones/", activity) + ";" + inspecciones_estados + ";" + idinstalacion_equipo + ";" + inspeccion + ";" + orden_inspecciones + ";" + idopcion + ";" + filtro_texto_inspeccion;
    }

    public static String getInspeccion(int idinstalacion_equipo, int inspeccion, Activity activity){
        return getFinalUrl("inspecciones/", activity) + ";" + idinstalacion_equipo + ";" + inspeccion;
    }

    public static String getInspeccionesEquipo(int idequipo, Activity activity){
        // Reuses getInspeccion with the equipment id in the installation-equipment slot and 0 as
        // the inspection, so the URL ends in ';idequipo;0'.
        return getInspeccion(idequipo, 0, activity);
    }

    public static String setInspeccionRealizado(int inspeccion, int idinstalacion_equipo, String ids, Activity activity){
        String url = getFinalUrl("inspeccionesupdate/", activity) + ";" + inspeccion + ";" + idinstalacion_equipo + ";" + ids;
        return url;
    }

    public static String getInspeccionImagenes(int inspeccion, Activity activity){
        return getFinalUrl("inspeccionesimagenes/", activity) + ";" + inspeccion;
    }

    public static String getInspeccionImagen(int inspeccion, int inspeccion_imagen, Activity activity){
        return getFinalUrl("inspeccionesimagenes/", activity) + ";" + inspeccion + ";" + inspeccion_imagen;
    }

    public static String setInspeccionImagen(int inspeccion,  Array imagen_inspeccion, String leyenda, Activity activity){
        return getFinalUrl("inspeccionesimagenesupdate/", activity) + ";" + inspeccion + ";" + imagen_inspeccion + ";" + leyenda;
    }

    public static String setInspeccionEditar(int inspeccion, int inspeccion_realizada, String fecha, String instalacion, String equipo, String operario, int duracion, String informe, String observaciones, Activity activity){
        // Unlike most helpers, this one form-encodes the field tail, leading ';' included, before
        // appending it: ';' becomes %3B, '/' becomes %2F and spaces become '+', so free text such
        // as informe cannot split the segments. The user;hash prefix from getFinalUrl stays
        // unencoded.
        String query_string = ";" + inspeccion + ";" + inspeccion_realizada + ";" + fecha + ";" + instalacion + ";" + equipo + ";" + operario + ";" + duracion + ";" + informe + ";" + observaciones;
        String url_codificada = encodeURL(query_string);
        System.out.println(url_codificada);
        return getFinalUrl("inspeccionesupdate/", activity) + url_codificada;
    }
    //MANTENIMIENTOS
    public static String getMantenimientosPendientes(int mantenimiento_estado, int idinstalacion_equipo, String orden_mantenimiento, int idopcion, String filtro_texto_mantenimiento, Activity activity) {
        // Same positional pattern as getInspecciones without the inspection field: estado, equipo,
        // orden, opcion and filtro.
        String url = getFinalUrl("mantenimientos/", activity) + ";" + mantenimiento_estado + ";" + idinstalacion_equipo + ";" + orden_mantenimiento + ";" + idopcion + ";" + filtro_texto_mantenimiento;
        return url;
    }

    public static String getMantenimiento(int idinstalacion_equipo, int idequipo_mantenimiento, Activity activity){
        return getFinalUrl("mantenimientos/", activity) + ";" + idinstalacion_equipo + ";" + idequipo_mantenimiento;
    }

    public static String getMantenimientosEquipo(int idequipo, Activity activity){
        // The equipment id goes into the installation-equipment slot, with 0 as the maintenance
        // id.
        return getMantenimiento(idequipo, 0, activity);
    }

    public static String setMantenimientoRealizado(int idequipo_mantenimiento, String ids, Activity activity){
        String url = getFinalUrl("mantenimientosupdate/", activity) + ";" + idequipo_mantenimiento + ";" + ids;
        return url;
    }

    public static String getMantenimientoImagenes(int idequipo_mantenimiento, Activity activity){
        return getFinalUrl("mantenimientosimagenes/", activity) + ";" + idequipo_mantenimiento;
    }

    public static String getMantenimientoImagen(int idequipo_mantenimiento, int idequipo_mantenimiento_imagen, Activity activity){
        return getFinalUrl("mantenimientosimagenes/", activity) + ";" + idequipo_mantenimiento + ";" + idequipo_mantenimiento_imagen;
    }

    public static String setMantenimientoImagen(int idequipo_mantenimiento,  String imagen_mantenimiento, String leyenda, Activity activity){
        // Here the image is a String appended raw, so its contents sit directly in the path after
        // the maintenance id.
        String url = getFinalUrl("mantenimientosimagenesupdate/", activity) + ";" + idequipo_mantenimiento + ";" + imagen_mantenimiento + ";" + leyenda;
        return url;
    }

    public static String setMantenimientoEditar(int idequipo_mantenimiento, int estado, String fecha, String instalacion, String equipo, String operario, String informe, String observaciones, Activity activity){
        // Nine fields in this order: id, estado, fecha, instalacion, equipo, the constant 3,
        // operario, informe and observaciones. The tail is encoded the same way as in
        // setInspeccionEditar.
        String query_string = ";" + idequipo_mantenimiento + ";" + estado + ";" + fecha + ";" + instalacion + ";" + equipo + ";" + 3 + ";" + operario + ";" + informe + ";" + observaciones;
        String url_codificada = encodeURL(query_string);
        System.out.println(url_codificada);
        return getFinalUrl("mantenimientosupdate/", activity) + url_codificada;
    }

    public static String setMantenimientoCrear(int idequipo_mantenimiento, String fecha, String instalacion, String equipo, String operario, String informe, String observaciones, Activity activity){
        // Creation reuses the edit URL with 0 as the first field, and the given
        // idequipo_mantenimiento fills the second field, the estado position.
        return setMantenimientoEditar(0, idequipo_mantenimiento, fecha, instalacion, equipo, operario, informe, observaciones, activity);
    }

    /**
     * Returns an empty string only if UTF-8 were unsupported; every Java platform is required to
     * provide it, so callers effectively always get the encoded text.
     */
    private static String encodeURL(String texto){
        String url_codificado ="";
        try {
            url_codificado = URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url_codificado;
    }

    public static String getConfiguracion(Activity activity){
        return getFinalUrl("usuariosconfiguracion/", activity);
    }

    public static String setConfiguracion(String ids, Activity activity){
        // ids follows the authentication segment unchanged; the same path with no extra field is
        // the read variant, getConfiguracion.
        return getFinalUrl("usuariosconfiguracion/", activity) + ";" + ids;
    }

    /**
     * The day count from preferences becomes the single extra field, for example ';30' when none
     * is stored.
     */
    public static String getContadores(Activity activity){
        return getFinalUrl("contadores/", activity) + ";" + getDias(activity);
    }

    private static String getDias(Activity activity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stored as a string, with "30" when the key is absent; a value saved under another type
        // makes getString throw ClassCastException.
        String dias = preferences.getString("dias", "30");
        return dias;
    }

    public static String setLecturaRealizada(int lectura, String ids, Activity activity){
        String url = getFinalUrl("lecturasupdate/", activity) + ";" + lectura + ";" + ids;
        return url;
    }

}

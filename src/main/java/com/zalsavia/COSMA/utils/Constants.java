/*
 * Holds the app's shared codes. These are integer ids for the inspection and permit kinds,
 * activity request codes, and state values for inspections and maintenances, along with the string
 * keys used for extras and fragment tags. Several int fields and FIRMADO are not final, so any
 * code can reassign them at runtime.
 */
package com.zalsavia.COSMA.utils;

public class Constants {

    public static String FIRMADO = "firmado";

    //region INSPECCIONES LUGARES, PLANES, RECEPCIONES
    public static final int INSPECCIONES_LUGARES = 1;
    /**
     * Inspection kinds take 1 to 3 and the permit and verification codes continue from 4 to 10, so
     * all ten values in these two groups are distinct.
     */
    public static final int INSPECCIONES_PLANES = 2;
    public static final int INSPECCIONES_RECEPCIONES = 3;
    //endregion
    //region PERMISOS CODES
    public static final int PERMISO_AMIANTO = 4;
    public static final int PERMISO_ALTURA_TRABAJO = 5;
    public static final int VERIFICACIONES_ALTURA_TRABAJO = 6;
    public static final int PERMISO_CONFINADO = 7;
    public static final int VERIFICACION_CONFINADO = 8;
    public static final int VERIFICACION_DEPOSITO = 9;
    public static final int PERMISO_DEPOSITOS_AGUA = 10;

    //endregion
    //region ACTIVITY RESULTS
    public static int REQUEST_CODE_INSTALACIONES_INSTALACION = 1;
    /**
     * Request codes 1 to 4 overlap the kind codes above; they are separate sets that match only
     * within their own use.
     */
    public static final int REQUEST_CODE_INSTALACION_MAPA = 2;
    public static int REQUEST_CODE_MANTENIMIENTOS_EDICION = 3;
    //endregion
    public static int REQUEST_CODE_INSPECCIONES_EDICION = 4;

    //region TIPOS INSPECCIONES
    public static int INSPECCION_ESTADO_PENDIENTE = 1;
    /**
     * Inspection states run 1 pending, 2 done and 3 reviewed; maintenance states below reuse 1 and
     * 2 for pending and done.
     */
    public static int INSPECCION_ESTADO_REALIZADA = 2;
    public static int INSPECCION_ESTADO_REVISADA = 3;
    //endregion
    //region TIPOS MANTENIMIENTOS
    public static int MANTENIMIENTO_ESTADO_PENDIENTE = 1;
    public static int MANTENIMIENTO_ESTADO_REALIZADO = 2;
    //endregion

    public static final String PRL_INSPECCION_PLAN_OBJECT = "PRLInspeccionPlanObject";
    /**
     * This holds the same string as the next constant, so a Bundle entry written under either key
     * is read back under the other.
     */
    public static final String PRL_VERIFICACION_TRABAJO_ALTURA_OBJECT = "PRLPermisoTrabajoAltura";
    public static final String PRL_PERMISO_TRABAJO_ALTURA_OBJECT = "PRLPermisoTrabajoAltura";
    public static final String PRL_PERMISO_AMIANTO_OBJECT = "PRLPermisoAmiantoObject";
    public static final String PRL_PERMISO_CONFINADOS_OBJECT = "PRLPermisoConfinadosObject";
    public static final String PRL_VERIFICACION_CONFINADOS_OBJECT = "PRLVerificacionConfinadosObject";
    public static final String PRL_PERMISO_DEPOSITOS_AGUA_OBJECT = "PRLPermisoDepositosAguaObject";
    public static final String PRL_VERIFICACION_DEPOSITO_OBJECT = "PRLVerificacionDepositoObject";

    public static final String TAG_FIRMA_FRAGMENT = "tagFirmaFragment";

    public static final String TAG_FIRMA = "tagFirma";
    public static final String TAG_REVISIONES_DEPOSITO = "tagRevisionesDesposito";
    public static final String TAG_REVISION_DEPOSITO = "tagRevisionDeposito";

    /**
     * Key under which a signature travels as a byte array.
     */
    public static final String FIRMA_ARRAY_BYTES = "firmaArrayBytes";


    public static final boolean BUTTON_ACTION_ON_LIST_ACTIVATE = false;
}

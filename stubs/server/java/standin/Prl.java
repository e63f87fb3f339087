// Part of the server stand-in: the ten kinds of safety (PRL) records: permits, verifications and
// inspections. Each is listed by year, created (with a new id and, for permits, a number within the
// year) or updated, and deleted.
package standin;

import org.json.JSONObject;

final class Prl {

    private Prl() {
    }

    /** {collection and path stem, id key, id field of a delete, date field, numbered, export type} */
    static final String[][] TIPOS = {
            {"PRLInspeccionesLugares", "InspeccionLugar", "inspeccionLugar", "InspeccionFecha", "", "1"},
            {"PRLInspeccionesPlanes", "InspeccionPlan", "inspeccionPlan", "InspeccionFecha", "", "2"},
            {"PRLInspeccionesRecepciones", "InspeccionRecepcion", "inspeccionRecepcion", "InspeccionFecha", "", "3"},
            {"PRLPermisosAmianto", "PermisoAmianto", "permisoAmianto", "Fecha", "n", "4"},
            {"PRLPermisosAlturaTrabajo", "PermisoAlturaTrabajo", "permisoAlturaTrabajo", "Fecha", "n", "5"},
            {"PRLVerificacionesAlturaTrabajo", "VerificacionAlturaTrabajo", "VerificacionAlturaTrabajo", "Fecha", "", "6"},
            {"PRLPermisosConfinados", "PermisoConfinado", "permisoConfinado", "Fecha", "n", "7"},
            {"PRLVerificacionesConfinados", "VerificacionConfinado", "verificacionConfinado", "Fecha", "n", "8"},
            {"PRLVerificacionesDeposito", "VerificacionDeposito", "verificacionDeposito", "Fecha", "n", "9"},
            {"PRLPermisosDepositosAgua", "PermisoDepositoAgua", "PermisoDepositoAgua", "Fecha", "n", "10"},
    };

    static void registrar(Servidor s) throws org.json.JSONException {
        s.ruta("PRLDocumentos/", p -> exportar(s, p));
        for (String[] t : TIPOS) {
            String coleccion = t[0];
            // The height verification's update and delete paths are named "...Altura...", not "...AlturaTrabajo...".
            String raiz = coleccion.replace("VerificacionesAlturaTrabajo", "VerificacionesAltura");
            for (JSONObject r : s.almacen.lista(coleccion)) {
                if (!t[4].isEmpty() && r.optString("Numero").isEmpty()) {
                    r.put("Numero", numero(s, t, r));
                }
            }
            s.ruta(coleccion + "/", p -> {
                s.usuario(p);
                return Registros.lista(s.almacen.lista(coleccion), r -> Registros.anho(r, t[3]) == p.entero("numAnho"),
                        Registros.recientes(t[3]), 0, 0);
            });
            s.ruta(raiz + "Update/", p -> {
                s.usuario(p);
                s.almacen.guardar(coleccion, t[1], Registros.id(p, t[1]), (r, nuevo) -> {
                    Registros.copiar(p.campos, r).remove(t[1]);
                    // The names shown beside the inspecting and reviewing users come from the stored users.
                    for (String campo : new String[]{"InspeccionUsuario", "RevisionUsuario"}) {
                        JSONObject u = r.isNull(campo) ? null : s.almacen.buscar("usuarios", "Usuario", r.optInt(campo));
                        if (r.has(campo)) {
                            r.put(campo + "Nombre", u == null ? "" : u.getString("Nombre"));
                        }
                    }
                    if (!r.has(t[3]) || r.isNull(t[3])) {
                        r.put(t[3], Almacen.ISO.format(java.time.LocalDateTime.now()));
                    }
                    if (!t[4].isEmpty() && r.optString("Numero").isEmpty()) {
                        r.put("Numero", numero(s, t, r));
                    }
                });
                return Registros.resultado(0, "");
            });
            s.ruta(raiz + "Delete/", p -> {
                JSONObject usuario = s.usuario(p);
                if (!usuario.getBoolean("Admin")) {
                    return Registros.resultado(1, "Solo un administrador puede eliminar");
                }
                return Registros.resultado(s.almacen.borrar(coleccion, t[1], p.entero(t[2])) ? 0 : 1, "");
            });
        }
    }

    /** The xlsx of one record (PRLDocumentos/): a row per field, signatures left out. */
    private static String exportar(Servidor s, Servidor.Peticion p) throws Exception {
        s.usuario(p);
        for (String[] t : TIPOS) {
            if (t[5].equals(p.texto("EnumPRLTipo"))) {
                JSONObject r = s.almacen.buscar(t[0], t[1], p.entero("inspeccionID"));
                if (r == null) {
                    throw new Servidor.ErrorHttp(404, "El registro no existe");
                }
                org.json.JSONArray filas = new org.json.JSONArray();
                for (java.util.Iterator<String> it = r.keys(); it.hasNext(); ) {
                    String campo = it.next();
                    if (!campo.contains("Firma")) {
                        filas.put(new JSONObject().put("Campo", campo).put("Valor", r.get(campo)));
                    }
                }
                return Documentos.hoja(t[0], filas, new String[]{"Campo", "Valor"}, false);
            }
        }
        throw new Servidor.ErrorHttp(400, "Tipo desconocido");
    }

    /** The next number of the record's year, written "n/yyyy". */
    private static String numero(Servidor s, String[] t, JSONObject r) {
        int anho = Registros.anho(r, t[3]), n = 0;
        for (JSONObject o : s.almacen.lista(t[0])) {
            if (Registros.anho(o, t[3]) == anho && o.optString("Numero").endsWith("/" + anho)) {
                n = Math.max(n, Integer.parseInt(o.optString("Numero").split("/")[0]));
            }
        }
        return (n + 1) + "/" + anho;
    }
}

// Part of the server stand-in: inspections and maintenance, listed by the state of their dates (Reglas)
// and by installation type, installation and equipment; edited and created.
package standin;

import org.json.JSONObject;

import java.time.LocalDate;

final class Mantenimiento {

    private Mantenimiento() {
    }

    static void registrar(Servidor s) {
        s.ruta("inspecciones/", p -> {
            s.usuario(p);
            int filtro = p.entero("filtro"), dias = p.entero("diasMostrar"), tipo = p.entero("tipoInspeccion");
            LocalDate hoy = LocalDate.now();
            return Registros.lista(s.almacen.lista("inspecciones"), r -> de(s, r, p)
                            && (filtro == 0 || Reglas.estadoInspeccion(r, dias, hoy) == filtro)
                            && (tipo != 1 || r.optBoolean("InspeccionEquipo")) && (tipo != 2 || !r.optBoolean("InspeccionEquipo")),
                    Registros.recientes("FechaLimite").reversed(), p.entero("ordenPaginacion"), 20);
        });
        s.ruta("mantenimientos/", p -> {
            s.usuario(p);
            int filtro = p.entero("filtro"), dias = p.entero("diasMostrar");
            LocalDate hoy = LocalDate.now();
            return Registros.lista(s.almacen.lista("mantenimientos"), r -> de(s, r, p)
                            && (filtro == 0 || Reglas.estadoMantenimiento(r, dias, hoy) == filtro),
                    Registros.recientes("Fecha").reversed(), p.entero("ordenPaginacion"), 20);
        });
        s.ruta("EquiposInspeccionesUpdate/", p -> inspeccion(s, p, true));
        s.ruta("InstalacionesInspeccionesUpdate/", p -> inspeccion(s, p, false));
        s.ruta("mantenimientosupdate/", p -> {
            JSONObject usuario = s.usuario(p);
            if (Registros.valor("Fecha", p.texto("fecha")) == JSONObject.NULL) {
                return Registros.resultado(0, "Falta la fecha del mantenimiento");
            }
            int id = s.almacen.guardar("mantenimientos", "Mantenimiento", Registros.id(p, "idMantenimiento"), (m, nuevo) -> {
                if (nuevo) {
                    m.put("UsuarioCreador", usuario.getInt("Usuario")).put("UsuarioCreadorDesc", usuario.getString("Nombre"))
                            .put("Tipo", 2).put("TipoDesc", "Correctivo").put("Editable", true);
                }
                JSONObject equipo = s.almacen.buscar("equipos", "Equipo", p.entero("idEquipo"));
                m.put("Equipo", p.entero("idEquipo")).put("Instalacion", equipo == null ? 0 : equipo.getInt("Instalacion"))
                        .put("Fecha", Registros.valor("Fecha", p.texto("fecha"))).put("Descripcion", p.texto("descripcion"))
                        .put("Detalle", p.texto("detalle")).put("FechaLimite", Registros.valor("FechaLimite", p.texto("fechaLimite")))
                        .put("FechaRealizado", Registros.valor("FechaRealizado", p.texto("fechaRealizado")))
                        .put("DetalleTrabajo", p.texto("detalleTrabajo")).put("Coste", Registros.valor("Coste", p.texto("coste")))
                        .put("UsuarioUltimoEditor", usuario.getInt("Usuario")).put("UsuarioRealizadorDesc", usuario.getString("Nombre"));
                m.put("Estado", m.isNull("FechaRealizado") ? 1 : 2);
                describir(s, m);
            });
            return Registros.resultado(1, "").put("IDMantenimiento", id);
        });
    }

    /** Whether the record belongs to the installation type, installation and equipment asked for (0 = any). */
    private static boolean de(Servidor s, JSONObject r, Servidor.Peticion p) {
        return (p.entero("idEquipo") == 0 || r.optInt("Equipo") == p.entero("idEquipo"))
                && (p.entero("idInstalacion") == 0 || r.optInt("Instalacion") == p.entero("idInstalacion"))
                && (p.entero("idTipoInstalacion") == 0 || r.optInt("TipoInstalacion") == p.entero("idTipoInstalacion"));
    }

    /** The names of the installation, its type and the equipment a record refers to. */
    static void describir(Servidor s, JSONObject r) throws Exception {
        JSONObject instalacion = s.almacen.buscar("instalaciones", "Instalacion", r.optInt("Instalacion"));
        if (instalacion != null) {
            r.put("InstalacionDesc", instalacion.getString("Nombre")).put("TipoInstalacion", instalacion.getInt("TipoInstalacion"))
                    .put("TipoInstalacionDesc", instalacion.getString("TipoInstalacionDesc"));
        }
        JSONObject equipo = s.almacen.buscar("equipos", "Equipo", r.optInt("Equipo"));
        r.put("EquipoDesc", equipo == null ? "" : equipo.getString("Nombre"));
        if (equipo != null) {
            r.put("TipoEquipo", equipo.getInt("TipoEquipo")).put("TipoEquipoDesc", equipo.getString("TipoEquipoDesc"));
        }
    }

    /** Saves an inspection's edit; the app takes the answered Flag as the inspection's id. */
    private static JSONObject inspeccion(Servidor s, Servidor.Peticion p, boolean deEquipo) throws Exception {
        JSONObject usuario = s.usuario(p);
        int id = s.almacen.guardar("inspecciones", "Inspeccion", Registros.id(p, "idInspeccion"), (i, nuevo) -> {
            if (nuevo) {
                i.put("InspeccionEquipo", deEquipo).put("UsuarioCreador", usuario.getInt("Usuario"))
                        .put("UsuarioCreadorDesc", usuario.getString("Nombre"));
            }
            if (deEquipo) {
                JSONObject equipo = s.almacen.buscar("equipos", "Equipo", p.entero("id"));
                i.put("Equipo", p.entero("id")).put("Instalacion", equipo == null ? 0 : equipo.getInt("Instalacion"));
            } else {
                i.put("Instalacion", p.entero("id"));
            }
            boolean revisada = "1".equals(p.texto("revisar")) || "true".equals(p.texto("revisar"));
            i.put("Fecha", Registros.valor("Fecha", p.texto("fecha"))).put("Descripcion", p.texto("descripcion"))
                    .put("Detalle", p.texto("detalle")).put("FechaLimite", Registros.valor("FechaLimite", p.texto("fechaLimite")))
                    .put("FechaRealizada", Registros.valor("FechaRealizada", p.texto("fechaRealizado")))
                    .put("DetalleTrabajo", p.texto("detalleTrabajo")).put("Revisada", revisada)
                    .put("UsuarioRealizador", usuario.getInt("Usuario")).put("UsuarioRealizadorDesc", usuario.getString("Nombre"));
            i.put("Estado", revisada ? 3 : i.isNull("FechaRealizada") ? 1 : 2);
            describir(s, i);
        });
        return Registros.resultado(id, "");
    }
}

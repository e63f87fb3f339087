// Part of the server stand-in: log in, the type catalogues and the counters of the menus.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

final class Sesion {

    private Sesion() {
    }

    static void registrar(Servidor s) {
        s.ruta("usuarios/", p -> {
            JSONObject u = null;
            for (JSONObject r : s.almacen.lista("usuarios")) {
                if (r.getString("userName").equals(p.texto("userName")) && r.getString("userPass").equals(p.texto("userPass"))) {
                    u = r;
                }
            }
            if (u == null) {
                return new JSONObject().put("Usuario", 0).put("Hash", "").put("Admin", false);
            }
            return new JSONObject().put("Usuario", u.getInt("Usuario")).put("Hash", s.abrirSesion(u.getInt("Usuario")))
                    .put("Admin", u.getBoolean("Admin"));
        });
        s.ruta("tipoinstalaciones/", p -> catalogo(s, p, "tiposInstalacion"));
        s.ruta("tipoequipos/", p -> catalogo(s, p, "tiposEquipo"));
        s.ruta("mantenimientoscount/", p -> contar(s, p, "mantenimientos", false));
        s.ruta("inspeccionescount/", p -> contar(s, p, "inspecciones", true));
        s.ruta("Error/", p -> {
            s.usuario(p);
            s.almacen.nuevo("errores", "Error", new JSONObject().put("mensaje", p.texto("mensaje")));
            return new JSONObject().put("Flag", 1).put("MensajeError", "");
        });
    }

    private static JSONArray catalogo(Servidor s, Servidor.Peticion p, String coleccion) {
        s.usuario(p);
        return new JSONArray(s.almacen.lista(coleccion));
    }

    private static String contar(Servidor s, Servidor.Peticion p, String coleccion, boolean inspecciones) {
        s.usuario(p);
        int filtro = p.entero("filtro");
        int dias = p.entero("diasMostrar");
        LocalDate hoy = LocalDate.now();
        int n = 0;
        for (JSONObject r : s.almacen.lista(coleccion)) {
            int estado = inspecciones ? Reglas.estadoInspeccion(r, dias, hoy) : Reglas.estadoMantenimiento(r, dias, hoy);
            if (estado == filtro) {
                n++;
            }
        }
        return String.valueOf(n);
    }
}

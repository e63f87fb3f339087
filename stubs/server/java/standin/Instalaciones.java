// Part of the server stand-in: installations and their equipment.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.Locale;

final class Instalaciones {

    private Instalaciones() {
    }

    static void registrar(Servidor s) {
        s.ruta("instalaciones/", p -> {
            s.usuario(p);
            int tipo = p.entero("tipo");
            String busqueda = p.texto("busqueda").toLowerCase(Locale.ROOT);
            return s.conRutas(Registros.lista(s.almacen.lista("instalaciones"),
                    r -> (tipo == 0 || r.optInt("TipoInstalacion") == tipo)
                            && r.optString("Nombre").toLowerCase(Locale.ROOT).contains(busqueda),
                    Comparator.comparing((JSONObject r) -> r.optString("Nombre")), p.entero("ordenPaginacion"), 20));
        });
        s.ruta("equipos/", p -> {
            s.usuario(p);
            int instalacion = p.entero("idInstalacion");
            return s.conRutas(Registros.lista(s.almacen.lista("equipos"), r -> r.optInt("Instalacion") == instalacion,
                    Comparator.comparing((JSONObject r) -> r.optString("Nombre")), 0, 0));
        });
        s.ruta("instalacionesupdate/", p -> {
            s.usuario(p);
            JSONObject instalacion = s.almacen.buscar("instalaciones", "Instalacion", p.entero("idInstalacion"));
            if (instalacion == null) {
                return Registros.resultado(0, "La instalación no existe");
            }
            instalacion.put("Latitud", p.texto("latitud")).put("Longitud", p.texto("longitud"));
            return Registros.resultado(1, "");
        });
        s.ruta("instalacionescombo/", p -> combo(s, p, "instalaciones", "Instalacion", r -> p.entero("tipoInstalacion") == 0
                || r.optInt("TipoInstalacion") == p.entero("tipoInstalacion")));
        s.ruta("equiposcombo/", p -> combo(s, p, "equipos", "Equipo", r -> r.optInt("Instalacion") == p.entero("idInstalacion")));
    }

    /** A combo of names, with the entry of id 0 first that the spinners take for "none". */
    private static JSONArray combo(Servidor s, Servidor.Peticion p, String coleccion, String clave,
                                   java.util.function.Predicate<JSONObject> filtro) throws Exception {
        s.usuario(p);
        JSONArray out = new JSONArray().put(new JSONObject().put(clave, 0).put("Nombre", "Todos").put("Instalacion", 0));
        JSONArray elegidos = Registros.lista(s.almacen.lista(coleccion), filtro,
                Comparator.comparing((JSONObject r) -> r.optString("Nombre")), 0, 0);
        for (int i = 0; i < elegidos.length(); i++) {
            JSONObject r = elegidos.getJSONObject(i);
            out.put(new JSONObject().put(clave, r.getInt(clave)).put("Nombre", r.optString("Nombre")).put("Instalacion", r.optInt("Instalacion")));
        }
        return out;
    }
}

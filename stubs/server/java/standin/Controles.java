// Part of the server stand-in: electrical readings, organoleptic checks and tank revisions.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;

final class Controles {

    private Controles() {
    }

    static void registrar(Servidor s) {
        s.ruta("instalacioneslecturaselectricas/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("lecturas"), r -> r.optInt("Instalacion") == p.entero("id")
                    && Registros.anho(r, "Fecha") == p.entero("anho"), Registros.recientes("Fecha"), 0, 0);
        });
        s.ruta("OrganolepticosComboPuntosMuestreo/", p -> catalogo(s, p, "puntosMuestreo"));
        s.ruta("OrganolepticosComboPuntosRed/", p -> catalogo(s, p, "puntosRed"));
        s.ruta("OrganolepticosComboOlores/", p -> catalogo(s, p, "olores"));
        s.ruta("OrganolepticosComboSabores/", p -> catalogo(s, p, "sabores"));
        s.ruta("organolepticos/", p -> {
            s.usuario(p);
            int mes = p.entero("numMes"), punto = p.entero("puntoMuestreo");
            return Registros.lista(s.almacen.lista("organolepticos"), r -> Registros.anho(r, "Fecha") == p.entero("numAnho")
                    && (mes < 1 || mes > 12 || Almacen.fecha(r, "Fecha").getMonthValue() == mes)
                    && (punto == 0 || r.optInt("PuntoMuestreo") == punto), Registros.recientes("Fecha"), 0, 0);
        });
        s.ruta("RevisionesDepositos/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("revisiones"), r -> Registros.anho(r, "Fecha") == p.entero("anoRevision"),
                    Registros.recientes("Fecha"), 0, 0);
        });
    }

    static JSONArray catalogo(Servidor s, Servidor.Peticion p, String coleccion) throws Exception {
        s.usuario(p);
        return new JSONArray(s.almacen.lista(coleccion));
    }
}

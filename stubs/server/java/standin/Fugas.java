// Part of the server stand-in: leaks, weekly registers and environmental risks, listed by dates and
// state five rows a page.
package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

final class Fugas {

    private Fugas() {
    }

    static void registrar(Servidor s) {
        s.ruta("GestionesFugas/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("fugas"), r -> entre(r, "FechaDeteccion", p) && estadoFuga(r) == p.entero("estadoFuga"),
                    Registros.recientes("FechaDeteccion"), p.entero("ordenPaginacion"), 5);
        });
        s.ruta("RegistrosSemanales/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("registros"), r -> entre(r, "Fecha", p),
                    Registros.recientes("Fecha"), p.entero("ordenPaginacion"), 5);
        });
        s.ruta("RiesgosAmbientales/", p -> {
            s.usuario(p);
            int estado = p.entero("estadoRiesgos");
            return Registros.lista(s.almacen.lista("riesgos"), r -> entre(r, "Fecha", p)
                            && (estado == 0 || (estado == 1) == r.isNull("FechaRealizacion")),
                    Registros.recientes("Fecha"), p.entero("ordenPaginacion"), 5);
        });
    }

    /** 0 closed (repaired), 1 pending, 2 not applicable: the positions of the app's state filter. */
    static int estadoFuga(JSONObject f) {
        return f.optBoolean("NoAplica") ? 2 : f.isNull("FechaReparacion") ? 1 : 0;
    }

    /** Whether the date field falls within fechaInicio..fechaFin (either may be empty). */
    static boolean entre(JSONObject r, String campo, Servidor.Peticion p) {
        LocalDateTime f = Almacen.fecha(r, campo);
        LocalDate desde = Registros.dia(p.texto("fechaInicio")), hasta = Registros.dia(p.texto("fechaFin"));
        return f != null && (desde == null || !f.toLocalDate().isBefore(desde)) && (hasta == null || !f.toLocalDate().isAfter(hasta));
    }
}

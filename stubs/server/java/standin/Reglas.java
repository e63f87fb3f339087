// Part of the server stand-in: the state of a maintenance or inspection on a day, from its dates. The
// filters are those the app sends: 1 pending, 2 overdue, 3 upcoming (maintenance) or not reviewed
// (inspections); "dias" is the days shown (the app's setting).
package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

public final class Reglas {

    private Reglas() {
    }

    /** Maintenance: 1 pending (due and not overdue), 2 overdue, 3 due within the days shown, 0 otherwise. */
    public static int estadoMantenimiento(JSONObject m, int dias, LocalDate hoy) {
        if (Almacen.fecha(m, "FechaRealizado") != null) {
            return 0;
        }
        LocalDateTime fecha = Almacen.fecha(m, "Fecha");
        LocalDateTime limite = Almacen.fecha(m, "FechaLimite");
        if (limite != null && limite.toLocalDate().isBefore(hoy)) {
            return 2;
        }
        if (fecha == null || !fecha.toLocalDate().isAfter(hoy)) {
            return 1;
        }
        return fecha.toLocalDate().isAfter(hoy.plusDays(dias)) ? 0 : 3;
    }

    /** Inspections: 1 pending within the days shown, 2 overdue, 3 done and not reviewed, 0 otherwise. */
    public static int estadoInspeccion(JSONObject i, int dias, LocalDate hoy) {
        if (Almacen.fecha(i, "FechaRealizada") != null) {
            return i.optBoolean("Revisada") ? 0 : 3;
        }
        LocalDateTime fecha = Almacen.fecha(i, "Fecha");
        LocalDateTime limite = Almacen.fecha(i, "FechaLimite");
        if (limite != null && limite.toLocalDate().isBefore(hoy)) {
            return 2;
        }
        return fecha != null && fecha.toLocalDate().isAfter(hoy.plusDays(dias)) ? 0 : 1;
    }
}

// Part of the server stand-in: what the areas share. Lists filtered and paged the way the app pages
// them (each answer numbers its rows in OrdenPaginacion and the app sends the last one it holds),
// records saved from the text fields the app sends (dates and numbers stored with the types the
// models read back), and deletes.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class Registros {

    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final Pattern FECHA_HORA = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?");
    private static final Pattern FECHA_DIA = Pattern.compile("\\d{1,2}[-/]\\d{1,2}[-/]\\d{4}");
    private static final Pattern NUMERO = Pattern.compile("-?\\d+([.,]\\d+)?");
    /** Fields the models read as numbers or dates: an empty text is stored as null for them. */
    private static final Pattern NUMERICOS = Pattern.compile(
            "(?i).*(fecha.*|oxigeno|metano|monoxido|sulfhidrico|alturatotal|anchuratotal|revisionusuario|inspeccionusuario|valor\\d|coste|latitud|longitud)");
    /** Text fields that stay text even when they hold digits. */
    private static final Pattern TEXTOS = Pattern.compile("(?i)(numero|telefono|observaci.*|descripcion|detalle.*|trabajo|.*firma.*|.*nombre|instalacionlugar|empresa|otros)");

    private Registros() {
    }

    /** The year of a stored date field, or 0. */
    public static int anho(JSONObject r, String campo) {
        LocalDateTime f = Almacen.fecha(r, campo);
        return f == null ? 0 : f.getYear();
    }

    /** A date the app sends as "dd-MM-yyyy" or "dd/MM/yyyy", or null when empty. */
    public static LocalDate dia(String texto) {
        String t = texto.trim().replace('/', '-');
        return t.isEmpty() ? null : LocalDate.parse(t, DIA);
    }

    /**
     * The records that pass the filter, in order, numbered 1.. in OrdenPaginacion; from the row after
     * the one numbered "desde", at most "pagina" rows (0 = all).
     */
    public static JSONArray lista(List<JSONObject> registros, Predicate<JSONObject> filtro, Comparator<JSONObject> orden,
                                  int desde, int pagina) throws JSONException {
        List<JSONObject> elegidos = new ArrayList<>();
        for (JSONObject r : registros) {
            if (filtro.test(r)) {
                elegidos.add(r);
            }
        }
        elegidos.sort(orden);
        JSONArray out = new JSONArray();
        for (int i = desde; i < elegidos.size() && (pagina == 0 || out.length() < pagina); i++) {
            out.put(new JSONObject(elegidos.get(i).toString()).put("OrdenPaginacion", i + 1));
        }
        return out;
    }

    /** Newest first by a date field. */
    public static Comparator<JSONObject> recientes(String campo) {
        return Comparator.comparing((JSONObject r) -> {
            LocalDateTime f = Almacen.fecha(r, campo);
            return f == null ? LocalDateTime.MIN : f;
        }).reversed();
    }

    /** A field as the app sends it, stored with the type the model reads. */
    public static Object valor(String campo, Object enviado) {
        if (!(enviado instanceof String)) {
            return enviado;
        }
        String t = ((String) enviado).trim();
        if (t.isEmpty()) {
            return NUMERICOS.matcher(campo).matches() ? JSONObject.NULL : "";
        }
        if (FECHA_HORA.matcher(t).matches()) {
            return Almacen.ISO.format(LocalDateTime.parse(t.substring(0, 19).replace(' ', 'T')));
        }
        if (FECHA_DIA.matcher(t).matches()) {
            return Almacen.ISO.format(dia(t).atStartOfDay());
        }
        if (NUMERO.matcher(t).matches() && !TEXTOS.matcher(campo).matches()) {
            double d = Double.parseDouble(t.replace(',', '.'));
            return d == Math.rint(d) && !t.contains(".") && !t.contains(",") ? (Object) (long) d : (Object) d;
        }
        return enviado;
    }

    /** Copies the fields the app sent into the record, leaving out the session fields. */
    public static JSONObject copiar(JSONObject enviado, JSONObject registro) throws JSONException {
        for (Iterator<String> it = enviado.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.matches("(?i)idUser|hash|userHash|Usuario")) {
                registro.put(k, valor(k, enviado.get(k)));
            }
        }
        return registro;
    }

    /** The id the app sends for a record; 0 (create) when empty, null or missing. */
    public static int id(Servidor.Peticion p, String... campos) {
        try {
            return p.entero(campos);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JSONObject resultado(int flag, String mensaje) throws JSONException {
        return new JSONObject().put("Flag", flag).put("MensajeError", mensaje);
    }
}

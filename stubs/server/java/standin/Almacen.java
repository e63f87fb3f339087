// Part of the server stand-in: its records, held in memory as JSON objects by collection (lists that
// the HTTP threads change while tests read them) and seeded
// from stubs/server/datos.json. A seed date written "hoy", "hoy+N" or "hoy-N" is that many days from
// today, so that counts and filters hold on any day.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Almacen {

    public static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final Path DATOS = Paths.get("stubs", "server", "datos.json");
    private static final Pattern RELATIVA = Pattern.compile("hoy([+-]\\d+)?");

    private final Map<String, List<JSONObject>> colecciones = new LinkedHashMap<>();

    public static Almacen cargar() throws IOException, JSONException {
        return new Almacen(new JSONObject(new String(Files.readAllBytes(DATOS), StandardCharsets.UTF_8)));
    }

    public Almacen(JSONObject datos) throws JSONException {
        LocalDate hoy = LocalDate.now();
        for (Iterator<String> it = datos.keys(); it.hasNext(); ) {
            String nombre = it.next();
            JSONArray registros = datos.getJSONArray(nombre);
            List<JSONObject> lista = new CopyOnWriteArrayList<>();
            for (int i = 0; i < registros.length(); i++) {
                JSONObject r = registros.getJSONObject(i);
                for (Iterator<String> ks = r.keys(); ks.hasNext(); ) {
                    String k = ks.next();
                    Matcher m = RELATIVA.matcher(String.valueOf(r.get(k)));
                    if (m.matches()) {
                        int dias = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                        r.put(k, ISO.format(hoy.plusDays(dias).atTime(8, 0)));
                    }
                }
                lista.add(r);
            }
            colecciones.put(nombre, lista);
        }
    }

    public synchronized List<JSONObject> lista(String coleccion) {
        return colecciones.computeIfAbsent(coleccion, k -> new CopyOnWriteArrayList<>());
    }

    /** The record whose key field holds this value, or null. */
    public synchronized JSONObject buscar(String coleccion, String clave, int valor) {
        for (JSONObject r : lista(coleccion)) {
            if (r.optInt(clave, Integer.MIN_VALUE) == valor) {
                return r;
            }
        }
        return null;
    }

    /** Adds a record under the next free id of its key field and returns that id. */
    public synchronized int nuevo(String coleccion, String clave, JSONObject registro) throws JSONException {
        int id = 0;
        for (JSONObject r : lista(coleccion)) {
            id = Math.max(id, r.optInt(clave));
        }
        registro.put(clave, id + 1);
        lista(coleccion).add(registro);
        return id + 1;
    }

    /** How a saved record is filled in: "nuevo" when it is being created. */
    public interface Relleno {
        void rellenar(JSONObject registro, boolean nuevo) throws Exception;
    }

    /**
     * Saves a record: the stored one with this id, or a new one under the next id when there is none
     * (id 0 or unknown). It is filled in on a copy and then stored whole, so that no one reads it half
     * written. Returns its id.
     */
    public synchronized int guardar(String coleccion, String clave, int id, Relleno relleno) throws Exception {
        JSONObject guardado = id == 0 ? null : buscar(coleccion, clave, id);
        JSONObject r = guardado == null ? new JSONObject() : new JSONObject(guardado.toString());
        relleno.rellenar(r, guardado == null);
        if (guardado == null) {
            return nuevo(coleccion, clave, r);
        }
        r.put(clave, id);
        lista(coleccion).set(lista(coleccion).indexOf(guardado), r);
        return id;
    }

    public synchronized boolean borrar(String coleccion, String clave, int valor) {
        return lista(coleccion).removeIf(r -> r.optInt(clave, Integer.MIN_VALUE) == valor);
    }

    /** A stored ISO date as a date-time, or null when empty. */
    public static LocalDateTime fecha(JSONObject r, String campo) {
        String t = r.optString(campo, "");
        return t.isEmpty() || r.isNull(campo) ? null : LocalDateTime.parse(t.length() > 19 ? t.substring(0, 19) : t, ISO);
    }
}

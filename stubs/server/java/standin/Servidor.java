// Stand-in for the app's JSON web service, which can't be had here. A JDK HTTP server on 127.0.0.1
// (a free port) answers POSTs under /servicios/api/<path>, paths matched without regard to letter case,
// from records held in memory (Almacen, seeded from stubs/server/datos.json). Each area of the app
// registers its paths in its own class (Sesion, ...).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Servidor {

    /** What one path answers: a JSONObject, a JSONArray, or a String sent as plain text. */
    public interface Ruta {
        Object responder(Peticion peticion) throws Exception;
    }

    /** Thrown by a path to answer with an HTTP error status (e.g. 401 for a session that isn't valid). */
    public static class ErrorHttp extends RuntimeException {
        final int estado;

        public ErrorHttp(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    public static final String PREFIJO = "/servicios/api/";

    public final Almacen almacen;
    private final Map<String, Ruta> rutas = new HashMap<>();
    private final Map<String, Integer> sesiones = new HashMap<>();
    private HttpServer http;

    public Servidor(Almacen almacen) throws JSONException {
        this.almacen = almacen;
        Sesion.registrar(this);
        Instalaciones.registrar(this);
        Adjuntos.registrar(this);
        Mantenimiento.registrar(this);
        Controles.registrar(this);
        Fugas.registrar(this);
        Prl.registrar(this);
    }

    public void ruta(String path, Ruta ruta) {
        rutas.put(clave(path), ruta);
    }

    /** What another path answers to the same request (an export answers what its list shows). */
    public Object responder(String path, Peticion p) throws Exception {
        return rutas.get(clave(path)).responder(p);
    }

    private static String clave(String path) {
        return path.replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
    }

    public synchronized String abrirSesion(int usuario) {
        String hash = java.util.UUID.randomUUID().toString().replace("-", "");
        sesiones.put(hash, usuario);
        return hash;
    }

    /** The user whose id and hash the request sends, as each call names them; 401 when they don't match. */
    public synchronized JSONObject usuario(Peticion p) {
        String hash = p.texto("Hash", "hash", "userHash");
        String id = p.texto("idUser", "Usuario", "usuario", "usuarioResponsable");
        Integer dueno = sesiones.get(hash);
        if (dueno == null || (!id.isEmpty() && !id.equals(String.valueOf(dueno)))) {
            throw new ErrorHttp(401, "Sesión no válida");
        }
        return almacen.buscar("usuarios", "Usuario", dueno);
    }

    public Servidor iniciar() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PREFIJO, this::atender);
        http.createContext("/imagenes/", this::imagen);
        http.start();
        return this;
    }

    public void parar() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIJO;
    }

    /** The address of this server, for the absolute image URLs it answers. */
    public String raiz() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Records as answered: the image paths stored as "{servidor}..." become URLs of this server. */
    public JSONArray conRutas(JSONArray registros) throws JSONException {
        return new JSONArray(registros.toString().replace("{servidor}", raiz()));
    }

    private void imagen(HttpExchange ex) throws IOException {
        String nombre = ex.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
        byte[] png = null;
        try {
            JSONObject img = almacen.buscar("imagenes", "Imagen", Integer.parseInt(nombre));
            png = img == null ? null : Adjuntos.png(img);
        } catch (Exception e) {
            png = null;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (png != null) {
                os.write(png);
            }
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        String cuerpo;
        String tipo = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIJO.length());
            Ruta ruta = rutas.get(clave(path));
            if (ruta == null) {
                throw new ErrorHttp(404, "Ruta desconocida: " + path);
            }
            String entrada = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object respuesta = ruta.responder(new Peticion(entrada));
            if (respuesta instanceof String) {
                tipo = "text/plain; charset=utf-8";
            }
            cuerpo = String.valueOf(respuesta);
        } catch (ErrorHttp e) {
            estado = e.estado;
            cuerpo = JSONObject.quote(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            estado = 500;
            cuerpo = JSONObject.quote(String.valueOf(e));
        }
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A request's fields, read from a JSON object, a one-object JSON array or a form body. */
    public static class Peticion {
        public final JSONObject campos;
        public final Object json;

        Peticion(String cuerpo) throws JSONException {
            String t = cuerpo.trim();
            if (t.startsWith("[")) {
                json = new JSONArray(t);
                JSONArray a = (JSONArray) json;
                campos = a.length() > 0 && a.get(0) instanceof JSONObject ? a.getJSONObject(0) : new JSONObject();
            } else if (t.startsWith("{")) {
                campos = new JSONObject(t);
                json = campos;
            } else {
                campos = new JSONObject();
                json = campos;
                for (String par : t.split("&")) {
                    int igual = par.indexOf('=');
                    if (igual > 0) {
                        campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                                URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        /** The first of these fields that the request holds, as text; "" when none. */
        public String texto(String... nombres) {
            for (String n : nombres) {
                if (campos.has(n) && !campos.isNull(n)) {
                    return campos.optString(n);
                }
            }
            return "";
        }

        public int entero(String... nombres) {
            String t = texto(nombres).trim();
            return t.isEmpty() ? 0 : (int) Double.parseDouble(t);
        }
    }

    /** Starts the stand-in on its own: prints the base URL the app is to be pointed at. */
    public static void main(String[] args) throws Exception {
        Servidor s = new Servidor(Almacen.cargar()).iniciar();
        System.out.println(s.url());
    }
}

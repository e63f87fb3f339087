// Part of the server stand-in: the images and documents attached to records. Images are served by GET
// under /imagenes/<n>.png at absolute URLs, so that the app shows them; uploads (Base64) are stored and
// listed. Seeded images are plain coloured squares drawn here.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

final class Adjuntos {

    private Adjuntos() {
    }

    /** {list path, upload path, id field sent, owner key answered, image key answered} */
    private static final String[][] IMAGENES = {
            {"instalacionesgetimagenes/", "instalacionesimagenes/", "idInstalacion", "Instalacion", "InstalacionImagen"},
            {"equiposgetimagenes/", "equiposimagenes/", "idEquipo", "Equipo", "EquipoImagen"},
            {"EquiposInspeccionesGetImagenes/", "EquiposInspeccionesImagenes/", "idInspeccion", "Inspeccion", "InspeccionImagen"},
            {"InstalacionesInspeccionesGetImagenes/", "InstalacionesInspeccionesImagenes/", "idInspeccion", "Inspeccion", "InspeccionImagen"},
            {"MantenimientosGetImagenes/", "mantenimientosimagenes/", "idMantenimiento", "Id", "IDImagen"},
            {"GestionesFugasGetImagenes/", "GestionesFugasImagenes/", "idFuga", "Id", "IDImagen"},
            {"RiesgosAmbientalesGetImagenes/", "RiesgosAmbientalesImagenes/", "idRiesgo", "Id", "IDImagen"},
            {"InstalacionesLecturasElectricasGetImagenes/", "InstalacionesLecturasElectricasImagenes/", "idLectura", "Id", "IDImagen"},
    };

    /** Document prefixes: "<prefix>GetDocumentos/" lists, "<prefix>GetDocumento/" answers one in Base64. */
    private static final String[] DOCUMENTOS = {"Equipos", "EquiposInspecciones", "Instalaciones", "InstalacionesInspecciones",
            "GestionesFugas", "Mantenimientos", "RiesgosAmbientales"};

    static void registrar(Servidor s) {
        for (String[] t : IMAGENES) {
            String grupo = t[0].toLowerCase(Locale.ROOT);
            s.ruta(t[0], p -> {
                s.usuario(p);
                JSONArray out = new JSONArray();
                for (JSONObject img : s.almacen.lista("imagenes")) {
                    if (img.getString("grupo").equals(grupo) && img.getInt("Id") == p.entero(t[2])) {
                        String ruta = s.raiz() + "imagenes/" + img.getInt("Imagen") + ".png";
                        out.put(new JSONObject().put(t[3], img.getInt("Id")).put(t[4], img.getInt("Imagen"))
                                .put("RutaImagenOriginal", ruta).put("RutaImagenComprimida", ruta));
                    }
                }
                return out;
            });
            s.ruta(t[1], p -> {
                s.usuario(p);
                byte[] imagen = Base64.getDecoder().decode(p.texto("imagen"));
                s.almacen.nuevo("imagenes", "Imagen", new JSONObject().put("grupo", grupo).put("Id", p.entero(t[2]))
                        .put("datos", Base64.getEncoder().encodeToString(imagen)));
                return Registros.resultado(1, "");
            });
        }
        for (String prefijo : DOCUMENTOS) {
            String grupo = prefijo.toLowerCase(Locale.ROOT);
            s.ruta(prefijo + "GetDocumentos/", p -> {
                s.usuario(p);
                JSONArray out = new JSONArray();
                for (JSONObject d : s.almacen.lista("documentos")) {
                    if (d.getString("grupo").equals(grupo) && d.getInt("Id") == p.entero("id")) {
                        JSONObject doc = new JSONObject(d.toString());
                        doc.remove("contenido");
                        out.put(doc.put("Tamano", contenido(d).length));
                    }
                }
                return out;
            });
            s.ruta(prefijo + "GetDocumento/", p -> {
                s.usuario(p);
                JSONObject d = s.almacen.buscar("documentos", "ID", p.entero("idDocumento"));
                if (d == null || !d.getString("grupo").equals(grupo)) {
                    throw new Servidor.ErrorHttp(404, "El documento no existe");
                }
                return Base64.getEncoder().encodeToString(contenido(d));
            });
        }
    }

    private static byte[] contenido(JSONObject documento) {
        return documento.optString("contenido").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The PNG of a stored image: the uploaded bytes, or a square of the seeded colour. */
    static byte[] png(JSONObject img) throws Exception {
        if (img.has("datos")) {
            return Base64.getDecoder().decode(img.getString("datos"));
        }
        BufferedImage b = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = b.createGraphics();
        g.setColor(Color.decode(img.getString("color")));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(b, "png", out);
        return out.toByteArray();
    }
}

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
        s.ruta("InstalacionesLecturasElectricasLimites/", p -> {
            s.usuario(p);
            JSONObject instalacion = s.almacen.buscar("instalaciones", "Instalacion", p.entero("idInstalacion"));
            StringBuilder aviso = new StringBuilder();
            for (String v : new String[]{"valor1", "valor2", "valor3"}) {
                Object valor = Registros.valor("valor1", p.texto(v));
                if (valor instanceof Number && instalacion != null
                        && (((Number) valor).doubleValue() < instalacion.optDouble("LimiteMinimo")
                        || ((Number) valor).doubleValue() > instalacion.optDouble("LimiteMaximo"))) {
                    aviso.append(aviso.length() == 0 ? "Lectura fuera de los límites de la instalación (" : ", ").append(valor);
                }
            }
            return new JSONArray().put(aviso.length() == 0 ? "" : aviso.append(": entre ").append(instalacion.opt("LimiteMinimo"))
                    .append(" y ").append(instalacion.opt("LimiteMaximo")).append(")").toString());
        });
        s.ruta("instalacionesLecturasElectricasUpdate/", p -> {
            s.usuario(p);
            JSONObject lectura = new JSONObject().put("Instalacion", p.entero("instalacion")).put("Fecha", Registros.valor("Fecha", p.texto("fecha")))
                    .put("Valor1", Registros.valor("valor1", p.texto("valor1"))).put("Valor2", Registros.valor("valor2", p.texto("valor2")))
                    .put("Valor3", Registros.valor("valor3", p.texto("valor3"))).put("Aviso", p.entero("aviso") == 1);
            return Registros.resultado(1, "").put("IDLectura", s.almacen.nuevo("lecturas", "Lectura", lectura));
        });
        s.ruta("InstalacionesLecturasElectricasDelete/", p -> borrar(s, p, "lecturas", "Lectura", "Lectura"));
        s.ruta("OrganolepticosYaExiste/", p -> {
            s.usuario(p);
            String cuando = String.valueOf(Registros.valor("Fecha", p.texto("fechaHora")));
            boolean existe = false;
            for (JSONObject r : s.almacen.lista("organolepticos")) {
                existe |= r.optString("Fecha").startsWith(cuando.substring(0, 16)) && r.optInt("PuntoMuestreo") == p.entero("idPuntoMuestreo")
                        && r.optInt("Organoleptico") != Registros.id(p, "idOrganoleptico");
            }
            return Registros.resultado(1, "").put("existe", existe);
        });
        s.ruta("OrganolepticosUpdate/", p -> {
            JSONObject usuario = s.usuario(p);
            int id = s.almacen.guardar("organolepticos", "Organoleptico", Registros.id(p, "idOrganoleptico"), (r, nuevo) -> {
                if (nuevo) {
                    r.put("UsuarioResponsable", usuario.getInt("Usuario")).put("UsuarioResponsableNombre", usuario.getString("Nombre"));
                }
                JSONObject punto = s.almacen.buscar("puntosMuestreo", "PuntoMuestreo", p.entero("idPuntoMuestreo"));
                JSONObject red = s.almacen.buscar("puntosRed", "Id", Registros.id(p, "idPuntoRed"));
                r.put("Fecha", Registros.valor("Fecha", p.texto("fechaHora"))).put("PuntoMuestreo", p.entero("idPuntoMuestreo"))
                        .put("PuntoMuestreoDesc", punto == null ? "" : punto.getString("PuntoMuestreoDescripcion"))
                        .put("PuntoRed", Registros.id(p, "idPuntoRed")).put("PuntoRedDesc", red == null ? "" : red.getString("Descripcion"))
                        .put("TipoAgua", p.entero("idTipoAgua")).put("TipoAguaDesc", punto == null ? "" : punto.getString("TipoAguaDescripcion"))
                        .put("Olor", p.entero("idOlor")).put("OlorDesc", descripcion(s, "olores", p.entero("idOlor")))
                        .put("Sabor", p.entero("idSabor")).put("SaborDesc", descripcion(s, "sabores", p.entero("idSabor")))
                        .put("CloroTotal", Registros.valor("valor", p.texto("cloroTotal"))).put("CloroLibre", Registros.valor("valor", p.texto("cloroLibre")))
                        .put("PH", Registros.valor("valor", p.texto("PH"))).put("Color", Registros.valor("valor", p.texto("color")))
                        .put("Turbidez", Registros.valor("valor", p.texto("turbidez"))).put("Observaciones", p.texto("observaciones"))
                        .put("firmaDesc", p.texto("firma"));
                r.put("CloroCombinado", Math.max(0, Math.round((r.optDouble("CloroTotal", 0) - r.optDouble("CloroLibre", 0)) * 100) / 100.0));
            });
            return Registros.resultado(1, "").put("IdOrganoleptico", id);
        });
        s.ruta("OrganolepticosDelete/", p -> borrar(s, p, "organolepticos", "Organoleptico", "Organoleptico"));
        s.ruta("OrganolepticosDocumentos/", p -> Documentos.pdf("Análisis organolépticos " + p.texto("numMes") + "/" + p.texto("numAnho"),
                (JSONArray) s.responder("organolepticos/", p), new String[]{"Fecha", "PuntoMuestreoDesc", "PuntoRedDesc", "OlorDesc", "SaborDesc",
                        "CloroTotal", "CloroLibre", "PH", "Turbidez", "UsuarioResponsableNombre"}));
        s.ruta("RevisionesDepositosPreguntas/", p -> catalogo(s, p, "preguntas"));
        s.ruta("RevisionesDepositosRespuestas/", p -> catalogo(s, p, "respuestas"));
        s.ruta("RevisionesDepositosPreguntasRespuestas/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("preguntasRespuestas"), r -> r.optInt("RevisionDeposito") == p.entero("RevisionDeposito"),
                    java.util.Comparator.comparing((JSONObject r) -> r.optInt("RevisionDepositoPregunta")), 0, 0);
        });
        s.ruta("RevisionesDepositosYaExiste/", p -> {
            s.usuario(p);
            String dia = String.valueOf(Registros.valor("Fecha", p.texto("fechaHora"))).substring(0, 10);
            boolean existe = false;
            for (JSONObject r : s.almacen.lista("revisiones")) {
                existe |= r.optString("Fecha").startsWith(dia) && r.optInt("RevisionDeposito") != Registros.id(p, "idRevision");
            }
            return Registros.resultado(1, "").put("existe", existe);
        });
        s.ruta("RevisionesDepositosUpdate/", p -> {
            JSONObject usuario = s.usuario(p);
            int id = s.almacen.guardar("revisiones", "RevisionDeposito", Registros.id(p, "revisionDeposito"), (r, nuevo) -> r.put("Fecha", Registros.valor("Fecha", p.texto("fechaHora"))).put("UsuarioResponsable", usuario.getInt("Usuario"))
                    .put("UsuarioResponsableNombre", usuario.getString("Nombre")).put("ObservacionesSanitario", p.texto("ObservacionesSanitario"))
                    .put("ObservacionesPRL", p.texto("ObservacionesPRL")).put("ObservacionesInspeccionAnual", p.texto("ObservacionesInspeccionAnual"))
                    .put("EstadoGeneralDeposito", p.texto("EstadoGeneralDeposito")).put("firmaDesc", p.texto("firma")));
            return Registros.resultado(1, "").put("ID", id);
        });
        s.ruta("RevisionesDepositosPreguntasRespuestasUpdate/", p -> {
            for (int pregunta = 1; p.campos.has(String.valueOf(pregunta)); pregunta++) {
                JSONArray par = p.campos.getJSONArray(String.valueOf(pregunta));
                int revision = Integer.parseInt(par.getString(0));
                final int q = pregunta;
                s.almacen.lista("preguntasRespuestas").removeIf(r -> r.optInt("RevisionDeposito") == revision && r.optInt("RevisionDepositoPregunta") == q);
                s.almacen.lista("preguntasRespuestas").add(new JSONObject().put("RevisionDeposito", revision)
                        .put("RevisionDepositoPregunta", pregunta).put("RevisionDepositoRespuesta", Integer.parseInt(par.getString(1))));
            }
            return Registros.resultado(1, "");
        });
        s.ruta("RevisionesDepositosDelete/", p -> borrar(s, p, "revisiones", "RevisionDeposito", "idRevisionDeposito"));
        s.ruta("RevisionesDepositosDocumentos/", p -> {
            s.usuario(p);
            JSONArray respuestas = Registros.lista(s.almacen.lista("preguntasRespuestas"),
                    r -> r.optInt("RevisionDeposito") == p.entero("idRevisionDeposito"),
                    java.util.Comparator.comparing((JSONObject r) -> r.optInt("RevisionDepositoPregunta")), 0, 0);
            for (int i = 0; i < respuestas.length(); i++) {
                JSONObject r = respuestas.getJSONObject(i);
                r.put("Pregunta", descripcion(s, "preguntas", r.getInt("RevisionDepositoPregunta")))
                        .put("Respuesta", descripcion(s, "respuestas", r.getInt("RevisionDepositoRespuesta")));
            }
            return Documentos.hoja("Revisión " + p.texto("idRevisionDeposito"), respuestas, new String[]{"Pregunta", "Respuesta"}, false);
        });
        s.ruta("RevisionesDepositos/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("revisiones"), r -> Registros.anho(r, "Fecha") == p.entero("anoRevision"),
                    Registros.recientes("Fecha"), 0, 0);
        });
    }

    private static JSONObject borrar(Servidor s, Servidor.Peticion p, String coleccion, String clave, String campo) throws Exception {
        s.usuario(p);
        return Registros.resultado(s.almacen.borrar(coleccion, clave, p.entero(campo)) ? 1 : 0, "");
    }

    /** The description of a catalogue entry, whichever key holds its id. */
    private static String descripcion(Servidor s, String coleccion, int id) {
        for (JSONObject r : s.almacen.lista(coleccion)) {
            if (r.optInt("Id", r.optInt("RevisionDepositoPregunta", -1)) == id) {
                return r.optString("Descripcion");
            }
        }
        return "";
    }

    static JSONArray catalogo(Servidor s, Servidor.Peticion p, String coleccion) throws Exception {
        s.usuario(p);
        return new JSONArray(s.almacen.lista(coleccion));
    }
}

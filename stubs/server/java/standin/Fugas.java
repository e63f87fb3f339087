// Part of the server stand-in: leaks, weekly registers and environmental risks, listed by dates and
// state. The app shows each answer of these lists as the whole list, so a later page is answered
// with every row from the first through the next five.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

final class Fugas {

    private Fugas() {
    }

    private static final String[] CAMPOS_FUGA = {"Numero", "FechaDeteccion", "Situacion", "Sector", "Subsector", "FechaPlanificadaReparacion",
            "FechaReparacion", "MaterialTuberia", "DiametroTuberia", "TipoRotura", "Latitud", "Longitud", "Observaciones"};

    static void registrar(Servidor s) throws org.json.JSONException {
        for (JSONObject f : s.almacen.lista("fugas")) {
            if (f.optInt("Numero") == 0) {
                f.put("Numero", siguiente(s, Registros.anho(f, "FechaDeteccion")));
            }
        }
        s.ruta("GestionesFugasMapas/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("fugas"), r -> entre(r, "FechaDeteccion", p) && estadoFuga(r) == p.entero("estadoFuga"),
                    Registros.recientes("FechaDeteccion"), 0, 0);
        });
        s.ruta("GestionesFugasIdFuga/", p -> {
            s.usuario(p);
            int numero = p.entero("fugaID"), anho = p.entero("year");
            if (numero == 0) {
                return Registros.resultado(1, "").put("idNumero", siguiente(s, anho));
            }
            boolean tomado = s.almacen.lista("fugas").stream()
                    .anyMatch(f -> f.optInt("Numero") == numero && Registros.anho(f, "FechaDeteccion") == anho);
            return tomado ? Registros.resultado(1, "Ya existe").put("idNumero", siguiente(s, anho))
                    : Registros.resultado(1, "Id disponible").put("idNumero", numero);
        });
        s.ruta("GestionesFugasUpdate/", p -> {
            s.usuario(p);
            int id = s.almacen.guardar("fugas", "Fuga", Registros.id(p, "Fuga"), (f, nuevo) -> {
                if (nuevo) {
                    f.put("Obra", 0).put("NoAplica", false);
                }
                Registros.copiar(p.campos, f).put("MaterialTuberia", p.texto("Materialtuberia"))
                        .put("DiametroTuberia", p.texto("Diametrotuberia")).put("Externa", Boolean.parseBoolean(p.texto("Externa")))
                        .put("CrearObra", Boolean.parseBoolean(p.texto("CrearObra"))).put("Situacion", p.texto("Situacion"))
                        .put("Sector", p.texto("Sector")).put("Subsector", p.texto("Subsector"));
                f.remove("Materialtuberia");
                f.remove("Diametrotuberia");
                f.remove("Fuga");
            });
            JSONObject f = s.almacen.buscar("fugas", "Fuga", id);
            return Registros.resultado(1, "").put("IDFuga", id).put("idNumero", f.optInt("Numero")).put("ano", Registros.anho(f, "FechaDeteccion"));
        });
        s.ruta("GestionesFugasDelete/", p -> {
            s.usuario(p);
            return s.almacen.borrar("fugas", "Fuga", p.entero("fugaID")) ? Registros.resultado(1, "")
                    : Registros.resultado(0, "La fuga no existe");
        });
        s.ruta("GestionesFugasDocumentos/", p -> Documentos.hoja("Fugas", (JSONArray) s.responder("GestionesFugasMapas/", p), CAMPOS_FUGA, true));
        s.ruta("GestionesFugasDocumentoFicha/", p -> {
            s.usuario(p);
            JSONObject f = s.almacen.buscar("fugas", "Fuga", p.entero("fugaID"));
            return Documentos.pdf("Ficha de la fuga " + f.optInt("Numero") + "/" + Registros.anho(f, "FechaDeteccion"), new JSONArray().put(f), CAMPOS_FUGA);
        });
        s.ruta("GestionesFugasMetodosDeteccionesCombo/", p -> Controles.catalogo(s, p, "metodosDeteccion"));
        s.ruta("GestionesFugasAjustesLocalizacionesCombo/", p -> Controles.catalogo(s, p, "ajustesLocalizacion"));
        s.ruta("RegistrosSemanalesSectoresCombo/", p -> Controles.catalogo(s, p, "sectores"));
        s.ruta("RegistrosSemanalesSubsectoresCombo/", p -> combo(s, p, "subsectores", "Sector", p.entero("SectorID")));
        s.ruta("RegistrosSemanalesCallesCombo/", p -> combo(s, p, "calles", "Subsector", p.entero("SubSectorID")));
        s.ruta("RegistrosSemanalesUpdate/", p -> {
            s.usuario(p);
            int id = s.almacen.guardar("registros", "RegistroSemanal", Registros.id(p, "RegistroSemanal"), (r, nuevo) -> {
                JSONObject calle = s.almacen.buscar("calles", "Id", p.entero("Calle"));
                JSONObject subsector = calle == null ? null : s.almacen.buscar("subsectores", "Id", calle.getInt("Subsector"));
                JSONObject sector = subsector == null ? null : s.almacen.buscar("sectores", "Id", subsector.getInt("Sector"));
                r.put("Observacion", p.texto("Observacion")).put("Fecha", Registros.valor("Fecha", p.texto("Fecha"))).put("Calle", p.entero("Calle"))
                        .put("CalleDesc", calle == null ? "" : calle.getString("Descripcion"))
                        .put("SubSector", subsector == null ? 0 : subsector.getInt("Id")).put("SubSectorDesc", subsector == null ? "" : subsector.getString("Descripcion"))
                        .put("Sector", sector == null ? 0 : sector.getInt("Id")).put("SectorDesc", sector == null ? "" : sector.getString("Descripcion"));
            });
            return Registros.resultado(1, "").put("IDRegistroSemanal", id);
        });
        s.ruta("RegistrosSemanalesDelete/", p -> {
            s.usuario(p);
            return s.almacen.borrar("registros", "RegistroSemanal", p.entero("IDRegistroSemanal")) ? Registros.resultado(1, "")
                    : Registros.resultado(0, "El registro no existe");
        });
        s.ruta("RegistrosSemanalesDocumentos/", p -> {
            s.usuario(p);
            return Documentos.hoja("Registros semanales", Registros.lista(s.almacen.lista("registros"), r -> entre(r, "Fecha", p),
                    Registros.recientes("Fecha"), 0, 0), new String[]{"Fecha", "SectorDesc", "SubSectorDesc", "CalleDesc", "Observacion"}, true);
        });
        s.ruta("RiesgosAmbientalesUpdate/", p -> {
            s.usuario(p);
            JSONObject r = s.almacen.buscar("riesgos", "Riesgo", p.entero("Riesgo"));
            if (r == null) {
                return Registros.resultado(0, "El riesgo no existe");
            }
            r.put("Fecha", Registros.valor("Fecha", p.texto("Fecha"))).put("FechaRealizacion", Registros.valor("FechaRealizacion", p.texto("FechaRealizacion")))
                    .put("Observacion", p.texto("Observacion"));
            return Registros.resultado(1, "");
        });
        s.ruta("RiesgosAmbientalesListaDocumentos/", p -> {
            s.usuario(p);
            int estado = p.entero("estadoRiesgos");
            return Documentos.hoja("Riesgos", Registros.lista(s.almacen.lista("riesgos"), r -> entre(r, "Fecha", p)
                            && (estado == 0 || (estado == 1) == r.isNull("FechaRealizacion")), Registros.recientes("Fecha"), 0, 0),
                    new String[]{"Fecha", "Tipo", "Lugar", "Medida", "AccionRealizar", "FechaRealizacion", "Observacion"}, true);
        });
        s.ruta("GestionesFugas/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("fugas"), r -> entre(r, "FechaDeteccion", p) && estadoFuga(r) == p.entero("estadoFuga"),
                    Registros.recientes("FechaDeteccion"), 0, p.entero("ordenPaginacion") + 5);
        });
        s.ruta("RegistrosSemanales/", p -> {
            s.usuario(p);
            return Registros.lista(s.almacen.lista("registros"), r -> entre(r, "Fecha", p),
                    Registros.recientes("Fecha"), 0, p.entero("ordenPaginacion") + 5);
        });
        s.ruta("RiesgosAmbientales/", p -> {
            s.usuario(p);
            int estado = p.entero("estadoRiesgos");
            return Registros.lista(s.almacen.lista("riesgos"), r -> entre(r, "Fecha", p)
                            && (estado == 0 || (estado == 1) == r.isNull("FechaRealizacion")),
                    Registros.recientes("Fecha"), 0, p.entero("ordenPaginacion") + 5);
        });
    }

    /** The next free leak number of a year. */
    private static int siguiente(Servidor s, int anho) {
        return 1 + s.almacen.lista("fugas").stream().filter(f -> Registros.anho(f, "FechaDeteccion") == anho)
                .mapToInt(f -> f.optInt("Numero")).max().orElse(0);
    }

    /** A cascade combo: the entry of id 0 first, then those of the chosen parent. */
    private static JSONArray combo(Servidor s, Servidor.Peticion p, String coleccion, String padre, int id) throws Exception {
        s.usuario(p);
        JSONArray out = new JSONArray().put(new JSONObject().put("Id", 0).put("Descripcion", "Seleccione"));
        for (JSONObject r : s.almacen.lista(coleccion)) {
            if (r.optInt(padre) == id) {
                out.put(r);
            }
        }
        return out;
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

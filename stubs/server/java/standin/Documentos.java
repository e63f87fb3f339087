// Part of the server stand-in: the documents the app exports, built from the asked records: a sheet
// (xlsx or xls, Apache POI) or a PDF (OpenPDF) with one row per record, answered as Base64.
package standin;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

final class Documentos {

    private Documentos() {
    }

    /** A workbook (xlsx, or xls when "xls") with a header of these fields and one row per record. */
    static String hoja(String titulo, JSONArray registros, String[] campos, boolean xls) throws Exception {
        try (Workbook libro = xls ? new HSSFWorkbook() : new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet hoja = libro.createSheet(titulo);
            Row cabecera = hoja.createRow(0);
            for (int c = 0; c < campos.length; c++) {
                cabecera.createCell(c).setCellValue(campos[c]);
            }
            for (int r = 0; r < registros.length(); r++) {
                Row fila = hoja.createRow(r + 1);
                JSONObject registro = registros.getJSONObject(r);
                for (int c = 0; c < campos.length; c++) {
                    Object v = registro.opt(campos[c]);
                    if (v instanceof Number) {
                        fila.createCell(c).setCellValue(((Number) v).doubleValue());
                    } else {
                        fila.createCell(c).setCellValue(v == null || JSONObject.NULL.equals(v) ? "" : String.valueOf(v));
                    }
                }
            }
            libro.write(out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    /** A PDF with a title and a table of these fields, one row per record. */
    static String pdf(String titulo, JSONArray registros, String[] campos) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(titulo));
        PdfPTable tabla = new PdfPTable(campos.length);
        for (String campo : campos) {
            tabla.addCell(campo);
        }
        for (int r = 0; r < registros.length(); r++) {
            for (String campo : campos) {
                Object v = registros.getJSONObject(r).opt(campo);
                tabla.addCell(v == null || JSONObject.NULL.equals(v) ? "" : String.valueOf(v));
            }
        }
        doc.add(tabla);
        doc.close();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}

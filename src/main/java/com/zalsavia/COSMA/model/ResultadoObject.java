/*
 * Parses a result object from JSON: a Flag and an error message plus whichever id fields the
 * object carries, each left at 0, false or null when its key is absent or null.
 */
package com.zalsavia.COSMA.model;

import org.json.JSONObject;

public class ResultadoObject {

    /**
     * Set only from the "Flag" key and stays 0 when that key is absent.
     */
    public int Flag;
    public String MensajeError;

    public int ID;
    public int IDMantenimiento;
    public int IDInspeccion;
    public int IDLectura;
    public int IDUsuarioCreador;
    public int IDUsuarioUltimoEditor;
    public int IDError;
    public int IdOrganoleptico;
    public boolean existe;
    public int IDFuga;
    public int IDObra;
    public int IDRegistroSemanal;
    public int idNumero;
    public int ano;

    /**
     * Reads each key only when it is present and non-null. The catch takes any Exception, so the
     * first failing read ends parsing, and every later field keeps its default; IDError is read
     * last of all.
     */
    public ResultadoObject(JSONObject obj){
        super();
        try {

            if(!obj.isNull("Flag")) this.Flag = obj.getInt("Flag");
            if(!obj.isNull("MensajeError")) this.MensajeError = obj.getString("MensajeError");

            if(!obj.isNull("ID")) this.ID = obj.getInt("ID");
            if(!obj.isNull("IDMantenimiento")) this.IDMantenimiento = obj.getInt("IDMantenimiento");
            if(!obj.isNull("IDInspeccion")) this.IDInspeccion = obj.getInt("IDInspeccion");
            if(!obj.isNull("IDLectura")) this.IDLectura = obj.getInt("IDLectura");
            if(!obj.isNull("IDUsuarioCreador")) this.IDUsuarioCreador = obj.getInt("IDUsuarioCreador");
            if(!obj.isNull("IDUsuarioUltimoEditor")) this.IDUsuarioUltimoEditor = obj.getInt("IDUsuarioUltimoEditor");
            if(!obj.isNull("IdOrganoleptico")) this.IdOrganoleptico = obj.getInt("IdOrganoleptico");
            // existe is the only boolean field and uses getBoolean, which throws when the value is
            // neither a boolean nor a "true"/"false" string, ending parsing before IDFuga and the
            // rest.
            if(!obj.isNull("existe")) this.existe = obj.getBoolean("existe");
            if(!obj.isNull("IDFuga")) this.IDFuga = obj.getInt("IDFuga");
            if(!obj.isNull("IDObra")) this.IDObra = obj.getInt("IDObra");
            if(!obj.isNull("IDRegistroSemanal")) this.IDRegistroSemanal = obj.getInt("IDRegistroSemanal");
            if(!obj.isNull("idNumero")) this.idNumero = obj.getInt("idNumero");
            if(!obj.isNull("ano")) this.ano = obj.getInt("ano");
            if(!obj.isNull("IDError")) this.IDError = obj.getInt("IDError");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows a work-at-height safety checklist, lets the user create or edit it on a web service, and
 * exports a saved record as a spreadsheet. When the view is built, the fields are bound, any
 * record passed in the arguments is loaded into them, and the user id, hash and admin flag are
 * read from the default shared preferences. On resume, a non-admin looking at an existing record
 * gets a read-only form. Saving validates the answers and then POSTs every field as JSON;
 * exporting POSTs the record id, decodes the Base64 workbook that comes back, writes it under
 * Downloads and hands it to a viewer app. Both requests share one lazily created Volley queue and
 * one progress dialog field.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.model.VerificacionAlturaTrabajoObject;
import com.zalsavia.COSMA.utils.RadioGroupCustom;
import com.zalsavia.COSMA.utils.RadioGroupCustomVx2;
import com.zalsavia.COSMA.utils.RadioGroupCustomVx3;
import com.zalsavia.COSMA.utils.ValidadorFormularios;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that owns the checklist views and handles clicks on its two buttons itself. The record
 * field decides the mode: null means a new checklist, non-null means an existing one that is
 * edited, or only viewed and exported.
 */
public class VerificacionAlturaTrabajoFragment extends Fragment implements View.OnClickListener {

    /********************/
    /*	COMPONENTES		*/
    /********************/
    private EditText etInstalacionLugar, etEmpresa, etOtros;
    /**
     * These two values are loaded from int fields of the record and sent back as raw text. They
     * are mandatory in the form check.
     */
    private EditText etAlturaTotal, etAnchuraTotal;

    /**
     * Yes/no style answers read and written as ints through setRespuestaSelect and
     * getRespuestaSelect. The groups below follow the same pattern, one per section of the
     * checklist.
     */
    private RadioGroupCustom prgEscaleraInclinacion, prgEscaleraFijacion, prgEscaleraPartes, prgEscaleraDielectrica, prgEscaleraAcceso;

    /**
     * A different group class from the others but with the same int get/set calls, so it is loaded
     * and saved the same way.
     */
    private RadioGroupCustomVx3 prgAndamioTipo;
    private RadioGroupCustomVx2 prgAndamioUtilizacion;
    private RadioGroupCustom prgAndamioComponentes, prgAndamioSuperficie, prgAndamioTornillos, prgAndamioEstabilizantes, prgAndamioEstructura, prgAndamioPlataforma, prgAndamioAcceso;

    private RadioGroupCustom prgPlataformaLugar, prgPlataformaEquipos, prgPlataformaPrueba, prgPlataformaInstrucciones, prgPlataformaAutorizados, prgPlataformaMandos, prgPlataformaSeñalizacion, prgPlataformaArnes;

    private RadioGroupCustom prgCestaUtilizacion, prgCestaComponentes, prgCestaCableLargo, prgCestaCableLibre, prgCestaFreno, prgCestaBarandilla, prgCestaVidaExterna, prgCestaAcceso;

    private RadioGroupCustom prgDetencionUtilizacion, prgDetencionAnclaje, prgDetencionLineaVida, prgDetencionArnesEntero, prgDetencionConectorY, prgDetencionMosquetones, prgDetencionBloqueador, prgDetencionRetractil, prgDetencionCorrecto;

    private RadioGroupCustom prgRestriccionUtilizacion, prgRestriccionCorrecto, prgRestriccionAcotacion;

    private RadioGroupCustom prgOtrosAcceso, prgOtrosCondiciones;

    private Button btnGuardar, btnExportarExcel;

    /********************/
    /*	VARIABLES		*/
    /********************/
    // Variable para guardar todos los datos recibidos por parámetros en un bundle
    private Bundle extras;
    /**
     * User id read from preferences and sent with both requests. It takes a default when the key
     * is absent.
     */
    private int usuario;
    /**
     * Stays false unless preferences say otherwise. Only non-admins get the read-only lock in
     * estadoFormulario.
     */
    private boolean esAdministrador = false;
    /**
     * Session hash from preferences, sent with every request next to the user id.
     */
    private String hash;
    /**
     * Record passed in the arguments; null until onCreateView reads them and null for a new
     * checklist. Its id goes into both the save and the export requests.
     */
    private VerificacionAlturaTrabajoObject verificacionAlturaTrabajoObject;
    /**
     * Reassigned by each save or export call, so only the most recent dialog is reachable; each
     * request's listeners dismiss it on success and on error.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    /**
     * Created on the first save or export and reused afterwards. onDestroy stops it only if it
     * exists.
     */
    private RequestQueue requestQueue;
    /**
     * Performs the form checks in compruebaRespuestas.
     */
    private ValidadorFormularios validadorFormularios = new ValidadorFormularios();
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Binds every field and button, reads the arguments and preferences, and fills the form. The
     * record and preferences have to be read before cargarFormulario, which depends on the record
     * field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_prl_verificacion_altura_trabajo, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.verificacionCondicionesSeguridad);

        etEmpresa = (EditText)v.findViewById(R.id.etVerificacionAlturaTrabajoEmpresa);
        etInstalacionLugar  = (EditText)v.findViewById(R.id.etVerificacionAlturaTrabajoInstalacionLugar);
        etOtros = (EditText)v.findViewById(R.id.etVerificacionAlturaTrabajoOtrosOtros);
        etAlturaTotal = (EditText)v.findViewById(R.id.etVerificacionAlturaTrabajoAlturaTotal);
        etAnchuraTotal = (EditText)v.findViewById(R.id.etVerificacionAlturaTrabajoAnchuraTotal);

        prgEscaleraInclinacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoEscaleraInclinacion);
        prgEscaleraFijacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoEscaleraFijacion);
        prgEscaleraPartes = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoEscaleraPartes);
        prgEscaleraDielectrica = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoEscaleraDielectrica);
        prgEscaleraAcceso = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoEscaleraAcceso);

        prgAndamioComponentes = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioComponentes);
        prgAndamioSuperficie = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioSuperficie);
        prgAndamioTornillos = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioTornillos);
        prgAndamioEstabilizantes = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioEstabilizantes);
        prgAndamioEstructura = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioEstructura);
        prgAndamioPlataforma = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioPlataforma);
        prgAndamioAcceso = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioAcceso);

        prgPlataformaLugar = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaLugar);
        prgPlataformaEquipos = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaEquipos);
        prgPlataformaPrueba = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaPrueba);
        prgPlataformaInstrucciones = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaInstrucciones);
        prgPlataformaAutorizados = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaAutorizados);
        prgPlataformaMandos = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaMandos);
        prgPlataformaSeñalizacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaSeñalizacion);
        prgPlataformaArnes = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoPlataformaArnes);

        prgCestaUtilizacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaUtilizacion);
        prgCestaComponentes = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaComponentes);
        prgCestaCableLargo = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaCableLargo);
        prgCestaCableLibre = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaCableLibre);
        prgCestaFreno = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaFreno);
        prgCestaBarandilla = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaBarandilla);
        prgCestaVidaExterna = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaVidaExterna);
        prgCestaAcceso = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoCestaAcceso);


        prgDetencionUtilizacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionUtilizacion);
        prgDetencionAnclaje = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionAnclaje);
        prgDetencionLineaVida = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionLineaVida);
        prgDetencionArnesEntero = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionArnesEntero);
        prgDetencionConectorY = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionConectorY);
        prgDetencionMosquetones = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionMosquetones);
        prgDetencionBloqueador = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionBloqueador);
        prgDetencionRetractil = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionRetractil);
        prgDetencionCorrecto = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoDetencionCorrecto);

        prgRestriccionUtilizacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoRestriccionUtilizacion);
        prgRestriccionCorrecto = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoRestriccionCorrecto);
        prgRestriccionAcotacion = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoRestriccionAcotacion);

        prgOtrosAcceso = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoOtrosAcceso);
        prgOtrosCondiciones = (RadioGroupCustom)v.findViewById(R.id.prgVerificacionAlturaTrabajoOtrosCondiciones);

        prgAndamioTipo = (RadioGroupCustomVx3)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioTipo);
        prgAndamioUtilizacion = (RadioGroupCustomVx2)v.findViewById(R.id.prgVerificacionAlturaTrabajoAndamioUtilizacion);

        btnGuardar = (Button)v.findViewById(R.id.btnVerificacionAlturaTrabajoGuardar);
        btnExportarExcel = (Button)v.findViewById(R.id.btnVerificacionAlturaTrabajoExportarExcel);
        // Both buttons send clicks to this fragment's onClick, which tells them apart by view id.
        btnExportarExcel.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);

        // Recogemos todos los extras enviados al formulario
        extras = getArguments();
        // Recogemos el objeto enviado al formulario, si lo hay
        if (extras != null) {
            // The record travels as a Serializable under this key. If it is missing the field
            // stays null and the screen opens in create mode.
            verificacionAlturaTrabajoObject = (VerificacionAlturaTrabajoObject) extras.getSerializable("PRLPermisoTrabajoAltura");
        }

        // Lectura de preferencias
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            // The admin flag defaults to false, so the read-only lock applies unless preferences
            // mark the user as admin.
            esAdministrador = sp.getBoolean("admin", false);
        }
        // Defaults apply when the keys are absent, so a user who is not logged in still gets
        // values here rather than an exception.
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Runs after the record is read, because it chooses between create and edit mode from that
        // field.
        cargarFormulario();
        return v;
    }

    /**
     * The edit lock is applied here rather than in onCreateView because it needs getView(), which
     * is only set once onCreateView has returned.
     */
    @Override
    public void onResume() {
        estadoFormulario();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The queue exists only if a save or export was started. Stopping it halts its dispatcher
        // threads when the fragment goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Sets which controls are usable for the current mode. New record: export is hidden, since
     * there is no id to export. Existing record and admin: everything stays editable. Existing
     * record and not admin: every touchable view is disabled and saving is hidden, so the user can
     * only export.
     */
    private void estadoFormulario() {
        if (verificacionAlturaTrabajoObject == null) {
            // Sin registro guardado no hay nada que exportar
            btnExportarExcel.setVisibility(View.GONE);
        } else {
            // Si no es administrador, formulario no editable y registro de base de datos
            if (!esAdministrador) {
                // Iniciamos todos los botones para que estén desactivados
                List<View> touchables = getView().getTouchables();
                // getTouchables() returns the enabled, touchable views in the hierarchy, which
                // includes the export button as well as the inputs.
                for (View v : touchables) {
                    v.setEnabled(false);
                }
                btnGuardar.setVisibility(View.GONE);
                // Re-enables export after the loop above has disabled it along with everything
                // else, so export is the one action left to a non-admin.
                btnExportarExcel.setEnabled(true);
            }
        }
    }

    /**
     * Only the button label changes in create mode. In edit mode, each text field and answer group
     * is filled from the matching field of the record.
     */
    private void cargarFormulario() {
        if (verificacionAlturaTrabajoObject == null) {
            btnGuardar.setText(R.string.crearListaVerificacion);
        } else {
            btnGuardar.setText(R.string.guardarCambios);
            etInstalacionLugar.setText(verificacionAlturaTrabajoObject.InstalacionLugar);
            etEmpresa.setText(verificacionAlturaTrabajoObject.Empresa);
            etOtros.setText(verificacionAlturaTrabajoObject.Otros);
            // Numbers are shown as plain integers, so a stored 0 appears as "0" and not as an
            // empty field.
            etAlturaTotal.setText(Integer.toString(verificacionAlturaTrabajoObject.AlturaTotal));
            etAnchuraTotal.setText(Integer.toString(verificacionAlturaTrabajoObject.AnchuraTotal));

            prgEscaleraInclinacion.setRespuestaSelect(verificacionAlturaTrabajoObject.EscaleraInclinacion);
            prgEscaleraFijacion.setRespuestaSelect(verificacionAlturaTrabajoObject.EscaleraFijacion);
            prgEscaleraPartes.setRespuestaSelect(verificacionAlturaTrabajoObject.EscaleraPartes);
            prgEscaleraDielectrica.setRespuestaSelect(verificacionAlturaTrabajoObject.EscaleraDielectrica);
            prgEscaleraAcceso.setRespuestaSelect(verificacionAlturaTrabajoObject.EscaleraAcceso);

            // The two groups of other classes are restored through the same setRespuestaSelect
            // call as the rest.
            prgAndamioTipo.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioTipo);
            prgAndamioUtilizacion.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioUtilizacion);
            prgAndamioComponentes.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioComponentes);
            prgAndamioSuperficie.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioSuperficie);
            prgAndamioTornillos.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioTornillos);
            prgAndamioEstabilizantes.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioEstabilizantes);
            prgAndamioEstructura.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioEstructura);
            prgAndamioPlataforma.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioPlataforma);
            prgAndamioAcceso.setRespuestaSelect(verificacionAlturaTrabajoObject.AndamioAcceso);

            prgPlataformaLugar.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaLugar);
            prgPlataformaEquipos.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaEquipos);
            prgPlataformaPrueba.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaPrueba);
            prgPlataformaInstrucciones.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaInstrucciones);
            prgPlataformaAutorizados.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaAutorizados);
            prgPlataformaMandos.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaMandos);
            prgPlataformaSeñalizacion.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaSeñalizacion);
            prgPlataformaArnes.setRespuestaSelect(verificacionAlturaTrabajoObject.PlataformaArnes);

            prgCestaUtilizacion.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaUtilizacion);
            prgCestaComponentes.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaComponentes);
            prgCestaCableLargo.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaCableLargo);
            prgCestaCableLibre.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaCableLibre);
            prgCestaFreno.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaFreno);
            prgCestaBarandilla.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaBarandilla);
            prgCestaVidaExterna.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaVidaExterna);
            prgCestaAcceso.setRespuestaSelect(verificacionAlturaTrabajoObject.CestaAcceso);

            prgDetencionUtilizacion.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionUtilizacion);
            prgDetencionAnclaje.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionAnclaje);
            prgDetencionLineaVida.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionLineaVida);
            prgDetencionArnesEntero.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionArnesEntero);
            prgDetencionConectorY.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionConectorY);
            prgDetencionMosquetones.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionMosquetones);
            prgDetencionBloqueador.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionBloqueador);
            prgDetencionRetractil.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionRetractil);
            prgDetencionCorrecto.setRespuestaSelect(verificacionAlturaTrabajoObject.DetencionCorrecto);

            prgRestriccionUtilizacion.setRespuestaSelect(verificacionAlturaTrabajoObject.RestriccionUtilizacion);
            prgRestriccionCorrecto.setRespuestaSelect(verificacionAlturaTrabajoObject.RestriccionCorrecto);
            prgRestriccionAcotacion.setRespuestaSelect(verificacionAlturaTrabajoObject.RestriccionAcotacion);

            prgOtrosAcceso.setRespuestaSelect(verificacionAlturaTrabajoObject.OtrosAcceso);
            prgOtrosCondiciones.setRespuestaSelect(verificacionAlturaTrabajoObject.OtrosCondiciones);
        }
    }

    /**
     * Returns true only when there is a view, the radio-group check on the whole view passes, and
     * the mandatory text fields pass. The text check runs only after the radio check passes, and
     * without a view the result is false.
     */
    private boolean compruebaRespuestas() {
        boolean b = false;
        if (getView() != null) {
            View view = getView();
            // The whole root view is passed, so the validator looks at the groups found there
            // rather than at a list built here.
            if (validadorFormularios.checkRadioGroups(view)) {
                if (validadorFormularios.checkEditTexts(getListaCamposObligatorios())) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Builds a fresh list of the four text fields that must be filled. The free-text field for
     * other remarks is left out, so it may be empty.
     */
    private List<EditText> getListaCamposObligatorios() {
        List<EditText> camposObligatorios = new ArrayList<>();
        camposObligatorios.add(etInstalacionLugar);
        camposObligatorios.add(etEmpresa);
        camposObligatorios.add(etAnchuraTotal);
        camposObligatorios.add(etAlturaTotal);

        return camposObligatorios;
    }

    public void abrirDocumento(File file) {
        // Permite abrir el fichero mediante una URI file:// en Android 7 o superior
        if(Build.VERSION.SDK_INT >= 24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        Uri path = Uri.fromFile(file);
        // The MIME type is the standard one for xlsx workbooks. If no app can open it,
        // ActivityNotFoundException is caught and a message is shown instead of a crash.
        Intent intent = new Intent(Intent.ACTION_VIEW); intent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); try { startActivity(intent); } catch (ActivityNotFoundException e) { Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show(); }
    }

    /**
     * Closes a stream that may be null and only logs an IOException from the close. It is used in
     * finally blocks so that a close error does not replace the original failure.
     */
    private void cerrar(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the whole form to the update endpoint as one JSON object. Callers check
     * compruebaRespuestas first.
     */
    private void guardarListaVerificacion() {
        // The dialog is indeterminate and stays up until one of the listeners below dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Parámetros de la petición
        Map<String, String> mapPost = new HashMap<String, String>();
        mapPost.put("Usuario", Integer.toString(usuario));
        mapPost.put("Hash", hash);
        // The id says which record to update. With no loaded record the key is still sent, with no
        // value, so the request always has the same set of keys.
        if (verificacionAlturaTrabajoObject != null) {
            mapPost.put("VerificacionAlturaTrabajo", Integer.toString(verificacionAlturaTrabajoObject.VerificacionAlturaTrabajo));
        } else {
            mapPost.put("VerificacionAlturaTrabajo", "");
        }

        mapPost.put("InstalacionLugar", etInstalacionLugar.getText().toString());
        mapPost.put("Empresa", etEmpresa.getText().toString());
        mapPost.put("AnchuraTotal", etAnchuraTotal.getText().toString());
        mapPost.put("AlturaTotal", etAlturaTotal.getText().toString());
        mapPost.put("Otros", etOtros.getText().toString());

        // Each answer is turned into a decimal string; for example, a group returning 1 puts "1"
        // under its key. The map keys have to match the names the server expects.
        mapPost.put("EscaleraInclinacion", Integer.toString(prgEscaleraInclinacion.getRespuestaSelect()));
        mapPost.put("EscaleraFijacion", Integer.toString(prgEscaleraFijacion.getRespuestaSelect()));
        mapPost.put("EscaleraPartes", Integer.toString(prgEscaleraPartes.getRespuestaSelect()));
        mapPost.put("EscaleraDielectrica", Integer.toString(prgEscaleraDielectrica.getRespuestaSelect()));
        mapPost.put("EscaleraAcceso", Integer.toString(prgEscaleraAcceso.getRespuestaSelect()));

        mapPost.put("AndamioTipo", Integer.toString(prgAndamioTipo.getRespuestaSelect()));
        mapPost.put("AndamioUtilizacion", Integer.toString(prgAndamioUtilizacion.getRespuestaSelect()));
        mapPost.put("AndamioComponentes", Integer.toString(prgAndamioComponentes.getRespuestaSelect()));
        mapPost.put("AndamioSuperficie", Integer.toString(prgAndamioSuperficie.getRespuestaSelect()));
        mapPost.put("AndamioTornillos", Integer.toString(prgAndamioTornillos.getRespuestaSelect()));
        mapPost.put("AndamioEstabilizantes", Integer.toString(prgAndamioEstabilizantes.getRespuestaSelect()));
        mapPost.put("AndamioEstructura", Integer.toString(prgAndamioEstructura.getRespuestaSelect()));
        mapPost.put("AndamioPlataforma", Integer.toString(prgAndamioPlataforma.getRespuestaSelect()));
        mapPost.put("AndamioAcceso", Integer.toString(prgAndamioAcceso.getRespuestaSelect()));

        mapPost.put("PlataformaLugar", Integer.toString(prgPlataformaLugar.getRespuestaSelect()));
        mapPost.put("PlataformaEquipos", Integer.toString(prgPlataformaEquipos.getRespuestaSelect()));
        mapPost.put("PlataformaPrueba", Integer.toString(prgPlataformaPrueba.getRespuestaSelect()));
        mapPost.put("PlataformaInstrucciones", Integer.toString(prgPlataformaInstrucciones.getRespuestaSelect()));
        mapPost.put("PlataformaAutorizados", Integer.toString(prgPlataformaAutorizados.getRespuestaSelect()));
        mapPost.put("PlataformaMandos", Integer.toString(prgPlataformaMandos.getRespuestaSelect()));
        mapPost.put("PlataformaSeñalizacion", Integer.toString(prgPlataformaSeñalizacion.getRespuestaSelect()));
        mapPost.put("PlataformaArnes", Integer.toString(prgPlataformaArnes.getRespuestaSelect()));

        mapPost.put("CestaUtilizacion", Integer.toString(prgCestaUtilizacion.getRespuestaSelect()));
        mapPost.put("CestaComponentes", Integer.toString(prgCestaComponentes.getRespuestaSelect()));
        mapPost.put("CestaCableLargo", Integer.toString(prgCestaCableLargo.getRespuestaSelect()));
        mapPost.put("CestaCableLibre", Integer.toString(prgCestaCableLibre.getRespuestaSelect()));
        mapPost.put("CestaFreno", Integer.toString(prgCestaFreno.getRespuestaSelect()));
        mapPost.put("CestaBarandilla", Integer.toString(prgCestaBarandilla.getRespuestaSelect()));
        mapPost.put("CestaVidaExterna", Integer.toString(prgCestaVidaExterna.getRespuestaSelect()));
        mapPost.put("CestaAcceso", Integer.toString(prgCestaAcceso.getRespuestaSelect()));

        mapPost.put("DetencionUtilizacion", Integer.toString(prgDetencionUtilizacion.getRespuestaSelect()));
        mapPost.put("DetencionAnclaje", Integer.toString(prgDetencionAnclaje.getRespuestaSelect()));
        mapPost.put("DetencionLineaVida", Integer.toString(prgDetencionLineaVida.getRespuestaSelect()));
        mapPost.put("DetencionArnesEntero", Integer.toString(prgDetencionArnesEntero.getRespuestaSelect()));
        mapPost.put("DetencionConectorY", Integer.toString(prgDetencionConectorY.getRespuestaSelect()));
        mapPost.put("DetencionMosquetones", Integer.toString(prgDetencionMosquetones.getRespuestaSelect()));
        mapPost.put("DetencionBloqueador", Integer.toString(prgDetencionBloqueador.getRespuestaSelect()));
        mapPost.put("DetencionRetractil", Integer.toString(prgDetencionRetractil.getRespuestaSelect()));
        mapPost.put("DetencionCorrecto", Integer.toString(prgDetencionCorrecto.getRespuestaSelect()));

        mapPost.put("RestriccionUtilizacion", Integer.toString(prgRestriccionUtilizacion.getRespuestaSelect()));
        mapPost.put("RestriccionCorrecto", Integer.toString(prgRestriccionCorrecto.getRespuestaSelect()));
        mapPost.put("RestriccionAcotacion", Integer.toString(prgRestriccionAcotacion.getRespuestaSelect()));

        mapPost.put("OtrosAcceso", Integer.toString(prgOtrosAcceso.getRespuestaSelect()));
        mapPost.put("OtrosCondiciones", Integer.toString(prgOtrosCondiciones.getRespuestaSelect()));

        // Built from a String map, so every value, numbers included, goes out as a JSON string.
        JSONObject jobject = new JSONObject(mapPost);

        JsonObjectRequest jOPR = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLVerificacionesAlturaUpdate/"), jobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is turned into a flag and an error text. Only a zero flag
                        // with no error text counts as success.
                        ResultadoObject resultadoObject = new ResultadoObject(response);
                        progressDialog.dismiss();
                        if (resultadoObject.Flag == 0 && resultadoObject.MensajeError.equals("")) {
                            Toast.makeText(getActivity(), "Verificación (Altura Trabajo) guardada correctamente", Toast.LENGTH_LONG).show();
                            // Volvemos a la pantalla anterior
                            getFragmentManager().popBackStack();
                        } else {
                            // Shows the server's own error text. The dialog has already been
                            // dismissed above.
                            Toast.makeText(getActivity(), resultadoObject.MensajeError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures end up here. The dialog is closed and Volley's message
                // is shown.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Queued asynchronously. This method returns at once and the result arrives in the
        // listeners on the main thread.
        requestQueue.add(jOPR);
    }

    /**
     * Routes clicks by view id. Saving goes through validation first; export does not, because it
     * works from the stored record id rather than the form fields.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVerificacionAlturaTrabajoGuardar :
                if (compruebaRespuestas()) {
                    guardarListaVerificacion();
                } else {
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnVerificacionAlturaTrabajoExportarExcel :
                obtenerExcel();
                break;
            default :
                break;
        }
    }

    /**
     * Asks the documents endpoint for this record's workbook and saves what comes back. It relies
     * on the record being non-null, which holds because estadoFormulario hides the export button
     * when there is no record.
     */
    private void obtenerExcel() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // A StringRequest is used because the body is Base64 text, not JSON. The parameters go as
        // form fields through getParams below.
        StringRequest postRequest = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The permission prompt is asynchronous. The write further down runs
                        // straight away and does not wait for the user's answer.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        FileOutputStream fos = null;
                        // The response body is read as Base64 text of the workbook, and text that
                        // is not valid Base64 makes decode throw
                        // IllegalArgumentException.
                        byte[] excelAsBytes;
                        try {
                            excelAsBytes = Base64.decode(response.getBytes(), Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            // Nothing is written when decoding fails. The raw response text is
                            // shown, so whatever the server sent back is still visible to the
                            // user.
                            Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                            return;
                        }
                        String excelname;
                        String directoryName = "VerificacionesAlturaTrabajo";
                        Date d = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                        SimpleDateFormat sdfHour = new SimpleDateFormat("HHmmss");

                        // The name carries a two-digit day, month and year, then hour, minute and
                        // second. Two exports in the same second get the same name, and the later
                        // one replaces the earlier file because FileOutputStream truncates by
                        // default.
                        excelname = "VerificacionAlturaTrabajo_" + sdf.format(d) + "_" + sdfHour.format(d) + ".xlsx";
                        File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // mkdirs creates any missing parent folders and leaves existing ones
                        // alone. Its boolean result is ignored, so a failure only shows up when
                        // the file is opened.
                        externalStorage.mkdirs();
                        File excelFolder = new File(externalStorage + "/" + directoryName);
                        excelFolder.mkdirs();
                        File excelFile = new File(excelFolder, excelname);

                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(excelFile));
                            fos = new FileOutputStream(excelFile);
                            // The decoded bytes go straight to the file stream, and flush and
                            // close run before the viewer is launched so it reads a complete file.
                            fos.write(excelAsBytes);
                            fos.flush();
                            fos.close();
                            bos.close();
                            // Reached only when the whole write succeeded. Any exception skips the
                            // viewer and shows the save-failure message instead.
                            abrirDocumento(excelFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No se pudo guardar el documento", Toast.LENGTH_LONG).show();
                        } finally {
                            // Both streams go through cerrar whether or not the try block
                            // finished, so they are released on every path. Closing a
                            // FileOutputStream that is already closed does nothing.
                            cerrar(fos);
                            cerrar(bos);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same handling as the save request: the dialog is closed and Volley's
                        // message is shown.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /**
             * Parámetros de la petición
             * */
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the POST body. The user id and the record id
                // are sent as decimal strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                params.put("inspeccionID", String.valueOf(verificacionAlturaTrabajoObject.VerificacionAlturaTrabajo));
                // A fixed value sent with every export from this screen, next to the record id.
                params.put("EnumPRLTipo", Integer.toString(6));

                return params;
            }
        };

        // The file is written in the response listener, which Volley calls on the main thread once
        // the body has arrived.
        requestQueue.add(postRequest);
    }
}

/*
 * Shows a work-at-height permit form, loads an existing permit into it or starts a blank one, and
 * sends it to a web service. onCreateView binds the views, reads the optional permit argument and
 * the stored user, id hash and admin flag, then calls cargarFormulario to fill the fields. Each
 * onResume calls estadoFormulario, which locks or hides controls depending on whether the permit
 * is new and whether the user is an administrator. Saving checks the required answers and
 * signatures, then posts JSON. Exporting posts a form request, writes the Base64-decoded reply to
 * a spreadsheet file in Downloads and opens it. permisoAlturaTrabajoObject, requestQueue and
 * progressDialog are shared by these steps, and a null permit always means creation mode.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.PermisoAlturaTrabajoObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.zalsavia.COSMA.utils.CalendarioTools;
import com.zalsavia.COSMA.utils.RadioGroupCustom;
import com.zalsavia.COSMA.utils.SignatureTools;
import com.zalsavia.COSMA.utils.ValidadorFormularios;

import java.io.BufferedOutputStream;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Every clickable control registers this fragment as its listener, so one switch in onClick routes
 * buttons, signature clearing and date pickers by view id.
 */
public class PermisoAlturaTrabajoFragment extends Fragment implements View.OnClickListener {

    private TextView tvNumeroRotulo;
    private EditText etInstalacionLugar;
    private EditText etNumero;
    private EditText etFecha;
    private EditText etTrabajo;
    private EditText etColectivasOtros;
    private EditText etObservaciones;
    private EditText etValidezFecha;
    private EditText etValidezDesde;
    private EditText etValidezHasta;
    private EditText etJefeServicio;
    private EditText etRecursoPreventivo;
    private EditText etTrabajadores;

    private RadioGroupCustom prgEscala;
    private RadioGroupCustom prgEscalera;
    private RadioGroupCustom prgTripode;
    private RadioGroupCustom prgAndamio;
    private RadioGroupCustom prgPlataforma;
    private RadioGroupCustom prgSeñalizacionZona;
    private RadioGroupCustom prgValladoZona;
    private RadioGroupCustom prgBotiquin;
    private RadioGroupCustom prgArnesAnclaje;
    private RadioGroupCustom prgArnesCinturon;
    private RadioGroupCustom prgCasco;
    private RadioGroupCustom prgBota;
    private RadioGroupCustom prgGuantes;
    private RadioGroupCustom prgLineaVertical;
    private RadioGroupCustom prgLineaHorizontal;
    private RadioGroupCustom prgBloqueador;
    private RadioGroupCustom prgConector;
    private RadioGroupCustom prgPosicionador;
    private RadioGroupCustom prgAnticaidas;
    private RadioGroupCustom prgInstrucciones;
    private RadioGroupCustom prgSuelo;
    private RadioGroupCustom prgControlPaso;
    private RadioGroupCustom prgBaseApoyo;
    private RadioGroupCustom prgLimpiezaZona;
    private RadioGroupCustom prgSuperficiePlana;
    private RadioGroupCustom prgMantenimientoEquipos;
    private RadioGroupCustom prgSolidezAnclaje;
    private RadioGroupCustom prgMedidasComplementarias;
    private RadioGroupCustom prgLugarProtegido;
    private RadioGroupCustom prgMaterialSuficiente;
    private RadioGroupCustom prgEPIS;
    private RadioGroupCustom prgAutorizacionTrabajadores;

    private ImageButton btnLimpiarFirmaJefe;
    private ImageButton btnLimpiarFirmaRecurso;
    private ImageButton btnLimpiarFirmaTrabajadores;

    private Button btnGuardar;
    private Button btnExportarExcel;

    private SignaturePad signatureJefeServicio;
    private SignaturePad signatureRecursoPreventivo;
    private SignaturePad signatureTrabajadores;

    /**
     * Created lazily by the first save or export and reused afterwards; onDestroy stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the dialog shown by the latest save or export; that request's success and error
     * listeners both dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * User id read from default preferences under "usuario", default 0; sent with every request
     * together with hash.
     */
    private int usuario;
    private String hash;
    private SharedPreferences sp;
    /**
     * Read from the "admin" preference, default false; estadoFormulario and the clear-signature
     * buttons use it to decide which controls stay editable.
     */
    private boolean esAdministrador = false;

    /**
     * Non-null only when the fragment was opened with a serialized permit under
     * "PRLPermisoTrabajoAltura"; null means a new permit is being created.
     */
    private PermisoAlturaTrabajoObject permisoAlturaTrabajoObject;
    private Bundle extras;
    /**
     * Day-month-year pattern with a two-digit day and month and a four-digit year, used for both
     * dates shown in the form.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private ValidadorFormularios validadorFormularios = new ValidadorFormularios();

    /**
     * Binds every view before anything reads it, attaches the click listeners, loads arguments and
     * preferences, and only then fills the form.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prl_permiso_altura_trabajo, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.permisoTrabajoAltura);

        tvNumeroRotulo = (TextView)v.findViewById(R.id.tvPermisoAlturaTrabajoNumeroRotulo);
        etInstalacionLugar = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoInstalacionLugar);
        etNumero = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoNumero);
        etFecha = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoFecha);
        etTrabajo = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoTrabajo);
        etColectivasOtros = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoProteccionesColectivasOtros);
        etObservaciones = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoObservaciones);
        etValidezFecha = (EditText)v.findViewById(R.id.etPermisoTrabajoAlturaFechaValidez);
        etValidezDesde = (EditText)v.findViewById(R.id.etPermisoTrabajoAlturaValidezDesde);
        etValidezHasta = (EditText)v.findViewById(R.id.etPermisoTrabajoAlturaValidezHasta);
        etJefeServicio = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoJefeServicio);
        etRecursoPreventivo = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoRecursoPreventivo);
        etTrabajadores = (EditText)v.findViewById(R.id.etPermisoAlturaTrabajoTrabajadores);

        prgEscala = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoEscala);
        prgEscalera = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoEscalera);
        prgTripode = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoTripode);
        prgAndamio = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoAndamio);
        prgPlataforma = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoPlataforma);
        prgSeñalizacionZona = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoSeñalizacionZona);
        prgValladoZona = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoValladoZona);
        prgBotiquin = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoBotiquin);
        prgArnesAnclaje = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoArnesAnclaje);
        prgArnesCinturon = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoArnesCinturon);
        prgCasco = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoCasco);
        prgBota = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoBota);
        prgGuantes = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoGuantes);
        prgLineaVertical = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoLineaVertical);
        prgLineaHorizontal = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoLineaHorizontal);
        prgBloqueador = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoBloqueador);
        prgConector = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoConector);
        prgPosicionador = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoPosicionador);
        prgAnticaidas = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoAnticaidas);
        prgInstrucciones = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoInstrucciones);
        prgSuelo = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoSuelo);
        prgControlPaso = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoControlPaso);
        prgBaseApoyo = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoBaseApoyo);
        prgLimpiezaZona = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoLimpiezaZona);
        prgSuperficiePlana = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoSuperficiePlana);
        prgMantenimientoEquipos = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoMantenimientoEquipos);
        prgSolidezAnclaje = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoSolidezAnclaje);
        prgMedidasComplementarias = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoMedidasComplementarias);
        prgLugarProtegido = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoLugarProtegido);
        prgMaterialSuficiente = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoMaterialSuficiente);
        prgEPIS = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoEPIS);
        prgAutorizacionTrabajadores = (RadioGroupCustom)v.findViewById(R.id.prgPermisoAlturaTrabajoAutorizacionTrabajadores);

        signatureJefeServicio = (SignaturePad) v.findViewById(R.id.sigPermisoAlturaTrabajoJefeServicio);
        signatureRecursoPreventivo = (SignaturePad) v.findViewById(R.id.sigPermisoAlturaTrabajoRecursoPreventivo);
        signatureTrabajadores = (SignaturePad) v.findViewById(R.id.sigPermisoAlturaTrabajoTrabajadores);

        btnGuardar = (Button) v.findViewById(R.id.btnPermisoAlturaTrabajoGuardar);
        btnExportarExcel = (Button) v.findViewById(R.id.btnPermisoAlturaTrabajoExportarExcel);

        btnLimpiarFirmaJefe = (ImageButton) v.findViewById(R.id.btnPermisoAlturaTrabajoLimpiarFirmaJefeServicio);
        btnLimpiarFirmaRecurso = (ImageButton) v.findViewById(R.id.btnPermisoAlturaTrabajoLimpiarFirmaRecursoPreventivo);
        btnLimpiarFirmaTrabajadores = (ImageButton) v.findViewById(R.id.btnPermisoAlturaTrabajoLimpiarFirmaTrabajadores);

        btnExportarExcel.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaJefe.setOnClickListener(this);
        btnLimpiarFirmaRecurso.setOnClickListener(this);
        btnLimpiarFirmaTrabajadores.setOnClickListener(this);
        // The two date fields open a calendar picker on click instead of relying on typing;
        // CalendarioTools writes the chosen date back into the field.
        etFecha.setOnClickListener(this);
        etValidezFecha.setOnClickListener(this);

        // Without arguments the permit stays null and the form opens in creation mode.
        extras = getArguments();
        if (extras != null)
        {
            permisoAlturaTrabajoObject = (PermisoAlturaTrabajoObject) extras.getSerializable("PRLPermisoTrabajoAltura");
        }

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(sp != null)
        {
            esAdministrador = sp.getBoolean("admin",false);
        }
        // An unset hash reads as an empty string and an unset user as 0; both are sent as they
        // are.
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Must run after all findViewById calls above, because cargarFormulario writes into those
        // views.
        cargarFormulario();
        return v;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The Jefe de Servicio pad is only cleared, never re-enabled here, because
            // estadoFormulario leaves it enabled for administrators.
            case R.id.btnPermisoAlturaTrabajoLimpiarFirmaJefeServicio:
                signatureJefeServicio.clear();
                break;
            case R.id.btnPermisoAlturaTrabajoLimpiarFirmaRecursoPreventivo:
                signatureRecursoPreventivo.clear();
                // estadoFormulario disables this pad even for administrators, so an administrator
                // who clears it gets it enabled again to sign anew; for other users it stays
                // disabled.
                if (esAdministrador)
                    signatureRecursoPreventivo.setEnabled(true);
                break;
            case R.id.btnPermisoAlturaTrabajoLimpiarFirmaTrabajadores:
                signatureTrabajadores.clear();
                if (esAdministrador)
                    signatureTrabajadores.setEnabled(true);
                break;
            case R.id.btnPermisoAlturaTrabajoGuardar:
                // Required answers are checked first, then signatures; the request is sent only
                // when both pass, and each failure shows its own message.
                if (compruebaRespuestas())
                {
                    if (compruebaFirmas())
                        guardarPermisoAltura();
                    else
                        Toast.makeText(getActivity(), "Debe firmar poder guardar", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(getActivity(), "Debe cubrir todas las respuestas obligatorias", Toast.LENGTH_LONG).show();
                break;
            case R.id.btnPermisoAlturaTrabajoExportarExcel:
                // Only reachable for an existing permit, since estadoFormulario hides this button
                // when the permit is null, which obtenerExcel relies on.
                obtenerExcel();
                break;
            case R.id.etPermisoAlturaTrabajoFecha:
                CalendarioTools.mostrarCalendario(etFecha, getFragmentManager());
                break;
            case R.id.etPermisoTrabajoAlturaFechaValidez:
                CalendarioTools.mostrarCalendario(etValidezFecha, getFragmentManager());
                break;

        }
    }

    @Override
    public void onResume()
    {
        // Runs on every resume, after onCreateView, so getView is non-null when estadoFormulario
        // walks the touchable views.
        estadoFormulario();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Stops the queue's dispatchers so queued save or export requests stop being processed
        // once the fragment is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Fills the form from permisoAlturaTrabajoObject, or sets defaults for a new permit; the save
     * button label tells which mode is active.
     */
    private void cargarFormulario()
    {
        if (permisoAlturaTrabajoObject == null)
        {
            // A new permit starts with today's date and an empty form.
            etFecha.setText(simpleDateFormat.format(new Date()));
            btnGuardar.setText(R.string.crear_permiso);
        }
        else
        {
            btnGuardar.setText(R.string.guardarCambios);
            etInstalacionLugar.setText(permisoAlturaTrabajoObject.InstalacionLugar);
            etNumero.setText(permisoAlturaTrabajoObject.Numero);
            etTrabajo.setText(permisoAlturaTrabajoObject.Trabajo);
            etColectivasOtros.setText(permisoAlturaTrabajoObject.ColectivasOtros);
            // The permit's Fecha and FechaValidez are passed straight to format, so they must be
            // non-null here.
            etFecha.setText(simpleDateFormat.format(permisoAlturaTrabajoObject.Fecha));

            // Each radio group is set from the permit field with the same meaning;
            // guardarPermisoAltura sends them back under matching keys, so both lists change
            // together.
            prgEscala.setRespuestaSelect(permisoAlturaTrabajoObject.Escala);
            prgEscalera.setRespuestaSelect(permisoAlturaTrabajoObject.Escalera);
            prgTripode.setRespuestaSelect(permisoAlturaTrabajoObject.Tripode);
            prgAndamio.setRespuestaSelect(permisoAlturaTrabajoObject.Andamio);
            prgPlataforma.setRespuestaSelect(permisoAlturaTrabajoObject.Plataforma);
            prgSeñalizacionZona.setRespuestaSelect(permisoAlturaTrabajoObject.Señalizacion);
            prgValladoZona.setRespuestaSelect(permisoAlturaTrabajoObject.Vallado);
            prgBotiquin.setRespuestaSelect(permisoAlturaTrabajoObject.Botiquin);
            prgArnesAnclaje.setRespuestaSelect(permisoAlturaTrabajoObject.ArnesAnclaje);
            prgArnesCinturon.setRespuestaSelect(permisoAlturaTrabajoObject.ArnesCinturon);
            prgCasco.setRespuestaSelect(permisoAlturaTrabajoObject.Casco);
            prgBota.setRespuestaSelect(permisoAlturaTrabajoObject.Bota);
            prgGuantes.setRespuestaSelect(permisoAlturaTrabajoObject.Guantes);
            prgLineaVertical.setRespuestaSelect(permisoAlturaTrabajoObject.LineaVertical);
            prgLineaHorizontal.setRespuestaSelect(permisoAlturaTrabajoObject.LineaHorizontal);
            prgBloqueador.setRespuestaSelect(permisoAlturaTrabajoObject.Bloqueador);
            prgConector.setRespuestaSelect(permisoAlturaTrabajoObject.Conector);
            prgPosicionador.setRespuestaSelect(permisoAlturaTrabajoObject.Posicionador);
            prgAnticaidas.setRespuestaSelect(permisoAlturaTrabajoObject.Anticaidas);
            prgInstrucciones.setRespuestaSelect(permisoAlturaTrabajoObject.Instrucciones);
            prgSuelo.setRespuestaSelect(permisoAlturaTrabajoObject.TabajoSuelo);
            prgControlPaso.setRespuestaSelect(permisoAlturaTrabajoObject.ControlPaso);
            prgBaseApoyo.setRespuestaSelect(permisoAlturaTrabajoObject.BaseApoyo);
            prgLimpiezaZona.setRespuestaSelect(permisoAlturaTrabajoObject.LimpiezaZona);
            prgSuperficiePlana.setRespuestaSelect(permisoAlturaTrabajoObject.SuperficiePlana);
            prgMantenimientoEquipos.setRespuestaSelect(permisoAlturaTrabajoObject.MantenimientoEquipos);
            prgSolidezAnclaje.setRespuestaSelect(permisoAlturaTrabajoObject.SolidezAnclaje);
            prgMedidasComplementarias.setRespuestaSelect(permisoAlturaTrabajoObject.MedidasComplementarias);
            prgLugarProtegido.setRespuestaSelect(permisoAlturaTrabajoObject.LugarProtegido);
            prgMaterialSuficiente.setRespuestaSelect(permisoAlturaTrabajoObject.MaterialSuficiente);
            prgEPIS.setRespuestaSelect(permisoAlturaTrabajoObject.EPIS);
            prgAutorizacionTrabajadores.setRespuestaSelect(permisoAlturaTrabajoObject.AutorizacionTrabajadores);

            etObservaciones.setText(permisoAlturaTrabajoObject.Observaciones);
            etJefeServicio.setText(permisoAlturaTrabajoObject.JefeServicioNombre);
            etRecursoPreventivo.setText(permisoAlturaTrabajoObject.RecursoPreventivoNombre);
            etTrabajadores.setText(permisoAlturaTrabajoObject.TrabajadoresNombre);
            etValidezFecha.setText(simpleDateFormat.format(permisoAlturaTrabajoObject.FechaValidez));
            // Both values are integers shown as plain decimal text, for example 8 becomes "8"; on
            // save the text is sent back as typed.
            etValidezDesde.setText(Integer.toString(permisoAlturaTrabajoObject.FechaValidezDesde));
            etValidezHasta.setText(Integer.toString(permisoAlturaTrabajoObject.FechaValidezHasta));

            // An empty string marks a missing signature and leaves the pad blank; otherwise the
            // Base64 text is decoded into PNG or similar bytes and drawn as the pad's bitmap. The
            // field must be non-null for equals to run.
            if (!permisoAlturaTrabajoObject.JefeServicioFirmaDesc.equals(""))
            {
                byte[] imageBytes = Base64.decode(permisoAlturaTrabajoObject.JefeServicioFirmaDesc, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                signatureJefeServicio.setSignatureBitmap(decodedByte);
            }

            if (!permisoAlturaTrabajoObject.RecursoPreventivoFirmaDesc.equals(""))
            {
                byte[] imageBytes = Base64.decode(permisoAlturaTrabajoObject.RecursoPreventivoFirmaDesc, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                signatureRecursoPreventivo.setSignatureBitmap(decodedByte);
            }

            if (!permisoAlturaTrabajoObject.TrabajadoresFirmaDesc.equals(""))
            {
                byte[] imageBytes = Base64.decode(permisoAlturaTrabajoObject.TrabajadoresFirmaDesc, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                signatureTrabajadores.setSignatureBitmap(decodedByte);
            }
        }
    }

    /**
     * Applies one of three states: new permit, existing permit seen by a non-administrator, or
     * existing permit seen by an administrator.
     */
    private void estadoFormulario()
    {
        if (permisoAlturaTrabajoObject == null)
        {
            // A new permit has no id yet, so the export button and the number label and field are
            // hidden.
            btnExportarExcel.setVisibility(View.GONE);
            tvNumeroRotulo.setVisibility(View.GONE);
            etNumero.setVisibility(View.GONE);
        }
        else if (!esAdministrador)
        {
            signatureJefeServicio.setEnabled(false);
            signatureRecursoPreventivo.setEnabled(false);
            signatureTrabajadores.setEnabled(false);

            // This loop also disables the export button, which is why it is enabled again after
            // the loop.
            for(View view : getView().getTouchables())
            {
                view.setEnabled(false);
            }
            btnGuardar.setVisibility(View.GONE);
            btnExportarExcel.setEnabled(true);
        }
        else
        {
            signatureRecursoPreventivo.setEnabled(false);
            signatureTrabajadores.setEnabled(false);
        }
    }

    /**
     * Gathers every field into a string map, converts it to JSON and posts it to
     * PRLPermisosAlturaTrabajoUpdate/; the reply decides whether the screen closes.
     */
    private void guardarPermisoAltura()
    {
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.guardando),true);
        // The request queue is built once and reused for each save, as in obtenerExcel.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put("Usuario", Integer.toString(usuario));
        params.put("Hash", hash);

        // An empty id is sent for a new permit and the existing numeric id otherwise, so the same
        // endpoint handles both create and update.
        if (permisoAlturaTrabajoObject != null)
            params.put("PermisoAlturaTrabajo", Integer.toString(permisoAlturaTrabajoObject.PermisoAlturaTrabajo));
        else
            params.put("PermisoAlturaTrabajo", "");

        params.put("InstalacionLugar", etInstalacionLugar.getText().toString());
        // Only Fecha goes through componerFechaHora; FechaValidez is sent as the text shown in the
        // field.
        params.put("Fecha", CalendarioTools.componerFechaHora(etFecha.getText().toString()));
        params.put("Trabajo", etTrabajo.getText().toString());
        params.put("Observaciones", etObservaciones.getText().toString());
        params.put("ColectivasOtros", etColectivasOtros.getText().toString());
        params.put("FechaValidez", etValidezFecha.getText().toString());
        params.put("FechaValidezDesde", etValidezDesde.getText().toString());
        params.put("FechaValidezHasta", etValidezHasta.getText().toString());

        // A name and its signature are sent together: an empty pad sends both as empty strings,
        // even if a name was typed.
        if (!signatureJefeServicio.isEmpty())
        {
            params.put("JefeServicioNombre", etJefeServicio.getText().toString());
            // The pad is captured through SignatureTools and Base64-encoded; cargarFormulario
            // decodes the same field when the permit is loaded again.
            params.put("JefeServicioFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureJefeServicio), Base64.DEFAULT));
        }
        else
        {
            params.put("JefeServicioNombre", "");
            params.put("JefeServicioFirmaDesc", "");
        }

        if (!signatureRecursoPreventivo.isEmpty())
        {
            params.put("RecursoPreventivoNombre", etRecursoPreventivo.getText().toString());
            params.put("RecursoPreventivoFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureRecursoPreventivo), Base64.DEFAULT));
        }
        else
        {
            params.put("RecursoPreventivoNombre", "");
            params.put("RecursoPreventivoFirmaDesc", "");
        }

        if (!signatureTrabajadores.isEmpty())
        {
            params.put("TrabajadoresNombre", etTrabajadores.getText().toString());
            params.put("TrabajadoresFirmaDesc", Base64.encodeToString(SignatureTools.capturarFirmar(signatureTrabajadores), Base64.DEFAULT));
        }
        else
        {
            params.put("TrabajadoresNombre", "");
            params.put("TrabajadoresFirmaDesc", "");
        }

        // Each answer is sent as the integer returned by getRespuestaSelect; the keys, including
        // "TabajoSuelo" as spelled, match the permit fields read in cargarFormulario.
        params.put("Escala", Integer.toString(prgEscala.getRespuestaSelect()));
        params.put("Escalera", Integer.toString(prgEscalera.getRespuestaSelect()));
        params.put("Tripode", Integer.toString(prgTripode.getRespuestaSelect()));
        params.put("Andamio", Integer.toString(prgAndamio.getRespuestaSelect()));
        params.put("Plataforma", Integer.toString(prgPlataforma.getRespuestaSelect()));
        params.put("Señalizacion", Integer.toString(prgSeñalizacionZona.getRespuestaSelect()));
        params.put("Vallado", Integer.toString(prgValladoZona.getRespuestaSelect()));
        params.put("Botiquin", Integer.toString(prgBotiquin.getRespuestaSelect()));
        params.put("ArnesAnclaje", Integer.toString(prgArnesAnclaje.getRespuestaSelect()));
        params.put("ArnesCinturon", Integer.toString(prgArnesCinturon.getRespuestaSelect()));
        params.put("Casco", Integer.toString(prgCasco.getRespuestaSelect()));
        params.put("Bota", Integer.toString(prgBota.getRespuestaSelect()));
        params.put("Guantes", Integer.toString(prgGuantes.getRespuestaSelect()));
        params.put("LineaVertical", Integer.toString(prgLineaVertical.getRespuestaSelect()));
        params.put("LineaHorizontal", Integer.toString(prgLineaHorizontal.getRespuestaSelect()));
        params.put("Bloqueador", Integer.toString(prgBloqueador.getRespuestaSelect()));
        params.put("Conector", Integer.toString(prgConector.getRespuestaSelect()));
        params.put("Posicionador", Integer.toString(prgPosicionador.getRespuestaSelect()));
        params.put("Anticaidas", Integer.toString(prgAnticaidas.getRespuestaSelect()));
        params.put("Instrucciones", Integer.toString(prgInstrucciones.getRespuestaSelect()));
        params.put("TabajoSuelo", Integer.toString(prgSuelo.getRespuestaSelect()));
        params.put("ControlPaso", Integer.toString(prgControlPaso.getRespuestaSelect()));
        params.put("BaseApoyo", Integer.toString(prgBaseApoyo.getRespuestaSelect()));
        params.put("LimpiezaZona", Integer.toString(prgLimpiezaZona.getRespuestaSelect()));
        params.put("SuperficiePlana", Integer.toString(prgSuperficiePlana.getRespuestaSelect()));
        params.put("MantenimientoEquipos", Integer.toString(prgMantenimientoEquipos.getRespuestaSelect()));
        params.put("SolidezAnclaje", Integer.toString(prgSolidezAnclaje.getRespuestaSelect()));
        params.put("MedidasComplementarias", Integer.toString(prgMedidasComplementarias.getRespuestaSelect()));
        params.put("LugarProtegido", Integer.toString(prgLugarProtegido.getRespuestaSelect()));
        params.put("MaterialSuficiente", Integer.toString(prgMaterialSuficiente.getRespuestaSelect()));
        params.put("EPIS", Integer.toString(prgEPIS.getRespuestaSelect()));
        params.put("AutorizacionTrabajadores", Integer.toString(prgAutorizacionTrabajadores.getRespuestaSelect()));

        // Every value is a string, so the JSON body has only string members.
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLPermisosAlturaTrabajoUpdate/"), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                // Success needs both a zero Flag and an empty MensajeError; it then pops the back
                // stack to leave the form. Any other result keeps the form open and shows the
                // server message.
                ResultadoObject resultado = new ResultadoObject(response);
                progressDialog.dismiss();
                if (resultado.Flag == 0 && resultado.MensajeError.equals(""))
                {
                    Toast.makeText(getActivity(), "Permiso (Altura Trabajo) guardado correctamente", Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                }
                else
                {
                    Toast.makeText(getActivity(), resultado.MensajeError, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Network or HTTP failures only dismiss the dialog and show Volley's message; the
                // form keeps its contents so the user can retry.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(req);
    }

    /**
     * Only the Recurso Preventivo and Trabajadores signatures are required; the Jefe de Servicio
     * signature is optional, but when present its name becomes required through
     * getListaCamposObligatorios.
     */
    private boolean compruebaFirmas()
    {
        return !signatureRecursoPreventivo.isEmpty() && !signatureTrabajadores.isEmpty();
    }

    /**
     * Asks PRLDocumentos/ for the spreadsheet of this permit; the reply body is Base64 text that
     * is decoded, saved to Downloads and opened.
     */
    private void obtenerExcel()
    {
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.app_name),getString(R.string.cargando),true);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest postRequest = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();

                //Revisar permisos de escritura
                if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(),new String[] { WRITE_EXTERNAL_STORAGE },1);
                }
                // Base64.DEFAULT decoding accepts line breaks inside the text, so a wrapped Base64
                // reply decodes as well.
                byte[] decodeArray = Base64.decode(response.getBytes(), Base64.DEFAULT);

                //Generamos nombre para el fichero
                Date fecha= new Date();
                SimpleDateFormat formatoFecha = new SimpleDateFormat("ddMMyy");
                SimpleDateFormat formatoHora = new SimpleDateFormat("HHmmss");
                // The name is the prefix, six digits of day, month and two-digit year, six digits
                // of hour, minute and second, and ".xlsx"; two exports in the same second get the
                // same name and the later file replaces the earlier.
                String fichero = "PermisosAlturaTrabajo_" + formatoFecha.format(fecha) + "_" + formatoHora.format(fecha) + ".xlsx";

                //Guardamos en la carpeta de descargas
                File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // mkdirs creates the Downloads folder and the PermisosAlturaTrabajo subfolder when
                // missing; their return values are not checked, so a failure shows up only when
                // the file is opened.
                baseDir.mkdirs();
                File dir = new File(baseDir + "/PermisosAlturaTrabajo");
                dir.mkdirs();
                File mFile = new File(dir, fichero);

                try
                {
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(mFile));
                    // The finally block closes the stream even if write or flush throws; the
                    // document is opened only after a successful close.
                    try
                    {
                        bufferedOutputStream.write(decodeArray);
                        bufferedOutputStream.flush();
                    }
                    finally
                    {
                        bufferedOutputStream.close();
                    }
                    abrirDocumento(mFile);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            // Sent as form fields rather than JSON; inspeccionID reads the permit id, so the
            // permit must be non-null here. EnumPRLTipo is sent as the fixed value 5.
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                params.put("inspeccionID", String.valueOf(permisoAlturaTrabajoObject.PermisoAlturaTrabajo));
                params.put("EnumPRLTipo",  Integer.toString(5));
                return params;
            }

        };
        requestQueue.add(postRequest);
    }

    /**
     * Returns false while the view is not created; otherwise every radio group in the view and
     * every required text field must pass ValidadorFormularios.
     */
    private boolean compruebaRespuestas()
    {
        if (getView() != null)
        {
            return validadorFormularios.checkRadioGroups(getView()) && validadorFormularios.checkEditTexts(getListaCamposObligatorios());
        }
        else
            return false;
    }

    /**
     * Builds the list of text fields that must be filled, rebuilt on each check because it depends
     * on the current signatures.
     */
    private List<EditText> getListaCamposObligatorios()
    {
        List<EditText> campos = new ArrayList<>();
        campos.add(etInstalacionLugar);
        campos.add(etFecha);
        campos.add(etTrabajo);
        campos.add(etRecursoPreventivo);
        campos.add(etTrabajadores);
        campos.add(etValidezFecha);
        campos.add(etValidezDesde);
        campos.add(etValidezHasta);

        // The Jefe de Servicio name is required only when that pad holds a signature, matching
        // guardarPermisoAltura, which sends the name only in that case.
        if (!signatureJefeServicio.isEmpty())
            campos.add(etJefeServicio);

        return campos;
    }

    /**
     * Opens the saved spreadsheet with an ACTION_VIEW intent carrying a file Uri.
     */
    public void abrirDocumento(File file)
    {
        // From API 24 a file Uri passed in an intent raises FileUriExposedException under the
        // default StrictMode policy; the hidden method disableDeathOnFileUriExposure is called by
        // reflection to turn that off. Any reflection failure is only printed and opening
        // continues.
        if (Build.VERSION.SDK_INT>=24)
        {
            try
            {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Uri.fromFile gives a file: scheme Uri, which is why the StrictMode step above is needed
        // on newer versions.
        Uri path = Uri.fromFile(file);
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        // The viewer is chosen by this MIME type. A message is shown if no installed app handles
        // it.
        objIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startActivity throws ActivityNotFoundException when no app matches the MIME type; that
        // case becomes a toast instead of a crash.
        try
        {
            startActivity(objIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el fichero", Toast.LENGTH_LONG).show();
        }
    }
}

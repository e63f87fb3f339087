/*
 * Shows and edits a permit form for access to water deposits, in create mode when no permit object
 * arrives in the arguments and in edit mode otherwise. onCreateView binds text fields, two
 * signature pads and many radio groups, then fills them from the serialized object or leaves them
 * blank with today's date. onResume then hides, disables or locks widgets based on that object and
 * the "admin" preference. Saving validates the form, POSTs every value as JSON with the stored
 * user id and hash, and pops the back stack on success. Exporting POSTs form parameters, writes
 * the Base64-decoded reply as an .xlsx file under Downloads and opens it with a viewer app.
 */
package com.zalsavia.COSMA.fragments.prls;

import android.Manifest;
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
import com.zalsavia.COSMA.model.PermisoDepositosAguaObject;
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

/**
 * Handles every click itself: the two date fields, save, export and both clear-signature buttons
 * are routed through the single onClick switch.
 */
public class PermisoDepositosAguaFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Sent as "EnumPRLTipo" in the export request so the server knows which kind of document to
	 * build.
	 */
	private static final int EXPORTAR_EXCEL_PERMISO_DEPOSITO_AGUA=10;

    /**
     * Label shown beside etNumero; both are hidden in create mode by estadoFormulario.
     */
    private TextView tvNumeroRotulo;
    /**
     * etNumero is only displayed from the loaded object and is never sent on save; the date fields
     * are filled by the calendar picker rather than typed.
     */
    private EditText etInstalacionLugar, etNumero, etFecha, etTrabajo, etValidezFecha, etValidezDesde, 
    etValidezHasta, etComplementarias, etColectivasOtros, etObservacionesIncidencias, etJefeServicio, etTrabajadores,
    etOxigeno, etSulfHidrico, etMonoxido, etMetano;
    /**
     * The pads hold drawn signatures that travel as Base64 PNG-style byte strings in both
     * directions; the workers' pad must be non-empty before saving.
     */
    private SignaturePad signatureJefeServicio, signatureTrabajadores;
    /**
     * btnGuardar's label switches between create and save-changes text in cargarFormulario.
     */
    private Button btnGuardar, btnExportarExcel;
    /**
     * Each clear button wipes only its own pad.
     */
    private ImageButton btnLimpiarFirmaJefe, btnLimpiarFirmaTrabajadores;
    
    /**
     * Every group exposes its answer as an int through getRespuestaSelect / setRespuestaSelect,
     * and that int is what is sent and restored.
     */
    private RadioGroupCustom 
    prgVentilacionNatural, prgVentilacionPrevia, prgVentilacionDurante,
    prgEscala, prgEscalera, prgSeñalizacion, prgVallado, prgDetector, prgBotiquin, prgTripode, 
    prgTorno, prgMascara, prgFiltro, prgBotaAgua, prgBotaSeguridad, prgGuantesMecanicos, prgGuantesQuimicos, 
    prgCasco, prgArnes, prgRopa, prgAnticaidas, prgIluminacionExterna, prgGafas, prgIluminacionSeguridad;    

    /**
     * Arguments bundle; its "PRLPermisoDepositosAguaObject" entry decides between edit and create
     * mode.
     */
    private Bundle extras;

	/**
	 * Read from the "admin" preference, false when missing; controls which widgets
	 * estadoFormulario leaves usable.
	 */
	private boolean esAdministrador = false;

    /**
     * Null means a new permit is being created; non-null supplies the id and initial values for
     * editing and exporting.
     */
    private PermisoDepositosAguaObject permisoDepositosAguaObject;
    /**
     * Pattern used both to show the current date in create mode and to show stored dates in edit
     * mode.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Checks that all radio groups in the view are answered and that the required EditTexts are
     * filled.
     */
    private ValidadorFormularios validadorFormularios = new ValidadorFormularios();

    //Propiedades comunes
    private SharedPreferences sp;
    /**
     * User id from preferences, 0 when absent; sent with both save and export.
     */
    private int usuario;
    /**
     * Session hash from preferences, empty when absent; sent next to usuario on every request.
     */
    private String hash;

    /**
     * Created lazily by the first save or export and reused afterwards.
     */
    private RequestQueue requestQueue;
    /**
     * Reassigned by each request and dismissed by that request's success or error listener.
     */
    private ProgressDialog progressDialog;
	
	/**
	 * Empty constructor so the framework can recreate the fragment; all setup happens in
	 * onCreateView.
	 */
	public PermisoDepositosAguaFragment() {
	}

	/**
	 * Builds the view, wires listeners, reads arguments and preferences, then fills the form; the
	 * order matters because cargarFormulario needs the widgets and the permit object already set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(
				R.layout.fragment_prl_permiso_depositos_de_agua, container,
				false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.permiso_Depositos_Agua);

        // Every view reference below must resolve in the inflated layout; a missing id would leave
        // a null field that fails later on use.
        tvNumeroRotulo = (TextView)view.findViewById(R.id.tvPermisoAccesoDepositosAguaNumeroRotulo);
        etInstalacionLugar = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaInstalacionLugar);
        etNumero = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaNumero);
        etFecha = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaFecha);
        etValidezFecha = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaFechaValidez);
        etValidezDesde = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaValidezDesde);
        etValidezHasta = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaValidezHasta);
        etTrabajo = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaTrabajo);
        etComplementarias = (EditText)view.findViewById(R.id.etPermisooAccesoDepositosAguaInstruccionesComplementarias);
        etColectivasOtros = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaOtros);
        etObservacionesIncidencias = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaObservaciones);
        etJefeServicio = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaJefeServicio);
        etTrabajadores = (EditText)view.findViewById(R.id.etPermisoAcessoDepositosAguaTrabajadores);
        etOxigeno = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaOxigeno);
        etMetano = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaMetano);
        etSulfHidrico = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaSulfhidrico);
        etMonoxido = (EditText)view.findViewById(R.id.etPermisoAccesoDepositosAguaMonoxido);

        signatureJefeServicio = (SignaturePad)view.findViewById(R.id.sigPermisoAcessoDepositosAguaJefeServicio);
        signatureTrabajadores = (SignaturePad)view.findViewById(R.id.sigPermisoAcessoDepositosAguaTrabajadores);

        btnGuardar = (Button)view.findViewById(R.id.btnPermisoAcessoDepositosAguaGuardar);
        btnExportarExcel = (Button)view.findViewById(R.id.btnPermisoAcessoDepositosAguaExportarExcel);
        btnLimpiarFirmaJefe = (ImageButton)view.findViewById(R.id.btnPermisoAcessoDepositosAguaLimpiarFirmaJefeServicio);
        btnLimpiarFirmaTrabajadores = (ImageButton)view.findViewById(R.id.btnPermisoAcessoDepositosAguaLimpiarFirmaTrabajadores);

		// These groups are also what checkRadioGroups inspects, since it walks the whole fragment
		// view.
		prgVentilacionNatural = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaVentilacionNatural);
		prgVentilacionPrevia = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaVentilacionPrevia);
		prgVentilacionDurante = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaVentilacionDurante);
		prgEscala = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaEscala);
		prgEscalera = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaEscalera);
		prgSeñalizacion = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaSeñalizacion);
		prgVallado = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaVallado);
		prgDetector = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaDetector);
		prgBotiquin = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaBotiquin);
		prgTripode = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaTipode);
		prgTorno = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaTorno);
		prgMascara = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaMascara);
		prgFiltro = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaFiltro);
		prgBotaAgua = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaBotaAgua);
		prgBotaSeguridad = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaBotaSeguridad);
		prgGuantesMecanicos = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaGuantesMecanicos);
		prgGuantesQuimicos = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaGuantesQuimicos);
		prgCasco = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaCasco);
		prgArnes = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaArnes);
		prgRopa = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaRopa);
		prgAnticaidas = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAccesoDepositosAguaAnticaidas);
		prgIluminacionExterna = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaIluminacionExterior);
		prgGafas = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaGafas);
		prgIluminacionSeguridad = (RadioGroupCustom)view.findViewById(R.id.prgPermisoAcessoDepositosAguaIluminacionSeguridad);

		//Eventos
        btnExportarExcel.setOnClickListener(this);
        // The date EditTexts get click listeners so tapping them opens the calendar instead of
        // free typing.
        btnGuardar.setOnClickListener(this);
        btnLimpiarFirmaJefe.setOnClickListener(this);
        btnLimpiarFirmaTrabajadores.setOnClickListener(this);
        etFecha.setOnClickListener(this);
        etValidezFecha.setOnClickListener(this);

        //Leemos de los extras
        extras = getArguments();

        // Without arguments the object stays null and the form opens in create mode.
        if(extras != null){
            // Expects the Serializable stored under that exact key; a different key leaves the
            // form in create mode.
            permisoDepositosAguaObject = (PermisoDepositosAguaObject)extras.getSerializable("PRLPermisoDepositosAguaObject");
        }

        //Comprobamos si el usuario tienes permisos de administrador
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Admin flag is read before cargarFormulario and estadoFormulario use it.
        if (sp != null) {
            esAdministrador = sp.getBoolean("admin", false);
        }

        // Credentials are loaded once here and reused by each later request.
        usuario = sp.getInt("usuario", 0);
        hash = sp.getString("hash", "");

        // Filling happens before the view is returned, so estadoFormulario in onResume sees the
        // loaded values and signatures.
        cargarFormulario();
		
		return view;
	}

    /**
     * estadoFormulario runs here rather than in onCreateView because it iterates
     * getView().getTouchables(), which needs the view already attached to the fragment.
     */
    @Override
    public void onResume() {
        estadoFormulario();

        super.onResume();
    }

    /**
     * Dispatches by view id; ids not listed fall to the default branch and do nothing.
     */
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Fecha
			case R.id.etPermisoAccesoDepositosAguaFecha:
				// Opens a date picker that writes the chosen date back into etFecha.
				CalendarioTools.mostrarCalendario(etFecha,
						getFragmentManager());
				break;
			// Same picker for the validity date field.
			case R.id.etPermisoAcessoDepositosAguaFechaValidez:
				CalendarioTools.mostrarCalendario(etValidezFecha,
						getFragmentManager());
				break;
            // Only reachable in edit mode, since the export button is hidden when no permit object
            // exists.
            case R.id.btnPermisoAcessoDepositosAguaExportarExcel:
                obtenerExcel();
					break;
			// Guardar formulario
			case R.id.btnPermisoAcessoDepositosAguaGuardar:
				// Validation order: required answers first, then the workers' signature; each
				// failure shows its own toast and nothing is sent.
				if (compruebaRespuestas()) {
					if(compruebaFirmas()){
						guardarPermisoDepositosAgua();
					}else{
						Toast.makeText(getActivity(),
								"Debe firmar para poder guardar", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(getActivity(),
							"Debe cubrir todas las respuestas obligatorias",
							Toast.LENGTH_LONG).show();
				}
				break;
			
			// Limpiar firmas
			case R.id.btnPermisoAcessoDepositosAguaLimpiarFirmaJefeServicio:
				// Clearing the supervisor pad also removes the supervisor name from the required
				// fields on the next check.
				signatureJefeServicio.clear();
				break;
			case R.id.btnPermisoAcessoDepositosAguaLimpiarFirmaTrabajadores:
				// After clearing, an admin gets the workers' pad re-enabled, because
				// estadoFormulario locks it for admins; non-admins stay locked.
				signatureTrabajadores.clear();
					if (esAdministrador) {
						signatureTrabajadores.setEnabled(true);
					}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns false if the fragment has no view, otherwise true only when every radio group and
	 * every required field passes.
	 */
	private boolean compruebaRespuestas(){
		if (getView() != null && validadorFormularios.checkRadioGroups(getView()) && validadorFormularios.checkEditTexts(getListaCamposObligatorios())) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Builds the required-field list fresh on each check so it reflects the current state of the
	 * supervisor pad.
	 */
	private List<EditText> getListaCamposObligatorios(){
		List<EditText> etObligatorios = new ArrayList<>();
			etObligatorios.add(etInstalacionLugar);
			etObligatorios.add(etFecha);
			etObligatorios.add(etTrabajo);
			etObligatorios.add(etTrabajadores);
			etObligatorios.add(etValidezFecha);
			etObligatorios.add(etValidezDesde);
			etObligatorios.add(etValidezHasta);
			// The supervisor name becomes required only once the supervisor has signed; an empty
			// pad leaves the name optional.
			if(!signatureJefeServicio.isEmpty()){
				etObligatorios.add(etJefeServicio);
			}
		return etObligatorios;
	}
	
	/**
	 * Only the workers' signature is mandatory; the supervisor signature is optional here.
	 */
	private boolean compruebaFirmas(){
		if(!signatureTrabajadores.isEmpty()){			
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Collects every field into one map, converts it to JSON and POSTs it; the blocking progress
	 * dialog stays up until one of the two listeners dismisses it.
	 */
	private void guardarPermisoDepositosAgua(){
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.guardando), true);

        // One request queue is created on first use and shared by save and export.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        Map<String, String> params = new HashMap<>();

        // Credentials go in the body of every save, next to the form data.
        params.put("Usuario", Integer.toString(usuario));
        params.put("Hash", hash);

        // An existing permit sends its id; a new one sends an empty string under the same key.
        if(permisoDepositosAguaObject!=null){
            params.put("PermisoDepositoAgua", Integer.toString(permisoDepositosAguaObject.PermisoDepositoAgua));
        }else{
            params.put("PermisoDepositoAgua", "");
        }

        params.put("InstalacionLugar", etInstalacionLugar.getText().toString());
        // Only the main date passes through componerFechaHora; FechaValidez and the validity hours
        // are sent as the raw text typed or picked.
        params.put("Fecha", CalendarioTools.componerFechaHora(etFecha.getText().toString()));
        params.put("Trabajo", etTrabajo.getText().toString());
        params.put("ObservacionesIncidencias", etObservacionesIncidencias.getText().toString());
        params.put("ColectivasOtros", etColectivasOtros.getText().toString());
        params.put("FechaValidez", etValidezFecha.getText().toString());
        params.put("FechaValidezDesde", etValidezDesde.getText().toString());
        params.put("FechaValidezHasta", etValidezHasta.getText().toString());
        params.put("InstruccionesComplementarias", etComplementarias.getText().toString());
        // Gas readings are sent as typed text, with no numeric parsing on the client.
        params.put("Oxigeno", etOxigeno.getText().toString());
        params.put("Metano", etMetano.getText().toString());
        params.put("Monoxido", etMonoxido.getText().toString());
        params.put("Sulfhidrico", etSulfHidrico.getText().toString());
        
        // Each radio group contributes its selected answer as a decimal string, e.g. an answer of
        // 1 becomes "1".
        params.put("VentilacionNatural", Integer.toString(prgVentilacionNatural.getRespuestaSelect()));
        params.put("VentilacionPrevia", Integer.toString(prgVentilacionPrevia.getRespuestaSelect()));
        params.put("VentilacionDurante", Integer.toString(prgVentilacionDurante.getRespuestaSelect()));
        params.put("Escala", Integer.toString(prgEscala.getRespuestaSelect()));
        params.put("Escalera", Integer.toString(prgEscalera.getRespuestaSelect()));
        params.put("Señalizacion", Integer.toString(prgSeñalizacion.getRespuestaSelect()));
        params.put("Vallado", Integer.toString(prgVallado.getRespuestaSelect()));
        params.put("Detector", Integer.toString(prgDetector.getRespuestaSelect()));
        params.put("Botiquin", Integer.toString(prgBotiquin.getRespuestaSelect()));
        params.put("Tripode", Integer.toString(prgTripode.getRespuestaSelect()));
        params.put("Torno", Integer.toString(prgTorno.getRespuestaSelect()));
        params.put("Mascara", Integer.toString(prgMascara.getRespuestaSelect()));
        params.put("Filtro", Integer.toString(prgFiltro.getRespuestaSelect()));
        params.put("BotaAgua", Integer.toString(prgBotaAgua.getRespuestaSelect()));
        params.put("BotaSeguridad", Integer.toString(prgBotaSeguridad.getRespuestaSelect()));
        params.put("GuantesMecanicos", Integer.toString(prgGuantesMecanicos.getRespuestaSelect()));
        params.put("GuantesQuimicos", Integer.toString(prgGuantesQuimicos.getRespuestaSelect()));
        params.put("Casco", Integer.toString(prgCasco.getRespuestaSelect()));
        params.put("Arnes", Integer.toString(prgArnes.getRespuestaSelect()));
        params.put("Ropa", Integer.toString(prgRopa.getRespuestaSelect()));
        params.put("Anticaidas", Integer.toString(prgAnticaidas.getRespuestaSelect()));
        params.put("IluminacionExterna", Integer.toString(prgIluminacionExterna.getRespuestaSelect()));
        params.put("Gafas", Integer.toString(prgGafas.getRespuestaSelect()));
        params.put("IluminacionSeguridad", Integer.toString(prgIluminacionSeguridad.getRespuestaSelect()));

        // An empty pad sends empty name and signature even if a name was typed, keeping name and
        // signature paired.
        if(!signatureJefeServicio.isEmpty()){
        	params.put("JefeServicioNombre", etJefeServicio.getText().toString());
        	// SignatureTools captures the pad as bytes, which are Base64-encoded with DEFAULT
        	// flags, so the string contains line breaks every 76 characters.
        	params.put("JefeServicioFirma", Base64.encodeToString(SignatureTools.capturarFirmar(signatureJefeServicio), Base64.DEFAULT));
        }else{
        	params.put("JefeServicioNombre", "");
        	params.put("JefeServicioFirma", "");
        }

        if(!signatureTrabajadores.isEmpty()){
        	params.put("TrabajadoresNombre", etTrabajadores.getText().toString());
        	params.put("TrabajadoresFirma", Base64.encodeToString(SignatureTools.capturarFirmar(signatureTrabajadores), Base64.DEFAULT));
        }else{
        	params.put("TrabajadoresNombre", "");
        	params.put("TrabajadoresFirma", "");
        }

        // Map keys become the JSON property names, so they must match what the server expects,
        // including the "Señalizacion" spelling.
        JSONObject json = new JSONObject(params);

        // POST with a JSON body to the update endpoint built by WebserviceConnection.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLPermisosDepositosAguaUpdate/"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // ResultadoObject reads Flag and MensajeError out of the reply.
                ResultadoObject resultadoObjectPermisoDepositosAgua = new ResultadoObject(response);

                // The dialog is dismissed before the outcome is checked, so it closes whether the
                // save succeeded or not.
                progressDialog.dismiss();
                
                // Success needs both Flag 0 and an empty MensajeError; anything else shows the
                // server message.
                if(resultadoObjectPermisoDepositosAgua.Flag==0 && resultadoObjectPermisoDepositosAgua.MensajeError.equals("")){
                    Toast.makeText(getActivity(), "Permiso (Depositos Agua Trabajo) guardado correctamente", Toast.LENGTH_LONG).show();

                    // Leaving the fragment on success returns the user to the previous screen.
                    getFragmentManager().popBackStack();
                }else{
                    Toast.makeText(getActivity(), resultadoObjectPermisoDepositosAgua.MensajeError, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures also close the dialog and show Volley's message.
                progressDialog.dismiss();
                
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(request);
	}

    /**
     * Requests the export for the loaded permit and saves the returned file; unlike save,
     * parameters go form-encoded through getParams.
     */
    private void obtenerExcel(){
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.cargando), true);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // StringRequest returns the raw body, which the server sends as Base64 text.
        StringRequest request = new StringRequest(Request.Method.POST, WebserviceConnection.getAbsoluteUrl("PRLDocumentos/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                // Asks for write permission with request code 1 when not yet granted; the result
                // of the prompt arrives through the activity's permission callback.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                FileOutputStream fos = null;
                BufferedOutputStream bos = null;

                // Turns the Base64 text body back into the raw .xlsx bytes.
                byte[] inspeccionReponse = Base64.decode(response.getBytes(), Base64.DEFAULT);

                Date now = new Date();
                SimpleDateFormat simpleDateFormatNombre = new SimpleDateFormat("ddMMyy");
                SimpleDateFormat simpleDateFormatHora = new SimpleDateFormat("HHmmss");
                // Name is the prefix plus ddMMyy and HHmmss, e.g. a time of 14:05:09 gives the
                // suffix "_140509.xlsx", so exports in different seconds get different names.
                String nombreFichero = "PermisosDepositosAgua_" + simpleDateFormatNombre.format(now) + "_" + simpleDateFormatHora.format(now) + ".xlsx";

                // Public Downloads directory; mkdirs does nothing when it already exists.
                File excelFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"");
                excelFolder.mkdirs();

                // Exports are grouped in a "PermisosDepositosAgua" subfolder under Downloads.
                File myFile = new File(excelFolder + "/" + "PermisosDepositosAgua");
                myFile.mkdirs();

                final File excelFile = new File(myFile, nombreFichero);

                // Writes, flushes and closes the stream before opening the file, so the viewer
                // sees the complete document.
                try {
                    fos = new FileOutputStream(excelFile);
                    bos = new BufferedOutputStream(fos);

                    bos.write(inspeccionReponse);
                    bos.flush();
                    bos.close();

                    abrirDocumento(excelFile);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se ha podido guardar el documento", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se ha podido guardar el documento", Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        if (bos != null) {
                            bos.close();
                        } else if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Form parameters for the export; the permit id comes from the loaded object, which
            // exists whenever the export button is visible.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUser", String.valueOf(usuario));
                params.put("Hash", hash);
                params.put("inspeccionID", String.valueOf(permisoDepositosAguaObject.PermisoDepositoAgua));
                params.put("EnumPRLTipo", Integer.toString(EXPORTAR_EXCEL_PERMISO_DEPOSITO_AGUA));

                return params;
            }
        };

        requestQueue.add(request);
    }
	
	/**
	 * Create mode only shows today's date and the create label; edit mode copies every stored
	 * value into its widget.
	 */
	private void cargarFormulario(){
		if(permisoDepositosAguaObject == null){
			etFecha.setText(simpleDateFormat.format(new Date()));
			btnGuardar.setText(R.string.crear_permiso);
		}else{
			btnGuardar.setText(R.string.guardarCambios);

            etInstalacionLugar.setText(permisoDepositosAguaObject.InstalacionLugar);
            etNumero.setText(permisoDepositosAguaObject.Numero);
            etTrabajo.setText(permisoDepositosAguaObject.Trabajo);
            etComplementarias.setText(permisoDepositosAguaObject.InstruccionesComplementarias);
            etColectivasOtros.setText(permisoDepositosAguaObject.ColectivasOtros);
            // Stored dates are shown with the dd-MM-yyyy pattern, the same text the picker fills
            // in.
            etFecha.setText(simpleDateFormat.format(permisoDepositosAguaObject.Fecha));
            etValidezFecha.setText(simpleDateFormat.format(permisoDepositosAguaObject.FechaValidez));
            // Validity start and end are ints shown as plain numbers, e.g. 8 becomes "8".
            etValidezDesde.setText(Integer.toString(permisoDepositosAguaObject.FechaValidezDesde));
            etValidezHasta.setText(Integer.toString(permisoDepositosAguaObject.FechaValidezHasta));
            // Gas readings are doubles shown via Double.toString, e.g. 20.9 gives "20.9" and 0
            // gives "0.0".
            etMonoxido.setText(Double.toString(permisoDepositosAguaObject.Monoxido));
            etOxigeno.setText(Double.toString(permisoDepositosAguaObject.Oxigeno));
            etSulfHidrico.setText(Double.toString(permisoDepositosAguaObject.Sulfhidrico));
            etMetano.setText(Double.toString(permisoDepositosAguaObject.Metano));
            etObservacionesIncidencias.setText(permisoDepositosAguaObject.ObservacionesIncidencias);
            etJefeServicio.setText(permisoDepositosAguaObject.JefeServicioNombre);
            etTrabajadores.setText(permisoDepositosAguaObject.TrabajadoresNombre);            
            
            prgVentilacionNatural.setRespuestaSelect(permisoDepositosAguaObject.VentilacionNatural);
            prgVentilacionPrevia.setRespuestaSelect(permisoDepositosAguaObject.VentilacionPrevia);
            prgVentilacionDurante.setRespuestaSelect(permisoDepositosAguaObject.VentilacionDurante);
            prgEscala.setRespuestaSelect(permisoDepositosAguaObject.Escala);
            prgEscalera.setRespuestaSelect(permisoDepositosAguaObject.Escalera);
            prgSeñalizacion.setRespuestaSelect(permisoDepositosAguaObject.Señalizacion);
            prgVallado.setRespuestaSelect(permisoDepositosAguaObject.Vallado);
            prgDetector.setRespuestaSelect(permisoDepositosAguaObject.Detector);
            prgBotiquin.setRespuestaSelect(permisoDepositosAguaObject.Botiquin);
            prgTripode.setRespuestaSelect(permisoDepositosAguaObject.Tripode);
            prgTorno.setRespuestaSelect(permisoDepositosAguaObject.Torno);
            prgMascara.setRespuestaSelect(permisoDepositosAguaObject.Mascara);
            prgFiltro.setRespuestaSelect(permisoDepositosAguaObject.Filtro);
            prgBotaAgua.setRespuestaSelect(permisoDepositosAguaObject.BotaAgua);
            prgBotaSeguridad.setRespuestaSelect(permisoDepositosAguaObject.BotaSeguridad);
            prgGuantesMecanicos.setRespuestaSelect(permisoDepositosAguaObject.GuantesMecanicos);
            prgGuantesQuimicos.setRespuestaSelect(permisoDepositosAguaObject.GuantesQuimicos);
            prgCasco.setRespuestaSelect(permisoDepositosAguaObject.Casco);
            prgArnes.setRespuestaSelect(permisoDepositosAguaObject.Arnes);
            prgRopa.setRespuestaSelect(permisoDepositosAguaObject.Ropa);
            prgAnticaidas.setRespuestaSelect(permisoDepositosAguaObject.Anticaidas);
            prgIluminacionExterna.setRespuestaSelect(permisoDepositosAguaObject.IluminacionExterna);
            prgGafas.setRespuestaSelect(permisoDepositosAguaObject.Gafas);
            prgIluminacionSeguridad.setRespuestaSelect(permisoDepositosAguaObject.IluminacionSeguridad);  

            // A non-empty stored signature is decoded from Base64 into a bitmap and drawn onto its
            // pad; an empty string leaves the pad blank.
            if(!permisoDepositosAguaObject.JefeServicioFirma.equals("")){
                byte[] firmaJefe = Base64.decode(permisoDepositosAguaObject.JefeServicioFirma, Base64.DEFAULT);
                Bitmap bitmapFirmaJefe = BitmapFactory.decodeByteArray(firmaJefe, 0, firmaJefe.length);
                signatureJefeServicio.setSignatureBitmap(bitmapFirmaJefe);
            }

            if(!permisoDepositosAguaObject.TrabajadoresFirma.equals("")){
                byte[] firmaTrabajadores = Base64.decode(permisoDepositosAguaObject.TrabajadoresFirma, Base64.DEFAULT);
                Bitmap bitmapFirmaTrabajadores = BitmapFactory.decodeByteArray(firmaTrabajadores, 0, firmaTrabajadores.length);
                signatureTrabajadores.setSignatureBitmap(bitmapFirmaTrabajadores);
            }
		}
	}
	
	/**
	 * Three states: create mode hides export and number; edit mode for non-admins makes the form
	 * read-only except export; edit mode for admins locks only the workers' pad.
	 */
	private void estadoFormulario(){
		if (permisoDepositosAguaObject == null) {
			btnExportarExcel.setVisibility(View.GONE);
			tvNumeroRotulo.setVisibility(View.GONE);
			etNumero.setVisibility(View.GONE);
		} else if (!esAdministrador) {
			signatureJefeServicio.setEnabled(false);
			signatureTrabajadores.setEnabled(false);
			// Disables every touchable view, including fields, radio buttons and the export button
			// itself.
			for (View view : getView().getTouchables()) {
				view.setEnabled(false);
			}
			btnGuardar.setVisibility(View.GONE);
			// Re-enables export after the loop so read-only users can still download the document.
			btnExportarExcel.setEnabled(true);
		}else{
			// Admins can edit everything except the workers' pad, which unlocks only after
			// pressing its clear button.
			signatureTrabajadores.setEnabled(false);
		}
	}

    public void abrirDocumento(File excelFile){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Builds the Uri straight from the file path, which is why the StrictMode check above is
        // switched off first.
        Uri path = Uri.fromFile(excelFile);
        Intent excelIntent = new Intent(Intent.ACTION_VIEW);
        // The file is opened with the .xlsx MIME type;
        // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read it.
        excelIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        excelIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without a matching viewer app, startActivity throws ActivityNotFoundException, caught
        // here to show a message instead of crashing.
        try {
            startActivity(excelIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No hay ninguna aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}

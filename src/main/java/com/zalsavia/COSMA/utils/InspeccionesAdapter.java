/*
 * Shows inspections in a ListView and can mark one as reviewed through the web service. getView
 * keeps a holder object in each row's tag so that view lookups run only once per inflated row, and
 * it rebinds the holder to the current item on every call. A confirmation dialog calls
 * revisarInspeccion with that holder. revisarInspeccion sends an asynchronous GET; on a success
 * flag it updates the held item in place and calls notifyDataSetChanged, so the list redraws from
 * the changed data. The loading field is true from the start of that request until any of its
 * callbacks finishes.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.InspeccionObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InspeccionesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<? extends InspeccionObject> items;

    /**
     * Set true when a revision request starts and set false in every success, error and failure
     * path.
     */
    boolean loading;

    private int tipoInspeccion;

	/**
	 * Caches one row's child views, plus the item currently bound to the row, so the confirmation
	 * and network callbacks can reach that item.
	 */
	static class InspeccionesViewHolder {
        InspeccionObject inspeccion;
        TextView textViewNombre;
        TextView textViewDetalle;
        TextView textViewFecha;
        TextView textViewFechaLimite;
		
		LinearLayout layoutFechaRealizada;
		TextView textViewFechaRealizada;
		
		TextView textViewEstado;

        TextView inspeccion_equipo_titulo;
		TextView textViewEquipo;
		TextView textViewEquip;
		TextView textViewInstalacion;
		TextView textViewDescripcion;
	}
	
	public InspeccionesAdapter(Context context, ArrayList<? extends InspeccionObject> items, int tipo) {
		this.context = context;
		this.items = items;
		
		// A null list becomes empty, so getCount returns 0.
		if (items == null)
			this.items = new ArrayList<>();

        tipoInspeccion = tipo;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		View rowView = view;
		InspeccionesViewHolder viewHolder;
		
		// Only a newly inflated row looks up its views; recycled rows get their holder back from
		// the tag.
		if (rowView == null) {
			
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_inspecciones, parent, false);

			viewHolder = new InspeccionesViewHolder();
			
			viewHolder.textViewNombre = (TextView)rowView.findViewById(R.id.inspecciones_nombre);
			viewHolder.textViewDetalle = (TextView)rowView.findViewById(R.id.inspecciones_detalle);
			viewHolder.textViewFecha = (TextView)rowView.findViewById(R.id.inspecciones_fecha);
			viewHolder.textViewFechaLimite = (TextView)rowView.findViewById(R.id.inspecciones_fecha_limite);
			
			viewHolder.layoutFechaRealizada = (LinearLayout)rowView.findViewById(R.id.inspecciones_layout_fecha_realizada);
			viewHolder.textViewFechaRealizada = (TextView)rowView.findViewById(R.id.inspecciones_fecha_realizada);
			
			viewHolder.textViewEstado = (TextView)rowView.findViewById(R.id.inspecciones_estado);

            viewHolder.inspeccion_equipo_titulo = (TextView)rowView.findViewById(R.id.inspeccion_equipo_titulo);
			viewHolder.textViewEquip = (TextView)rowView.findViewById(R.id.inspeccion_equip);
			viewHolder.textViewInstalacion = (TextView)rowView.findViewById(R.id.inspeccion_instalacio);
			viewHolder.textViewDescripcion = (TextView)rowView.findViewById(R.id.inspeccion_descripcion);
			
			// The tag is how later getView calls for this recycled row find the cached views.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (InspeccionesViewHolder)rowView.getTag();
		}
		
		// The holder is rebound on every call, because a recycled row may now stand for a
		// different item.
		viewHolder.inspeccion = items.get(position);
		
		// Rellenamos los controles con los valores recuperados
		viewHolder.textViewNombre.setText(viewHolder.inspeccion.Descripcion);

        // Both branches set visibility and text, so a reused row never keeps the equipment title
        // or value from an earlier item.
        if (viewHolder.inspeccion.EquipoDesc == null){
            viewHolder.inspeccion_equipo_titulo.setVisibility(View.GONE);
            viewHolder.textViewEquip.setText("");
        } else {
            viewHolder.inspeccion_equipo_titulo.setVisibility(View.VISIBLE);
            viewHolder.textViewEquip.setText(String.valueOf(viewHolder.inspeccion.EquipoDesc));
        }

		// String.valueOf turns a null description into the text null instead of throwing.
		viewHolder.textViewInstalacion.setText(String.valueOf(viewHolder.inspeccion.InstalacionDesc));
		
		if (viewHolder.inspeccion.Detalle != null) {
			// HTML line breaks become newlines; for example, A<br>B<br/>C shows as three lines.
			String detalle = viewHolder.inspeccion.Detalle
					.replace("<br>", "\n")
					.replace("<br/>", "\n");

			viewHolder.textViewDetalle.setText(detalle);
		} else {
			viewHolder.textViewDetalle.setText("");
		}
		
		// A null date clears the field, so a recycled row does not keep the old date.
		if (viewHolder.inspeccion.Fecha != null) {
			viewHolder.textViewFecha.setText(FechaObject.dateToFecha(viewHolder.inspeccion.Fecha));
		} else {
			viewHolder.textViewFecha.setText("");
		}
		
		if (viewHolder.inspeccion.FechaLimite != null) {
			viewHolder.textViewFechaLimite.setText(FechaObject.dateToFecha(viewHolder.inspeccion.FechaLimite));
		} else {
			viewHolder.textViewFechaLimite.setText("");
		}
		
		viewHolder.textViewDescripcion.setText(String.valueOf(viewHolder.inspeccion.Descripcion));
		
		// A pending item hides the completion date; any other state shows it and sets a label for
		// the reviewed or completed state.
		if (viewHolder.inspeccion.Estado == Constants.INSPECCION_ESTADO_PENDIENTE) {
			viewHolder.layoutFechaRealizada.setVisibility(View.GONE); 
			viewHolder.textViewEstado.setText(R.string.pendiente);
		} else {	
			viewHolder.layoutFechaRealizada.setVisibility(View.VISIBLE);
			viewHolder.textViewFechaRealizada.setText(FechaObject.dateToFecha(viewHolder.inspeccion.FechaRealizada));
			
			if (viewHolder.inspeccion.Estado == Constants.INSPECCION_ESTADO_REVISADA) {
				viewHolder.textViewEstado.setText(R.string.revisada);
			} else if (viewHolder.inspeccion.Estado == Constants.INSPECCION_ESTADO_REALIZADA) {
				viewHolder.textViewEstado.setText(R.string.realizada);
			}
		}
		
		return rowView;
	}
	
	/**
	 * Confirmation dialog; OK sends the revision request for the item bound to this holder, and
	 * Cancel only closes the dialog.
	 */
	private void showAlertDialog(String message, final InspeccionesViewHolder viewHolder) {
		new AlertDialog.Builder(context)
	    .setTitle(R.string.app_name)
	    .setMessage(message)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	revisarInspeccion(viewHolder);
	        }
	    })
	    .setNegativeButton(R.string.cancelar, null)
	    .show();
	}
	
	/**
	 * Generic failure message; its OK button only closes the dialog.
	 */
	private void showErrorAlertDialog() {
		new AlertDialog.Builder(context)
	    .setTitle(R.string.app_name)
	    .setMessage(context.getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente))
	    .setPositiveButton("Ok", null)
	    .show();
	}
	
	/**
	 * Shows an indeterminate progress dialog and sends the request asynchronously; each callback
	 * path resets loading and dismisses the dialog.
	 */
	protected void revisarInspeccion(final InspeccionesViewHolder viewHolder) {
		
		final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.guardando), true);
		loading = true;
		
		// A fresh client is created for each request, and it runs the call off the UI thread.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(
				WebserviceConnection.setInspeccionRealizado(viewHolder.inspeccion.Inspeccion, 1, "", (Activity)context), 
				new AsyncHttpResponseHandler() {
		
		    @Override
		    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
		    	System.out.println("onSuccess");
				try {
					
					// The body is decoded as UTF-8, parsed as JSON and wrapped in ResultadoObject,
					// whose Flag decides the outcome.
					String string = new String(responseBody, "UTF-8");
					System.out.println(string);
					ResultadoObject resultado = new ResultadoObject(new JSONObject(string));
					// Only Flag 1 counts as success; any other value shows the error dialog and
					// leaves the item unchanged.
					if (resultado.Flag == 1) {
						// The item is changed in place, and notifyDataSetChanged then redraws it
						// with the reviewed label and the current time as its completion date.
						viewHolder.inspeccion.FechaRealizada = Calendar.getInstance().getTime();
						viewHolder.inspeccion.Revisada = true;
						viewHolder.inspeccion.Estado = Constants.INSPECCION_ESTADO_REVISADA;
						
						notifyDataSetChanged();
					} else {
						showErrorAlertDialog();
					}
					
					loading = false;
					progressDialog.dismiss();
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
                    loading = false;
					progressDialog.dismiss();
					showErrorAlertDialog();
				} catch (JSONException e) {
					e.printStackTrace();
                    loading = false;
					progressDialog.dismiss();
					showErrorAlertDialog();
				}
		    }
		    
			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
                                  Throwable error) {
				// Called for HTTP error statuses or network failures; the item is left unchanged.
				System.out.println("onFailure");
				loading = false;
				progressDialog.dismiss();
				showErrorAlertDialog();
			}
		});
	}
}

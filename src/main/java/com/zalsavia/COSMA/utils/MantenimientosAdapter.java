/*
 * Binds a list of maintenance records to rows of R.layout.row_mantenimientos and lets a record be
 * marked as done on a web service. getView fills a cached view holder with the record's text,
 * dates and state, then picks a colored status badge by comparing its dates with the current time.
 * realizarMantenimiento sends the completion request. When the server returns a success flag, it
 * stamps the record's FechaRealizado locally and calls notifyDataSetChanged, so the next getView
 * pass shows the record as done. The context must be an Activity, since rows are inflated and
 * request URLs are built through casts to Activity.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.lib.WebserviceConnection;
import com.zalsavia.COSMA.model.MantenimientoObject;
import com.zalsavia.COSMA.model.ResultadoObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MantenimientosAdapter extends BaseAdapter {

    /**
     * Used for dialogs and, cast to Activity, for inflating rows and building request URLs.
     */
    private Context context;
    private ArrayList<? extends MantenimientoObject> items;
    /**
     * Set to true when a completion request starts, and back to false on every outcome of its
     * callback.
     */
    boolean loading;

    /**
     * Caches a row's child views so recycled rows skip findViewById. It also holds the record
     * bound to the row most recently, and the completion callback updates that record.
     */
    static class MantenimientosViewHolder {
        TextView tvMantenimientoProximoPendiente;
        FrameLayout flMantenimientoProximoPendiente;
        TextView textViewFechaLimite;
        TextView textViewDescripcion;
        TextView textViewDetalle;
        TextView textViewNombre;
        TextView textViewFecha;
        TextView textViewFechaRealizado;
        TextView textViewEquipo;
        TextView textViewInstalacion;
        MantenimientoObject mantenimiento;
        LinearLayout layoutFechaRealizado;
        LinearLayout layoutCombos;
        TextView textViewEstado;
    }

    public MantenimientosAdapter(Context context,

                                 ArrayList<? extends MantenimientoObject> mantenimientos) {

        this.context = context;

        this.items = mantenimientos;

        // A null list becomes an empty one, so getCount, getItem and getView never dereference
        // null.
        if (items == null) {

            items = new ArrayList<MantenimientoObject>();

        }

        // isEmpty is true when getCount returns 0, so an empty or null list shows a no-data dialog
        // at once. Its OK button does nothing beyond closing the dialog.
        if (isEmpty()) {
            Log.i("It\'s empty", "It\'s empty");
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.app_name)
                    .setMessage(R.string.no_hay_datos_que_mostrar).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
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

        // The position is also used as the id, so an item's id changes if the list changes.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MantenimientosViewHolder viewHolder;
        View row = convertView;
        // A new row is inflated and its views are looked up once. A recycled row (convertView)
        // gets its holder back from the tag set here.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.row_mantenimientos, parent, false);
            viewHolder = new MantenimientosViewHolder();
            viewHolder.textViewFecha = (TextView) row.findViewById(R.id.mantenimiento_fecha);
            viewHolder.textViewFechaLimite = (TextView) row.findViewById(R.id.mantenimiento_fecha_limite);
            viewHolder.layoutFechaRealizado = (LinearLayout) row.findViewById(R.id.mantenimientos_layout_fecha_realizado);
            viewHolder.layoutCombos = (LinearLayout) row.findViewById(R.id.mantenimientos_layout_combos);
            viewHolder.textViewFechaRealizado = (TextView) row.findViewById(R.id.mantenimiento_fecha_realizado);
            viewHolder.textViewNombre = (TextView) row.findViewById(R.id.mantenimiento_nombre);
            viewHolder.textViewDetalle = (TextView) row.findViewById(R.id.mantenimiento_detalle);
            viewHolder.textViewEquipo = (TextView) row.findViewById(R.id.mantenimiento_equipo);
            viewHolder.textViewEstado = (TextView) row.findViewById(R.id.mantenimiento_estado);
            viewHolder.textViewInstalacion = (TextView) row.findViewById(R.id.mantenimiento_instalacion);
            viewHolder.textViewDescripcion = (TextView) row.findViewById(R.id.mantenimiento_descripcion);
            viewHolder.tvMantenimientoProximoPendiente = (TextView)row.findViewById(R.id.tvMantenimientoProximoPendiente);
            viewHolder.flMantenimientoProximoPendiente = (FrameLayout)row.findViewById(R.id.flMantenimientoProximoPendiente);
            row.setTag(viewHolder);
        } else {
            viewHolder = (MantenimientosViewHolder) row.getTag();
            Log.d("View holder", "get tag");
        }
        // Each view is set on every call, with empty text for null fields, because a recycled row
        // still shows the previous record's values.
        viewHolder.mantenimiento = (MantenimientoObject) items.get(position);
        if (viewHolder.mantenimiento.Descripcion != null) {
            viewHolder.textViewDescripcion.setText(String.valueOf(viewHolder.mantenimiento.Descripcion));
        }else{
            viewHolder.textViewDescripcion.setText("");
        }
        if (viewHolder.mantenimiento.Detalle != null) {
            // HTML line breaks in the detail become newlines, so for example "a<br>b" shows on two
            // lines.
            String textoDetalle = viewHolder.mantenimiento.Detalle.replace("<br>","\n").replace("<br/>","\n");
            viewHolder.textViewDetalle.setText(textoDetalle);
        }else{
            viewHolder.textViewDetalle.setText("");
        }
        if (viewHolder.mantenimiento.Fecha != null) {
            viewHolder.textViewFecha.setText(FechaObject.dateToFecha(viewHolder.mantenimiento.Fecha));
        }else{
            viewHolder.textViewFecha.setText("");
        }
        if (viewHolder.mantenimiento.FechaLimite != null) {
            viewHolder.textViewFechaLimite.setText(FechaObject.dateToFecha(viewHolder.mantenimiento.FechaLimite));
        }else{
            viewHolder.textViewFechaLimite.setText("");
        }
        viewHolder.textViewNombre.setText(viewHolder.mantenimiento.EquipoDesc);
        viewHolder.textViewEquipo.setText(String.valueOf(viewHolder.mantenimiento.EquipoDesc));
        viewHolder.textViewInstalacion.setText(String.valueOf(viewHolder.mantenimiento.InstalacionDesc));
        // Only the pending and done states are handled here. The done state also reveals the
        // completion-date row.
        if (viewHolder.mantenimiento.Estado == Constants.MANTENIMIENTO_ESTADO_PENDIENTE) {
            viewHolder.layoutFechaRealizado.setVisibility(View.GONE);
            viewHolder.textViewEstado.setText(R.string.pendiente);
        } else if (viewHolder.mantenimiento.Estado == Constants.MANTENIMIENTO_ESTADO_REALIZADO) {
            viewHolder.layoutFechaRealizado.setVisibility(View.VISIBLE);
            viewHolder.textViewFechaRealizado.setText(FechaObject.dateToFecha(viewHolder.mantenimiento.FechaRealizado));
            viewHolder.textViewEstado.setText(R.string.realizado);
        }
        // Missing dates count as 0. A null Fecha is therefore never later than now, and the record
        // gets the Pendiente badge unless a later rule overrides it.
        final long fechaMantenimiento = viewHolder.mantenimiento.Fecha != null ? viewHolder.mantenimiento.Fecha.getTime() : 0;
        final long fechaActual = (new Date()).getTime();
        long fechaLimite = 0;
        if(viewHolder.mantenimiento.FechaLimite != null) {
            fechaLimite = viewHolder.mantenimiento.FechaLimite.getTime();
        }
        long fechaRealizado = 0;
        if(viewHolder.mantenimiento.FechaRealizado != null) {
            fechaRealizado = viewHolder.mantenimiento.FechaRealizado.getTime();
        }
        // Badge rules run in order, and each later match overrides the earlier one. A future Fecha
        // gives an orange Próximo badge, otherwise a red Pendiente. A past FechaLimite then gives
        // a black Vencido, and any FechaRealizado gives a green Realizado. For example, a record
        // with Fecha tomorrow, FechaLimite yesterday and no FechaRealizado ends as Vencido.
        if(fechaMantenimiento > fechaActual){
            viewHolder.tvMantenimientoProximoPendiente.setText("Próximo");
            viewHolder.tvMantenimientoProximoPendiente.setBackgroundColor(Color.rgb(255,140,0));
        }else{
            viewHolder.tvMantenimientoProximoPendiente.setText("Pendiente");
            viewHolder.tvMantenimientoProximoPendiente.setBackgroundColor(Color.RED);

        }
        if (fechaLimite != 0) {
            if (fechaLimite < fechaActual ){
                viewHolder.tvMantenimientoProximoPendiente.setText("Vencido");
                viewHolder.tvMantenimientoProximoPendiente.setBackgroundColor(Color.BLACK);
            }
        }
        if (viewHolder.mantenimiento.FechaRealizado != null){
            viewHolder.tvMantenimientoProximoPendiente.setText("Realizado");
            viewHolder.tvMantenimientoProximoPendiente.setBackgroundColor(Color.rgb(75,145,73));
        }
        return row;
    }

    /**
     * Asks for confirmation with the given message. Only the OK button starts
     * realizarMantenimiento for the holder's record; Cancel just closes the dialog.
     */
    private void showAlertDialog(String message, final MantenimientosViewHolder viewHolder) {
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        realizarMantenimiento(viewHolder);
                    }
                }).setNegativeButton(R.string.cancelar, null).show();
    }

    private void showErrorAlertDialog() {
        new AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.el_proceso_no_se_ha_podido_completar_correctamente))
                .setPositiveButton("Ok", null).show();
    }

    /**
     * Shows a blocking indeterminate progress dialog, then sends an asynchronous GET. The URL
     * carries the record's Mantenimiento id and today's date converted for posting. Each outcome
     * of the callback clears loading and dismisses the progress dialog.
     */
    protected void realizarMantenimiento(final MantenimientosViewHolder viewHolder) {
        final ProgressDialog pDialog = ProgressDialog.show(context, context.getString(R.string.app_name),
                context.getString(R.string.guardando), true);
        loading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebserviceConnection.setMantenimientoRealizado(
                viewHolder.mantenimiento.Mantenimiento, FechaObject.fechaForPost(FechaObject.dateToFecha(Calendar.getInstance().getTime())), (Activity) context);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("onSuccess");
                String result;
                try {
                    result = new String(responseBody, "UTF-8");
                    System.out.println(result);
                    // The response body is read as UTF-8 JSON and wrapped in a ResultadoObject. A
                    // Flag of 1 means the server accepted the completion.
                    JSONObject json = new JSONObject(result);
                    ResultadoObject resultado = new ResultadoObject(json);
                    if (resultado.Flag == 1) {
                        // Setting FechaRealizado to now makes getView pick the green Realizado
                        // badge on the refresh that follows.
                        viewHolder.mantenimiento.FechaRealizado = Calendar.getInstance().getTime();
                        // Refresh view
                        notifyDataSetChanged();
                    } else {
                        // Any other Flag leaves the record unchanged and shows a generic error.
                        showErrorAlertDialog();
                    }
                    loading = false;
                    pDialog.dismiss();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    loading = false;
                    pDialog.dismiss();
                    showErrorAlertDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = false;
                    pDialog.dismiss();
                    showErrorAlertDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("onFailure");
                loading = false;
                pDialog.dismiss();
                showErrorAlertDialog();
            }

        });
    }
}

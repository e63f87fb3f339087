/*
 * Lists leak records (GestionFugaObject) in a ListView. It shows each leak's number and year,
 * whether it is open or closed, where it is, its dates and its notes. A null list is treated as
 * empty, and an empty list makes the constructor show an informational dialog right away. getView
 * uses a view holder stored in each row's tag, so the row's child views are looked up only when
 * that row is first inflated.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.model.GestionFugaObject;

import java.util.ArrayList;

public class GestionesFugasAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<? extends GestionFugaObject> items;

    public GestionesFugasAdapter(Context context, ArrayList<? extends GestionFugaObject> items) {
        this.context = context;
        this.items = items;

        if(this.items == null)
            this.items = new ArrayList<>();

        // isEmpty comes from BaseAdapter and checks whether getCount() is 0. The dialog needs a
        // context that can show windows, normally an Activity.
        if(isEmpty()){
            Log.i("It's empty","It's empty");
            //show dialog
            new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.no_hay_datos_que_mostrar)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // Does nothing on purpose; pressing the button already dismisses the
                        // dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GestionFugasViewHolder gestionFugasViewHolder;

        // The lookups run only for a newly inflated row, and the holder is stored in the tag so
        // that recycled rows can skip them.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_gestion_fugas, parent, false);
            gestionFugasViewHolder = new GestionFugasViewHolder();
            gestionFugasViewHolder.fuga_nombre = (TextView) convertView.findViewById(R.id.fuga_nombre);
            gestionFugasViewHolder.tvFugaPendiente = (TextView) convertView.findViewById(R.id.tvFugaPendiente);
            gestionFugasViewHolder.tvFugaSituacion = (TextView) convertView.findViewById(R.id.tvFugaSituacion);
            gestionFugasViewHolder.fugaSector = (TextView) convertView.findViewById(R.id.fugaSector);
            gestionFugasViewHolder.fugaSubsector = (TextView) convertView.findViewById(R.id.fugaSubsector);
            gestionFugasViewHolder.fuga_fechaDeteccion = (TextView) convertView.findViewById(R.id.fuga_fechaDeteccion);
            gestionFugasViewHolder.fuga_fechaDeteccionAbajo = (TextView) convertView.findViewById(R.id.fuga_fechaDeteccionAbajo);
            gestionFugasViewHolder.fuga_fechaPlanificadaReparacion = (TextView) convertView.findViewById(R.id.fuga_fechaPlanificadaReparacion);
            gestionFugasViewHolder.fuga_fechaReparacion = (TextView) convertView.findViewById(R.id.fuga_fechaReparacion);
            gestionFugasViewHolder.fuga_descripcion = (TextView) convertView.findViewById(R.id.fuga_descripcion);

            convertView.setTag(gestionFugasViewHolder);
        } else {
            gestionFugasViewHolder = (GestionFugasViewHolder) convertView.getTag();
            Log.d("View holder", "get tag");
        }

        // The holder also keeps the item currently bound, which changes each time the row is
        // reused.
        gestionFugasViewHolder.gestionFugaObject = (GestionFugaObject) items.get(position);
        // The year is taken from the formatted detection date; Numero 12 with year Y gives "Fuga:
        // 12/Y".
        int ano = FechaObject.devolverAno(FechaObject.dateToFecha(gestionFugasViewHolder.gestionFugaObject.FechaDeteccion));
        gestionFugasViewHolder.fuga_nombre.setText("Fuga: " + String.valueOf(gestionFugasViewHolder.gestionFugaObject.Numero) + "/" + ano);
        // A repair date marks the leak as closed and shows it in blue; without one it is pending
        // and shown in opaque red (0xfff00000).
        if (gestionFugasViewHolder.gestionFugaObject.FechaReparacion != null) {
            gestionFugasViewHolder.tvFugaPendiente.setText("Cerrada");
            gestionFugasViewHolder.tvFugaPendiente.setTextColor(Color.rgb(0,157,229));
        } else {
            gestionFugasViewHolder.tvFugaPendiente.setText("Pendiente");
            gestionFugasViewHolder.tvFugaPendiente.setTextColor(0xfff00000);
        }
        gestionFugasViewHolder.tvFugaSituacion.setText(gestionFugasViewHolder.gestionFugaObject.Situacion);
        gestionFugasViewHolder.fugaSector.setText(gestionFugasViewHolder.gestionFugaObject.Sector);
        gestionFugasViewHolder.fugaSubsector.setText(gestionFugasViewHolder.gestionFugaObject.Subsector);
        gestionFugasViewHolder.fuga_fechaDeteccion.setText("Fecha detección: " + FechaObject.dateToFecha(gestionFugasViewHolder.gestionFugaObject.FechaDeteccion));
        // The same detection date also appears with its label in the view set just above.
        gestionFugasViewHolder.fuga_fechaDeteccionAbajo.setText(FechaObject.dateToFecha(gestionFugasViewHolder.gestionFugaObject.FechaDeteccion));
        gestionFugasViewHolder.fuga_fechaPlanificadaReparacion.setText(FechaObject.dateToFecha(gestionFugasViewHolder.gestionFugaObject.FechaPlanificadaReparacion));
        gestionFugasViewHolder.fuga_fechaReparacion.setText(FechaObject.dateToFecha(gestionFugasViewHolder.gestionFugaObject.FechaReparacion));
        gestionFugasViewHolder.fuga_descripcion.setText(gestionFugasViewHolder.gestionFugaObject.Observaciones);

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class GestionFugasViewHolder {

        TextView fuga_nombre;
        TextView tvFugaPendiente;
        TextView tvFugaSituacion;
        TextView fugaSector;
        TextView fugaSubsector;
        TextView fuga_fechaDeteccion;
        TextView fuga_fechaDeteccionAbajo;
        TextView fuga_fechaPlanificadaReparacion;
        TextView fuga_fechaReparacion;
        TextView fuga_descripcion;

        GestionFugaObject gestionFugaObject;

    }
}

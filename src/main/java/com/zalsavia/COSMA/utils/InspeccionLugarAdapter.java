/*
 * Lists place inspections (InspeccionLugarObject) in a ListView. Each row shows the technician,
 * the inspection date as dd/MM/yyyy, and an icon that appears only when the inspection has a
 * revision date. A null list is replaced by an empty one.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.model.InspeccionLugarObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InspeccionLugarAdapter extends BaseAdapter {

    private ArrayList<InspeccionLugarObject> items;
    private Context context;

    /**
     * Takes the list before the context, unlike the other adapters.
     */
    public InspeccionLugarAdapter(ArrayList<InspeccionLugarObject> items, Context context) {
        this.items = items;
        this.context = context;

        if (this.items == null)
            this.items = new ArrayList<InspeccionLugarObject>();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast requires the context to be an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_prl_inspeccion_generico, parent, false);
        }

        InspeccionLugarObject objectItem = this.items.get(position);

        ImageView ivRevisada = (ImageView) convertView.findViewById(R.id.ivRowPRLInspeccionRevisada);

        TextView tvTecnico = (TextView) convertView.findViewById(R.id.tvRowPRLInspeccionTecnico);
        TextView tvFecha = (TextView) convertView.findViewById(R.id.tvRowPRLInspeccionFecha);

        // INVISIBLE keeps the icon's space so the rows stay aligned. Both branches are needed
        // because recycled rows keep the previous visibility.
        if(objectItem.revisionFecha == null)
            ivRevisada.setVisibility(View.INVISIBLE);
        else
            ivRevisada.setVisibility(View.VISIBLE);

        tvTecnico.setText(objectItem.inspeccionUsuarioNombre);

        // Uses the default time zone; inspeccionFecha must hold a value that SimpleDateFormat can
        // format, such as a Date.
        String strFecha = new SimpleDateFormat("dd/MM/yyyy").format(objectItem.inspeccionFecha);
        tvFecha.setText(strFecha);

        return convertView;
    }
}

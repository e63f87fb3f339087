/*
 * Fills a ListView with reception-inspection rows using the same generic inspection row layout as
 * the plan list. Each row shows the technician name and the inspection date, plus a marker image
 * that is visible only when the item has a review date. getView reuses the recycled row the list
 * passes in, or inflates a new one through the context. That context must be an Activity, because
 * getView casts it to reach the layout inflater.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.model.InspeccionRecepcionObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InspeccionRecepcionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InspeccionRecepcionObject> items;

    public InspeccionRecepcionAdapter(ArrayList<InspeccionRecepcionObject> items, Context context) {
        this.items = items;
        this.context = context;

        // A null list is replaced with an empty one, so an adapter built without data shows no
        // rows rather than crashing.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View row = view;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // attachToRoot false lets the ListView attach the row, while the parent still supplies
            // layout params.
            row = inflater.inflate(R.layout.row_prl_inspeccion_generico, viewGroup, false);
        }

        InspeccionRecepcionObject objeto = items.get(i);

        //---------------Instanciar los componentes---------------------

        ImageView ivRevisada = (ImageView)row.findViewById(R.id.ivRowPRLInspeccionRevisada);
        TextView tvTecnico = (TextView)row.findViewById(R.id.tvRowPRLInspeccionTecnico);
        TextView tvFecha = (TextView)row.findViewById(R.id.tvRowPRLInspeccionFecha);

        //---------Modificar el contenido de los componentes------------

        if (objeto.revisionFecha == null){
            // Both branches set the visibility because a recycled row may still hold the previous
            // item's state.
            ivRevisada.setVisibility(View.INVISIBLE);
        } else {
            ivRevisada.setVisibility(View.VISIBLE);
        }

        tvTecnico.setText(objeto.inspeccionUsuarioNombre);
        // A new formatter is built for each row, and the format call needs a non-null Date.
        tvFecha.setText(new SimpleDateFormat("dd/MM/yyyy").format(objeto.inspeccionFecha));

        return row;
    }
}

/*
 * Fills a ListView with equipment rows from a list of EquipoObject, each with a remote image, a
 * name, a type, optional notes and an installation date. A null list becomes empty. Row views are
 * recycled, so every field is rewritten on each call.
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
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.model.EquipoObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EquiposAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<? extends EquipoObject> items;

    public EquiposAdapter(Context context, ArrayList<? extends EquipoObject> items) {
        this.context = context;
        this.items = items;

        if (this.items == null)
            this.items = new ArrayList<EquipoObject>();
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


        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_equipos, parent, false);

        EquipoObject objectItem = this.items.get(position);

        ImageView ivEquiposImagen = (ImageView) convertView.findViewById(R.id.equipos_imagen);
        TextView tvEquipoNombre = (TextView) convertView.findViewById(R.id.equipos_nombre);
        TextView tvEquipoTipo = (TextView) convertView.findViewById(R.id.equipos_tipo);
        TextView tvEquipoDescripcion = (TextView) convertView.findViewById(R.id.equipos_descripcion);
        TextView tvEquipoFecha = (TextView) convertView.findViewById(R.id.equipos_fecha);

        // Every "~" in the stored relative path is replaced by the site base address to build the
        // absolute URL that Picasso loads.
        String nuevoString = objectItem.RutaPrimeraImagen.replace("~", "https://www.gestion-web.example/");
        // Picasso loads the image in the background; a new load into the same recycled ImageView
        // cancels the earlier one, so a row does not show a previous row's image.
        Picasso.with(context).load(nuevoString).into(ivEquiposImagen);
        tvEquipoNombre.setText(objectItem.Nombre);
        tvEquipoTipo.setText(objectItem.TipoInstalacionDesc);

        // Visibility is set in both branches because a recycled view may still carry GONE from an
        // earlier row without notes.
        if (objectItem.Observaciones != null) {
            tvEquipoDescripcion.setText(objectItem.Observaciones);
            tvEquipoDescripcion.setVisibility(View.VISIBLE);
        } else
            tvEquipoDescripcion.setVisibility(View.GONE);

        tvEquipoFecha.setText(FechaObject.dateToFecha(objectItem.FechaInstalacion));

        return convertView;
    }
}

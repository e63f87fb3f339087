/*
 * Lists installations with a type icon, name, address and type, plus a location button that opens
 * MapsActivity. getView reuses the recycled row or inflates a new one through the Activity
 * context. It then loads the icon with Picasso and shows the button only when both coordinates are
 * non-empty. A new click listener is set on every bind, capturing the current item, so a recycled
 * row always opens the map for the installation it now shows.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.activities.MapsActivity;
import com.zalsavia.COSMA.model.InstalacionObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InstalacionesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<? extends InstalacionObject> items;

    public InstalacionesAdapter(Context context, ArrayList<? extends InstalacionObject> items) {
        this.context = context;
        this.items = items;

        // A null list is swapped for an empty one, so the list shows no rows.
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View row = view;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.row_instalaciones, viewGroup, false);
        }

        final InstalacionObject instalacion = items.get(i);

        //---------------Instanciar los componentes---------------------
        ImageView ivIcono = (ImageView)row.findViewById(R.id.instalacion_icono);
        TextView tvNombre = (TextView)row.findViewById(R.id.instalacion_nombre);
        TextView tvDireccion = (TextView)row.findViewById(R.id.instalacion_direccion);
        TextView tvTipo = (TextView)row.findViewById(R.id.instalacion_tipo);

        ImageButton btnUbicacion = (ImageButton)row.findViewById(R.id.instalacion_ubicacion);

        //---------Modificar el contenido de los componentes------------
        // Cargamos la imagen
        Picasso.with(context).load(instalacion.RutaIconoTipo.replace("~", "https://www.app-portal.example/")).into(ivIcono);

        tvNombre.setText(instalacion.Nombre);

        tvDireccion.setText(instalacion.Direccion);
        tvTipo.setText(instalacion.TipoInstalacionDesc);

        // If either coordinate is an empty string, the button is disabled and GONE; both branches
        // run because the row may be recycled.
        if (instalacion.Longitud.isEmpty() || instalacion.Latitud.isEmpty()) {
            btnUbicacion.setEnabled(false);
            btnUbicacion.setVisibility(View.GONE);
        } else {
            btnUbicacion.setEnabled(true);
            btnUbicacion.setVisibility(View.VISIBLE);
        }

        // Setting the listener again on each bind replaces the one a recycled row carried for an
        // earlier installation.
        btnUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MapsActivity.class);

                // The coordinates are passed as the strings stored on the item, under the keys
                // latitud and longitud, and the name goes under titulo.
                intent.putExtra("latitud", instalacion.Latitud);
                intent.putExtra("longitud", instalacion.Longitud);
                intent.putExtra("titulo", instalacion.Nombre);

                context.startActivity(intent);
            }
        });

        return row;
    }

    /**
     * Returns true for every position, so the list treats each row as clickable and selectable.
     */
    @Override
    public boolean isEnabled(int pos) {
        return true;
    }
}

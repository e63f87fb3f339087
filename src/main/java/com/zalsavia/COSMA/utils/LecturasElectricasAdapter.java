/*
 * Lists electrical readings, one row per reading with three numeric values and a short date.
 * getView reuses the recycled row or inflates a new one through the context cast to Activity, then
 * writes the values of the reading at that position. The private alert helper shows a message
 * whose OK button only closes the dialog.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.VerImagenes_fragment;
import com.zalsavia.COSMA.model.LecturaElectricaObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LecturasElectricasAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<? extends LecturaElectricaObject> items;
    private VerImagenes_fragment parentFragment;

    public LecturasElectricasAdapter(Context context, ArrayList<? extends LecturaElectricaObject> items) {
        this.context = context;
        this.items = items;

        // A null list becomes empty, so getCount returns 0.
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
        // The id is just the row position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View row = view;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.row_lecturas, viewGroup, false);
        }

        final LecturaElectricaObject lectura = items.get(i);

        //---------------Instanciar los componentes---------------------
        TextView tvGeneral = (TextView)row.findViewById(R.id.tvLecturaGeneral);
        TextView tvFase1 = (TextView)row.findViewById(R.id.tvLecturaFase1);
        TextView tvFase2 = (TextView)row.findViewById(R.id.tvLecturaFase2);
        TextView tvFecha = (TextView) row.findViewById(R.id.tvFechaLectura);

        //---------Modificar el contenido de los componentes------------
        tvGeneral.setText(Double.toString(lectura.valor1));
        tvFase1.setText(Double.toString(lectura.valor2));
        tvFase2.setText(Double.toString(lectura.valor3));

        // Two-digit year format: day/month/year, with each part padded to two digits.
        String formatoCorto = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(formatoCorto);
        // The formatter needs a non-null Fecha and is rebuilt for each row.
        tvFecha.setText(sdf.format(lectura.Fecha));

        return row;
    }

    /**
     * The OK listener has an empty body, so pressing OK only closes the dialog.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}

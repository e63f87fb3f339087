/*
 * Binds readings that carry chlorine, pH, turbidity and descriptive fields to rows of
 * R.layout.row_organoleptico. Each row shows the reading's date and time, numeric values,
 * descriptions, responsible user and network point. Rows are reused when the list passes a
 * convertView. No holder is kept, so child views are looked up again on every getView call. The
 * context must be an Activity because row inflation casts it.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.model.OrganolepticoObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrganolepticosAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<? extends OrganolepticoObject> items;

    public OrganolepticosAdapter(Context _context, ArrayList<? extends OrganolepticoObject> _items) {
        items = _items;
        context = _context;
        // A null list becomes an empty one, so getCount, getItem and getView can rely on items.
        if (items == null) {
            items = new ArrayList<OrganolepticoObject>();
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when no recycled one is passed in. Every field is set below,
        // so a reused row never keeps the previous reading's values.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.row_organoleptico, parent, false);
        }
        OrganolepticoObject organoleptico = items.get(position);
        TextView fecha = (TextView) row.findViewById(R.id.tvOrganolepticoFecha);
        TextView hora = (TextView) row.findViewById(R.id.tvOrganolepticoHora);
        TextView cloroTotal = (TextView) row.findViewById(R.id.tvOrganolepticoCloroTotal);
        TextView cloroLibre = (TextView) row.findViewById(R.id.tvOrganolepticoCloroLibre);
        TextView cloroCombinado = (TextView) row.findViewById(R.id.tvOrganolepticoCloroCombinado);
        TextView color = (TextView) row.findViewById(R.id.tvOrganolepticoColor);
        TextView tipoAgua = (TextView) row.findViewById(R.id.tvOrganolepticoTipoAgua);
        TextView responsable = (TextView) row.findViewById(R.id.tvOrganolepticoResponsable);
        TextView olor = (TextView) row.findViewById(R.id.tvOrganolepticoOlor);
        TextView sabor = (TextView) row.findViewById(R.id.tvOrganolepticoSabor);
        TextView ph = (TextView) row.findViewById(R.id.tvOrganolepticoPH);
        TextView turbidez = (TextView) row.findViewById(R.id.tvOrganolepticoTurbidez);
        TextView observaciones = (TextView) row.findViewById(R.id.tvOrganolepticoObservaciones);
        TextView puntoRed = (TextView) row.findViewById(R.id.tvOrganolepticoPuntoRed);
        // Fecha is shown twice, as a day/month/two-digit-year date and as a 24-hour time. A
        // reading taken at 14:05 on 3 March 2021 shows 03/03/21 and 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
        fecha.setText(sdf.format(organoleptico.Fecha));
        hora.setText(sdfHora.format(organoleptico.Fecha));
        // Numeric values are printed with Double.toString, so a pH of 7 shows as 7.0.
        cloroTotal.setText(Double.toString(organoleptico.CloroTotal));
        cloroLibre.setText(Double.toString(organoleptico.CloroLibre));
        cloroCombinado.setText(Double.toString(organoleptico.CloroCombinado));
        color.setText(Double.toString(organoleptico.Color));
        tipoAgua.setText(organoleptico.TipoAguaDesc);
        responsable.setText(organoleptico.UsuarioResponsableNombre);
        olor.setText(organoleptico.OlorDesc);
        sabor.setText(organoleptico.SaborDesc);
        ph.setText(Double.toString(organoleptico.PH));
        turbidez.setText(Double.toString(organoleptico.Turbidez));
        observaciones.setText(organoleptico.Observaciones);
        // An empty network-point description is shown as -- rather than a blank cell.
        if(!organoleptico.PuntoRedDesc.equals("")) {
            puntoRed.setText(organoleptico.PuntoRedDesc);
        }else{
            puntoRed.setText("--");
        }
        return row;
    }
}

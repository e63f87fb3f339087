/*
 * Fills list rows from a list that can mix seven permit and check model types. getView inflates a
 * row_prl_permiso_generico row or reuses a recycled one, then looks up its revised icon and three
 * text views. It then tests the item's runtime type in a fixed order and copies a number or
 * company, a place and a formatted date into the row. Permit types show the icon only when a
 * head-of-service signature field is non-empty. Check types hide it with GONE, so it takes no
 * space.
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
import com.zalsavia.COSMA.model.PermisoAlturaTrabajoObject;
import com.zalsavia.COSMA.model.PermisoAmiantoObject;
import com.zalsavia.COSMA.model.PermisoConfinadosObject;
import com.zalsavia.COSMA.model.VerificacionAlturaTrabajoObject;
import com.zalsavia.COSMA.model.VerificacionConfinadosObject;
import com.zalsavia.COSMA.model.VerificacionDepositoObject;
import com.zalsavia.COSMA.model.PermisoDepositosAguaObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PRLGenericoAdapter extends BaseAdapter {

    /**
     * Declared as a wildcard list so one adapter can serve any of the model lists. The constructor
     * replaces a null list with an empty one, so getCount returns 0 instead of throwing.
     */
    private ArrayList<?> items;

    /**
     * Must be an Activity. getView casts it to inflate new rows, and any other Context fails with
     * a ClassCastException.
     */
    private Context context;

    /**
     * Each of these fields holds the last item of its type that getView bound. getView overwrites
     * it on every matching row and reads it only within that same call.
     */
    private PermisoAmiantoObject permisoAmiantoObject;
    private PermisoAlturaTrabajoObject permisoAlturaTrabajoObject;
    private VerificacionAlturaTrabajoObject verificacionAlturaTrabajoObject;
    private PermisoConfinadosObject permisoConfinadosObject;
    private VerificacionConfinadosObject verificacionConfinadosObject;
    private VerificacionDepositoObject verificacionDepositoObject;

    /**
     * Formats every row date as two-digit day, two-digit month and four-digit year. For example,
     * day 5 of month 3 shows as 05/03/ followed by the full year.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");


    public PRLGenericoAdapter(ArrayList<?> _items, Context pContext){
        items      = _items;
        context    = pContext;

        if(_items == null){
            items = new ArrayList<Object>();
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
        // The id is the position itself, so an id stays tied to an item only while the list keeps
        // its order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inflate new row
        if(view == null){
            Activity activity = (Activity) context;
            view = activity.getLayoutInflater().inflate(R.layout.row_prl_permiso_generico,viewGroup,false);

        }

        ImageView ivRevisado = (ImageView)view.findViewById(R.id.ivRowPRLPermisoRevisado);

        TextView tvNumero = (TextView)view.findViewById(R.id.tvRowPRLPermisoNumero);
        TextView tvLugar = (TextView)view.findViewById(R.id.tvRowPRLPermisoLugar);
        TextView tvFecha = (TextView)view.findViewById(R.id.tvRowPRLPermisoFecha);

        // Branches are tried in this order. An item of an unlisted type matches none of them, and
        // the row's widgets keep whatever a recycled view already showed.
        Object obj = items.get(i);

        if(obj instanceof PermisoAmiantoObject){

            permisoAmiantoObject = (PermisoAmiantoObject)obj;

            // INVISIBLE, unlike GONE, keeps the icon's space, so signed and unsigned permit rows
            // line up. The field must be non-null for equals to run, and an empty string counts as
            // not signed.
            if(permisoAmiantoObject.JefeServicioFirmaDesc.equals("")){
                ivRevisado.setVisibility(View.INVISIBLE);
            }else{
                ivRevisado.setVisibility(View.VISIBLE);
            }

            tvNumero.setText(permisoAmiantoObject.Numero);

            tvLugar.setText(permisoAmiantoObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(permisoAmiantoObject.Fecha));


        }else if(obj instanceof PermisoAlturaTrabajoObject){

            permisoAlturaTrabajoObject = (PermisoAlturaTrabajoObject)obj;

            if(permisoAlturaTrabajoObject.JefeServicioFirmaDesc.equals("")){
                ivRevisado.setVisibility(View.INVISIBLE);
            }else{
                ivRevisado.setVisibility(View.VISIBLE);
            }

            tvNumero.setText(permisoAlturaTrabajoObject.Numero);

            tvLugar.setText(permisoAlturaTrabajoObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(permisoAlturaTrabajoObject.Fecha));


        }else if(obj instanceof VerificacionAlturaTrabajoObject){

            verificacionAlturaTrabajoObject = (VerificacionAlturaTrabajoObject)obj;

            // Checks carry no signature, so GONE removes the icon from the layout and collapses
            // its space.
            ivRevisado.setVisibility(View.GONE);

            // For this type the first text view shows the company instead of a number.
            tvNumero.setText(verificacionAlturaTrabajoObject.Empresa);

            tvLugar.setText(verificacionAlturaTrabajoObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(verificacionAlturaTrabajoObject.Fecha));


        }else if(obj instanceof PermisoConfinadosObject){

            permisoConfinadosObject = (PermisoConfinadosObject)obj;

            if(permisoConfinadosObject.JefeServicioFirmaDesc.equals("")){
                ivRevisado.setVisibility(View.INVISIBLE);
            }else{
                ivRevisado.setVisibility(View.VISIBLE);
            }


            tvNumero.setText(permisoConfinadosObject.Numero);

            tvLugar.setText(permisoConfinadosObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(permisoConfinadosObject.Fecha));


        }else if(obj instanceof VerificacionConfinadosObject){

            verificacionConfinadosObject = (VerificacionConfinadosObject)obj;

            ivRevisado.setVisibility(View.GONE);

            tvNumero.setText(verificacionConfinadosObject.Numero);

            tvLugar.setText(verificacionConfinadosObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(verificacionConfinadosObject.Fecha));


        }else if(obj instanceof VerificacionDepositoObject){

            verificacionDepositoObject = (VerificacionDepositoObject)obj;

            ivRevisado.setVisibility(View.GONE);

            tvNumero.setText(verificacionDepositoObject.Numero);

            tvLugar.setText(verificacionDepositoObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(verificacionDepositoObject.Fecha));


        }else if(obj instanceof PermisoDepositosAguaObject){

            // This branch casts into a local, so no field keeps the item afterwards.
            PermisoDepositosAguaObject permisoDepositosAguaObject = (PermisoDepositosAguaObject)obj;

            // This permit's head-of-service signature is kept under JefeServicioFirma.
            if(permisoDepositosAguaObject.JefeServicioFirma.equals("")){
                ivRevisado.setVisibility(View.INVISIBLE);
            }else{
                ivRevisado.setVisibility(View.VISIBLE);
            }

            tvNumero.setText(permisoDepositosAguaObject.Numero);

            tvLugar.setText(permisoDepositosAguaObject.InstalacionLugar);

            tvFecha.setText(simpleDateFormat.format(permisoDepositosAguaObject.Fecha));

        }



        return view;
    }
}

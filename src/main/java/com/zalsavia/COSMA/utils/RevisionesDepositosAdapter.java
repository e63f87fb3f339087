/*
 * Lists deposit inspections, one row_revision_deposito row each, showing the inspection date and
 * the responsible user's name. A null list counts as empty. Rows are inflated only when no view is
 * recycled, and the two text views are looked up again on every bind.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.model.RevisionDepositoObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RevisionesDepositosAdapter extends BaseAdapter {
    private ArrayList<? extends RevisionDepositoObject> items;

    private Context context;

    /**
     * Context must be an Activity, because getView casts it to reach the layout inflater.
     */
    public RevisionesDepositosAdapter(Context pContext, ArrayList<? extends RevisionDepositoObject> pItems){
        items   = pItems;
        context = pContext;

        if(items == null){
            items = new ArrayList<>();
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

        if(view == null){
            Activity activity = (Activity) context;
            view = activity.getLayoutInflater().inflate(R.layout.row_revision_deposito,viewGroup,false);
        }

        RevisionDepositoObject object = items.get(i);

        TextView tvFecha = (TextView)view.findViewById(R.id.tvRevisionFecha);
        TextView tvUsuario = (TextView)view.findViewById(R.id.tvRevisionUsuarioResponsable);

        // Uses a two-digit year, unlike the dd/MM/yyyy permit list. A new formatter is built for
        // each bound row.
        tvFecha.setText(new SimpleDateFormat("dd/MM/yy").format(object.fecha));
        tvUsuario.setText(object.usuarioResponsableNombre);


        return view;
    }
}

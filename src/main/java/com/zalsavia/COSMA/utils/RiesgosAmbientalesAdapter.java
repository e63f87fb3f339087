/*
 * Binds environmental risk records to row_riesgos_ambientales rows. A null list becomes empty, and
 * an empty list pops a "no data" alert from the constructor. getView caches the row's seven text
 * views in a holder stored as the view tag. It shows the risk number, a closed or pending status
 * with its own color, the place, two dates, the type and the measure.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.model.RiesgosObject;

import java.util.ArrayList;

    public class RiesgosAmbientalesAdapter extends BaseAdapter {


        private ArrayList<? extends RiesgosObject> items;
        private Context context;

        /**
         * The context must host the dialog and, for getView, be an Activity. The alert appears
         * during construction, before the adapter is attached to a list.
         */
        public RiesgosAmbientalesAdapter(Context _context, ArrayList<? extends RiesgosObject> _items){
            context = _context;

            items = _items;

            if(items == null){
                items = new ArrayList<RiesgosObject>();
            }


            if(isEmpty()){
                Log.i("It's empty","It's empty");

                new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.no_hay_datos_que_mostrar)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // The button only dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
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

        /**
         * One holder per inflated row caches its text views and the record last bound to it.
         */
        static class RiesgosAmbientalesViewHolder{
            TextView idRiesgo;
            TextView tvRiesgoPendiente;
            TextView tvriesgoLugar;
            TextView riesgo_fecha;
            TextView tvriesgoFechaCreacionInterna;
            TextView riesgoTipo;
            TextView riesgoMedida;

            RiesgosObject riesgosAmbientalesObject;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RiesgosAmbientalesViewHolder holder;
            if(view == null){
                Activity activity = (Activity) context;
                view = activity.getLayoutInflater().inflate(R.layout.row_riesgos_ambientales,viewGroup,false);

                holder = new RiesgosAmbientalesViewHolder();
                holder.idRiesgo = view.findViewById(R.id.idRiesgo);
                holder.tvriesgoLugar = view.findViewById(R.id.tvriesgoLugar);
                holder.tvRiesgoPendiente = view.findViewById(R.id.tvRiesgoPendiente);
                holder.riesgo_fecha = view.findViewById(R.id.riesgo_fecha);
                holder.tvriesgoFechaCreacionInterna  = view.findViewById(R.id.tvriesgoFechaCreacionInterna);
                holder.riesgoTipo  = view.findViewById(R.id.riesgoTipo);
                holder.riesgoMedida  = view.findViewById(R.id.riesgoMedida);

                view.setTag(holder);

            }else{

                // A recycled row hands back the holder set at inflation, so no views are searched
                // again.
                holder = (RiesgosAmbientalesViewHolder)view.getTag();
                Log.d("View holder","get tag");
            }


            holder.riesgosAmbientalesObject = items.get(i);

            // The risk number is shown with a label; for example, 7 gives "Riesgo: 7".
            holder.idRiesgo.setText("Riesgo: " + String.valueOf(holder.riesgosAmbientalesObject.Riesgo));
   // A non-null FechaRealizacion marks the risk closed, colored with rgb(0,157,229). Otherwise it
   // is pending, in the ARGB color 0xFFF00000. Both branches set a color, so a recycled row never
   // keeps the previous record's color.
   if(holder.riesgosAmbientalesObject.FechaRealizacion != null){
       holder.tvRiesgoPendiente.setText("Cerrada");
       holder.tvRiesgoPendiente.setTextColor(Color.rgb(0,157,229));
   }else{
       holder.tvRiesgoPendiente.setText("Pendiente");
       holder.tvRiesgoPendiente.setTextColor(0xFFF00000);
   }

   holder.tvriesgoLugar.setText(holder.riesgosAmbientalesObject.Lugar);


            // The risk date gets a "Fecha: " label, while the internal creation date below is
            // shown without one.
            holder.riesgo_fecha.setText("Fecha: " + FechaObject.dateToFecha(holder.riesgosAmbientalesObject.Fecha));
            holder.tvriesgoFechaCreacionInterna.setText(FechaObject.dateToFecha(holder.riesgosAmbientalesObject.FechaCreacionInterna));
            holder.riesgoTipo.setText(holder.riesgosAmbientalesObject.Tipo);
            holder.riesgoMedida.setText(holder.riesgosAmbientalesObject.Medida);


            return view;
        }


}

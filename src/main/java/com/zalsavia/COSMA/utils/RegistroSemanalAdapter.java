/*
 * Binds weekly register records to row_registro_semanal rows. The constructor treats a null list
 * as empty and shows an alert at once when there is nothing to list. getView reuses row widgets
 * through a holder kept in each row's tag, filling in the register number, date, sector,
 * subsector, street and observation.
 */
package com.zalsavia.COSMA.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.model.RegistroSemanalObject;

import java.util.ArrayList;

public class RegistroSemanalAdapter extends BaseAdapter {


        private ArrayList<? extends RegistroSemanalObject> items;
        private Context context;

        /**
         * The context must be able to host a dialog and, for getView, must be an Activity. A null
         * or empty list triggers the alert as soon as the adapter is built, before any list uses
         * it.
         */
        public RegistroSemanalAdapter(Context _context, ArrayList<? extends RegistroSemanalObject> _items){
            context = _context;

            items = _items;

            if(items == null){
                items = new ArrayList<RegistroSemanalObject>();
            }


            if(isEmpty()){
                Log.i("It's empty","It's empty");

                new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.no_hay_datos_que_mostrar)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // The button only closes the dialog; its listener does nothing more.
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
         * Caches the six text views found once per inflated row, so recycled rows skip
         * findViewById. It also keeps the record last bound to that row.
         */
        static class RegistroSemanalViewHolder{
            TextView fechaRS;
            TextView sectorRS;
            TextView subsectorRS;
            TextView calleRS;
            TextView observacionRS;
            TextView registroSemanal_nombre;
            RegistroSemanalObject registroSemanalObject;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RegistroSemanalViewHolder holder;
            if(view == null){
                Activity activity = (Activity) context;
                view = activity.getLayoutInflater().inflate(R.layout.row_registro_semanal,viewGroup,false);

                holder = new RegistroSemanalViewHolder();
                holder.registroSemanal_nombre = view.findViewById(R.id.registroSemanal_nombre);
                holder.fechaRS = view.findViewById(R.id.fechaRS);
                holder.sectorRS  = view.findViewById(R.id.sectorRS);
                holder.subsectorRS  = view.findViewById(R.id.subsectorRS);
                holder.calleRS  = view.findViewById(R.id.calleRS);
                holder.observacionRS  = view.findViewById(R.id.observacionRS);

                // The tag lets the else branch recover the holder. A recycled view passed in must
                // come from this adapter, or the cast there fails.
                view.setTag(holder);

            }else{

                holder = (RegistroSemanalViewHolder)view.getTag();
                Log.d("View holder","get tag");
            }


            // Every field is set on each call, so nothing from the row's previous record stays
            // visible.
            holder.registroSemanalObject = items.get(i);

            // The register number is printed as is; for example, 12 shows as "Registro Semanal:
            // 12".
            holder.registroSemanal_nombre.setText("Registro Semanal: " + String.valueOf(holder.registroSemanalObject.RegistroSemanal));

            holder.fechaRS.setText(FechaObject.dateToFecha(holder.registroSemanalObject.Fecha));
            holder.sectorRS.setText(holder.registroSemanalObject.SectorDesc);
            holder.subsectorRS.setText(holder.registroSemanalObject.SubsectorDesc);
            holder.calleRS.setText(holder.registroSemanalObject.CalleDesc);
            holder.observacionRS.setText(holder.registroSemanalObject.Observacion);


            return view;
        }


}

/*
 * Fills a ListView with document rows from a list of DocumentoObject. Each row shows the
 * description, the size in megabytes and an icon chosen by file extension. A null list is replaced
 * by an empty one, so the count is 0 rather than a failure.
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
import com.zalsavia.COSMA.model.DocumentoObject;

import java.util.ArrayList;

public class DocumentosAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<? extends DocumentoObject> items;

    public DocumentosAdapter(Context context, ArrayList<? extends DocumentoObject> items) {
        this.context = context;
        this.items = items;

        if(this.items == null)
            this.items = new ArrayList<>();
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
        // Inflates a row only when there is no recycled view to reuse. The cast requires the
        // context to be an Activity.
        if (convertView == null)
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.row_documentos, parent, false);

        DocumentoObject objectItem = this.items.get(position);

        TextView tvDocumentoDescripcion = (TextView)convertView.findViewById(R.id.documento_descripcion);
        tvDocumentoDescripcion.setText(objectItem.Descripcion);

        TextView tvDocumentoTamano = (TextView)convertView.findViewById(R.id.documento_tamano);
        // Treats Tamano as bytes: 1572864 / (1024·1024) = 1.5, shown as "Tamaño: 1.50MB". The ,.2f
        // pattern follows the default locale, so the decimal separator may be a comma instead.
        tvDocumentoTamano.setText(String.format("Tamaño: %1$,.2fMB", (double) (objectItem.Tamano / (1024.0 * 1024))));

        ImageView ivDocumentoIcono = (ImageView)convertView.findViewById(R.id.documento_icono);

        // The match is exact and case-sensitive, including the dot. ".PDF", ".doc" or ".xlsx" all
        // get the generic icon.
        if(objectItem.Extension.equals(".pdf")) {
            ivDocumentoIcono.setImageResource(R.drawable.ic_pdf_32);
        }
        else if(objectItem.Extension.equals(".docx"))
        {
            ivDocumentoIcono.setImageResource(R.drawable.ic_docx_32);
        }
        else if(objectItem.Extension.equals(".xls"))
        {
            ivDocumentoIcono.setImageResource(R.drawable.ic_xls_32);
        }
        else if(objectItem.Extension.equals(".txt"))
        {
            ivDocumentoIcono.setImageResource(R.drawable.ic_txt_32);
        }
        else
            ivDocumentoIcono.setImageResource(R.drawable.ic_documento_32);

        return convertView;
    }
}

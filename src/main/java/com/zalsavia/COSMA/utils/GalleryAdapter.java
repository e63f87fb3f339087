/*
 * Shows a fixed array of bitmaps as square 300×300 thumbnails. Each bitmap is scaled on first
 * display and kept in a cache by position.
 */
package com.zalsavia.COSMA.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Scaled copies stay for the adapter's lifetime; 20 is only the starting capacity.
     */
    SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap>(20);
    Bitmap[] imagenes;
    Context context;
    /**
     * Never assigned in this class, so it stays 0, and setBackgroundResource(0) clears the
     * background.
     */
    int background;

    public GalleryAdapter(Context context, Bitmap[] imagenes) {
        this.imagenes = imagenes;
        this.context = context;
    }

    public int getCount() {
        return imagenes.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is never reused.
        ImageView picturesView = new ImageView(context);

        if(imagenesEscaladas.get(position) == null) {
            // Forces 300×300 whatever the source's shape, so non-square images are stretched; true
            // turns on filtering for smoother scaling.
            Bitmap imagenEscalada = Bitmap.createScaledBitmap(imagenes[position], 300, 300, true);
            imagenesEscaladas.put(position, imagenEscalada);
        }

        picturesView.setImageBitmap(imagenesEscaladas.get(position));
        picturesView.setBackgroundResource(background);
        return picturesView;
    }
}

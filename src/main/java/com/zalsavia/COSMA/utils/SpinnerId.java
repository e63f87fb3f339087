/*
 * Spinner that carries one extra public integer, IdValue, which callers set and read.
 */
package com.zalsavia.COSMA.utils;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerId extends AppCompatSpinner {

    public int IdValue;
    public SpinnerId(Context context)
    {
        super(context);
    }
}

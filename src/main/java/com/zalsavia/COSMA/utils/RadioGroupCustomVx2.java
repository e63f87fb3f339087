/*
 * Compound view that inflates a two-button vertical layout into itself and maps its state to an
 * integer: 1 for the first button, 2 for the second and 0 for neither. The set, get and
 * estaCubierto methods work on the buttons just as the three-button groups do.
 */
package com.zalsavia.COSMA.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalsavia.COSMA.R;

public class RadioGroupCustomVx2 extends LinearLayout {

    public RadioButton rbt1;
    public RadioButton rbt2;

    /**
     * Last code given to setRespuestaSelect. getRespuestaSelect never consults it because it reads
     * the buttons.
     */
    public int respuestaSelect;

    public RadioGroupCustomVx2(Context context, AttributeSet attrs) {

        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.permiso_radio_group_v2_layout, this);


        rbt1 = (RadioButton)v.findViewById(R.id.rbtVertical2_1);
        rbt2 = (RadioButton)v.findViewById(R.id.rbtVertical2_2);

    }


    public int getRespuestaSelect(){
        if(rbt1.isChecked()){
            return 1;
        }else if(rbt2.isChecked()){
            return 2;
        }else{
            return 0;
        }
    }

    public void setRespuestaSelect(int opcion){

        respuestaSelect = opcion;

        // Only 0 clears both buttons. Codes 1 and 2 check a single button, and any other code
        // changes nothing.
        switch (opcion){
            case 0:
                rbt1.setChecked(false);
                rbt2.setChecked(false);
                break;

            case 1:
                rbt1.setChecked(true);
                break;

            case 2:
                rbt2.setChecked(true);
                break;

        }


    }

    public boolean estaCubierto(){
        return (rbt1.isChecked() || rbt2.isChecked());
    }

}

/*
 * Compound view that inflates a three-button vertical layout into itself and maps it to an integer
 * answer: 1, 2 or 3 for the checked button and 0 for none. setRespuestaSelect writes a code into
 * the buttons, getRespuestaSelect reads one back, and estaCubierto tells whether any button is
 * checked.
 */
package com.zalsavia.COSMA.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalsavia.COSMA.R;

public class RadioGroupCustomVx3 extends LinearLayout {

    public RadioButton rbt1;
    public RadioButton rbt2;
    public RadioButton rbt3;

    /**
     * Last code passed to setRespuestaSelect. getRespuestaSelect reads the buttons instead, so
     * this can drift from what is shown.
     */
    public int respuestaSelect;


    public RadioGroupCustomVx3(Context context, AttributeSet attrs) {

        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.permiso_radio_group_v3_layout, this);


        rbt1 = (RadioButton)v.findViewById(R.id.rbtVertical3_1);
        rbt2 = (RadioButton)v.findViewById(R.id.rbtVertical3_2);
        rbt3 = (RadioButton)v.findViewById(R.id.rbtVertical3_3);

    }


    public int getRespuestaSelect(){
        // Buttons are tested first to third, so the lowest checked button decides the result.
        if(rbt1.isChecked()){
            return 1;
        }else if(rbt2.isChecked()){
            return 2;
        }else if(rbt3.isChecked()){
            return  3;
        }else {
            return 0;
        }
    }

    public void setRespuestaSelect(int opcion){

        respuestaSelect = opcion;

        // Codes 1 to 3 check only their own button. Codes outside 0 to 3 leave every button
        // unchanged but are still stored.
        switch (opcion){
            case 0:
                rbt1.setChecked(false);
                rbt2.setChecked(false);
                rbt3.setChecked(false);
                break;

            case 1:
                rbt1.setChecked(true);
                break;

            case 2:
                rbt2.setChecked(true);
                break;

            case 3:
                rbt3.setChecked(true);
                break;
        }


    }

    public boolean estaCubierto(){
        return (rbt1.isChecked() || rbt2.isChecked() || rbt3.isChecked());
    }

}

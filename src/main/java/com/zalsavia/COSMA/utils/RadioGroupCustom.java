/*
 * Compound view that inflates a three-button horizontal layout into itself and maps its state to
 * an integer answer: 1 for SI, 2 for NO, 3 for NP and 0 for none. setRespuestaSelect pushes a code
 * into the buttons, getRespuestaSelect reads a code back from them, and estaCubierto reports
 * whether any button is checked.
 */
package com.zalsavia.COSMA.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalsavia.COSMA.R;

public class RadioGroupCustom extends LinearLayout {

    public RadioButton rbtSI;
    public RadioButton rbtNO;
    public RadioButton rbtNP;

    /**
     * Holds the last code passed to setRespuestaSelect. getRespuestaSelect reads the buttons
     * rather than this field, so the two can differ after the user taps a button.
     */
    public int respuestaSelect;


    public RadioGroupCustom(Context context, AttributeSet attrs) {

        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.permiso_radio_group_h3_layout, this);


        rbtSI = (RadioButton)v.findViewById(R.id.rbtSI);
        rbtNO = (RadioButton)v.findViewById(R.id.rbtNO);
        rbtNP = (RadioButton)v.findViewById(R.id.rbtNP);

    }


    public int getRespuestaSelect(){
        // Tests run SI, NO, NP in that order, so if more than one button were checked, the first
        // one wins.
        if(rbtSI.isChecked()){
            return 1;
        }else if(rbtNO.isChecked()){
            return 2;
        }else if(rbtNP.isChecked()){
            return  3;
        }else {
            return 0;
        }
    }

    public void setRespuestaSelect(int opcion){

        respuestaSelect = opcion;

        // Codes 1 to 3 only check their own button. Any code outside 0 to 3 changes no button but
        // is still stored above.
        switch (opcion){
            case 0:
                rbtSI.setChecked(false);
                rbtNO.setChecked(false);
                rbtNP.setChecked(false);
                break;

            case 1:
                rbtSI.setChecked(true);
                break;

            case 2:
                rbtNO.setChecked(true);
                break;

            case 3:
                rbtNP.setChecked(true);
                break;
        }


    }

    public boolean estaCubierto(){
        return (rbtSI.isChecked() || rbtNO.isChecked() || rbtNP.isChecked());
    }

}

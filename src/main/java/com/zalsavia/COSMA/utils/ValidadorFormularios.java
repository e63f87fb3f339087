package com.zalsavia.COSMA.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class ValidadorFormularios {

    /**
     * Método para comprobar si todos los Radiogroup anidados en una vista han sido rellenados
     */
    public boolean checkRadioGroups(View v) {

        //Tenemos que obtener todos los radioGroups que se encuentren anidados
        List<RadioGroupCustom> lstRadiogroup = new ArrayList<RadioGroupCustom>();

        // A view with no RadioGroupCustom yields an empty list, so this returns true.
        obtenerRadioGroups(v, lstRadiogroup);

        for (RadioGroupCustom radioGroup : lstRadiogroup) {
            if(!radioGroup.estaCubierto())
                return false;
        }

        return true;
    }

    /**
     * Método para comprobar si todos los campos de texto táctiles de la vista han sido rellenados
     */
    public boolean checkAllEditTexts(View v) {

        // Only EditTexts reported as touchable are checked. Others under v are ignored.
        for (View view : v.getTouchables()) {

            if (view instanceof EditText) {

                EditText txtTemp = (EditText) view;

                // Whitespace-only text counts as filled.
                if(txtTemp.getText().toString().equals(""))
                    return false;
            }
        }

        return true;
    }

    /**
     * Método para comprobar si todos los campos de texto de la lista han sido rellenados
     */
    public boolean checkEditTexts(List<EditText> lstTexts) {

        for (EditText editText : lstTexts) {
            if(editText.getText().toString().equals(""))
                return false;
        }

        return true;
    }

    /**
     * Método para habilitar o deshabilitar RadioButtons
     */
    public void setEnabledRadioButton(View v, boolean enabled) {
        //Tenemos que obtener todos los radioGroups que se encuentren anidados
        List<RadioGroupCustom> lstRadiogroup = new ArrayList<RadioGroupCustom>();

        obtenerRadioGroups(v, lstRadiogroup);

        for (RadioGroupCustom radioGroup : lstRadiogroup) {

            // Only clickability changes; the current checked state is kept.
            radioGroup.rbtNO.setClickable(enabled);
            radioGroup.rbtSI.setClickable(enabled);
            radioGroup.rbtNP.setClickable(enabled);
        }
    }

    /**
     * Método para obtener todos los RadioGroupCustom anidados en una vista padre
     */
    private void obtenerRadioGroups(View viewParent, List<RadioGroupCustom> list) {

        // A root that is not a ViewGroup adds nothing.
        if (viewParent instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) viewParent;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                // Recursion stops at a RadioGroupCustom, so groups nested inside one are not
                // collected.
                if (viewGroup.getChildAt(i) instanceof RadioGroupCustom) {

                    list.add((RadioGroupCustom) viewGroup.getChildAt(i));
                }
                else if (viewGroup.getChildAt(i) instanceof ViewGroup)
                    obtenerRadioGroups(viewGroup.getChildAt(i), list);
            }
        }
    }
}

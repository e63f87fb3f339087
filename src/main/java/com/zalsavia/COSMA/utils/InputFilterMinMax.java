package com.zalsavia.COSMA.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose resulting text is not a number between min and max (both included).
 */
public class InputFilterMinMax implements InputFilter {

    private final double min;
    private final double max;

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String resultado = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            double valor = Double.parseDouble(resultado.replace(',', '.'));
            if (valor >= min && valor <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number: the edit is refused below.
        }
        return "";
    }
}

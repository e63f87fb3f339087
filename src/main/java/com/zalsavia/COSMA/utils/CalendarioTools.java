/*
 * Handles the app's dd-MM-yyyy date text. mostrarCalendario shows a date picker and writes the
 * chosen day into an EditText in that form. componerFechaHora turns that text into yyyy-MM-dd
 * followed by the current time of day.
 */
package com.zalsavia.COSMA.utils;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zalsavia.COSMA.lib.DatePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarioTools {

    public static void mostrarCalendario(final EditText editText, FragmentManager fragmentManager){
        DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at zero, so day 5 and month 2 become "05-03-" followed
                // by the year.
                month++;
                String strDia = (day < 10) ? "0" + Integer.toString(day) : Integer.toString(day);
                String strMes = (month < 10) ? "0" + Integer.toString(month) : Integer.toString(month);
                String strFecha = strDia + "-" + strMes + "-" + year;

                editText.setText(strFecha);
            }
        }).show(fragmentManager, "datePicker");
    }

    public static String componerFechaHora(String fecha){

        SimpleDateFormat dateFormatInput = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat dateFormatoOutput = new SimpleDateFormat("yyyy-MM-dd");

        // If parsing fails, this stays empty and the result is just a space followed by the time.
        String strFecha = "";
        try {
            Date date = dateFormatInput.parse(fecha);
            strFecha = dateFormatoOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The time comes from the moment of the call, not from the input; "05-03-" plus the year
        // becomes the year, "-03-05 " and a time such as "14:07:09.123".
        SimpleDateFormat dateFormatHora = new SimpleDateFormat("HH:mm:ss.SSS");
        String strHora = dateFormatHora.format(new Date());

        return strFecha + " " + strHora;
    }
}

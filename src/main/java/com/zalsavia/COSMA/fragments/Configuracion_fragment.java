/*
 * Shows and saves one setting, the number of days, and displays the app name with a build label.
 * onCreateView registers the fragment as the last one in GlobalData, loads "dias" from default
 * shared preferences into the text field (default "30") and makes this fragment the save button's
 * listener. onClick writes the field back under the same key and, once the user dismisses the
 * confirmation, hides the soft keyboard.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalsavia.COSMA.BuildConfig;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.global.GlobalData;

import java.util.Date;

public class Configuracion_fragment extends Fragment implements View.OnClickListener {

    private SharedPreferences preferences;

    EditText editTextDias;
    Button buttonGuardar;
    TextView textViewBuildInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracion, container, false);

        GlobalData globalData = GlobalData.getInstance();
        // Guardar referencia al último fragment
        globalData.setLastFragment(this);

        AppCompatActivity mainActivity = ((AppCompatActivity) getActivity());
        mainActivity.getSupportActionBar().setTitle("Configuracion");

        // Kept in a field because onClick writes back through the same preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String diasDefaultValue = "30";
        String dias = preferences.getString("dias", diasDefaultValue);

        editTextDias = (EditText) view.findViewById(R.id.configuracion_dias);
        editTextDias.setText(dias);

        textViewBuildInfo = (TextView) view.findViewById(R.id.configuracion_build_info);
        Date versionDate = BuildConfig.buildTime;
        String appName = getString(R.string.app_name);
        // The build label joins the app name, a fixed version text and the month and year of
        // BuildConfig.buildTime.
        String buildInfo = appName + " Android Mobile v3.1.80 B80 - " + getBuildVersionDate(versionDate);
        textViewBuildInfo.setText(buildInfo);

        buttonGuardar = (Button) view.findViewById(R.id.configuracion_guardar_button);
        buttonGuardar.setOnClickListener(this);

        return view;
    }

    private String getBuildVersionDate(Date buildVersionTimestamp) {
        // MMM gives the locale's short month name; only its first letter is upper-cased, so "abr"
        // becomes "Abr", followed by a space and the four-digit year.
        String month = (String) DateFormat.format("MMM", buildVersionTimestamp);
        String monthFirstLetter = month.substring(0,1);
        String monthFirstLetterUpperCase = monthFirstLetter.toUpperCase();
        String monthUpperCase = monthFirstLetterUpperCase + month.substring(1);
        String year = (String) DateFormat.format("yyyy", buildVersionTimestamp);
        String buildVersionDate = monthUpperCase + " " + year;
        return buildVersionDate;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = preferences.edit();
        // Saved as the raw typed text; it must stay a string because onCreateView reads "dias"
        // with getString, which throws ClassCastException for a value stored with another type.
        editor.putString("dias", editTextDias.getText().toString());
        // apply writes asynchronously, so the confirmation dialog can appear before the value
        // reaches disk.
        editor.apply();

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Guardado")
                .setMessage("La configuraci\u00f3n se ha guardado correctamente")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cerrar teclado
                        cerrarTeclado();
                    }
                })
                .show();
    }

    // CERRAR TECLADO
    private void cerrarTeclado() {
        // getCurrentFocus is null when no view holds focus; then there is no window token and
        // nothing is hidden.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

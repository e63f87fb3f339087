/*
 * Receives the tap on a notification from NotificationReceiver and forwards it to MainActivity.
 * The tipoNotificacion text "1" or "2" becomes the integer extra extraNotificacion, and the stored
 * admin flag is passed along with it. Any other value starts nothing, and this activity's own
 * layout stays on screen.
 */
package com.zalsavia.COSMA.notificaciones;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.MainActivity;

public class Repeating_activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeating_layout);

        // Expects the extras that NotificationReceiver puts into its PendingIntent; the
        // comparisons below assume the value is not null.
        String mantxts = getIntent().getExtras().getString("tipoNotificacion");
        // The drawer of MainActivity follows the stored admin flag, as after the login.
        boolean admin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("admin", false);
        // "1" stands for maintenances and "2" for inspections, matching the values
        // NotificationReceiver sets.
        if(mantxts.equals("1")){
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("extraNotificacion", 1);
            resultIntent.putExtra("admin", admin);
            startActivity(resultIntent);
        }else if(mantxts.equals("2")){
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("extraNotificacion", 2);
            resultIntent.putExtra("admin", admin);
            startActivity(resultIntent);
        }
    }

}

/*
 * Posts two notifications, one for overdue maintenances and one for overdue inspections, using
 * counts kept as text in static fields. Callers store the counts through the two setters and then
 * call notificar, which sends an explicit broadcast to this receiver only when both counts are
 * present. onReceive registers the "default" channel and then builds the inspections notification
 * before the maintenance one. Each notification is skipped when its count is "0". Tapping a
 * notification opens Repeating_activity with tipoNotificacion set to "1" (maintenances) or "2"
 * (inspections).
 */
package com.zalsavia.COSMA.notificaciones;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.zalsavia.COSMA.R;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Static, so a count stored through any instance's setter is the one read by whichever
     * instance handles the broadcast.
     */
    public static String numeroNantenimientosVencidos;
    public static String numeroInspeccionesVencidas;
    private boolean loading;
    ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The builders below post to the id "default", so the channel must exist first;
        // re-creating it on every broadcast with the same values changes nothing.
        NotificationChannel notificationChannel = new NotificationChannel("default", "canal", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Notificación cosma");
        notificationManager.createNotificationChannel(notificationChannel);

        System.out.println();
        notificarInspecciones(context, notificationManager);
        notificarMantenimientos(context, notificationManager);

    }

    protected void notificarMantenimientos(Context context, NotificationManager notificationManager){


        Intent intent2 = new Intent(context, Repeating_activity.class);

        intent2.putExtra("tipoNotificacion", "1");
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 100 and notification id 100 belong to maintenances; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,intent2,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.cosma_logo)
                .setContentTitle("Mantenimientos vencidos")
                .setContentText("Hay " + numeroNantenimientosVencidos + " mantenimientos que han vencido")
                .setAutoCancel(true);

        // Only the exact text "0" suppresses the post. Reusing id 100 replaces an earlier
        // maintenance notification rather than adding a second one.
        if(!numeroNantenimientosVencidos.equals("0")) {
            notificationManager.notify(100, builder.build());
        }

    }

    protected void notificarInspecciones(Context context, NotificationManager notificationManager){
        Intent intent2 = new Intent(context, Repeating_activity.class);

        intent2.putExtra("tipoNotificacion", "2");
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Own request code so the maintenance PendingIntent does not overwrite this one's extras
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 101,intent2,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.cosma_logo)
                .setContentTitle("Inspecciones vencidas")
                .setContentText("Hay " + numeroInspeccionesVencidas + " inspecciones que han vencido")
                .setAutoCancel(true);

        // Id 101 is used the same way for inspections, so the two kinds never replace each other.
        if(!numeroInspeccionesVencidas.equals("0")) {
            notificationManager.notify(101, builder.build());
        }

    }

    /**
     * Although this is an instance method, it writes the shared static field, so the change is
     * seen by every instance.
     */
    public void setNumMantenimientos(String numeroNantenimientosVencidos){
        NotificationReceiver.numeroNantenimientosVencidos = numeroNantenimientosVencidos;
    }

    public void setNumeroInspeccionesVencidas(String numeroInspeccionesVencidas) {
        NotificationReceiver.numeroInspeccionesVencidas = numeroInspeccionesVencidas;
    }

    /**
     * Sends the broadcast that posts the notifications, once both overdue counts are known.
     */
    public static void notificar(Context context) {
        // Neither count is cleared in this class, so after the first round any later call re-posts
        // both, using the last stored value of the count that was not updated.
        if (context != null && numeroNantenimientosVencidos != null && numeroInspeccionesVencidas != null) {
            context.sendBroadcast(new Intent(context, NotificationReceiver.class));
        }
    }
}

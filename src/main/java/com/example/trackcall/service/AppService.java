/*
 * Foreground service with no binding that stays running while the app watches calls and, on
 * request, opens the caller window. It enters the foreground in onCreate with a silent
 * notification, which both start paths need on Android 8.0 and later. An intent carrying OPEN_PAGE
 * launches WindowActivity for the "Phone" extra and then stops the service. STOP_SERVICE, or the
 * app's task being removed, also stops it.
 */
package com.example.trackcall.service;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.example.trackcall.window.WindowActivity;

public class AppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called once per service creation, before the first onStartCommand, which meets the
        // startForegroundService deadline.
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // OPEN_PAGE is tested first, so an intent with both extras opens the window. A null
        // intent, as on a sticky restart, changes nothing.
        if (intent != null && intent.hasExtra("OPEN_PAGE")) openWindow(intent.getStringExtra("Phone"));
        else if (intent != null && intent.hasExtra("STOP_SERVICE")) stopSelfAndForeground();
        return START_STICKY;
    }

    public final void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an ID that already exists leaves it in place, so running this on
        // every service start is harmless.
        NotificationChannel serviceChannel = new NotificationChannel(
                "CHANNEL_ID",
                "CHANNEL_NAME",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        serviceChannel.setSound(null, null);
        notificationManager.createNotificationChannel(serviceChannel);
    }

    public final void openWindow(String number) {
        Intent intent = new Intent(this, WindowActivity.class);
        intent.putExtra("Phone", number);
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The service stops after opening the window, so it runs again only when next started.
        stopSelfAndForeground();
    }

    public final void startForegroundNotification() {
        // The channel must exist before a notification on "CHANNEL_ID" is posted on Android 8.0
        // and later; older versions ignore the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_ID");
        builder.setSmallIcon(android.R.drawable.ic_menu_call);
        builder.setContentTitle("Running...");
        builder.setSound(null);
        Notification notification = builder.build();
        startForeground(100, notification);
    }

    public final void stopSelfAndForeground() {
        // Passing true also removes the notification before the service stops itself.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelfAndForeground();
    }
}

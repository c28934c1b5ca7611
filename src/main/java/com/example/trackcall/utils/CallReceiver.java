package com.example.trackcall.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.example.trackcall.service.AppService;

/**
 * Receives phone broadcasts and forwards the last ringing number to AppService once the call ends.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * The field is static so the number survives between broadcasts, since each one creates a new
     * receiver instance.
     */
    public static String lastPhoneNumber;

    /**
     * The listener of the last broadcast, removed by the next one before it registers its own.
     */
    public static PhoneStateListener phoneStateListener;

    public final void openWindowForNumber(Context context, String number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(context, AppService.class);
            serviceIntent.putExtra("OPEN_PAGE", true);
            serviceIntent.putExtra("Phone", number);
            context.startForegroundService(serviceIntent);
        } else {
            Intent serviceIntent = new Intent(context, AppService.class);
            serviceIntent.putExtra("OPEN_PAGE", true);
            serviceIntent.putExtra("Phone", number);
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A new listener is registered on every broadcast, and the previous one is removed, so
        // only one reacts to later state changes.
        if (phoneStateListener != null) telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephony.listen(phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // remember the ringing number and open the page once the call is over
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        lastPhoneNumber = incomingNumber;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // The null check means IDLE after an outgoing call, or a repeated IDLE,
                        // does nothing. Clearing the field makes sure each ringing call opens the
                        // page only once.
                        if (lastPhoneNumber != null) {
                            openWindowForNumber(context, lastPhoneNumber);
                            lastPhoneNumber = null;
                        }
                        break;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}

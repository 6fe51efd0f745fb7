/*
 * Turns the "recorder.stop" action into an "INTERNET_LOST" broadcast, which RecoderActivity
 * listens for to stop recording when the notification stop option is on.
 */
package com.app.dev.team.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String STOP_ACTION = "recorder.stop";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (STOP_ACTION.equals(action)) {
           Intent myIntent = new Intent("INTERNET_LOST");
            context.sendBroadcast(myIntent);
        }
    }

}

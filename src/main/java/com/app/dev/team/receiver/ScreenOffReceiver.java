/*
 * Stops a running recording when the screen turns off, if the saved stop options include
 * screen-off. It also tracks screen state in a static flag that RecoderActivity reads in onPause
 * and onResume.
 */
package com.app.dev.team.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.dev.team.main.RecoderActivity;
import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.util.SharedPreferenceUtils;
import com.app.dev.team.util.Utils;

public class ScreenOffReceiver extends BroadcastReceiver {



    private SharedPreferenceUtils sharedPreferenceUtils;
    // SET TO TRUE WHEN THIS RECEIVER CATCHES A SCREEN ON, FALSE ON SCREEN OFF
    public static boolean wasScreenOn = true;
    private String stopOptions;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is cast to RecoderActivity, so this receiver works only when that activity
        // registered it.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            sharedPreferenceUtils = SharedPreferenceUtils.getInstance(context);
            // Options are read fresh from preferences on each screen-off event.
            stopOptions = sharedPreferenceUtils.getString(SharedPreferenceUtils.STOP_OPTIONS, context.getString(R.string.stop_by_notification));
            wasScreenOn = false;
            if (stopOptions.toLowerCase().contains(context.getString(R.string.stop_on_screen_off).toLowerCase())) {
                // Setting mRecorder to null after quit keeps the activity's other stop paths and
                // onDestroy from stopping it again; getPathVideo also clears a notification before
                // the new one is posted.
                if (((RecoderActivity) context).mRecorder != null) {
                    ((RecoderActivity) context).mRecorder.quit();
                    ((RecoderActivity) context).mRecorder = null;
                    Utils.notifyUser(context, context.getString(R.string.app_name), context.getString(R.string.tap_to_play), ((RecoderActivity) context).getPathVideo());
                    ((RecoderActivity) context).finish();
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            wasScreenOn = true;
        }
    }
}

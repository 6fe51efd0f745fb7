/*
 * Lets the user pick recording settings and stores each pick under a SharedPreferenceUtils key as
 * the option's display text, not as an index. The five list settings go through bindOption, which
 * shows the saved value in its row and, when a dialog item is tapped, rewrites both the preference
 * and the row. The countdown toggle writes its own boolean key. The show-touches toggle reads the
 * system show_touches value and changes it through Utils instead of through app preferences.
 * Leaving the screen calls MainService.showPanel.
 */
package com.app.dev.team.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.service.MainService;
import com.app.dev.team.util.SharedPreferenceUtils;
import com.app.dev.team.util.Utils;
import com.app.dev.team.widget.ExtendToggleButton;

/**
 * Settings read by RecoderActivity and ScreenOffReceiver: stop option, resolution, bit rate, frame
 * rate, countdown and show touches.
 */
public class SettingActivity extends Activity {

    private SharedPreferenceUtils sharedPreferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This is kept in a field because the listeners created below write through it after
        // onCreate has returned.
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        String[] stopOptions = {getString(R.string.stop_by_notification), getString(R.string.stop_on_screen_off)};
        // The defaults are the ones RecoderActivity falls back to.
        bindOption(R.id.tv_stop_option, R.string.stop_option, SharedPreferenceUtils.STOP_OPTIONS, stopOptions, 0);
        bindOption(R.id.tv_resolution, R.string.resolution, SharedPreferenceUtils.RESOLUTION, getResources().getStringArray(R.array.options_resolution), 0);
        bindOption(R.id.tv_bit_rate, R.string.bit_rate, SharedPreferenceUtils.BIT_RATE, getResources().getStringArray(R.array.options_bit_rate), 0);
        // Frame rate and countdown default to later array entries, index 3 and index 2. Their
        // array resources therefore need at least four and three entries, or options[defaultIndex]
        // throws.
        bindOption(R.id.tv_frame_rate, R.string.frame_rate, SharedPreferenceUtils.FRAME_RATE, getResources().getStringArray(R.array.options_frame_rate), 3);
        bindOption(R.id.tv_countdown, R.string.countdown, SharedPreferenceUtils.COUNTDOWN, getResources().getStringArray(R.array.options_cowndown), 2);

        ExtendToggleButton tbCountdown = (ExtendToggleButton) findViewById(R.id.tb_countdown);
        // When the preference is unset, the countdown shows as on.
        tbCountdown.setChecked(sharedPreferenceUtils.getBoolean(SharedPreferenceUtils.COUNTDOWN_ON, true));
        tbCountdown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceUtils.setBoolean(SharedPreferenceUtils.COUNTDOWN_ON, isChecked);
            }
        });
        ExtendToggleButton tbShowTouches = (ExtendToggleButton) findViewById(R.id.tb_show_touches);
        // The state is read from the system setting each time the screen is created, so a change
        // made outside the app shows up here. The value 1 means on, and a missing value counts as
        // off.
        tbShowTouches.setChecked(Settings.System.getInt(getContentResolver(), "show_touches", 0) == 1);
        tbShowTouches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setShowTouches(isChecked, SettingActivity.this);
            }
        });
    }

    /**
     * Shows the saved value in the row; a tap offers the options and saves the one picked.
     */
    private void bindOption(int viewId, final int titleId, final String key, final String[] options, int defaultIndex) {
        final TextView textView = (TextView) findViewById(viewId);
        final String title = getString(titleId) + ": ";
        // The stored text is shown exactly as saved, even if it is not one of the current options.
        textView.setText(title + sharedPreferenceUtils.getString(key, options[defaultIndex]));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingActivity.this).setTitle(titleId)
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving the option text keeps the preference a plain string. For
                                // example, tapping item 1 of the resolution list stores
                                // options[1], and the row becomes the title plus that text.
                                sharedPreferenceUtils.setString(key, options[which]);
                                textView.setText(title + options[which]);
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shows the panel again, which the settings tap hid.
        MainService.showPanel(this);
    }
}

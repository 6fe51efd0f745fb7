/*
 * Robolectric tests for the settings screen. A pick in the resolution dialog must land in the
 * preference that SharedPreferenceUtils reads. The countdown toggle must save its state and switch
 * its background tint between the checked and unchecked colours. The show-touches toggle must set
 * the system value, and closing the screen must start MainService with a From extra of Activity. A
 * second test builds an ExtendToggleButton whose checked attribute is true and checks that it
 * starts checked with the checked tint.
 */
package com.app.dev.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.provider.Settings;
import android.widget.TextView;

import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.service.MainService;
import com.app.dev.team.util.SharedPreferenceUtils;
import com.app.dev.team.widget.ExtendToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The colour filter set on the background, found in the drawable the theme wraps. */
    private static ColorFilter tint(Drawable drawable) {
        // The search is depth first: the drawable's own filter, then the drawable it wraps, then
        // each layer in turn until one yields a filter. Null means no filter was found anywhere.
        ColorFilter filter = drawable.getColorFilter();
        if (filter == null && drawable instanceof DrawableWrapper) {
            filter = tint(((DrawableWrapper) drawable).getDrawable());
        }
        // The loop condition stops at the first layer that yields a filter, so later layers are
        // never looked at.
        for (int i = 0; filter == null && drawable instanceof LayerDrawable && i < ((LayerDrawable) drawable).getNumberOfLayers(); i++) {
            filter = tint(((LayerDrawable) drawable).getDrawable(i));
        }
        return filter;
    }

    @Test
    public void choicesAreSavedWhereTheRecorderReadsThem() {
        Application application = RuntimeEnvironment.getApplication();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        SharedPreferenceUtils preferences = SharedPreferenceUtils.getInstance(application);
        String[] resolutions = application.getResources().getStringArray(R.array.options_resolution);

        TextView resolution = (TextView) activity.findViewById(R.id.tv_resolution);
        // No preference is set yet, so the row shows the default, entry 0 of the array, after the
        // Resolution title and a colon.
        assertEquals("Resolution: " + resolutions[0], resolution.getText().toString());
        resolution.performClick();
        // Clicking item 1 of the latest dialog runs bindOption's item listener, which saves the
        // text and rewrites the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(resolutions[1], preferences.getString(SharedPreferenceUtils.RESOLUTION, null));
        assertEquals("Resolution: " + resolutions[1], resolution.getText().toString());

        // The toggle's tint follows its state.
        ExtendToggleButton countdown = (ExtendToggleButton) activity.findViewById(R.id.tb_countdown);
        int checkedColor = application.getResources().getColor(R.color.color_checked);
        int uncheckedColor = application.getResources().getColor(R.color.color_uncheck);
        // PorterDuffColorFilter equality compares colour and mode, so the expected filter is built
        // with the same SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP), tint(countdown.getBackground()));
        // The toggle starts checked because COUNTDOWN_ON is unset and the activity treats it as
        // true, so one click turns it off.
        countdown.performClick();
        assertFalse(preferences.getBoolean(SharedPreferenceUtils.COUNTDOWN_ON, true));
        assertEquals(new PorterDuffColorFilter(uncheckedColor, PorterDuff.Mode.SRC_ATOP), tint(countdown.getBackground()));

        activity.findViewById(R.id.tb_show_touches).performClick();
        // The setting starts off by default, so one click must write 1.
        assertEquals(1, Settings.System.getInt(application.getContentResolver(), "show_touches", 0));

        // Leaving shows the panel again.
        controller.pause().stop().destroy();
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals("Activity", service.getStringExtra("From"));
    }

    @Test
    public void toggleDeclaredCheckedStaysChecked() {
        Application application = RuntimeEnvironment.getApplication();
        ExtendToggleButton button = new ExtendToggleButton(application,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build());
        assertTrue(button.isChecked());
        int checkedColor = application.getResources().getColor(R.color.color_checked);
        assertEquals(new PorterDuffColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP), tint(button.getBackground()));
    }
}

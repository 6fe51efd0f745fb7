/*
 * Checks the floating control panel that MainService places on the window manager once
 * MainActivity launches it. The setup launches the activity, takes the service intent it started
 * and drives a real MainService through a ServiceController. It then finds the panel among the
 * window manager's views by its start button. The tests feed it raw touch events and further start
 * commands, reading the panel's window position, its visibility, the activities it started and
 * whether the service stopped itself.
 */
package com.app.dev.team.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.dev.team.activity.PhotoActivity;
import com.app.dev.team.activity.SettingActivity;
import com.app.dev.team.main.MainActivity;
import com.app.dev.team.main.RecoderActivity;
import com.app.dev.team.screenrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private Application application;
    /**
     * Kept for the whole test so later start commands and destroy reach the same service instance
     * that owns the panel.
     */
    private ServiceController<MainService> controller;
    private ViewGroup panel;

    /** The launcher starts the service, whose panel goes on the window manager. */
    @Before
    public void launch() {
        application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // This throws if MainActivity started no service, since getNextStartedService then gives
        // null.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1; later commands in the tests use start id 2.
        controller = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        panel = findPanel();
        // All four buttons must exist here, or tap would later dispatch to a null view.
        for (int id : new int[] {R.id.iv_start, R.id.iv_gallery, R.id.iv_setting, R.id.iv_exit}) {
            assertNotNull(panel.findViewById(id));
        }
    }

    /** The overlay on the window manager that holds the panel's buttons, or null. */
    private ViewGroup findPanel() {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // Only views added through addView and not yet removed are listed, so this gives null once
        // the service has taken its panel down.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.iv_start) != null) return (ViewGroup) view;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, and meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(int id) {
        View button = panel.findViewById(id);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        // A second of main-looper time runs any click handlers or delayed work the service posted
        // before the assertions read its state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragMovesThePanel() {
        // The finger moves 220 - 100 = 120 right and 150 - 100 = 50 down, and the window's x and y
        // are expected to end at exactly those offsets.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(panel, MotionEvent.ACTION_MOVE, 220, 150);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(120, params.x);
        assertEquals(50, params.y);
    }

    @Test
    public void buttonsOpenTheirScreensAndHideThePanel() {
        // Parallel arrays, paired by index; start comes last because it also stops the service.
        Class<?>[] screens = {SettingActivity.class, PhotoActivity.class, RecoderActivity.class};
        int[] buttons = {R.id.iv_setting, R.id.iv_gallery, R.id.iv_start};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            Intent next = shadowOf(application).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(View.GONE, panel.getVisibility());
            // Coming back from a screen shows the panel again.
            controller.withIntent(new Intent().putExtra("From", "Activity")).startCommand(0, 2);
            assertEquals(View.VISIBLE, panel.getVisibility());
        }
        // Record also stops the service, so the panel is not recorded.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void exitStopsTheServiceAndRemovesThePanel() {
        tap(R.id.iv_exit);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The panel is checked only after destroy, so it is expected to leave the window manager
        // during destruction, not at the exit tap.
        controller.destroy();
        assertNull(findPanel());
    }
}

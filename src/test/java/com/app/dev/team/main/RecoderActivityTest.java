/*
 * Robolectric tests for the recording screen, driven through the consent the activity asks for on
 * creation. setUp saves fixed settings with the countdown off, so recording starts as soon as
 * consent arrives. record and answer send that consent back, drain the main looper and keep the
 * activity's mRecorder, so that stopRecorder can end the thread after each test. The tests cover
 * granted and refused consent, countdown timing, stopping from notification 21, and the screen-off
 * stop option; each stopping test ends with notification 2 offering the finished file.
 */
package com.app.dev.team.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.app.dev.team.activity.VideoActivity;
import com.app.dev.team.receiver.ScreenOffReceiver;
import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.stubs.GrantedMediaProjection;
import com.app.dev.team.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecoderActivityTest {

    private Application application;
    private SharedPreferenceUtils preferences;
    private ShadowNotificationManager notifications;
    private RecoderActivity activity;
    private ScreenRecorder recorder;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        preferences = SharedPreferenceUtils.getInstance(application);
        // Settings are stored as option text, the same way SettingActivity saves them.
        preferences.setString(SharedPreferenceUtils.RESOLUTION, "1280x720");
        preferences.setString(SharedPreferenceUtils.BIT_RATE, "2.5 Mbps");
        preferences.setString(SharedPreferenceUtils.FRAME_RATE, "30 FPS");
        preferences.setBoolean(SharedPreferenceUtils.COUNTDOWN_ON, false);
        notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopRecorder() throws InterruptedException {
        if (recorder != null) {
            // quit only sets a flag, so join waits up to five seconds for the thread to release
            // the encoder and muxer.
            recorder.quit();
            recorder.join(5000);
        }
    }

    /** Opens the recorder, which asks for consent, and answers with the given result. */
    private void record(int resultCode, Intent data) {
        activity = Robolectric.buildActivity(RecoderActivity.class).setup().get();
        answer(resultCode, data);
    }

    /** Answers the consent that the recorder asked for in onCreate, as the system does. */
    private void answer(int resultCode, Intent data) {
        // The consent request is the activity started for result in onCreate. Passing the result
        // back on that same intent delivers it to the activity.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, resultCode, data);
        // Idling runs anything that the result handling posted to the main thread before mRecorder
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The thread is kept here so that stopRecorder can end it even after the activity has
        // dropped its own reference.
        recorder = activity.mRecorder;
    }

    private File[] recordings() {
        return new File(Environment.getExternalStorageDirectory(), application.getString(R.string.screen_recorder)).listFiles();
    }

    /** Waits for the recorder thread to create its file. */
    private File recording() throws InterruptedException {
        // The recorder thread creates the file, so this polls up to 100 times at 50 ms, five
        // seconds in all, before requiring exactly one recording.
        for (int i = 0; i < 100 && (recordings() == null || recordings().length == 0); i++) Thread.sleep(50);
        assertEquals(1, recordings().length);
        return recordings()[0];
    }

    /** The recorder is stopped and 2 offers the file to play; the activity finishes. */
    private void assertFinished(File file) throws Exception {
        // The activity drops its reference at once, but the thread may still be finishing the
        // file, hence the join.
        assertNull(activity.mRecorder);
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertTrue(activity.isFinishing());
        Notification finished = notifications.getNotification(2);
        assertNotNull(finished);
        finished.contentIntent.send();
        Intent play = shadowOf(application).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("path"));
    }

    @Test
    public void consentRecordsWithTheSavedSettings() throws Exception {
        record(Activity.RESULT_OK, GrantedMediaProjection.consent());
        // With the saved 1280x720 setting, the file name is record-720x1280- followed by digits.
        assertTrue(recording().getName().matches("record-720x1280-\\d+\\.mp4"));
        assertNotNull(notifications.getNotification(21));
        assertTrue(recorder.isAlive());
    }

    @Test
    public void refusedConsentFinishesWithoutRecording() {
        // A cancelled result must not create the recorder thread, the recordings folder or
        // notification 21; listFiles returns null because the folder was never made.
        record(Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(recorder);
        assertNull(recordings());
        assertNull(notifications.getNotification(21));
    }

    @Test
    public void countdownShowsEachNumberThenRecords() {
        preferences.setBoolean(SharedPreferenceUtils.COUNTDOWN_ON, true);
        preferences.setString(SharedPreferenceUtils.COUNTDOWN, "3");
        activity = Robolectric.buildActivity(RecoderActivity.class).setup().get();
        final List<String> shown = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.tv_count_down)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                shown.add(text + (notifications.getNotification(21) == null ? "" : " while recording"));
                times.add(SystemClock.uptimeMillis());
            }
        });
        answer(Activity.RESULT_OK, GrantedMediaProjection.consent());
        // Advancing the fake clock five seconds is enough for a count of 3 to run its three steps
        // and end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Three numbers without the "while recording" suffix show that recording started only
        // after the countdown ended.
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        for (int i = 1; i < times.size(); i++) {
            // Consecutive numbers must appear 1000 ms apart, within 50 ms, matching the one-second
            // repost in CountDownAnimation.
            assertEquals(1000, times.get(i) - times.get(i - 1), 50);
        }
        assertNotNull(notifications.getNotification(21));
        assertTrue(recorder.isAlive());
    }

    @Test
    public void tapOnTheStopNotificationEndsTheRecording() throws Exception {
        record(Activity.RESULT_OK, GrantedMediaProjection.consent());
        File file = recording();
        // Sending notification 21's content intent stands in for the user's tap, and idling the
        // looper lets the stop run.
        notifications.getNotification(21).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFinished(file);
    }

    @Test
    public void screenOffEndsTheRecordingOnlyWithItsOption() throws Exception {
        preferences.setString(SharedPreferenceUtils.STOP_OPTIONS, application.getString(R.string.stop_on_screen_off));
        record(Activity.RESULT_OK, GrantedMediaProjection.consent());
        File file = recording();
        BroadcastReceiver screenReceiver = null;
        // The screen receiver is picked out by its type from the receivers the application has
        // registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof ScreenOffReceiver) screenReceiver = wrapper.broadcastReceiver;
        }
        // A screen-on broadcast only records, in the static wasScreenOn flag, that the screen is
        // on.
        screenReceiver.onReceive(activity, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(ScreenOffReceiver.wasScreenOn);

        // The option is read again at each screen-off: with the notification option it goes on.
        preferences.setString(SharedPreferenceUtils.STOP_OPTIONS, application.getString(R.string.stop_by_notification));
        screenReceiver.onReceive(activity, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(ScreenOffReceiver.wasScreenOn);
        assertSame(recorder, activity.mRecorder);

        preferences.setString(SharedPreferenceUtils.STOP_OPTIONS, application.getString(R.string.stop_on_screen_off));
        screenReceiver.onReceive(activity, new Intent(Intent.ACTION_SCREEN_OFF));
        // With the screen-off option back in place, the recording notification is gone and the
        // same end checks as the notification path must hold.
        assertNull(notifications.getNotification(21));
        assertFinished(file);
    }
}

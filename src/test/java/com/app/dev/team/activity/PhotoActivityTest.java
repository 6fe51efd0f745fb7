/*
 * Robolectric tests for the gallery and player screens. The first test writes a 1536-byte a.mp4
 * and a notes.txt into the recorder folder under external storage. It then checks that only the
 * video is listed, how its row reads, that a tap starts VideoActivity with the file's path, and
 * that destroying the screen starts MainService with a From extra of Activity. The other tests
 * cover a folder with no recordings and VideoActivity's use of its path extra.
 */
package com.app.dev.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Test
    public void galleryListsRecordingsAndPlaysOne() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), application.getString(R.string.screen_recorder));
        folder.mkdirs();
        File video = new File(folder, "a.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1536 bytes is 1.5 times 1024, so the size line is expected to start with 1.5 KB.
            out.write(new byte[1536]);
        }
        new File(folder, "notes.txt").createNewFile();

        // setup() runs create, start and resume, so the list is already filled when it is read.
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_video);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a.mp4", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("1.5 KB"));

        // The click reaches the listener set in onCreate, and the started intent is then read from
        // the application shadow.
        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(application).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("path"));

        // Leaving shows the panel again.
        controller.pause().stop().destroy();
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals("Activity", service.getStringExtra("From"));
    }

    @Test
    public void noRecordingsYetGivesAnEmptyList() {
        // Nothing is written in this test, and the activity still comes up with an empty list.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_video)).getAdapter().getCount());
    }

    @Test
    public void videoActivityPlaysThePath() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("path", "/sdcard/a.mp4");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.vv_video));
        assertEquals("/sdcard/a.mp4", video.getVideoPath());
        // START means the shadow saw start() after the path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}

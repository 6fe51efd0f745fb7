/*
 * Runs one screen recording session. onCreate asks the user for screen capture permission and
 * reads the saved recording settings. onActivityResult turns those settings into a size, bit rate,
 * frame rate and output file, builds a ScreenRecorder, and starts it either at once or when the
 * countdown calls onCountDownEnd. Once recording, the activity moves to the back and stays alive
 * to stop it, through an "INTERNET_LOST" broadcast or through ScreenOffReceiver, as the saved stop
 * options choose. Each stop path quits mRecorder, sets it to null, posts a notification carrying
 * path and finishes; onDestroy does the same if the recorder is still set.
 */
package com.app.dev.team.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.app.dev.team.countdown.CountDownAnimation;
import com.app.dev.team.receiver.ScreenOffReceiver;
import com.app.dev.team.screenrecorder.R;
import com.app.dev.team.util.SharedPreferenceUtils;
import com.app.dev.team.util.Utils;

import java.io.File;

public class RecoderActivity extends Activity implements CountDownAnimation.CountDownListener {
    private static final int REQUEST_CODE = 1;

    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Public because ScreenOffReceiver also quits it and sets it to null; null means no recording
     * is running or it was already stopped, which keeps the stop paths from quitting it twice.
     */
    public ScreenRecorder mRecorder;

    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Settings are read from preferences in onCreate and parsed in onActivityResult; strTime and
     * path name the current output file.
     */
    private String stopOptions, resolution, bitRate, frameRate,countdownValue = "3",strTime="",path;
    private String[] optionsResolution, optionsBitRate, optionsFrameRate, optionsCountdownValue;
    private Context context;
    private boolean countdownOn;
    private BroadcastReceiver mReceiver;
    private TextView textView;
    private CountDownAnimation countDownAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar styling runs before super.onCreate, and any exception from it is swallowed so
        // the activity still starts.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorTran));
            }
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoder);
        context = this;
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        textView = (TextView) findViewById(R.id.tv_count_down);
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        // The permission result is delivered only after onCreate returns, so the settings read
        // below are ready when onActivityResult uses them.
        startActivityForResult(captureIntent, REQUEST_CODE);
        stopOptions = sharedPreferenceUtils.getString(SharedPreferenceUtils.STOP_OPTIONS, context.getString(R.string.stop_by_notification));
        // Stop options are matched by case-insensitive substring, so one stored value can turn on
        // both stop methods at once.
        if (stopOptions.toLowerCase().contains(context.getString(R.string.stop_by_notification).toLowerCase())) {
            // NotificationReceiver rebroadcasts its stop action under this name.
            registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_LOST"));
        }
        if (stopOptions.toLowerCase().contains(context.getString(R.string.stop_on_screen_off).toLowerCase())) {
            // REGISTER RECEIVER THAT HANDLES SCREEN ON AND SCREEN OFF LOGIC
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mReceiver = new ScreenOffReceiver();
            registerReceiver(mReceiver, filter);
        }
        optionsResolution = getResources().getStringArray(R.array.options_resolution);
        // Each setting falls back to a fixed entry of its options array; the first resolution and
        // bit rate entries are treated specially in onActivityResult.
        resolution = sharedPreferenceUtils.getString(SharedPreferenceUtils.RESOLUTION, optionsResolution[0]);
        optionsBitRate = getResources().getStringArray(R.array.options_bit_rate);
        bitRate = sharedPreferenceUtils.getString(SharedPreferenceUtils.BIT_RATE, optionsBitRate[0]);
        optionsFrameRate = getResources().getStringArray(R.array.options_frame_rate);
        frameRate = sharedPreferenceUtils.getString(SharedPreferenceUtils.FRAME_RATE, optionsFrameRate[3]);
        optionsCountdownValue = getResources().getStringArray(R.array.options_cowndown);
        // countdownValue must be an integer string, because getStartCount parses it.
        countdownValue = sharedPreferenceUtils.getString(SharedPreferenceUtils.COUNTDOWN, optionsCountdownValue[2]);
        countdownOn = sharedPreferenceUtils.getBoolean(SharedPreferenceUtils.COUNTDOWN_ON, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A denied capture request gives a null projection, and the activity closes without
        // recording.
        MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            Log.e("@@", "media projection is null");
            finish();
            return;
        }
        // video size
        int width;
        int height;
        // The first resolution option uses the display's real size, including the system bars.
        if (resolution.equals(optionsResolution[0])) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } else {
            // Other options have the form AxB: the part after x becomes width and the part before
            // it height, so "1280x720" gives width 720 and height 1280.
            String[] arr_size = resolution.split("x");
            width = Integer.parseInt(arr_size[1]);
            height = Integer.parseInt(arr_size[0]);
        }
        // The first bit rate option means 6,000,000 bps; any other option, such as "2.5 Mbps",
        // gives 2.5 * 1000000 = 2500000.
        int bitrate = 6000000;
        if (!bitRate.equals(optionsBitRate[0])) {
            bitrate = (int) (Float.parseFloat(bitRate.split(" Mbps")[0]) * 1000000);
        }
        // Text such as "30 FPS" becomes 30; text without the suffix is parsed whole.
        int frameRateValue = Integer.parseInt(frameRate.split(" FPS")[0]);
        Utils.createDirIfNotExists("/" + getString(R.string.screen_recorder));
        // One timestamp builds both file and path, so notifications point at the file being
        // written.
        strTime = System.currentTimeMillis() + "";
        File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.screen_recorder),
                "record-" + width + "x" + height + "-" + strTime + ".mp4");
         path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.screen_recorder) + "/record-" + width + "x" + height + "-" + strTime +".mp4";
        mRecorder = new ScreenRecorder(width, height, bitrate, 1, mediaProjection, file.getAbsolutePath(), frameRateValue);
        // With the countdown on, the recorder starts in onCountDownEnd; otherwise it starts here.
        // Either way the stop notification is posted first and the task is moved to the back while
        // recording goes on.
        if (countdownOn) {
            initCountDownAnimation();
            // Type 2 shrinks and fades each number.
            startCountDownAnimation(2);
        } else {
            if (stopOptions.toLowerCase().contains(context.getString(R.string.stop_by_notification).toLowerCase())) {
                Utils.notifyUser(this, getString(R.string.app_name), getString(R.string.tap_to_stop));
            }
            mRecorder.start();
            moveTaskToBack(true);
        }
    }
    /**
     * The null check makes a repeated broadcast, or one arriving after another path stopped the
     * recorder, do nothing.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
                Utils.notifyUser(RecoderActivity.this, getString(R.string.app_name), getString(R.string.tap_to_play), path);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a recording still running when the activity is destroyed; if a receiver already
        // stopped it, mRecorder is null and no second notification is posted.
        if (mRecorder != null) {
            mRecorder.quit();
            mRecorder = null;
            Utils.notifyUser(this, getString(R.string.app_name), getString(R.string.tap_to_play),path);
        }
        // Unregistering uses the same condition as registering in onCreate, since unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (stopOptions.toLowerCase().contains(context.getString(R.string.stop_by_notification).toLowerCase())) {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
        // mReceiver is set only when the screen-off option registered it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Runs when the countdown finishes and starts the recorder the same way onActivityResult does
     * without a countdown.
     */
    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        if (stopOptions.toLowerCase().contains(context.getString(R.string.stop_by_notification).toLowerCase())) {
            Utils.notifyUser(this, getString(R.string.app_name), getString(R.string.tap_to_stop));
        }
        mRecorder.start();
        moveTaskToBack(true);
    }

    private void initCountDownAnimation() {
        // The start count comes from countdownValue; startCountDownAnimation sets it again before
        // starting.
        countDownAnimation = new CountDownAnimation(textView, getStartCount());
        countDownAnimation.setCountDownListener(this);
    }

    private void cancelCountDownAnimation() {
        countDownAnimation.cancel();
    }

    private int getStartCount() {
        return Integer.parseInt(countdownValue);
    }

    /**
     * Type 1 scales each number to nothing around its centre, and type 2 scales and fades it
     * together; any other type keeps the animation already set.
     */
    private void startCountDownAnimation(int type) {

        if (type == 1) {
            Animation anim = new ScaleAnimation(
                    1f, 0f, // Start and end values for the X axis scaling
                    1f, 0f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
            countDownAnimation.setAnimation(anim);
        } else if (type == 2) {
            Animation anim1 = new ScaleAnimation(
                    1f, 0f, // Start and end values for the X axis scaling
                    1f, 0f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
            Animation anim2 = new AlphaAnimation(1f, 0f);
            AnimationSet animationSet = new AnimationSet(false); //false mean don't share interpolators
            animationSet.addAnimation(anim1);
            animationSet.addAnimation(anim2);
            countDownAnimation.setAnimation(animationSet);
        }

        countDownAnimation.setStartCount(getStartCount());
        countDownAnimation.start();
    }

    @Override
    protected void onPause() {
        // wasScreenOn is the static flag kept by ScreenOffReceiver; these checks only log the
        // screen state.
        if (ScreenOffReceiver.wasScreenOn) {
            System.out.println("SCREEN TURNED OFF");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!ScreenOffReceiver.wasScreenOn) {
            // THIS IS WHEN ONRESUME() IS CALLED DUE TO A SCREEN STATE CHANGE
            System.out.println("SCREEN TURNED ON");
        }
        super.onResume();
    }
    /**
     * Cancels the notification with id 21 and returns the output path; ScreenOffReceiver calls it
     * when it stops the recording.
     */
    public String getPathVideo(){
        NotificationManager nMgr = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(21);
        return path;
    }
}

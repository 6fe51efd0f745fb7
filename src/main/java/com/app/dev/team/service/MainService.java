/*
 * Keeps a floating panel of four buttons over other apps; onCreate inflates it and adds it to the
 * WindowManager, and onDestroy removes it. Every touch listener records the touched view in vTouch
 * and feeds one GestureDetector, whose listener drags the panel on scroll and acts on vTouch's id
 * on a confirmed single tap. Start opens RecoderActivity and stops the service, settings and
 * gallery open their screens and only hide the panel, and exit stops the service. showPanel starts
 * the service with a "From" extra that makes a hidden panel visible again.
 */
package com.app.dev.team.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.dev.team.activity.PhotoActivity;
import com.app.dev.team.activity.SettingActivity;
import com.app.dev.team.main.RecoderActivity;
import com.app.dev.team.screenrecorder.R;

public class MainService extends Service {

    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private LayoutInflater inflater;
    private ViewGroup mView;
    private ImageView iv_start;
    /**
     * Set by every touch listener before the detector runs, so onSingleTapConfirmed knows which
     * view was tapped.
     */
    public View vTouch;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.d("Service", "null");
            } else {
                Log.d("Service", "not null");
                // GET DATA STORED IN THE BUNDLE
                String strtext = (String) extras.get("From");
                // Only the "Activity" value sent by showPanel shows the panel again; the view
                // stays in the window while hidden, so making it visible is enough.
                if (strtext.equalsIgnoreCase("Activity")) {
                    if (mView != null) {
                        mView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the restarted
        // service may get a null intent, which the check above handles.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(MainService.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.service_main, null);

        ImageView iv_start = (ImageView) mView.findViewById(R.id.iv_start);
        ImageView iv_gallery = (ImageView) mView.findViewById(R.id.iv_gallery);
        ImageView iv_setting = (ImageView) mView.findViewById(R.id.iv_setting);
        ImageView iv_exit = (ImageView) mView.findViewById(R.id.iv_exit);

        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Overlay window that is not focusable, so keys go to the app behind, and not touch modal,
        // so touches outside the panel pass through; with CENTER gravity, x and y are offsets from
        // the screen centre.
        params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        // One detector is shared by every view, so drag state lives in MyGestureDetector and the
        // tapped view in vTouch.
        final GestureDetector gestureDetector = new GestureDetector(this, new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vTouch = v;
                return gestureDetector.onTouchEvent(event);
            }
        };
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vTouch = v;
                return true;
            }
        });
        iv_exit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vTouch = v;
                return gestureDetector.onTouchEvent(event);
            }
        });
        iv_gallery.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vTouch = v;
                return gestureDetector.onTouchEvent(event);
            }
        });
        iv_setting.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vTouch = v;
                return gestureDetector.onTouchEvent(event);
            }
        });
        iv_start.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                vTouch = v;
                return gestureDetector.onTouchEvent(event);
            }
        });
        // setOnTouchListener keeps only the last listener, so the panel background uses this one
        // and can be dragged too.
        mView.setOnTouchListener(gestureListener);

        // Display it on top of other application windows
        windowManager.addView(mView, params);
    }

    /**
     * Shows the panel again once a screen opened from it is left.
     */
    public static void showPanel(Context context) {
        // startService delivers this intent to onStartCommand, creating the service and its panel
        // first if it is not running.
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("From", "Activity");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay so it does not stay on screen after the service stops.
        if (mView != null) windowManager.removeView(mView);
    }


    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private int initialX;
        private int initialY;
        private float initialTouchX, initialTouchY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the panel position and the raw touch point at the start of a gesture;
            // returning true lets the detector go on to report scroll and tap events.
            initialX = params.x;
            initialY = params.y;
            initialTouchX = e.getRawX();
            initialTouchY = e.getRawY();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves by the total offset since onDown, not the per-event distance: panel at (0,0),
            // down at raw (500,800), now at (560,760) gives params (60,-40).
            params.x = initialX + (((int) (e2.getRawX() - initialTouchX)));
            params.y = initialY + ((int) (e2.getRawY() - initialTouchY));
            windowManager.updateViewLayout(mView, params);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int id = vTouch.getId();
            switch (id) {
                // Hides the panel and stops the service, whose onDestroy removes the view;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                case R.id.iv_start:
                    mView.setVisibility(View.GONE);
                    Intent iRecoderActivity = new Intent(MainService.this, RecoderActivity.class);
                    iRecoderActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iRecoderActivity);
                    stopSelf();
                    break;
                // Settings and gallery only hide the panel; the service keeps running, so a later
                // showPanel call can show it again.
                case R.id.iv_setting:
                    Intent settingIntent = new Intent(MainService.this, SettingActivity.class);
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingIntent);
                    mView.setVisibility(View.GONE);
                    break;
                case R.id.iv_gallery:
                    Intent i = new Intent(MainService.this, PhotoActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    mView.setVisibility(View.GONE);
                    break;
                case R.id.iv_exit:
                    stopSelf();
                    break;
                default:
                    break;
            }
            return true;
        }
    }


}

/*
 * Runs a numeric countdown on the main looper. start() posts mCountDown, which shows the current
 * number, fades it with mAnimation and reposts itself one second later until the count reaches
 * zero. Calling start() again restarts from mStartCount. cancel() drops the pending step and hides
 * the view without calling the listener.
 */
package com.app.dev.team.countdown;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a count in a TextView, from the start count down to 1, one number a second, each run
 * through the animation; then hides the view and tells the listener.
 */
public class CountDownAnimation {

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private TextView mTextView;
    private Animation mAnimation;
    private int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * With a start count of 3, it shows 3 at 0 s, 2 at 1 s and 1 at 2 s, then at 3 s hides the
     * view and calls the listener. A start count of 0 or less ends on the first run.
     */
    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (mCurrentCount > 0) {
                mTextView.setText(mCurrentCount + "");
                mTextView.startAnimation(mAnimation);
                mCurrentCount--;
                mHandler.postDelayed(this, 1000);
            } else {
                mTextView.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
        setAnimation(new AlphaAnimation(1f, 0f));
    }

    public void start() {
        // Removing any pending step first keeps two chains from running at once if start is called
        // twice.
        mHandler.removeCallbacks(mCountDown);
        mCurrentCount = mStartCount;
        mTextView.setVisibility(View.VISIBLE);
        mHandler.post(mCountDown);
    }

    public void cancel() {
        mHandler.removeCallbacks(mCountDown);
        mTextView.setVisibility(View.GONE);
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
        // Each number lasts one second.
        mAnimation.setDuration(1000);
    }

    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }
}

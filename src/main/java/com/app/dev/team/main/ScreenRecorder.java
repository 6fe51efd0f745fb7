/*
 * Runs the whole capture on this thread. run() configures an H.264 encoder for surface input,
 * opens the MP4 muxer and points a virtual display of the projection at the encoder's input
 * surface. It then loops in recordVirtualDisplay, draining encoded buffers into the muxer. The
 * only state shared across threads is mQuit, which quit() sets from any thread and the
 * projection's onStop callback sets from the main looper; the loop notices it within one dequeue
 * timeout. The finally block always calls release(), which frees only the objects that were
 * actually created.
 */
package com.app.dev.team.main;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the projected screen on its own thread: a virtual display draws into the input surface
 * of an H.264 encoder, whose output is muxed into an MP4 file until quit() is called.
 */
public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 10; // seconds between key frames
    /**
     * The value is in microseconds, so each dequeue waits at most 10 ms and the quit flag is
     * checked at least that often.
     */
    private static final int TIMEOUT_US = 10000;

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private int mFrameRate;
    private String mDstPath;
    private MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    private Surface mSurface;
    private MediaMuxer mMuxer;
    private VirtualDisplay mVirtualDisplay;
    /**
     * This is set only after the track has been added; both writing samples and stopping the muxer
     * in release depend on it.
     */
    private boolean mMuxerStarted = false;
    private int mVideoTrackIndex = -1;
    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath, int frameRate) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
        mFrameRate = frameRate;
    }

    /**
     * Stops the recording; the thread then finishes the file and releases everything.
     */
    public void quit() {
        mQuit.set(true);
    }

    @Override
    public void run() {
        try {
            prepareEncoder();
            // The muxer exists before the display, so the loop can add the track as soon as the
            // encoder reports its format. An IOException here or in prepareEncoder skips recording
            // and goes straight to release.
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A projection takes a virtual display only once a callback is registered; when the
            // system ends the projection, the recording ends too.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    quit();
                }
            }, new Handler(Looper.getMainLooper()));
            // The display draws into mSurface, so prepareEncoder must already have run. It uses
            // the same width and height as the encoder format.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSurface, null, null);
            Log.d(TAG, "created virtual display: " + mVirtualDisplay);
            recordVirtualDisplay();
        } catch (IOException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            release();
        }
    }

    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // For surface input, MediaCodec requires createInputSurface to come after configure and
        // before start.
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    private void recordVirtualDisplay() {
        // Each pass takes at most one output buffer. A timeout or any other negative status
        // matches neither branch, and the loop simply tries again.
        while (!mQuit.get()) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track can only be added once the encoder knows its output format.
                mVideoTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                // Buffers that arrive before the format change are released without being written.
                if (mMuxerStarted) {
                    writeSample(index);
                }
                // Releasing with render set to false hands the buffer back to the encoder. This
                // must happen for every index, written or not, or the encoder runs out of output
                // buffers.
                mEncoder.releaseOutputBuffer(index, false);
            }
        }
    }

    private void writeSample(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        // The codec config is already in the track's format, so it is not written as a sample.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || encodedData == null) {
            return;
        }
        // An empty buffer, such as one that carries only the end-of-stream flag, is not written.
        // Setting position and limit restricts the write to this sample's bytes.
        if (mBufferInfo.size != 0) {
            encodedData.position(mBufferInfo.offset);
            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
            mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
        }
    }

    private void release() {
        // Each step is skipped when run() failed before that object was created. The muxer is
        // stopped only if it was started, because stopping a MediaMuxer that was never started
        // throws.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
        }
    }
}

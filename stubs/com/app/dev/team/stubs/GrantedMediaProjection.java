// Stand-in for the device: the system's screen-capture consent and its projection token, which
// only a real device grants. It answers as a granted projection would, so the app's own code runs
// on the host.
package com.app.dev.team.stubs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class GrantedMediaProjection extends IMediaProjection.Stub {

    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    /** The data of a granted consent, as the system hands it to onActivityResult. */
    public static Intent consent() {
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new GrantedMediaProjection());
        return data;
    }

    @Override public void start(IMediaProjectionCallback callback) { registerCallback(callback); }

    @Override public synchronized void stop() throws RemoteException {
        for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) callback.onStop();
    }

    /**
     * Fixed answers, where a system projection's answers follow what was granted.
     */
    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public synchronized void registerCallback(IMediaProjectionCallback callback) { callbacks.add(callback); }
    @Override public synchronized void unregisterCallback(IMediaProjectionCallback callback) { callbacks.remove(callback); }
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return launchCookie; }
    @Override public int getTaskId() { return taskId; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { launchCookie = cookie; }
    @Override public void setTaskId(int id) { taskId = id; }
    @Override public boolean isValid() { return true; }
    /**
     * The display id is dropped, so this stub never records which virtual display was created.
     */
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}

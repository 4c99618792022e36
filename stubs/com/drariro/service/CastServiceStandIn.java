/*
 * Keeps one Session per caller string in a map, created on first use by any call (getters
 * included), so a query for an unknown caller adds a disconnected session with volume 50 and rate
 * 1; release drops it. showPhoto and startPlayVideo do nothing while the caller is not connected,
 * and stopConnect clears the photo, video and playing state before telling the callback. A video
 * start tells the media callback loading, then playing; stopPlay tells it stopped only when a
 * video was set. getConnectDrariRoDevice gives SCREEN while any caller is connected, and null
 * otherwise.
 */
package com.drariro.service;

import android.os.RemoteException;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.cast.IDrariRoCastCallback;
import com.drariro.sdk.cast.IDrariRoDataCallback;
import com.drariro.sdk.cast.IDrariRoMediaCallback;
import com.drariro.sdk.cast.IDrariRoPhotoSource;
import com.drariro.sdk.cast.v2.IDrariRoCastServiceV2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cast service app (com.drariro.service) and the TV it casts to, answering the
 * cast SDK's v2 client through IDrariRoCastServiceV2. No TV can be had: starting connects each
 * caller to one stand-in screen (SCREEN), which shows the photo it is given and plays the video it
 * is given, keeping the volume (0-100), rate and position it is set to and reporting each change
 * to the caller's callbacks; stopping disconnects it. A test binds it with
 * setComponentNameAndServiceForBindServiceForIntent for the client's intent.
 */
public class CastServiceStandIn extends IDrariRoCastServiceV2.Stub {
    public static final DrariRoDevice SCREEN = new DrariRoDevice("Stand-in screen", "tv");

    /** What one caller has: its callbacks and what its screen shows. */
    private static final class Session {
        IDrariRoCastCallback callback;
        IDrariRoMediaCallback mediaCallback;
        IDrariRoPhotoSource photoSource;
        IDrariRoDataCallback dataCallback;
        boolean connected;
        String photo;
        String video;
        boolean playing;
        int volume = 50;
        float rate = 1f;
        long progress;
    }

    private final Map<String, Session> mSessions = new HashMap<>();

    private synchronized Session session(String caller) {
        Session session = mSessions.get(caller);
        if (session == null) {
            session = new Session();
            mSessions.put(caller, session);
        }
        return session;
    }

    @Override
    public void init(String caller, IDrariRoCastCallback callback) throws RemoteException {
        Session session = session(caller);
        session.callback = callback;
        if (callback != null) {
            callback.onInit();
        }
    }

    @Override
    public synchronized void release(String caller) {
        mSessions.remove(caller);
    }

    @Override
    public void setPhotoSource(String caller, IDrariRoPhotoSource photoSource) {
        session(caller).photoSource = photoSource;
    }

    @Override
    public void setMediaCallback(String caller, IDrariRoMediaCallback callback) {
        session(caller).mediaCallback = callback;
    }

    @Override
    public void setDataCallback(String caller, IDrariRoDataCallback callback) {
        session(caller).dataCallback = callback;
    }

    @Override
    public void startWithUI(String caller, int mode) throws RemoteException {
        Session session = session(caller);
        session.connected = true;
        if (session.callback != null) {
            session.callback.onConnected(SCREEN, mode);
        }
    }

    @Override
    public void stopConnect(String caller, int mode) throws RemoteException {
        Session session = session(caller);
        if (!session.connected) {
            return;
        }
        session.connected = false;
        session.photo = null;
        session.video = null;
        session.playing = false;
        if (session.callback != null) {
            session.callback.onDisconnected(SCREEN, mode);
        }
    }

    @Override
    public void startPhotoShow(String caller) {
        session(caller).photo = null;
    }

    @Override
    public void showPhoto(String caller, String path) {
        Session session = session(caller);
        if (session.connected) {
            session.photo = path;
        }
    }

    @Override
    public void operatePhoto(String caller, String path, int mode, int duration, int startX, int startY,
            int endX, int endY, float scale) {
        showPhoto(caller, path);
    }

    @Override
    public void stopPhotoShow(String caller) {
        session(caller).photo = null;
    }

    @Override
    public void startPlayVideo(String caller, String source, String headers, String danmaku, int type,
            double position) throws RemoteException {
        Session session = session(caller);
        if (!session.connected) {
            return;
        }
        session.video = source;
        session.progress = (long) position;
        if (session.mediaCallback != null) {
            session.mediaCallback.onLoading();
        }
        session.playing = true;
        if (session.mediaCallback != null) {
            session.mediaCallback.onPlaying();
        }
    }

    @Override
    public void stopPlay(String caller) throws RemoteException {
        Session session = session(caller);
        if (session.video == null) {
            return;
        }
        session.video = null;
        session.playing = false;
        session.progress = 0;
        if (session.mediaCallback != null) {
            session.mediaCallback.onStopped();
        }
    }

    @Override
    public void setRate(String caller, float rate) {
        session(caller).rate = rate;
    }

    /** The screen does not know a video's length: -1 while one plays, 0 otherwise. */
    @Override
    public long getDuration(String caller) {
        return session(caller).video != null ? -1L : 0L;
    }

    @Override
    public long getProgress(String caller) {
        return session(caller).progress;
    }

    @Override
    public void setProgress(String caller, long progress) {
        Session session = session(caller);
        if (session.video != null) {
            session.progress = Math.max(0L, progress);
        }
    }

    @Override
    public int getVolume(String caller) {
        return session(caller).volume;
    }

    @Override
    public void setVolume(String caller, int percent) throws RemoteException {
        Session session = session(caller);
        session.volume = Math.max(0, Math.min(100, percent));
        if (session.mediaCallback != null) {
            session.mediaCallback.onVolume(session.volume);
        }
    }

    @Override
    public synchronized DrariRoDevice getConnectDrariRoDevice() {
        for (Session session : mSessions.values()) {
            if (session.connected) {
                return SCREEN;
            }
        }
        return null;
    }
}

package com.xiaomi.mirror;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Log;
import android.view.IWindow;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;

/**
 * Stand-in for the client of the vendor's cross-device mirror service (screen mirroring to a PC or
 * tablet, with its shared mouse and drag and drop). No mirror service runs here: the device is
 * never delegating to a mirror, no event comes from one, no drag or menu query is taken over and
 * the notifications have no one to go to.
 */
public class MirrorManager {
    private static final String TAG = "MirrorManager";
    private static final MirrorManager sInstance = new MirrorManager();

    private boolean mDragAcceptable;

    public static MirrorManager get() {
        return sInstance;
    }

    public boolean isMirrorDelegating() {
        return false;
    }

    public boolean isModelSupport() {
        return false;
    }

    public boolean isInMouseShareMode() {
        return false;
    }

    public boolean isEventFromMirror(MotionEvent event) {
        return false;
    }

    public void beginTrackingClickEvent(MotionEvent event) {
    }

    public void endTrackingEvent() {
    }

    public void setDragAcceptable(boolean acceptable) {
        mDragAcceptable = acceptable;
    }

    public void reportDropResult(IWindow window, boolean result) {
        Log.d(TAG, "drop result " + result + " (no mirror)");
    }

    public boolean performMirrorMenuQuery(View itemView, MotionEvent event) {
        return false;
    }

    public IBinder delegateMirrorDrag(IWindow window, ViewRootImpl viewRoot, int touchSource, int flags,
            View.DragShadowBuilder shadowBuilder, Point shadowOffset, ClipData data) {
        return null;
    }

    public void cancelDragAndDrop(IBinder dragToken) {
    }

    public void updateShadow(View.DragShadowBuilder shadowBuilder, float x, float y) {
    }

    public void notifyShadow(View.DragShadowBuilder shadowBuilder, Point shadowOffset) {
    }

    public void notifyMoveTaskToBack(IBinder token, boolean nonRoot) {
    }

    public boolean tryToTriggerSend(Context context, KeyEvent event) {
        return false;
    }

    public void notifyInputTypeAndPos(int type, int x, int y) {
    }
}

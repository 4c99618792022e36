package com.xiaomi.mirror;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.os.IBinder;
import android.view.IWindow;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;

/**
 * Stand-in for the host framework's stub MiuiMirrorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiuiMirrorStub {
    public void cancelDragAndDrop(Object attachInfo) {}
    public boolean checkInMirrorAndSetPress(MotionEvent event, View view, int buttonPressed) { return false; }
    public void cleanDragToken(Object attachInfo) {}
    public boolean delegateMirrorDrag(Object attachInfo, ViewRootImpl viewRoot, int touchSource, int flags, View.DragShadowBuilder shadowBuilder, Point shadowOffset, ClipData data, Object localState) { return false; }
    public boolean dispatchPointerEvent(View decorView, MotionEvent event) { return false; }
    public boolean isEnabled() { return false; }
    public boolean isHandled(boolean isHandled, View decorView, MotionEvent event) { return false; }
    public boolean isModelSupport() { return false; }
    public void notifyInputTypeAndPos(int type, int x, int y) {}
    public void notifyMoveTaskToBack(IBinder setActivityToken, boolean nonRoot) {}
    public void notifyShadow(View.DragShadowBuilder shadowBuilder, Point shadowOffset) {}
    public boolean performMirrorMenuQuery(View itemView, MotionEvent event, boolean inContextButtonPress, boolean hasPerformedLongPress, int buttonState) { return false; }
    public void reportDragResult(int action, IWindow window, boolean result) {}
    public boolean tryToTriggerSend(Context context, KeyEvent event) { return false; }
    public void updateShadow(View.DragShadowBuilder shadowBuilder, Object attachInfo) {}
}

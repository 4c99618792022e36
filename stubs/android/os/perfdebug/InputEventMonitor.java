package android.os.perfdebug;

import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the host framework's stub InputEventMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class InputEventMonitor {
    public void markViewInterceptTouchEventBegin(View v) {}
    public void markViewInterceptTouchEventEnd() {}
    public void markViewTouchEventBegin(View v) {}
    public void markViewTouchEventEnd() {}
    public void monitorDispatchInputEvent(InputEvent event) {}
    public void monitorDispatchKeyEventBegin(KeyEvent event) {}
    public void monitorDispatchKeyEventEnd(KeyEvent event, String packageName) {}
    public void monitorDispatchKeyEventPreImeBegin(KeyEvent event) {}
    public void monitorDispatchKeyEventPreImeEnd(KeyEvent event, String packageName) {}
    public void monitorDispatchPointerEventBegin(MotionEvent event) {}
    public void monitorDispatchPointerEventEnd(MotionEvent event, String packageName) {}
    public void monitorFinishInputEvent(InputEvent event, InputEventReceiver inputEventReceiver) {}
}

package miui.freedrag;

import android.app.Activity;
import android.content.Context;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the host framework's stub MiuiDragDropStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiuiDragDropStub {
    public boolean checkDropViewClass(View view) { return false; }
    public void dispatchTouchEventToFreeDrag(View view, MotionEvent event) {}
    public void initMiuiFreeDrag(Context context) {}
    public void miuiFreeDragEventConsumerAccept(DragEvent event) {}
    public void miuiViewDropLog(View view) {}
    public void miuiViewRootImplDropLog(int what) {}
    public void onDragStart(View view) {}
    public void requestDragAndDropPermissionsIfNeeded(DragEvent event, Activity activity, View view) {}
}

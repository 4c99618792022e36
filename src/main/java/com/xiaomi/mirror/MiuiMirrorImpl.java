/*
 * Forwards view-layer input, drag-and-drop and context-menu hooks to the MirrorManager singleton,
 * which each method fetches afresh. Pointer dispatch wraps events that come from the mirror in a
 * begin/end tracking pair. Starting a drag stores the returned token in attachInfo through
 * ViewVisitor, and cancel, shadow update and cleanup read or clear that token. So updateShadow
 * does nothing unless delegateMirrorDrag has stored a token first. Context-menu presses read and
 * write the view's press flags and callbacks through ButtonPressProxy accessors.
 */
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
import android.view.ViewVisitor;

public class MiuiMirrorImpl extends MiuiMirrorStub {
    public boolean isEnabled() {
        return MirrorManager.get().isMirrorDelegating();
    }

    @Override
    public boolean isModelSupport() {
        return MirrorManager.get().isModelSupport();
    }

    public boolean dispatchPointerEvent(View decorView, MotionEvent event) {
        MirrorManager mirrorManager = MirrorManager.get();
        // The decision is captured once, so the finally block ends tracking exactly when tracking
        // began, even if dispatch throws.
        final boolean isEventFromMirror = mirrorManager.isEventFromMirror(event);
        if (isEventFromMirror) {
            mirrorManager.beginTrackingClickEvent(event);
        }
        try {
            return decorView.dispatchPointerEvent(event);
        } finally {
            if (isEventFromMirror) {
                mirrorManager.endTrackingEvent();
            }
        }
    }

    public void reportDragResult(int action, IWindow window, boolean result) {
        MirrorManager mirrorManager = MirrorManager.get();
        if (mirrorManager.isMirrorDelegating()) {
            // Only actions 2 and 3 are forwarded, and only while mirroring is delegating; every
            // other action is ignored.
            if (action == 2) {
                mirrorManager.setDragAcceptable(result);
            } else if (action == 3) {
                mirrorManager.reportDropResult(window, result);
            }
        }
    }

    public boolean performMirrorMenuQuery(View itemView, MotionEvent event, boolean inContextButtonPress,
            boolean hasPerformedLongPress, int buttonState) {
        // Bails out if a context press is already active or a long press already fired, so one
        // gesture triggers at most one menu query.
        if (inContextButtonPress || hasPerformedLongPress) {
            return false;
        }
        // Compares the whole button state for equality, so combined buttons fail. For example,
        // BUTTON_SECONDARY together with BUTTON_PRIMARY returns false.
        if (buttonState != MotionEvent.BUTTON_STYLUS_PRIMARY && buttonState != MotionEvent.BUTTON_SECONDARY) {
            return false;
        }

        return MirrorManager.get().performMirrorMenuQuery(itemView, event);
    }

    public boolean delegateMirrorDrag(Object attachInfo, ViewRootImpl viewRoot, int touchSource, int flags,
            View.DragShadowBuilder shadowBuilder, Point shadowOffset, ClipData data, Object localState) {
        final IBinder dragToken = MirrorManager.get()
                .delegateMirrorDrag(ViewVisitor.getWindow(attachInfo), viewRoot, touchSource, flags,
                        shadowBuilder, shadowOffset, data);
        // A null token means the manager declined the drag; false is returned and attachInfo is
        // left untouched.
        if (dragToken != null) {
            ViewVisitor.setMirrorDragState(attachInfo, dragToken, localState, shadowOffset);
            return true;
        }
        return false;
    }

    public void cancelDragAndDrop(Object attachInfo) {
        // The token is read before it is cleared and passed to the manager even when it is null.
        final IBinder dragToken = ViewVisitor.getDragToken(attachInfo);
        MirrorManager.get().cancelDragAndDrop(dragToken);
        ViewVisitor.cleanDragToken(attachInfo);
    }

    public void updateShadow(View.DragShadowBuilder shadowBuilder, Object attachInfo) {
        final IBinder dragToken = ViewVisitor.getDragToken(attachInfo);
        // Without a token stored by delegateMirrorDrag there is no mirror drag to update.
        if (dragToken == null) {
            return;
        }

        // The shadow is redrawn at the last X/Y recorded in attachInfo.
        MirrorManager.get()
                .updateShadow(shadowBuilder, ViewVisitor.getLastMirrorShadowX(attachInfo),
                        ViewVisitor.getLastMirrorShadowY(attachInfo));
    }

    public void cleanDragToken(Object attachInfo) {
        ViewVisitor.cleanDragToken(attachInfo);
    }

    public void notifyMoveTaskToBack(IBinder setActivityToken, boolean nonRoot) {
        MirrorManager.get().notifyMoveTaskToBack(setActivityToken, nonRoot);
    }

    public boolean tryToTriggerSend(Context context, KeyEvent event) {
        return MirrorManager.get().tryToTriggerSend(context, event);
    }

    @Override
    public void notifyInputTypeAndPos(int type, int x, int y) {
        MirrorManager.get().notifyInputTypeAndPos(type, x, y);
    }

    public void notifyShadow(View.DragShadowBuilder shadowBuilder, Point shadowOffset) {
        // Only notify shadow when in mouse share mode.
        if (!MirrorManager.get().isInMouseShareMode()) {
            return;
        }

        MirrorManager.get().notifyShadow(shadowBuilder, shadowOffset);
    }

    /**
     * On a successful menu query, marks the view as in a context press and presses it at the
     * event's coordinates. It also removes its pending tap and long-press callbacks, then returns
     * true so the event counts as consumed.
     */
    public boolean checkInMirrorAndSetPress(MotionEvent event, View view, int buttonPressed) {
        // When received a context menu event, we check and set view's press state here.
        if (isEnabled()) {
            boolean mInContextButtonPress = ButtonPressProxy.mInContextButtonPress.get(view);
            boolean mHasPerformedLongPress = ButtonPressProxy.mHasPerformedLongPress.get(view);
            if (performMirrorMenuQuery(view, event, mInContextButtonPress, mHasPerformedLongPress,
                    buttonPressed)) {
                // While this flag stays set, later calls for this view return false from
                // performMirrorMenuQuery.
                ButtonPressProxy.mInContextButtonPress.set(view, true);
                ButtonPressProxy.setPressed.invoke(view, new Object[]{true, event.getX(), event.getY()});
                ButtonPressProxy.removeTapCallback.invoke(view, new Object[0]);
                ButtonPressProxy.removeLongPressCallback.invoke(view, new Object[0]);
                return true;
            }
        }
        return false;
    }

    public boolean isHandled(boolean isHandled, View decorView, MotionEvent event) {
        if (isEnabled()) {
            // Short-circuits, so an already handled event is not dispatched. When enabled,
            // dispatch goes through the tracking wrapper; otherwise it goes straight to decorView.
            return isHandled || dispatchPointerEvent(decorView, event);
        } else {
            return isHandled || decorView.dispatchPointerEvent(event);
        }
    }
}

/*
 * Holds a back-invoked callback until its window gains focus. setOnBackInvokedCallbackIfUnFocused
 * posts the callback at once when the window has focus or is an embedded activity window.
 * Otherwise it stores the callback and the handler and schedules a 500 ms timeout.
 * onWindowFocusChanged is fed by the listener that attach registers, and it runs the stored
 * callback on that handler if focus arrives while the timeout is pending. If the timeout fires
 * first, the callback is dropped, and detach clears all pending state.
 */
package android.view;

import android.os.Handler;
import android.util.Log;
import android.window.ActivityWindowInfo;

public class BackFocusKeeperStubImpl implements BackFocusKeeperStub {

    private static final String TAG = "MIUIInput";
    /**
     * Milliseconds a deferred back callback may wait for focus before it is discarded.
     */
    static final int BACK_FOCUS_TIMEOUT = 500;
    private boolean mHasWindowFocus;
    private Runnable mOnBackInvokedCallback;
    private ViewRootImpl mViewRootImpl;
    private Handler mHander;
    /**
     * Appears only in log text and keeps this value unless setViewRoot finds a titled view root.
     */
    private String mWindowName = "null";

    private Runnable mBackFocusTimeOutCallback = () -> {
        Log.e(TAG, mWindowName + " back focus timeout");
        handleBackFocusTimeout();
    };

    public void setOnBackInvokedCallbackIfUnFocused(Handler handler, Runnable onBackInvokedCallback) {
        if (!hasWindowFocus() && !allowHandlingBackIfUnFocus()) {
            Log.w(TAG, mWindowName + " focus waiting. will wait for 500 ms");
            setOnBackInvokedCallback(onBackInvokedCallback);
            // A pending timeout is not rescheduled, so a repeated back keeps the first deadline
            // while the newer callback replaces the stored one.
            if (!handler.hasCallbacks(getBackFocusTimeOutCallbck())) {
                handler.postDelayed(getBackFocusTimeOutCallbck(), BACK_FOCUS_TIMEOUT);
            }
            mHander = handler;
        } else {
            handler.post(() -> {
                InputEventManagerStub.getInstance().logMIUIInputMajorOrDetailMessage(mWindowName + " onBackInvokedCallback invoked: "
                        + onBackInvokedCallback);
                onBackInvokedCallback.run();
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mHasWindowFocus = hasFocus;
        performOnBackInvokedCallbackIfFocused();
    }

    public void attach(ViewTreeObserver viewTreeObserver) {
        viewTreeObserver.addOnWindowFocusChangeListener(this);
    }

    public void detach(ViewTreeObserver viewTreeObserver) {
        if (viewTreeObserver != null)
            viewTreeObserver.removeOnWindowFocusChangeListener(this);
        mOnBackInvokedCallback = null;
        mHander = null;
    }

    public void setViewRoot(ViewRootImpl viewRoot) {
        mViewRootImpl = viewRoot;
        if (mViewRootImpl != null && mViewRootImpl.getTitle() != null) {
            mWindowName = mViewRootImpl.getTitle().toString();
        }
    }

    private boolean allowHandlingBackIfUnFocus() {
        if (mViewRootImpl == null)
            return false;
        final ActivityWindowInfo windowInfo = mViewRootImpl.getLastReportedActivityWindowInfo();
        if (windowInfo != null) {
            // Embedded activity windows are not held back, so their callback is posted
            // immediately.
            return windowInfo.isEmbedded();
        }
        return false;
    }

    private void performOnBackInvokedCallbackIfFocused() {

        if (hasWindowFocus() && mHander != null) {
            // The pending timeout marks a deferred callback, and removing it first stops the
            // timeout and the focus path from both acting.
            if (mHander.hasCallbacks(getBackFocusTimeOutCallbck())) {
                mHander.removeCallbacks(getBackFocusTimeOutCallbck());
                Log.d(TAG, mWindowName + " focus entering. performOnBackInvokedCallback");
                mHander.post(() -> performOnBackInvokedCallback());
            }
        }
    }

    private void performOnBackInvokedCallback() {
        if (mOnBackInvokedCallback != null) {
            mOnBackInvokedCallback.run();
            mOnBackInvokedCallback = null;
            mHander = null;
        }
    }

    private void setOnBackInvokedCallback(Runnable onBackInvokedCallback) {
        mOnBackInvokedCallback = onBackInvokedCallback;
    }

    private void handleBackFocusTimeout() {
        mOnBackInvokedCallback = null;
    }

    private Runnable getBackFocusTimeOutCallbck() {
        return mBackFocusTimeOutCallback;
    }

    private boolean hasWindowFocus() {
        return mHasWindowFocus;
    }
}

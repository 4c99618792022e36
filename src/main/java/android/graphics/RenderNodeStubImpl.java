/*
 * Links a RenderNode to force-dark handling and to the auto UI canvas. init must run first to
 * record the native node handle, because every native query and setHostView pass that handle to
 * the forcedarkimpl library. The host view set by setHostView drives beginRecording and
 * endRecording, which forward to ForceDarkHelperStub. It also gates setForceDarkAllowed, while the
 * separate view from setView is what setViewToAutoUICanvas attaches to the recording canvas's auto
 * UI wrapper.
 */
package android.graphics;

import android.view.ForceDarkHelperStub;
import android.view.View;

import dalvik.annotation.optimization.CriticalNative;

import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;

public class RenderNodeStubImpl extends RenderNodeStub {
    /**
     * The view whose force-dark state is consulted during recording; it stays null until
     * setHostView runs.
     */
    private View mHostView;
    private boolean mIsForeground;
    private long mNativeRenderNode;
    private RenderNode mRenderNode;
    /**
     * The view attached to the auto UI canvas; it is independent of mHostView.
     */
    private View mView;

    @CriticalNative
    private static native int nGetBitmapStreams(long nativeRenderNode);

    @CriticalNative
    private static native int nGetForceDarkUsageHint(long nativeRenderNode);

    @CriticalNative
    private static native int nGetUsageHint(long nativeRenderNode);

    @CriticalNative
    private static native boolean nHasText(long nativeRenderNode);

    @CriticalNative
    private static native void nSetIsForeground(long nativeRenderNode, boolean isForeground);

    static {
        // Loaded when the class initializes, so the native methods resolve before any instance can
        // call them.
        System.loadLibrary("forcedarkimpl");
    }

    @Override
    public void setView(View view) {
        this.mView = view;
    }

    public View getView() {
        return this.mView;
    }

    /**
     * Must precede the native calls; until it runs, mNativeRenderNode is 0 and that value is what
     * they receive.
     */
    public void init(RenderNode mRenderNode, long mNativeRenderNode) {
        this.mRenderNode = mRenderNode;
        this.mNativeRenderNode = mNativeRenderNode;
    }

    public void setHostView(View view, boolean isForeground) {
        this.mHostView = view;
        this.mIsForeground = isForeground;
        // The flag is stored here and pushed to the native node at once; setForceDarkAllowed later
        // reads the stored copy.
        nSetIsForeground(this.mNativeRenderNode, this.mIsForeground);
    }

    public void beginRecording(RecordingCanvas mCurrentRecordingCanvas) {
        View view = this.mHostView;
        if (view != null) {
            // Passes the host view's current force-dark permission along with the canvas, so the
            // helper can adjust the recording.
            ForceDarkHelperStub.getInstance().updateForceDarkBeginRecording(this.mHostView, view.isForceDarkAllowed(), mCurrentRecordingCanvas);
        }
    }

    public void endRecording(RecordingCanvas mCurrentRecordingCanvas) {
        View view = this.mHostView;
        if (view != null) {
            ForceDarkHelperStub.getInstance().updateForceDarkEndRecording(this.mHostView, this.mHostView.isForceDarkAllowed(), mCurrentRecordingCanvas);
        }
    }

    public void setForceDarkAllowed(boolean allow) {
        // Only a foreground host view accepts the change; a missing host or a background host
        // ignores it.
        if (this.mHostView != null && this.mIsForeground) {
            this.mHostView.getForceDarkState().setForceDarkAllowed(allow);
        }
    }

    public int getUsageHint() {
        return nGetUsageHint(this.mNativeRenderNode);
    }

    public int getForceDarkUsageHint() {
        return nGetForceDarkUsageHint(this.mNativeRenderNode);
    }

    public boolean hasText() {
        return nHasText(this.mNativeRenderNode);
    }

    public int getBitmapStreams() {
        return nGetBitmapStreams(this.mNativeRenderNode);
    }

    public void setViewToAutoUICanvas(RecordingCanvas currentRecordingCanvas) {
        // Returns early when auto UI is off or the canvas has no auto UI wrapper, so the setView
        // call below only runs on a non-null wrapper.
        if (!MIUIAutoUIManagerStub.getInstance().isAutoUIEnable() || currentRecordingCanvas.getMutableCanvasStub().getAutoUICanvas() == null) {
            return;
        }
        currentRecordingCanvas.getMutableCanvasStub().getAutoUICanvas().setView(getView());
    }

    public void setNullToAutoUICanvas(RecordingCanvas currentRecordingCanvas) {
        if (!MIUIAutoUIManagerStub.getInstance().isAutoUIEnable() || currentRecordingCanvas.getMutableCanvasStub().getAutoUICanvas() == null) {
            return;
        }
        // Uses the same checks as setViewToAutoUICanvas, then detaches any view from the wrapper.
        currentRecordingCanvas.getMutableCanvasStub().getAutoUICanvas().setView(null);
    }
}

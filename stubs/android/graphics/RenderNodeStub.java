package android.graphics;

import android.view.View;

/**
 * Stand-in for the host framework's stub RenderNodeStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class RenderNodeStub {
    public void beginRecording(RecordingCanvas mCurrentRecordingCanvas) {}
    public void endRecording(RecordingCanvas mCurrentRecordingCanvas) {}
    public int getBitmapStreams() { return 0; }
    public int getForceDarkUsageHint() { return 0; }
    public int getUsageHint() { return 0; }
    public View getView() { return null; }
    public boolean hasText() { return false; }
    public void init(RenderNode mRenderNode, long mNativeRenderNode) {}
    public void setForceDarkAllowed(boolean allow) {}
    public void setHostView(View view, boolean isForeground) {}
    public void setNullToAutoUICanvas(RecordingCanvas currentRecordingCanvas) {}
    public void setView(View view) {}
    public void setViewToAutoUICanvas(RecordingCanvas currentRecordingCanvas) {}
}

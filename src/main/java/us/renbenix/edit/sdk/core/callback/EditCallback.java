package us.renbenix.edit.sdk.core.callback;

/**
 * Told on the render thread when an edit task has run: the result code (EffectRenderer.RESULT_*)
 * and what the output converter made (null when the task failed).
 */
public interface EditCallback {
    void onComplete(int result, Object msg);
}

package us.renbenix.edit.sdk.core;

/**
 * Told when a make, preview or render has finished: the result code (0 when the engine made the
 * image) and the result (a file path, a bitmap or a rect, after the entry point).
 */
public interface IPGEditCallback {
    void onEditFinish(int code, Object result);
}

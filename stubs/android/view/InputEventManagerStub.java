package android.view;

/**
 * Stand-in for the host framework's stub InputEventManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface InputEventManagerStub {
    static InputEventManagerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(InputEventManagerStub.class); }
    default void init(String basePackageName) {}
    default boolean isOneway(InputEvent event) { return false; }
    default void logBackKeyEventIntercepted() {}
    default void logMIUIInputDetailMessage(String msg) {}
    default void logMIUIInputMajorMessage(String msg) {}
    default void logMIUIInputMajorOrDetailMessage(String msg) {}
    default void logMIUIInputMessage(String msg) {}
    default void markBackKeyEventInterceptedPending(KeyEvent event, Window.Callback cb, int canceledWindows) {}
    default void onBackPressed() {}
    default boolean onBatchedInputEventPending(int source) { return false; }
    default boolean onInputEvent(InputEvent event, String windowName) { return false; }
}

package android.window;

import java.util.List;

/**
 * Stand-in for the host framework's stub WmDebugSystemUiUtilStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface WmDebugSystemUiUtilStub {
    String SYSTEM_UI_DEBUG_TYPE = android.os.SystemProperties.get("persist.sys.wm_debug.systemui", "");
    default String analysisColor(int color) { return null; }
    default boolean isDebugEnable(String... debugType) { return false; }
    default boolean isLibraryTest() { return false; }
    default void setSystemUiDebugTypeList(List<String> debugTypeList) {}
}

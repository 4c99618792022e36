package miui.stability;

import android.content.Context;
import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Stand-in for the host framework's stub ResMonitorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ResMonitorStub {
    /** Process types; the first PROC_TYPE_NUM index the impls' per-type threshold rows (sys, app, svc). */
    enum ProcType { SYSTEM_SERVER, SYSTEM_APP, MI_APP, THIRD_PARTY_APP, UNKNOWN }

    int PROC_TYPE_NUM = 3;

    /** The process type's name as the resource monitor service takes it. */
    static String getProcTypeName(ProcType type) { return type.name().toLowerCase(java.util.Locale.ROOT); }

    /** Resource types as the impls number them: 0 fd, 1 native heap, 2 thread, 3 java heap, 4 frequent GC. */
    static String getResTypeName(int resType) {
        String[] names = {"fd", "native_heap", "thread", "java_heap", "fgc"};
        return resType >= 0 && resType < names.length ? names[resType] : "unknown";
    }

    static ResMonitorStub getInstance() { return com.miui.base.MiuiStubRegistry.get(ResMonitorStub.class); }
    default void dump(FileDescriptor fd, PrintWriter pw, String[] args) {}
    default void init(Context appContext) {}
    default void localDebugDump(PrintWriter pw, String[] args, int argStart) {}
    default void switchResLeakState(int resType, long resNum, int newState) {}
}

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
    static ResMonitorStub getInstance() { return com.miui.base.MiuiStubRegistry.get(ResMonitorStub.class); }
    default void dump(FileDescriptor fd, PrintWriter pw, String[] args) {}
    default void init(Context appContext) {}
    default void localDebugDump(PrintWriter pw, String[] args, int argStart) {}
    default void switchResLeakState(int resType, long resNum, int newState) {}
}

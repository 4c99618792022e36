package android.os.perfdebug;

import java.io.PrintWriter;

/**
 * Stand-in for the host framework's stub PerfDebugMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class PerfDebugMonitor {
    public void dump(PrintWriter pw, String[] args, int opti) {}
    public boolean isEnableTraceBinder() { return false; }
    public void prepareMonitor() {}
}

package android.app;

import android.content.Context;

/**
 * Stand-in for the host framework's stub AppOpsManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class AppOpsManagerStub {
    public String getOpName(AppOpInfo[] appOpInfo, int op) { return null; }
    public String getOpSimpleName(AppOpInfo[] appOpInfo, int op) { return null; }
    public void init(Context context) {}
    public boolean isSystemApps() { return false; }
    public AppOpsManager.RestrictionBypass opAllowMiuiSystemBypassRestriction(int op) { return null; }
    public boolean opAllowsReset(int op) { return false; }
    public boolean opMiuiRestrictsRead(int op) { return false; }
    public int opToDefaultMode(int op) { return 0; }
    public String opToMiuiPermission(int op) { return null; }
    public String opToMiuiRestriction(int op) { return null; }
    public int opToSwitch(int code) { return 0; }
    public boolean shouldForceCollectNoteForMiuiOp(int op) { return false; }
    public int strOpToMiuiOp(String op) { return 0; }
    public void validateMiuiOp(int op, long from, long to) {}
}

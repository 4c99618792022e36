package android.permission;

/**
 * Stand-in for the host framework's stub MutablePermissionControllerManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MutablePermissionControllerManagerStub {
    public void init(PermissionControllerManager controllerManager) {}
    public boolean notifyMiuiOneTimePermissionSessionTimeout(String packageName, final int uid) { return false; }
}

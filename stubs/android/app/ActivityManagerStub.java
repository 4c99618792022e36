package android.app;

import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.List;

/**
 * Stand-in for the host framework's stub ActivityManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ActivityManagerStub {
    public static ActivityManagerStub get() { return com.miui.base.MiuiStubRegistry.get(ActivityManagerStub.class); }
    public List<ActivityManager.RunningTaskInfo> getTasksUnlock(int maxNum, int displayId) { return null; }
    public boolean updateSystemServerDynamicLog(String feature, boolean isOpen) { return false; }
}

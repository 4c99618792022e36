/*
 * Wraps the IHyperPackageManager binder for parental control, dex-opt triggering and package usage
 * time. Most methods forward a single call and log a RemoteException, returning a default such as
 * an empty list or 0. checkParentalControl asks the service for flag bits through activityResume.
 * Based on those bits it does nothing, finishes the activity as cancelled, or launches the
 * service's check intent. A reflected Activity.finish(int), looked up once at class load, serves
 * as a fallback when a plain finish() does not take effect.
 */
package android.content.pm;

import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.util.Slog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class HyperPackageManager {
    private static final String TAG = HyperPackageManager.class.getSimpleName();
    public static final String SERVICE_NAME = "HyperPackageManager";

    /**
     * Bit flags packed into the int that activityResume returns; for example, 0b0011 means control
     * is on for the package, which has neither passed nor been cancelled.
     */
    public static final int FLAG_PARENT_CONTROL_ENABLED = 1 << 0;
    public static final int FLAG_PARENT_CONTROL_PACKAGE_ENABLED = 1 << 1;
    public static final int FLAG_PARENT_CONTROL_PACKAGE_PASSED = 1 << 2;
    public static final int FLAG_PARENT_CONTROL_PACKAGE_CANCELED = 1 << 3;

    private IHyperPackageManager mService;
    /**
     * Stays null if the reflective lookup fails; activityFinish then uses finishAffinity instead.
     */
    static private Method sActivityFinishMethod = null;
    static {
        try {
            sActivityFinishMethod = Activity.class.getDeclaredMethod("finish", int.class);
            sActivityFinishMethod.setAccessible(true);
        } catch (Exception e) {
            Log.e(TAG, " HyperPackageManager static init error", e);
        }
    }

    public HyperPackageManager(IHyperPackageManager service) {
        mService = service;
    }

    public void updateParentalControlApps(List<String> list, boolean enable) {
        try {
            mService.updateParentalControlApps(list, enable);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when update parental control apps");
        }
    }

    public void clearParentalControlApps() {
        try {
            mService.clearParentalControlApps();
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when clear parental control apps");
        }
    }

    /**
     * Returns an empty list instead of throwing when the service call fails.
     */
    public List<String> getParentControlAppList(){
        try {
            return mService.getParentControlAppList();
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when get parent control app list");
            return Collections.emptyList();
        }
    }

    public void triggerAppFirstUseDexOpt(String pkgName, boolean status){
        try {
            mService.triggerAppFirstUseDexOpt(pkgName, status);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when notify profile saved");
        }
    }

    /**
     * Returns 0 when the service call fails.
     */
    public long getLastPackageUsageTimeForApp(String pkgName) {
        try {
            return mService.getLastPackageUsageTimeForApp(pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when get last package usage time for app");
            return 0;
        }
    }

    /**
     * Child activities and picture-in-picture windows are skipped; for a top-level activity, the
     * service's flags choose between doing nothing, finishing with RESULT_CANCELED, or launching a
     * check screen.
     */
    public void checkParentalControl(Activity activity, int userId) {
        if (activity == null || activity.getParent() != null) {
            return;
        }
        int mode = activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
        if (mode == WindowConfiguration.WINDOWING_MODE_PINNED) {
            return;
        }
        String pkgName = activity.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, activity.getClass().getName()));
        int result = activityResume(intent);
        // Returns unless both the global bit and the package bit are set; for example, a result of
        // 0b0101 lacks the package bit and stops here.
        if ((result & FLAG_PARENT_CONTROL_ENABLED) == 0 ||
                (result & FLAG_PARENT_CONTROL_PACKAGE_ENABLED) == 0) {
            return;
        }
        // The cancelled bit takes precedence over the passed bit when both are set.
        if ((result & FLAG_PARENT_CONTROL_PACKAGE_CANCELED) != 0) {
            activity.setResult(Activity.RESULT_CANCELED);
            activityFinish(activity);
            return;
        }
        if ((result & FLAG_PARENT_CONTROL_PACKAGE_PASSED) != 0) {
            return;
        }
        // Reached when control is enabled but the package has neither passed nor been cancelled.
        // The activity token is attached to the check intent, which is started with request code
        // -1, so no result comes back to this activity.
        try {
            Intent intentCheck = mService.getCheckParentalIntent(pkgName, null, -1, true, userId, null);
            if (intentCheck != null) {
                intentCheck.putExtra("android.app.extra.PROTECTED_APP_TOKEN", activity.getActivityToken());
                activity.startActivityForResult(intentCheck, -1, null);
            }
        } catch (RemoteException | ActivityNotFoundException e) {
            Slog.e(TAG, "Occur RemoteException when check parental control", e);
        }
    }

    /**
     * Any exception gives 0, which checkParentalControl treats as control being disabled.
     */
    private int activityResume(Intent call) {
        try {
            return mService.activityResume(call);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void addParentalControlPass(String pkgName) {
        // Uses the calling user's id, whereas the one-argument finishParentalControl uses this
        // process's own user id.
        addParentalControlPass(pkgName, UserHandle.getCallingUserId());
    }

    public void addParentalControlPass(String pkgName, int userId) {
        try {
            mService.addParentalControlPassForUser(pkgName, userId);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when add parental control pass for user");
        }
    }

    public void finishParentalControl(String pkgName) {
        finishParentalControl(pkgName, UserHandle.myUserId());
    }

    public void finishParentalControl(String pkgName, int userId) {
        try {
            mService.finishParentalControl(pkgName, userId);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when finish parental control by user");
        }

    }

    /**
     * Calls finish() first. Only if the activity is still not finishing does it invoke the
     * reflected finish(int) with 0, or, when that method was not found, finishAffinity for a
     * top-level activity.
     */
    private void activityFinish(Activity activity) {
        activity.finish();
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (sActivityFinishMethod != null) {
                sActivityFinishMethod.invoke(activity, 0);
            } else {
                if (activity.getParent() == null) {
                    activity.finishAffinity();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " FinishMethod.invoke error ", e);
        }
    }
}

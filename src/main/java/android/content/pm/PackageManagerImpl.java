/*
 * Supplies package-manager hooks that mostly pass values through. The permission controller name
 * is returned as given, the one-time manager name comes from the context's package manager, and
 * optimization mode depends on build flags. A static set of test package names is filled when the
 * class loads.
 */
package android.content.pm;

import android.content.Context;
import android.miui.AppOpsUtils;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;

public class PackageManagerImpl extends PackageManagerStub {

    private static Set<String> sCtsPackage = new HashSet<String>();
    private static final String PKG_AUTH_MANAGER = "com.lbe.security.miui";

    public String getPermissionControllerPackageName(String packageName) {
        return packageName;
    }

    @Override
    public String getOneTimeManagerPackageName(Context context) {
        return context.getPackageManager().getPermissionControllerPackageName();
    }

    public boolean isOptimizationMode() {
        // True only on a non-international build where AppOpsUtils.isXOptMode() returns false.
        return !Build.IS_INTERNATIONAL_BUILD && !AppOpsUtils.isXOptMode();
    }

    static {
        // Fills the fixed set of package names once, when the class is loaded.
        sCtsPackage.add("com.android.cts.usepermission");
        sCtsPackage.add("com.android.cts.permissionapp");
        sCtsPackage.add("android.permission.cts.appthatrequestpermission");
        sCtsPackage.add("android.permission.cts.appthatrequestcustomcamerapermission");
        sCtsPackage.add("android.permission3.cts.usepermission");
        sCtsPackage.add("android.os.cts.autorevokedummyapp");
        sCtsPackage.add("android.os.cts.autorevokeprerapp");
        sCtsPackage.add("android.os.cts.autorevokeqapp");
        sCtsPackage.add("android.os.cts.autorevokerapp");
        sCtsPackage.add("android.permissionui.cts.usepermission");
        sCtsPackage.add("android.virtualdevice.streamedtestapp");
        sCtsPackage.add("android.permissionmultidevice.cts.accessremotedevicecamera");
    }
}

/*
 * Supplies handling for extended app-op codes above 10000: naming them with a prefix, parsing the
 * prefix back, and range validation; most other hooks return fixed values. init loads a
 * package-name list from a resource array, and isSystemApps checks the current process name
 * against it. Before init, or when the resource is missing, the list stays null and isSystemApps
 * returns false.
 */
package android.app;

import android.annotation.IntRange;
import android.content.Context;
import android.miui.R;
import android.os.Process;

import com.android.internal.util.AnnotationValidations;

import java.util.Arrays;
import java.util.List;

public class AppOpsManagerStubImpl extends AppOpsManagerStub {

    private List<String> mSystemAppsPackageNameList;

    public int opToDefaultMode(int op) {
        return AppOpsManagerInjector.opToDefaultMode(op);
    }

    public void validateMiuiOp(int op, long from, long to) {
        // The range check runs only outside 10001..10055. For example, op 10020 skips validation,
        // while op 5 is checked against from and to.
        if (op <= 10000 || op >= 10056) {
            AnnotationValidations.validate(
                    IntRange.class, null, op, "from",
                    from, "to",
                    to);
        }
    }

    public boolean shouldForceCollectNoteForMiuiOp(int op) {
        return false;
    }

    public AppOpsManager.RestrictionBypass opAllowMiuiSystemBypassRestriction(int op) {
        return null;
    }

    /**
     * Codes above 10000 get a prefixed name; for example, 10005 becomes the prefix followed by
     * "10005". Lower codes index the table, and an index past its end yields "Unknown(n)".
     */
    public String getOpName(AppOpInfo[] appOpInfo, int op) {
        if(op > 10000) {
            return "MIUI:" + op;
        }
        return (op < appOpInfo.length) ? appOpInfo[op].name : "Unknown(" + op + ")";
    }

    public String getOpSimpleName(AppOpInfo[] appOpInfo, int op) {
        if(op > 10000) {
            return "MIUIOP(" + op + ")";
        }
        return (op < appOpInfo.length) ? appOpInfo[op].simpleName : "Unknown(" + op + ")";
    }

    public int strOpToMiuiOp(String op) {
        // Reverses getOpName for extended codes by dropping the prefix length and parsing the
        // rest. A non-numeric remainder throws NumberFormatException.
        return Integer.parseInt(op.substring("MIUI:".length()));
    }

    public int opToSwitch(int code) {
        return code;
    }

    public String opToMiuiPermission(int op) {
        return null;
    }

    public String opToMiuiRestriction(int op) {
        return null;
    }

    // determine if MIUI restricts reading stored information.
    public boolean opMiuiRestrictsRead(int op) {
        return false;
    }

    // determine if mode can be reset
    public boolean opAllowsReset(int op) {
        return true;
    }

    public void init(Context context) {
        if (context != null && context.getResources() != null &&
                context.getResources().getStringArray(R.array.appops_system_packages) != null) {
            mSystemAppsPackageNameList = Arrays.asList(
                    context.getResources().getStringArray(
                            R.array.appops_system_packages));
        }
    }

    /**
     * Exact match of the current process name against the loaded list; a secondary process name
     * with a suffix does not match.
     */
    public boolean isSystemApps() {
        if(Process.myProcessName() != null && mSystemAppsPackageNameList != null) {
            return mSystemAppsPackageNameList.contains(Process.myProcessName());
        }
        return false;
    }
}

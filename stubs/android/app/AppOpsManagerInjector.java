package android.app;

/**
 * Stand-in for the vendor framework's app-ops extension (vendor framework, which can't be had): the member that
 * the app-ops impl calls. A stock op keeps the stock default mode; the vendor's own ops (numbered above the
 * stock ones) have no default table here, so their mode is MODE_DEFAULT, which leaves the decision to the
 * op's permission.
 */
public final class AppOpsManagerInjector {
    private AppOpsManagerInjector() {
    }

    public static int opToDefaultMode(int op) {
        if (op >= 0 && op < AppOpsManager._NUM_OP) {
            return AppOpsManager.opToDefaultMode(op);
        }
        return AppOpsManager.MODE_DEFAULT;
    }
}

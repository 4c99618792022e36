package androidx.fragment.app;

/**
 * Stand-in for the vendor UI SDK's fragment helper: empties a fragment manager's back stack. A manager whose
 * state is saved already cannot change; its back stack stays (the state loss is not taken).
 */
public class FragmentHelper {
    private FragmentHelper() {
    }

    public static void cleanBackStackAllowingStateLoss(FragmentManager fm) {
        if (fm == null || fm.getBackStackEntryCount() == 0 || fm.isStateSaved()) {
            return;
        }
        fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}

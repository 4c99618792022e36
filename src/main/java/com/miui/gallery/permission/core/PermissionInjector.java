/*
 * Finds or adds one tagged headless fragment per activity, and that fragment drives the whole
 * check. Its check reads the callback's permissions and either delivers at once or launches the
 * AndroidX multiple-permissions request for the missing names only. The result comes back in
 * onResult, which passes it to deliver. Two fields are shared: mCallback is the newest screen to
 * answer, and a non-null mAsking marks a request still in flight.
 */
package com.miui.gallery.permission.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Runs a screen's runtime permission check: a headless fragment in the activity asks the system for the
 * permissions of {@link PermissionCheckCallback#getRuntimePermissions()} that are not granted yet and hands the
 * outcome back through {@link PermissionCheckCallback#onPermissionsChecked}. When everything is granted already
 * the callback comes at once, without asking. The arguments (e.g. "SHOW_WHEN_LOCKED") stay with the fragment.
 */
public class PermissionInjector {
    private static final String TAG = "PermissionInjector";
    /**
     * The fixed tag lets later calls find the same fragment, so an activity holds at most one.
     */
    private static final String FRAGMENT_TAG = "com.miui.gallery.permission.core.PermissionInjector";

    private PermissionInjector() {
    }

    public static void injectIfNeededIn(Activity activity, PermissionCheckCallback callback, Bundle args) {
        // In any of these cases nothing runs and the callback is never called.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || callback == null) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
        // A reused fragment keeps its first arguments; the args of this call are dropped.
        if (existing instanceof PermissionFragment) {
            ((PermissionFragment) existing).check(callback);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        // The callback lives only in this field, so a fragment the system restores has none and
        // checks nothing until this method hands one in again.
        fragment.mCallback = callback;
        // The commit runs later, and onCreate then starts the check.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        PermissionCheckCallback mCallback;
        private Permission[] mAsking;
        /**
         * AndroidX allows registering only before the fragment is created, which is why it happens
         * in the field initializer.
         */
        private final ActivityResultLauncher<String[]> mLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback != null) {
                check(mCallback);
            }
        }

        void check(PermissionCheckCallback callback) {
            mCallback = callback;
            if (mAsking != null) {
                // A request is running: its result goes to the newest callback.
                return;
            }
            Permission[] permissions = callback.getRuntimePermissions();
            if (permissions == null) {
                // A null list delivers at once, with empty arrays.
                permissions = new Permission[0];
            }
            ArrayList<String> missing = new ArrayList<>();
            for (Permission permission : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission.mName) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission.mName);
                }
            }
            if (missing.isEmpty()) {
                deliver(permissions, null);
            } else {
                DefaultLogger.d(TAG, "request %s", missing);
                // The full list is kept, not just the missing names, so the answer covers every
                // permission.
                mAsking = permissions;
                mLauncher.launch(missing.toArray(new String[0]));
            }
        }

        private void onResult(Map<String, Boolean> granted) {
            Permission[] permissions = mAsking;
            // mAsking is cleared before delivering, so a check started from the callback can
            // launch a new request.
            mAsking = null;
            if (permissions != null && mCallback != null) {
                deliver(permissions, granted);
            }
        }

        private void deliver(Permission[] permissions, Map<String, Boolean> askedResults) {
            int[] results = new int[permissions.length];
            boolean[] grantedByUser = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                String name = permissions[i].mName;
                // The grant state is read again rather than taken from the map. Example: CAMERA
                // was already granted and the user now allows STORAGE; results are both granted,
                // grantedByUser is {false, true}.
                boolean granted = ContextCompat.checkSelfPermission(requireContext(), name) == PackageManager.PERMISSION_GRANTED;
                results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                grantedByUser[i] = granted && askedResults != null && Boolean.TRUE.equals(askedResults.get(name));
            }
            mCallback.onPermissionsChecked(permissions, results, grantedByUser);
        }
    }
}

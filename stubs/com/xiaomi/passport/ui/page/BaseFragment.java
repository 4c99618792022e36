package com.xiaomi.passport.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.accountsdk.utils.AccountLogger;

/**
 * Stand-in for the account SDK's sign-in page base (outside code that no registry serves): the page's statistics
 * (its name and tips go to the account log; the SDK's analytics are not here), toasts, whether its activity is still
 * there, and its full arguments (the activity's extras overlaid with the page's own arguments).
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "PassportPage";

    public StatParams getStatParams() {
        return null;
    }

    public String getLoginTypeStatName() {
        return null;
    }

    public void statClick(int tipRes) {
        StatParams params = getStatParams();
        AccountLogger.log(TAG, "click " + (params == null ? "" : params.pageName) + ": " + getString(tipRes));
    }

    public void setPwdStat(String event, String tip, Integer result) {
        AccountLogger.log(TAG, event + " " + tip + (result == null ? "" : " result " + result));
    }

    public void showToast(String message) {
        if (isActivityAlive()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isActivityAlive() {
        FragmentActivity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public Bundle getFullArguments() {
        Bundle full = new Bundle();
        FragmentActivity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent != null && intent.getExtras() != null) {
            full.putAll(intent.getExtras());
        }
        if (getArguments() != null) {
            full.putAll(getArguments());
        }
        return full;
    }

    /** The page's name and the tip of its browse event. */
    public static class StatParams {
        public final String pageName;
        public final String tip;

        public StatParams(String pageName, String tip) {
            this.pageName = pageName;
            this.tip = tip;
        }
    }
}

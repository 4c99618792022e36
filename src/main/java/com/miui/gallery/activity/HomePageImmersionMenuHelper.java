/*
 * One PopupMenu is held at a time: showImmersionMenu dismisses any open one and anchors a new one
 * with three fixed entries, and dismissImmersionMenu drops it on configuration change and on
 * destroy. checkRedDotFeature works out the settings red dot from DisplayStatusManager and posts
 * the answer to the registered listener through the given handler. Opening settings marks the dot
 * clicked and runs the check again, so the listener hears that the dot is gone.
 */
package com.miui.gallery.activity;

import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.reddot.DisplayStatusManager;
import com.miui.gallery.ui.ImmersionMenuSupport;
import com.miui.gallery.util.ActionURIHandler;
import com.miui.gallery.util.IntentUtil;

/**
 * The home pager's "more" menu: the gallery's own pages (recently deleted, settings, cleaner), shown below the
 * more button for the page that supports it. The listener hears whether an entry carries a red dot (settings
 * carries one while red dots are on and it was not opened).
 */
public class HomePageImmersionMenuHelper {
    /**
     * The key under which DisplayStatusManager records whether the settings red dot was clicked.
     */
    public static final String RED_DOT_SETTING = "setting";

    public interface MenuItemsCheckListener {
        void onMenuItemsChecked(boolean hasRedDot);
    }

    private final FragmentActivity mActivity;
    private final Handler mHandler;
    /**
     * Only one listener is kept; registering another replaces it, and when none is registered
     * checkRedDotFeature posts nothing.
     */
    private MenuItemsCheckListener mCheckListener;
    private PopupMenu mPopupMenu;
    /**
     * The last computed red dot state, overwritten by each check.
     */
    private boolean mHasRedDot;

    public HomePageImmersionMenuHelper(FragmentActivity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public void registerMenuItemsCheckListener(MenuItemsCheckListener listener) {
        mCheckListener = listener;
    }

    public void unregisterMenuItemsCheckListener() {
        mCheckListener = null;
    }

    public boolean isShowSettingInImmerseMenu() {
        return true;
    }

    public void checkRedDotFeature() {
        mHasRedDot = DisplayStatusManager.isRedDotEnabled()
                && !DisplayStatusManager.isRedDotClicked(RED_DOT_SETTING);
        if (mCheckListener != null) {
            // The listener and the state are copied into finals before posting, so a later
            // unregister or re-check does not change what this posted callback delivers.
            final MenuItemsCheckListener listener = mCheckListener;
            final boolean hasRedDot = mHasRedDot;
            mHandler.post(() -> listener.onMenuItemsChecked(hasRedDot));
        }
    }

    public void showImmersionMenu(View anchor, ImmersionMenuSupport page) {
        // Dismisses a menu that is still open, so only one popup exists at a time.
        dismissImmersionMenu();
        mPopupMenu = new PopupMenu(mActivity, anchor);
        Menu menu = mPopupMenu.getMenu();
        // Orders 0, 1 and 2 keep recently deleted, settings and cleaner in that sequence.
        menu.add(Menu.NONE, R.id.action_recently_deleted, 0, R.string.recently_deleted);
        menu.add(Menu.NONE, R.id.action_setting, 1, R.string.action_settings);
        menu.add(Menu.NONE, R.id.action_cleaner, 2, R.string.cleaner_title);
        mPopupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_cleaner) {
                ActionURIHandler.handleUri(mActivity, GalleryContract.Common.URI_CLEANER_PAGE);
            } else if (id == R.id.action_recently_deleted) {
                IntentUtil.gotoTrashBin(mActivity, "HomePageImmersionMenu", null);
            } else if (id == R.id.action_setting) {
                // The dot is marked clicked before the check runs, so the re-check computes false.
                DisplayStatusManager.setRedDotClicked(RED_DOT_SETTING);
                IntentUtil.enterGallerySetting(mActivity);
                checkRedDotFeature();
            }
            // Every click returns true, which tells PopupMenu that the item was handled.
            return true;
        });
        mPopupMenu.show();
    }

    public void dismissImmersionMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    public void onConfigurationChange() {
        dismissImmersionMenu();
    }

    public void onActivityDestroy() {
        dismissImmersionMenu();
        // Removes every pending callback and message on the handler, not only the helper's posts,
        // so no listener callback arrives after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}

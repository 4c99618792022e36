package miui.gallery.support.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import miuix.appcompat.app.ActionBar;

/**
 * Stand-in for the gallery support library's action bar helpers: they work on the vendor action bar stand-in.
 */
public class ActionBarCompat {

    private ActionBarCompat() {
    }

    /** Whether the action bar may expand and collapse with the content. */
    /** Whether the bar can blur what lies under it: the stand-in's bar cannot. */
    public static boolean isSupportBlur(ActionBar actionBar) {
        return false;
    }

    public static void setResizable(ActionBar actionBar, boolean resizable) {
        if (actionBar != null) {
            actionBar.setResizable(resizable);
        }
    }

    /** The expand state (0 collapsed, 1 expanded) of the bar of a fragment of the vendor UI SDK. */
    public static void setExpandState(miuix.appcompat.app.Fragment fragment, int state) {
        if (fragment != null && fragment.getActionBar() != null) {
            fragment.getActionBar().setExpandState(state);
        }
    }

    /** Whether the bar of a fragment of the vendor UI SDK may expand and collapse with the content. */
    public static void setResizable(miuix.appcompat.app.Fragment fragment, boolean resizable) {
        if (fragment != null) {
            setResizable(fragment.getActionBar(), resizable);
        }
    }

    /** Inflates the layout as the action bar's only end view (no start view) and returns it. */
    public static View setCustomEndViewOnly(ActionBar actionBar, Context context, int layoutRes) {
        if (actionBar == null || context == null) {
            return null;
        }
        View endView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        actionBar.setStartView(null);
        actionBar.setEndView(endView);
        return endView;
    }
}

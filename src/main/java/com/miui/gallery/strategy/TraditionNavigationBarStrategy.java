/*
 * Decides per activity whether the navigation bar is laid out translucent over the content or
 * shown opaque, matching the activity's simple class name against two static name lists.
 * setNavigationBarColor does nothing in multi-window mode and goes straight to translucency when
 * the caller asks for it. Otherwise it checks preconditions and classifies the activity with
 * checkActivityStatus. Names in translucentActivity get translucency, names in activitys only have
 * the flag cleared, and all other activities have the flag cleared and the bar painted with a day
 * or night color.
 */
package com.miui.gallery.strategy;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.WindowManager;

import com.miui.gallery.R;
import com.miui.gallery.compat.view.WindowCompat;

import java.util.ArrayList;
import java.util.Arrays;

import miuix.core.util.MiuixUIUtils;

public class TraditionNavigationBarStrategy implements IStrategy.INavigationBarStrategy {

    /**
     * Activities whose translucent navigation flag is cleared without recoloring the navigation bar
     */
    public static final ArrayList<String> activitys = new ArrayList<>(Arrays.asList(new String[]{"PhotoSlimActivity", "CleanerActivity", "PicToPdfPreviewActivity", "JourneyDetailActivity", "GetInviteUserInfoActivity", "PhotoDetailActivity", "TextEditActivity", "CustomWidgetEditorActivity", "PeopleAndGroupActivity", "InternalPhotoPageActivity", "StoryDetailActivity"}));

    /**
     * Activity that needs to be displayed full screen
     */
    public static final ArrayList<String> translucentActivity = new ArrayList<>(Arrays.asList(new String[]{"AddToAlbumPageActivity"}));


    @Override
    public void setNavigationBarColor(Activity activity, boolean isTransparent) {
        // Do nothing if it is in multi-window mode.
        if (MiuixUIUtils.isInMultiWindowMode(activity)) {
            return;
        }
        // If isTransparent is true, bottom full screen
        if (isTransparent) {
            // Adding the flag is enough here, and no color is set; the two handle methods below
            // clear this same flag again on a later opaque call.
            applyTranslucentBehavior(activity);
            return;
        }
        // If the activity is null or either list has been emptied, the bar is left exactly as it
        // was.
        if (!checkPreconditions(activity)) {
            return;
        }
        // Index 0 tells whether the name is in activitys and index 1 whether it is in
        // translucentActivity.
        boolean[] activityStatus = checkActivityStatus(activity);
        boolean isTarget = activityStatus[0];
        boolean isTranslucent = activityStatus[1];

        // Translucency is tested first, so a name placed in both lists would be treated as
        // translucent.
        if (isTranslucent) {
            applyTranslucentBehavior(activity);
        } else if (!isTarget) {
            handleNonTargetActivity(activity);
        } else {
            handleTargetActivity(activity);
        }
    }

    /**
     * Set bottom fullscreen
     */
    public final void applyTranslucentBehavior(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * @return true: Qualified, false: unqualified
     */
    public final boolean checkPreconditions(Activity activity) {
        // Both lists are public and mutable, so they are rechecked on every call rather than
        // assumed non-empty.
        return activitys != null && !activitys.isEmpty() && activity != null && translucentActivity != null && !translucentActivity.isEmpty();
    }

    public final boolean[] checkActivityStatus(Activity activity) {
        // The simple name drops the package, so matching is by short class name only; a subclass
        // with another name does not match.
        String activityName = activity.getClass().getSimpleName();
        return new boolean[]{activitys.contains(activityName), translucentActivity.contains(activityName)};
    }

    /**
     * Non-target Activity non-bottom full-screen display
     */
    public final void handleNonTargetActivity(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (activity.getResources() == null || activity.getResources().getConfiguration() == null) {
            return;
        }
        // Clearing the flag first makes the color set below visible instead of content drawing
        // under the bar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        boolean isNightMode = isNightMode(activity);
        int bgColor = activity.getResources().getColor(R.color.app_background_light, null);
        // Night mode always gets pure black, and day mode gets the app_background_light resource.
        WindowCompat.setNavigationBarColor(activity.getWindow(), isNightMode ? Color.BLACK : bgColor);
    }

    /**
     * @return true: night mode, false: day mode
     */
    public final boolean isNightMode(Activity activity) {
        // Only the night bits of uiMode are compared, so NIGHT_NO or an undefined night setting
        // both count as day.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void handleTargetActivity(Activity activity) {
        // Listed activities keep whatever bar color they set themselves; only the translucency is
        // removed.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

}

/*
 * Adjusts phone window appearance: it keeps a light navigation bar extra flag in step with a white
 * bar color, zeroes the dim amount for some activities, and picks the navigation bar color.
 * isBlackNavigationBar forces black for listed activity components first, then hands off to
 * modifyNavigationBarColorIfNeeded, which reads the force-dark helper's dark mode state. The two
 * static sets are filled once in the static block and only read afterwards.
 */
package com.android.internal.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.ArraySet;
import android.util.Slog;
import android.view.ForceDarkHelperStub;
import android.view.KeyEvent;

public class PhoneWindowStubImpl extends PhoneWindowStub {
    public static final String TAG = "PhoneWindowStubImpl";

    // Activities whose navigation bar is always black
    private static final ArraySet<String> BLACK_NAVIGATIONBAR_COLOR = new ArraySet<>();

    // packages whose navigation bar color follows the system dark mode
    private static final ArraySet<String> NOT_MODIFY_BLACK_NAVIGATIONBAR_COLOR;

    static {
        // Entries are flattened component names, package and class joined by a slash, to match the
        // activity intent's component.
        BLACK_NAVIGATIONBAR_COLOR.add("com.miHoYo.Yuanshen/com.miHoYo.GetMobileInfo.MainActivity");
        BLACK_NAVIGATIONBAR_COLOR.add("com.miHoYo.ys.mi/com.miHoYo.GetMobileInfo.MainActivity");

        NOT_MODIFY_BLACK_NAVIGATIONBAR_COLOR = new ArraySet<>();
        // Entries here are bare package names, matched against the context's package name.
        NOT_MODIFY_BLACK_NAVIGATIONBAR_COLOR.add("com.valvesoftware.android.steam.community");
    }

    /**
     * Only exact white counts as light, so any other color clears the flag; the flag is changed
     * only when its state differs.
     */
    public void onNavigationBarColorChange(PhoneWindow win) {
        // Extra flag 0x00100000 marks a light navigation bar
        if (win.getNavigationBarColor() == Color.WHITE) {
            if ((win.getAttributes().extraFlags & 0x00100000) == 0) {
                win.addExtraFlags(0x00100000);
            }
        } else {
            if ((win.getAttributes().extraFlags & 0x00100000) != 0) {
                win.clearExtraFlags(0x00100000);
            }
        }
    }

    /**
     * Non-activity contexts and activities with a null intent skip the flag check and read index 0
     * of the typed array, with 0.5 used when it is absent.
     */
    float getDimAmount(Context context, TypedArray a) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            Intent intent  = activity.getIntent();
            if (intent != null) {
                // Miui flag 4 disables the background dim
                if ((intent.getMiuiFlags() & 4) != 0) {
                    return 0;
                }
            }
        }
        // default dim amount is 0.5
        return a.getFloat(0, 0.5f);
    }

    public boolean interceptMenuOnXLagerScreen(KeyEvent event) {
        // Returns true for every key code except menu.
        return event.getKeyCode() != KeyEvent.KEYCODE_MENU;
    }

    /** Returns the color to use as NavigationBarColor **/
    public int isBlackNavigationBar(Context context, int color) {

        // The black list is checked before any dark mode adjustment, so a listed activity gets
        // black even when dark mode would turn black into white.
        if (context != null && (context instanceof Activity)) {
            Activity activity = ((Activity) context);
            Intent intent = activity.getIntent();
            if (intent != null && (intent.getComponent() != null)) {
                if (BLACK_NAVIGATIONBAR_COLOR.contains(intent.getComponent().flattenToString())) {
                    return Color.BLACK;
                }
            }
        }

        return modifyNavigationBarColorIfNeeded(context, color);
    }

    private int modifyNavigationBarColorIfNeeded(Context context, int navigationBarColor) {

        // Packages in this set ignore the requested color: black in dark mode, white otherwise.
        if (context != null && (NOT_MODIFY_BLACK_NAVIGATIONBAR_COLOR.contains(context.getPackageName()))) {
          return ForceDarkHelperStub.getInstance().isDarkModeEnabled() ? Color.BLACK : Color.WHITE;
        }

        int finalNavigationColor = navigationBarColor;
        if (ForceDarkHelperStub.getInstance().isDarkModeEnabled()) {
            // Example: black with dark mode on and both helper flags false becomes white; any
            // other color passes through unchanged.
            if (!ForceDarkHelperStub.getInstance().isForceDarkOrigin() &&
                    !ForceDarkHelperStub.getInstance().isAppDarkModeEnable() &&
                    navigationBarColor == Color.BLACK) {
                finalNavigationColor = Color.WHITE;
                Slog.v(TAG, "modifyNavigationBarColor from " +
                        navigationBarColor + " to " + finalNavigationColor);
            }
        }
        return finalNavigationColor;
    }

}

package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.miui.gallery.GalleryApp;

/**
 * Haptic feedback of the gallery's gestures. A device with a linear motor (a vibrator with amplitude control)
 * plays the named effect; the pages turn the views' own haptic feedback off there. The effects are the platform's
 * haptic feedback constants; where a caller names a second effect, that one is played when the first is refused.
 */
public class LinearMotorHelper {
    public static final int HAPTIC_TAP_LIGHT = HapticFeedbackConstants.CLOCK_TICK;
    public static final int HAPTIC_TAP_NORMAL = HapticFeedbackConstants.VIRTUAL_KEY;
    public static final int HAPTIC_LONG_PRESS = HapticFeedbackConstants.LONG_PRESS;
    public static final int HAPTIC_MESH_LIGHT = HapticFeedbackConstants.TEXT_HANDLE_MOVE;
    public static final int HAPTIC_MESH_NORMAL = HapticFeedbackConstants.SEGMENT_TICK;
    public static final int HAPTIC_GEAR_LIGHT = HapticFeedbackConstants.SEGMENT_FREQUENT_TICK;
    public static final int HAPTIC_BUTTON_MIDDLE = HapticFeedbackConstants.KEYBOARD_TAP;
    public static final int HAPTIC_BOUNDARY_TIME = HapticFeedbackConstants.GESTURE_THRESHOLD_ACTIVATE;
    public static final int HAPTIC_BOUNDARY_SPATIAL = HapticFeedbackConstants.GESTURE_THRESHOLD_DEACTIVATE;

    /** Whether the device has a linear motor; the parameter is unused. */
    public static final LazyValue<Void, Boolean> LINEAR_MOTOR_SUPPORTED = new LazyValue<Void, Boolean>() {
        @Override
        public Boolean onInit(Void unused) {
            Context context = GalleryApp.sGetAndroidContext();
            Vibrator vibrator = context == null ? null : context.getSystemService(Vibrator.class);
            return vibrator != null && vibrator.hasVibrator() && vibrator.hasAmplitudeControl();
        }
    };

    private LinearMotorHelper() {
    }

    public static boolean performHapticFeedback(View view, int effect) {
        return view != null && LINEAR_MOTOR_SUPPORTED.get(null)
                && view.performHapticFeedback(effect, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }

    public static boolean performHapticFeedback(View view, int effect, int fallbackEffect) {
        return performHapticFeedback(view, effect) || performHapticFeedback(view, fallbackEffect);
    }

    /** On the window of an activity; another context has no view to play it on. */
    public static boolean performHapticFeedback(Context context, int effect) {
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            return performHapticFeedback(((Activity) context).getWindow().getDecorView(), effect);
        }
        return false;
    }

    public static boolean performHapticFeedback(Context context, int effect, int fallbackEffect) {
        return performHapticFeedback(context, effect) || performHapticFeedback(context, fallbackEffect);
    }
}

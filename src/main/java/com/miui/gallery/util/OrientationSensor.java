package com.miui.gallery.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * The device's orientation from the orientation sensor, as a screen orientation (ActivityInfo's); unspecified
 * until the sensor reports a tilt. Written from its callers (PhotoPageOrientationManagerWhenPicker).
 */
public class OrientationSensor extends OrientationEventListener {
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OrientationSensor(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int angle) {
        if (angle == ORIENTATION_UNKNOWN) {
            return;
        }
        if (angle >= 315 || angle < 45) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (angle < 135) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (angle < 225) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public int getOrientation() {
        return mOrientation;
    }
}

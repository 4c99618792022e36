/*
 * Turns raw device tilt angles from the sensor into a screen-relative rotation of 0, 90, 180 or
 * 270 degrees and passes it to an OrientationCallback. Each sensor event is snapped to a multiple
 * of 90, with hysteresis against the last snapped angle. The result is added to the current
 * display rotation and reported, even when it has not changed. The listener starts paused; resume
 * enables the sensor and pause stops it.
 */
package us.renbenix.edit.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

public class OrientationListener extends OrientationEventListener {
    private Activity activity = null;
    private OrientationCallback callback;
    private static final int MIN_ANGLE_CHANGE = 20;
    private int lastRawAngle = -1;
    private int orientation = 0;
    private boolean paused = true;


    private int getDisplayRotation(Activity activity){
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    public void pause(){
        paused = true;
        super.disable();
    }

    public OrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        // The context must be an Activity, because the display rotation is read from its window
        // manager; any other context fails this cast.
        activity = (Activity)context;
    }

    public void resume(){
        super.enable();
        paused = false;
    }

    public void setCallback(OrientationCallback callback){
        this.callback = callback;
    }

    /**
     * Keeps the previous angle until the circular distance reaches 65 degrees, then rounds to the
     * nearest multiple of 90. For example, from 0, a reading of 50 or 300 (distance 60) stays 0,
     * while 70 becomes 90. With no previous angle, 350 rounds to 360 and wraps to 0.
     */
    private int snapAngle(int curRawAngle, int lastRawAngle){
        do{
            if(lastRawAngle == -1)
                break;

            int diff = Math.abs(curRawAngle - lastRawAngle);
            int distance = Math.min(diff, 360 - diff);

            if(distance >= MIN_ANGLE_CHANGE + 45)
                break;

            // small changes keep the previous angle
            return lastRawAngle;
        }
        while(false);

        // round curRawAngle to nearest 90
        int left = (curRawAngle + 45)/90 * 90;
        return left % 360;
    }



    @Override
    public void  onOrientationChanged(int curRawAngle){
        // -1 means the sensor cannot tell the orientation, for example when the device lies flat.
        if(curRawAngle == -1 || paused)
            return;

        lastRawAngle = snapAngle(curRawAngle, lastRawAngle);
        int rotation = (lastRawAngle + getDisplayRotation(activity)) % 360;
        if(orientation != rotation){
            orientation = rotation;
        }
        if(callback != null)
            callback.onRotationChanged(orientation);
    }
}

/*
 * Lets OrientationListener report each computed rotation, in degrees, to a listener.
 */
package us.renbenix.edit.sdk.core.utils;

public interface OrientationCallback {
    public void onRotationChanged(int rotation);
}

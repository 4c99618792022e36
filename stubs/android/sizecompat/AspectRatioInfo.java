package android.sizecompat;

/**
 * Stand-in for the vendor framework's aspect ratio entry of an app in size compat mode (vendor framework, which
 * can't be had); the callers here only look up whether a package has one.
 */
public class AspectRatioInfo {
    public AspectRatioInfo() {
    }
}

package miuix.navigator;

/**
 * Stand-in for the resource class of the vendor UI SDK's navigator library: its resources are linked into the
 * app's resource table (res/values/home.xml), as a library's R is.
 */
public final class R {
    private R() {
    }

    public static final class dimen extends generated.resources.R.dimen {
    }
}

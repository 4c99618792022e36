package miuix.hybrid;

/**
 * Stand-in for the resource class of the vendor UI SDK's cell-template library: the area ids that its templates key
 * their layout params by are linked into the app's resource table (res/values/pick.xml), as a library's R is.
 */
public final class R {
    private R() {
    }

    public static final class id extends generated.resources.R.id {
    }
}

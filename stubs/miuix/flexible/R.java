package miuix.flexible;

/**
 * Stand-in for the resource class of the vendor UI SDK's cell-template library: the cell layout's attributes are
 * linked into the app's resource table (res/values/pick.xml), as a library's R is.
 */
public final class R {
    private R() {
    }

    public static final class styleable extends generated.resources.R.styleable {
    }
}

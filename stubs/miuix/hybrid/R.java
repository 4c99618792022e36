package miuix.hybrid;

/**
 * Stand-in for the resource class of the vendor UI SDK's cell-template library: the area ids that its templates key
 * their layout params by are linked into the app's resource table (res/values/pick.xml), as a library's R is; so are
 * its relative-time plurals (res/values/libs_hybrid.xml), whose ids the OZO audio client uses as its event ids.
 */
public final class R {
    private R() {
    }

    public static final class id extends generated.resources.R.id {
    }

    public static final class plurals extends generated.resources.R.plurals {
    }
}

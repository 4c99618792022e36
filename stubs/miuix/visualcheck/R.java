package miuix.visualcheck;

/**
 * Stand-in for the resource class of the vendor UI SDK's visual-check library: its BorderLayout attributes are
 * linked into the app's resource table (res/values/ai.xml), as a library's R is.
 */
public final class R {
    private R() {
    }

    public static final class styleable extends generated.resources.R.styleable {
    }
}

package miuix.preference;

/**
 * Stand-in for the resource class of the vendor UI SDK's preference library: its resources (the text button
 * preference's attributes, style and colours) are linked into the app's resource table
 * (res/values/libs_miuix_preference.xml), as a library's R is.
 */
public final class R {
    private R() {
    }

    public static final class attr extends generated.resources.R.attr {
    }

    public static final class color extends generated.resources.R.color {
    }

    public static final class style extends generated.resources.R.style {
    }

    public static final class styleable extends generated.resources.R.styleable {
    }
}

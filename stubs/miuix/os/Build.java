// Stand-in for the vendor UI SDK's miuix.os.Build (no registry serves it): device-form flags, read from
// the vendor's system properties; a plain device is neither foldable nor a flip.
package miuix.os;

public class Build {
    public static final boolean IS_FOLDABLE = "2".equals(prop("persist.sys.muiltdisplay_type"));
    public static final boolean IS_FLIP = "1".equals(prop("ro.config.device_type_flip"));

    private static String prop(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}

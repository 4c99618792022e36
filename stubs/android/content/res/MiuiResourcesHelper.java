package android.content.res;

/**
 * Stand-in for the vendor framework's resources helper android.content.res.MiuiResourcesHelper (vendor framework,
 * which can't be had): the member that the icon code calls. Resources are preloaded only inside the zygote,
 * which this process is not.
 */
public final class MiuiResourcesHelper {
    private MiuiResourcesHelper() {
    }

    public static boolean isPreloading() {
        return false;
    }
}

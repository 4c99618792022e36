package miui.securityspace;

/**
 * Stand-in for the vendor SDK's XSpace helpers miui.securityspace.XSpaceUtils (vendor framework, which can't be
 * had): a path lies in the XSpace's external storage when it is under the XSpace user's emulated storage.
 */
public final class XSpaceUtils {
    private static final String XSPACE_EXTERNAL_ROOT = "/storage/emulated/" + XSpaceUserHandle.XSPACE_USER_ID;

    private XSpaceUtils() {
    }

    public static boolean isXSpaceExternalPath(String path) {
        return path != null && (path.equals(XSPACE_EXTERNAL_ROOT) || path.startsWith(XSPACE_EXTERNAL_ROOT + "/"));
    }
}

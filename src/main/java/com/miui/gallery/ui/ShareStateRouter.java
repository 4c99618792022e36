package com.miui.gallery.ui;

import android.content.Context;
import android.content.Intent;

import com.miui.gallery.ConstantString;
import com.miui.gallery.util.BaseBuildUtil;

/**
 * The states of the device that the share pages route a share by, each read with a context. Written from its
 * callers.
 */
public class ShareStateRouter {
    private static final String NEARBY_PACKAGE = "com.google.android.gms";

    public interface State {
        boolean get(Context context);
    }

    /**
     * A nearby (device to device) share goes on through Google Play services' nearby sharing: an international build
     * whose device has that share sheet.
     */
    public static final State SHOULD_UPGRADE_NEARBY_SHARE = context -> {
        if (context == null || !BaseBuildUtil.isInternational()) {
            return false;
        }
        Intent intent = new Intent().setClassName(NEARBY_PACKAGE, ConstantString.SHARE_COMPONENTS.get(NEARBY_PACKAGE));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    };

    private ShareStateRouter() {
    }
}

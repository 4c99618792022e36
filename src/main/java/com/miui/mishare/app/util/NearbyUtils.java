/*
 * Builds a share intent aimed at one package. One file goes as ACTION_SEND with a single stream,
 * and several go as ACTION_SEND_MULTIPLE with a stream list. Either way the intent carries a
 * wildcard type, clip data built from the same list, read grants and the new-task flag.
 */
package com.miui.mishare.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Hands the files to the platform's nearby sharing (Google Play services' share target) on international builds. */
public class NearbyUtils {
    public static final String NEARBY_PACKAGE = "com.google.android.gms";

    public static Intent getShareIntent(Context context, List<Uri> files) {
        Intent intent;
        // An empty list falls to the multiple branch and sends an empty stream list.
        if (files.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(files));
        }
        intent.setType("*/*");
        intent.setClipData(MiShareFileUtil.getClipData(files));
        intent.setPackage(NEARBY_PACKAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

package com.miui.mishare.app.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;

import java.util.List;

/** File helpers of the share view: the files of a send task travel to the share service as one ClipData. */
public class MiShareFileUtil {

    /** All the uris as the items of one ClipData, in order; null when there are none. */
    public static ClipData getClipData(List<Uri> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        ClipData clipData = new ClipData(new ClipDescription("mishare", new String[]{ClipDescription.MIMETYPE_TEXT_URILIST}),
                new ClipData.Item(files.get(0)));
        for (int i = 1; i < files.size(); i++) {
            clipData.addItem(new ClipData.Item(files.get(i)));
        }
        return clipData;
    }
}

package com.miui.gallery.ui.share;

import android.net.Uri;
import android.os.Parcelable;

/**
 * An item that must be made ready before it is shared or picked: from its source uri, through steps (download,
 * convert, render) that each leave a uri, to the prepared uri. The flags hold the steps still to run; a step that
 * is done clears its bit. Written from its implementers and callers.
 */
public interface PrepareItem extends Parcelable {
    Uri getSrcUri();

    /** The uri when all steps are done; null before. */
    Uri getPreparedUri();

    /** The uri that the last finished step left; before the first, null or (as MultiFuncItem) the source uri. */
    Uri getPreparedUriInLastStep();

    /** The steps still to run, one bit each. */
    int getFlags();

    /** All steps are done: the item is at this uri. */
    void onPrepared(Uri uri);

    /** The step with this flag is done and left the item at this uri. */
    void onStepPrepared(Uri uri, int flag);
}

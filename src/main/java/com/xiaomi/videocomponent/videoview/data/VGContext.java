package com.xiaomi.videocomponent.videoview.data;

import com.xiaomi.videocomponent.framework.utils.IVideoGalleryContract;

/**
 * The video component's link to its host: the gallery's contract, which the host sets once and the component
 * reads when it reports a stream it cannot play. Written from its callers (VideoPlayManager).
 */
public class VGContext {
    private static volatile IVideoGalleryContract sContract;

    private VGContext() {
    }

    public static void setContract(IVideoGalleryContract contract) {
        sContract = contract;
    }

    /** The host's contract, null until the host sets one. */
    public static IVideoGalleryContract getContract() {
        return sContract;
    }
}

/*
 * Lets a screen say whether it supports tap sharing (off by default) and supply the data to share.
 */
package com.miui.gallery.share.tapshare;

public interface TapShareListener {

    default boolean isSupportTapShare() {
        return false;
    }

    TapShareData getTapShareData();
}

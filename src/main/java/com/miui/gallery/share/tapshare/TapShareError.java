/*
 * Reasons a tap-share send is refused, each pairing a numeric code from 3001 to 3014 with a short
 * message. When a check fails, the wrapper passes both values to the share handler's cancelSend,
 * so the handler receives both the code and the text.
 */
package com.miui.gallery.share.tapshare;

public enum TapShareError {
    CONTEXT_NULL(3001, "context is null"),
    GALLERY_IN_BACKGROUND(3002, "gallery in background"),
    ENTERPRISE_ROM_NOT_SUPPORT(3003, "enterprise rom not support share"),
    WINDOW_NOT_SUPPORT(3004, "MultiWindow or SmallWindow or FlipTinyScreen"),
    VIRTUAL_SCREEN(3005, "virtual screen"),

    ACTIVITY_NOT_SUPPORT(3006, "activity not support"),

    FILE_NOT_SELECTED(3007, "file not selected"),
    FILE_SIZE_OVER_MAX(3008, "uri size > 300"),

    USER_CANCEL_PREPARE(3009, "user cancel prepare"),

    NETWORK_NOT_SUPPORT(3010, "network not support"),
    DOWNLOAD_ORIGIN_FAIL(3011, "download file fail"),

    ALL_FILES_DURING_PROCESSING(3012, "all files during processing"),
    IS_DURING_PREPARE(3013, "file is during share prepare"),
    FILES_NEED_DOWNLOAD(3014, "files need download, please tap share after download complete");

    /**
     * Package-private, so they are read only inside the tapshare package, such as in the wrapper's
     * cancelSend.
     */
    final int errorCode;
    final String errorMsg;

    TapShareError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}

package com.miui.gallery.ui.share;

/**
 * An item that the share sheet prepares (a media file with what it takes to send it). Only the type that
 * share.tapshare.TapShareData holds is here; the sharing part brings its members.
 */
public class MultiFuncItem {
}

/*
 * A three-state FFmpeg support flag with the values UNKNOW, SUPPORT and UNSUPPORT.
 */
package com.miui.gallery.glide.util;

public enum FFmpegSupportType {
    UNKNOW, SUPPORT, UNSUPPORT;
}

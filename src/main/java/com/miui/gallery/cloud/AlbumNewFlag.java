/*
 * Package-private mutable holder for two long flags, both starting at zero.
 */
package com.miui.gallery.cloud;

final class AlbumNewFlag {
    long newImageFlag = 0;
    long newUserFlag = 0;
}

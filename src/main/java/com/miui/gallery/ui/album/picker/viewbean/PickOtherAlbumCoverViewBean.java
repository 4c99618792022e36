package com.miui.gallery.ui.album.picker.viewbean;

import com.miui.gallery.ui.album.main.viewbean.OtherAlbumGridCoverViewBean;

/**
 * The "other albums" entry of a picker's album list: the other albums' bean, shown in the picker's single-cover
 * cell with the first of its covers.
 */
public class PickOtherAlbumCoverViewBean extends OtherAlbumGridCoverViewBean {
}

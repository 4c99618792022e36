package com.miui.gallery.share;

/** Hears that the delete mark of a sharer in the share page's grid was tapped, with the sharer's account id. */
public interface SharerOnItemDeleteClickListener {
    void onItemDeleteClick(String userId);
}

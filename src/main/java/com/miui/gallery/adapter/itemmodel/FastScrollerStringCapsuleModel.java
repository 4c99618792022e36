package com.miui.gallery.adapter.itemmodel;

import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleContentProvider;

/**
 * The text that the fast scroller's capsule shows for a position (a date, an age). One instance is reused for
 * every position.
 */
public class FastScrollerStringCapsuleModel implements FastScrollerCapsuleContentProvider<String> {
    private String mContent;

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}

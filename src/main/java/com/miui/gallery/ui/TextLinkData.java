package com.miui.gallery.ui;

import android.graphics.drawable.Drawable;
import android.text.style.ClickableSpan;

import com.miui.gallery.base.syncstate.SyncStatus;

/**
 * What a sync text line shows: the description, its action (one, or a left and a right one), the status icon, the
 * download or sync status it stands for and the click span of the action.
 */
public class TextLinkData {
    public final CharSequence desc;
    public final CharSequence actionText;
    public final CharSequence actionLeftText;
    public final CharSequence actionRightText;
    public final Drawable statusDrawable;
    public final int downloadStatus;
    public final SyncStatus syncStatus;
    public final ClickableSpan listener;

    public TextLinkData(CharSequence desc, CharSequence actionText, Drawable statusDrawable, int downloadStatus,
            SyncStatus syncStatus, ClickableSpan listener) {
        this(desc, actionText, null, null, statusDrawable, downloadStatus, syncStatus, listener);
    }

    public TextLinkData(CharSequence desc, CharSequence actionText, CharSequence actionLeftText,
            CharSequence actionRightText, Drawable statusDrawable, int downloadStatus, SyncStatus syncStatus,
            ClickableSpan listener) {
        this.desc = desc;
        this.actionText = actionText;
        this.actionLeftText = actionLeftText;
        this.actionRightText = actionRightText;
        this.statusDrawable = statusDrawable;
        this.downloadStatus = downloadStatus;
        this.syncStatus = syncStatus;
        this.listener = listener;
    }
}

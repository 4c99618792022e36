package com.miui.gallery.ui.photoPage.ocr.view;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The editor over the text selected in a photo (copy, select all, extract, share, search, call, link, e-mail,
 * translate), anchored on the guide view. Its two forms are {@link EditorCustomization} (a popup window) and
 * {@link EditorMIUIX} (a floating action mode). The actions that need the selection's owner (select all, copy,
 * extract, share) go to its {@link OnEditCallback}; the others go to the apps that take them. Written from its
 * subclasses and {@link GuideView}.
 */
public abstract class OCREditor {
    private static final String TAG = "OCREditor";

    /** What the guide view does for the editor's actions. */
    public interface OnEditCallback {
        /** Selects all the recognised lines and shows the editor on them. */
        void onSelectAll();

        /** Copies the selected text. */
        void onCopy(String text);

        /** Opens the selected text (or all the text when nothing is selected) in the text editor page. */
        void onExtract(String text);

        /** Shares the selected text. */
        void onShare(String text);
    }

    public final View mAnchorView;
    public final OnEditCallback mOnEditCallback;
    public String mSelectedText;

    public OCREditor(View anchorView, OnEditCallback onEditCallback) {
        mAnchorView = anchorView;
        mOnEditCallback = onEditCallback;
    }

    public abstract boolean isShow();

    /** Shows the editor over the rect (screen coordinates) for the selection's type (first) and text (second). */
    public void show(RectF rectF, Pair<Integer, String> result) {
    }

    public abstract boolean hide();

    public void doOnSearch() {
        DefaultLogger.d(TAG, "doOnSearch");
    }

    public void doOnCall() {
        DefaultLogger.d(TAG, "doOnCall");
    }

    public void doOnClickEmail() {
        DefaultLogger.d(TAG, "doOnClickEmail");
    }

    public void doOnTranslation(int topOffsetX, int topOffsetY) {
        DefaultLogger.d(TAG, "doOnTranslation");
    }

    /** A link's text opens in the browser (a scheme is added when it has none). */
    public void doOnClickLink() {
        hide();
        if (TextUtils.isEmpty(mSelectedText) || mAnchorView == null) {
            return;
        }
        String link = mSelectedText.trim();
        if (!link.contains("://")) {
            link = "http://" + link;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAnchorView.getContext().startActivity(intent);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "doOnClickLink Error e = " + e.getMessage());
        }
    }

    public void doOnCopy() {
        hide();
        if (mOnEditCallback != null) {
            mOnEditCallback.onCopy(mSelectedText);
        }
    }

    public void doOnSelectAll() {
        hide();
        if (mOnEditCallback != null) {
            mOnEditCallback.onSelectAll();
        }
    }

    public void doOnExtract() {
        hide();
        if (mOnEditCallback != null) {
            mOnEditCallback.onExtract(mSelectedText);
        }
    }

    public void doOnShare() {
        hide();
        if (mOnEditCallback != null) {
            mOnEditCallback.onShare(mSelectedText);
        }
    }
}

/*
 * Base for the segment action menu. build picks one of two implementations, and the doOn* methods
 * pass user actions to the OnEditCallback. Subclasses own how the menu is shown and hidden, and
 * they call the doOn* methods from their click handlers.
 */
package com.miui.gallery.ui.photoPage.imagesegment.view;

import android.graphics.RectF;
import android.view.View;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.BaseDataItem;

import miuix.smartaction.SmartActionHelper;

public abstract class SegmentEditor {
    public BaseDataItem mDataItem;

    public OnEditCallback mOnEditCallback;

    public View mAnchorView;

    public SegmentEditor(View mAnchorView, OnEditCallback mOnEditCallback) {
        this.mAnchorView = mAnchorView;
        this.mOnEditCallback = mOnEditCallback;
    }

    /**
     * 判断是否支持SmartAction
     * Support use SegmentEditorMIUIX
     * Unsupported use SegmentCustomization
     */
    public static SegmentEditor build(View view, OnEditCallback callback) {
        SegmentEditor editor;
        if (SmartActionHelper.isSupportSmartAction(GalleryApp.sGetAndroidContext(), view)) {
            editor = new SegmentEditorMIUIX(view, callback);
        } else {
            editor = new SegmentCustomization(view, callback);
        }
        return editor;
    }

    /**
     * Does nothing by default, so subclasses must override it to display anything.
     */
    public void show(RectF rectF, BaseDataItem item) {

    }

    public abstract boolean isShow();

    public abstract boolean hide();


    /**
     * Each doOn* method is a no-op when no callback was supplied.
     */
    public void doOnCopy() {
        if (mOnEditCallback != null) {
            mOnEditCallback.onCopy();
        }
    }

    public void doOnSave() {
        if (mOnEditCallback != null) {
            mOnEditCallback.onSave();
        }
    }

    public void doOnSend() {
        if (mOnEditCallback != null) {
            mOnEditCallback.onSend();
        }
    }

    public void doOnChangeBg() {
        if (mOnEditCallback != null) {
            mOnEditCallback.onChangeBackground();
        }
    }

    public interface OnEditCallback {

        void onCopy();

        void onSave();

        void onSend();

        void onChangeBackground();

    }
}

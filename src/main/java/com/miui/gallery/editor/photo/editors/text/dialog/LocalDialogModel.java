/*
 * Loads the two drawables from Android resource ids given at construction and exposes those ids
 * through getters, alongside the inherited insets.
 */
package com.miui.gallery.editor.photo.editors.text.dialog;

import android.content.Context;

public class LocalDialogModel extends BaseDialogModel {
    private final int mDialogRes, mDialogSmallIconRes;

    public LocalDialogModel(float leftOffsetPercent, float topOffsetPercent, float rightOffsetPercent, float bottomOffsetPercent, int dialogRes, int dialogSmallIconRes) {
        super(leftOffsetPercent, topOffsetPercent, rightOffsetPercent, bottomOffsetPercent);
        mDialogRes = dialogRes;
        mDialogSmallIconRes = dialogSmallIconRes;
    }

    public int getDialogRes() {
        return mDialogRes;
    }

    public int getDialogSmallIconRes() {
        return mDialogSmallIconRes;
    }

    @Override
    public void readDrawable(Context context) {
        // Each drawable is loaded at most once, since an already loaded one is kept. A zero id is
        // never a valid resource, so it leaves that drawable null.
        if (mDialogDrawable == null && mDialogRes != 0) {
            mDialogDrawable = context.getResources().getDrawable(mDialogRes);
        }
        if (mDialogDrawableSmall == null && mDialogSmallIconRes != 0) {
            mDialogDrawableSmall = context.getResources().getDrawable(mDialogSmallIconRes);
        }
    }

}

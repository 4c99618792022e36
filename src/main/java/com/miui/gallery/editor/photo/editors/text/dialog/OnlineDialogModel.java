/*
 * Carries two path strings alongside the inherited insets. Its readDrawable does nothing, so both
 * drawables stay null unless something else assigns the protected fields.
 */
package com.miui.gallery.editor.photo.editors.text.dialog;

import android.content.Context;

public class OnlineDialogModel extends BaseDialogModel {
    private final String mDialogPath, mDialogSmallIconPath;

    public OnlineDialogModel(float leftOffsetPercent, float topOffsetPercent, float rightOffsetPercent, float bottomOffsetPercent, String dialogPath, String dialogSmallIconPath) {
        super(leftOffsetPercent, topOffsetPercent, rightOffsetPercent, bottomOffsetPercent);
        mDialogPath = dialogPath;
        mDialogSmallIconPath = dialogSmallIconPath;
    }

    public String getDialogPath() {
        return mDialogPath;
    }

    public String getDialogSmallIconPath() {
        return mDialogSmallIconPath;
    }

    @Override
    public void readDrawable(Context context) {

    }
}

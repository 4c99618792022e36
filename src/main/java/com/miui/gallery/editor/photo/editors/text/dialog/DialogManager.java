/*
 * Turns each LocalDialog constant, with its four edge fractions, background drawable and small
 * icon, into a LocalDialogModel when the manager is built. The list is wrapped unmodifiable, so
 * every caller of the getter shares the same list and none can change it.
 */
package com.miui.gallery.editor.photo.editors.text.dialog;

import com.miui.gallery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The text editor's bubble styles: one model per {@link LocalDialog}, listed in the enum's order.
 */
public class DialogManager {
    public enum LocalDialog {
        NONE(0f, 0f, 0f, 0f, 0, R.drawable.text_append_style_t),
        /**
         * Fractions in the order left, top, right, bottom. NONE has all four at zero and 0 in
         * place of a background resource.
         */
        RECTANGLE(0.1f, 0.15f, 0.1f, 0.15f, R.drawable.dialog_bg_rectangle, R.drawable.text_append_style_rectangle),
        CIRCULAR(0.2f, 0.25f, 0.2f, 0.25f, R.drawable.dialog_bg_circular, R.drawable.text_append_style_circular);

        final float mLeft;
        final float mTop;
        final float mRight;
        final float mBottom;
        final int mDialogRes;
        final int mSmallIconRes;

        LocalDialog(float left, float top, float right, float bottom, int dialogRes, int smallIconRes) {
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
            mDialogRes = dialogRes;
            mSmallIconRes = smallIconRes;
        }
    }

    private final List<BaseDialogModel> mDialogModelList;

    public DialogManager() {
        List<BaseDialogModel> list = new ArrayList<>();
        for (LocalDialog dialog : LocalDialog.values()) {
            list.add(new LocalDialogModel(dialog.mLeft, dialog.mTop, dialog.mRight, dialog.mBottom,
                    dialog.mDialogRes, dialog.mSmallIconRes));
        }
        // Wrapped once here, so the getter can hand out this same instance without a copy.
        mDialogModelList = Collections.unmodifiableList(list);
    }

    public List<BaseDialogModel> getDialogModelList() {
        return mDialogModelList;
    }
}

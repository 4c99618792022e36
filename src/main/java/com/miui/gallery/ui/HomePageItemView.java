/*
 * Home-page tile that inflates its own layout when declared empty in XML, shows a text label given
 * by a string resource id, and overlays a half-transparent clickable mask that is hidden while the
 * view itself is clickable.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.R;

public class HomePageItemView extends FrameLayout {
    private View mClickMask;

    public HomePageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflation happens only when no children were declared; otherwise mClickMask stays null
        // and setClickable skips the mask.
        if (getChildCount() == 0) {
            inflate(mContext, R.layout.home_page_item, this);

            mClickMask = findViewById(R.id.home_page_selection_mask_bottom);
            mClickMask.setClickable(true);
            mClickMask.setAlpha(128.0f / 255.0f);
        }
    }

    public void initialize(int resId) {
        TextView textView = (TextView) findViewById(R.id.item_text);
        textView.setText(resId);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // The null check also covers calls made before onFinishInflate has run.
        if (mClickMask != null) {
            mClickMask.setVisibility(clickable ? GONE : VISIBLE);
        }
    }
}

/*
 * Variant of the phone immersion menu that puts the parent's root view inside a new vertical
 * LinearLayout and installs that wrapper as the popup content with the popup background cleared.
 * Preparing and showing pass straight through to the parent with the same arguments.
 */
package com.miui.gallery.widget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.gallery.R;

public class SeparateImmersionMenu extends PhoneImmersionMenu {
    public LinearLayout mPopupContentView;

    public SeparateImmersionMenu(Context context, ImmersionMenuListener listener, SwitchMenuView.onSwitchClickListener switchListener) {
        super(context, listener);
    }

    @Override
    public void prepareContentView(Context context) {
        mPopupContentView = new LinearLayout(context);
        mPopupContentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.switch_menu_view_margin_top), 0, 0);
        // Height 0 with weight 1 makes the root view fill the column's leftover height, and
        // mRootView must already be set because ViewGroup.addView throws IllegalArgumentException
        // for a null child.
        mPopupContentView.addView(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The popup gets no background of its own, so only the wrapped views draw anything behind
        // the menu.
        setBackgroundDrawable(null);
        // The content view is installed last, after the root view has been added to the wrapper.
        super.setPopupWindowContentView(mPopupContentView);
    }

    @Override
    public boolean prepareShow(View anchor, ViewGroup container, Rect dirty) {
        return super.prepareShow(anchor, container, dirty);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset, int gravity) {
        super.showAsDropDown(anchor, xOffset, yOffset, gravity);
    }
}

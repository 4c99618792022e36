/*
 * A RelativeLayout used as a PanelBar item that shows a sync status title, a tip line and a right
 * arrow. onFinishInflate finds the title and arrow among the inflated children and builds the tip
 * TextView in code inside the detail container. refresh relies on those fields, so it works only
 * after inflation. The item reports itself as its view and uses a fixed priority of 0.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.widget.PanelBar;

public class SyncStatusTopBar extends RelativeLayout implements PanelBar.PanelItem {

    private TextView mSyncStatusTitle;
    private View mRightArrow;
    private TextView mSyncTipText;

    public SyncStatusTopBar(Context context) {
        super(context);
    }

    public SyncStatusTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncStatusTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSyncStatusTitle = (TextView) findViewById(R.id.message);
        mRightArrow = findViewById(R.id.right_arrow);
        // Built in code rather than inflated, with the panel text style applied through
        // setTextAppearance.
        mSyncTipText = new TextView(getContext());
        mSyncTipText.setTextAppearance(getContext(), R.style.Gallery_TextAppearance_Panel);
        ViewGroup detailContainer = (ViewGroup) findViewById(R.id.detail_container);
        detailContainer.addView(mSyncTipText);
    }

    public void refresh(String syncStatus, String syncTip, boolean showSyncTip, boolean showRightArrow) {
        mSyncStatusTitle.setText(syncStatus);
        mSyncTipText.setText(syncTip);
        if (showSyncTip) {
            // Puts the error icon at the left; the else branch clears all four drawables with
            // zeros.
            mSyncTipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sync_icon_error, 0, 0, 0);
        } else {
            mSyncTipText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0,0);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift.
        mRightArrow.setVisibility(showRightArrow ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public View getView() {
        return this;
    }

    static final private int PANEL_ITEM_PRIORITY = 0;

    @Override
    public int getPriority() {
        return PANEL_ITEM_PRIORITY;
    }
}

package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.gallery.R;

import java.util.concurrent.TimeUnit;

/**
 * A cell of the trash bin's grid: a grid thumbnail with its check box and the days that the item has left in the
 * trash. The trash screen names its class as the item type whose touch animation the list handles. Written from
 * its callers.
 */
public class TrashGridItem extends MicroThumbGridItem {
    private TextView mRemainDays;

    public TrashGridItem(Context context) {
        super(context);
    }

    public TrashGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the days left of a retention time (ms; a part of a day counts as a day); none when it is 0 or less
     * or while the grid is in choice mode.
     */
    public void bindRemainTime(long retentionMs, boolean inChoiceMode) {
        TextView label = getRemainDaysView();
        if (retentionMs <= 0 || inChoiceMode) {
            label.setVisibility(GONE);
            return;
        }
        int days = (int) Math.max(1, (retentionMs + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1));
        label.setText(getResources().getQuantityString(R.plurals.trash_item_remain_days, days, days));
        label.setVisibility(VISIBLE);
    }

    public TextView getRemainDaysView() {
        if (mRemainDays == null) {
            mRemainDays = new TextView(getContext());
            mRemainDays.setId(R.id.trash_grid);
            mRemainDays.setTextColor(Color.WHITE);
            mRemainDays.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            mRemainDays.setVisibility(GONE);
            addView(mRemainDays, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
        }
        return mRemainDays;
    }
}

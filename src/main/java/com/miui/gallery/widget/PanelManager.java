package com.miui.gallery.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the items of a {@link PanelBar} (the sync bar, the banners) into the bar, the item of the highest priority
 * on top. An item added to be shown is switched on ({@link PanelItem#setEnable}), one added without stays in the
 * bar switched off.
 */
public class PanelManager {
    private final PanelBar mPanelBar;
    private final List<PanelBar.PanelItem> mItems = new ArrayList<>();

    public PanelManager(PanelBar panelBar) {
        mPanelBar = panelBar;
    }

    /**
     * Puts the item into the bar at its priority's place; whether it was not in the bar before.
     */
    public boolean addItem(PanelBar.PanelItem item, boolean show) {
        View view = item.getView();
        boolean added = !mItems.contains(item);
        if (added) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            int index = 0;
            while (index < mItems.size() && mItems.get(index).getPriority() >= item.getPriority()) {
                index++;
            }
            mItems.add(index, item);
            mPanelBar.addView(view, index);
        }
        if (item instanceof PanelItem) {
            ((PanelItem) item).setEnable(show);
        }
        return added;
    }

    /**
     * Takes the item out of the bar (this build draws no animation).
     */
    public void removeItem(PanelBar.PanelItem item, boolean animate) {
        if (mItems.remove(item)) {
            mPanelBar.removeView(item.getView());
        }
    }
}

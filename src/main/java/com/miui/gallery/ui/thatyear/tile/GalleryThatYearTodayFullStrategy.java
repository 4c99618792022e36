/*
 * Sizes tiles for grouped positions in which index 0 of each group is a header and the rest are
 * that group's items. Each group gets its own GalleryGroupTileFullStrategy, created on first use
 * and kept by group id, and is passed in-group indexes reduced by one so the header is skipped.
 * beforeUpdateTileCache must run before isResized or getTileSize, so that each group's strategy
 * has its sizes ready. afterUpdateTileCache always reports false.
 */
package com.miui.gallery.ui.thatyear.tile;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.miui.gallery.ui.thatyear.callback.IGroupInfoGetter;

import miuix.flexible.tile.ITileFullStrategy;

public class GalleryThatYearTodayFullStrategy implements ITileFullStrategy {
    public final SparseArray<ITileFullStrategy> mTileFullStrategy = new SparseArray<>();
    public final IGroupInfoGetter mGroupInfoGetter;

    public GalleryThatYearTodayFullStrategy(IGroupInfoGetter getter) {
        mGroupInfoGetter = getter;
    }

    @Override
    public boolean afterUpdateTileCache(int columnCount, int itemCount) {
        return false;
    }

    @Override
    public boolean isResized(int position) {
        // A header is never resized.
        if(mGroupInfoGetter.getPositionInGroup(position) == 0) {
            return false;
        } else {
            return getFullStrategyByGroup(mGroupInfoGetter.getGroup(position)).isResized(mGroupInfoGetter.getPositionInGroup(position) - 1);
        }
    }

    @Override
    public int[] getTileSize(int position) {
        return getFullStrategyByGroup(mGroupInfoGetter.getGroup(position)).getTileSize(mGroupInfoGetter.getPositionInGroup(position) - 1);
    }

    @Override
    public void beforeUpdateTileCache(int columnCount, int itemCount) {
        SparseBooleanArray groupMark = new SparseBooleanArray();
        for(int i = 0; i < itemCount; i ++) {
            int group = mGroupInfoGetter.getGroup(i);
            // Each group is prepared once, even though the loop visits every position of it.
            if(!groupMark.get(group, false)) {
                // The header is left out of the count: a group spanning 4 positions gives its
                // strategy 3 items.
                getFullStrategyByGroup(group).beforeUpdateTileCache(columnCount, mGroupInfoGetter.getGroupSize(i) - 1);
                groupMark.put(group, true);
            }
        }
    }

    /**
     * Strategies stay in mTileFullStrategy across updates; none is ever removed.
     */
    public final ITileFullStrategy getFullStrategyByGroup(int group) {
        ITileFullStrategy strategy = mTileFullStrategy.get(group);
        if(strategy == null) {
            strategy = new GalleryGroupTileFullStrategy();
            mTileFullStrategy.put(group, strategy);
        }
        return strategy;
    }
}

/*
 * Lets a PagerLayoutManager decide all snapping: the view to snap to, the offset that brings it
 * into place, and the page a fling lands on. With any other layout manager it does not snap,
 * giving a null view, a zero distance and NO_POSITION. A fling needs a horizontal speed above 5 in
 * either direction to change page, and in right-to-left layouts the direction is reversed, so the
 * same gesture moves the other way.
 */
package com.miui.gallery.ui.share.International;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.util.logger.DefaultLogger;

public class PagerSnapHelper2 extends PagerSnapHelper {

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        DefaultLogger.d("PagerSnapHelper2", "attachToRecyclerView");
        super.attachToRecyclerView(recyclerView);
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int index = layoutManager.getPosition(targetView);
        // Zero in both axes is the fallback, so nothing scrolls unless the layout manager is a
        // PagerLayoutManager.
        int[] distance = {0, 0};
        if (layoutManager instanceof PagerLayoutManager) {
            return ((PagerLayoutManager) layoutManager).getSnapOffset(index);
        }
        return distance;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof PagerLayoutManager) {
            return ((PagerLayoutManager) layoutManager).findSnapView();
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (layoutManager instanceof PagerLayoutManager) {
            PagerLayoutManager manager = (PagerLayoutManager) layoutManager;
            // Under RTL a negative velocityX goes to the next page: velocityX -300 gives
            // findNextPageFirstPos, while +300 gives the previous page.
            if (manager.isRtl()) {
                if (velocityX < -5) {
                    return manager.findNextPageFirstPos();
                } else if (velocityX > 5) {
                    return manager.findPrePageFirstPos();
                }
            } else {
                if (velocityX > 5) {
                    return manager.findNextPageFirstPos();
                } else if (velocityX < -5) {
                    return manager.findPrePageFirstPos();
                }
            }
        }
        // Also reached when velocityX is between -5 and 5, so a slow fling picks no page.
        return RecyclerView.NO_POSITION;
    }

}

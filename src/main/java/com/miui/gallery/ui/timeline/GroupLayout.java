/*
 * Grid layout for one timeline group that also owns the group's header (a GroupTitle), and routes
 * hit tests, listener changes and teardown to it. Touches are checked against the header's place
 * labels first and only then against the grid items.
 */
package com.miui.gallery.ui.timeline;

import android.app.Activity;

import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.RegularLayout;
import com.miui.gallery.ui.SlotView;

class GroupLayout extends RegularLayout {
    private GroupTitle mGroupTitle;
    private int mGroupIndex;

    public GroupLayout(GroupTitle.ScrollYProvider scrollYProvider, int index) {
        super();
        mGroupIndex = index;
        mGroupTitle = new GroupTitle(scrollYProvider, this, index);
    }

    public GroupTitle getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(GroupTitle groupTitle) {
        mGroupTitle = groupTitle;
    }

    /**
     * @return 布局后左上角到groupView顶部的Position
     */
    public PositionRepository.Position layoutTitle(Activity activity, String title, String[] placeNames,
                                                   Object[] extraDatas,
                                                   SlotView.Listener l) {
        mGroupTitle.layout(activity, title, placeNames, extraDatas, l);
        // The title is laid out first; the returned position is the layout's own left-top corner
        // with z set to 0.
        return new PositionRepository.Position(getLeftTopPosition().x, getLeftTopPosition().y, 0);
    }

    @Override
    public SlotView.ItemPoint getSlotIndexByPosition(float x, float y) {
        // A title label wins over grid items; otherwise y is made relative to the group's top
        // before the grid lookup.
        SlotView.ItemPoint pos = mGroupTitle.getLabelIndexByPosition(x, y);
        if(!pos.isValid()){
            pos.itemIndexInGroup=getItemIndexByPosition(x,y-getLeftTopPosition().y);
            // A grid miss returns the shared invalid point instead of the mutated one; a hit gets
            // this group's index filled in.
            if(pos.itemIndexInGroup==-1){
                pos= SlotView.ItemPoint.INVALID_ITEM_POINT;
            }else{
                pos.groupIndex=mGroupIndex;
            }
        }
        return pos;
    }

    public void destroy() {
        mGroupTitle.destroy();
    }

    public void setListener(SlotView.Listener l) {
        mGroupTitle.setListener(l);
    }
}

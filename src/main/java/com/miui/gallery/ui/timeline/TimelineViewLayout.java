/*
 * Maps scroll offsets and touch points onto (group, item) slot positions in a vertical stack of
 * group layouts that starts at mTopPadding, each group taking getContentLength() of height. Every
 * lookup walks mItemsLayout in order, adding up lengths until it finds the group that holds a y
 * value, then asks that group for an item index. A scroll change stores mScrollPosition and then
 * recomputes the first and last visible points. Slot counts and slot rectangles are resolved by
 * turning a flat index into an index within one group.
 */
package com.miui.gallery.ui.timeline;

import android.graphics.RectF;

import com.miui.gallery.ui.RegularLayout;
import com.miui.gallery.ui.SlotView;

import java.util.ArrayList;

public class TimelineViewLayout extends RegularLayout {
	/**
	 * Groups are stacked in list order, so reordering this list moves content on screen. Other
	 * classes read it directly.
	 */
	public ArrayList<GroupLayout> mItemsLayout = new ArrayList<GroupLayout>();
	/**
	 * The same objects are overwritten on each update and handed out by the getters, so a caller
	 * that keeps the reference sees later changes.
	 */
	private SlotView.ItemPoint mStartPos = SlotView.ItemPoint.produceOneItem();
	private SlotView.ItemPoint mEndPos = SlotView.ItemPoint.produceOneItem();
	private final int BOTTOM_GAP = 10;
	private final int RIGHT_GAP = 50;
	private float mPlaceTitleWidth = 0;
	private float mTimeTitleWidth = 0;

	@Override
	public void setScrollPosition(int position, boolean force) {
		// Passing force recomputes the range even when the offset is unchanged, for example after
		// the groups change.
		if (!force && mScrollPosition == position)
			return;
		mScrollPosition = position;
		updateVisibleSlotRange();
	}

	public SlotView.ItemPoint getVisibleStartPos() {
		return mStartPos;
	}

	public SlotView.ItemPoint getVisibleEndPos() {
		return mEndPos;
	}

	@Override
	protected void updateVisibleSlotRange() {
		getStartPosition(mScrollPosition, mStartPos);
		float visibleSpan = 0;
		if (mItemsLayout.size() > 0) {
			// The visible span is the first group's height less BOTTOM_GAP. With no groups the
			// span is 0, so the end is searched at the start offset.
			visibleSpan = mItemsLayout.get(0).getHeight() - BOTTOM_GAP;
		}
		getEndPosition(mScrollPosition + visibleSpan, mEndPos);
	}

	// Returns true when scrolly lies past the end of the content.
	public boolean ifNotValidScrollY(int scrolly) {
		if ((mItemsLayout.size() <= 0)) {
			if (scrolly > 0)
				return true;
		} else {
			// For example, padding 20 and group lengths 300 and 500 give a content end of 820, so
			// 821 is invalid and 820 is not.
			float contentEnd = mTopPadding;
			for (int i = 0; i < mItemsLayout.size(); ++i) {
				contentEnd += mItemsLayout.get(i).getContentLength();
			}

			if (scrolly > contentEnd)
				return true;
		}
		return false;
	}

	private void getStartPosition(float y, SlotView.ItemPoint outpoint) {
		outpoint.set(-1, -1);

		int i;
		float groupEnd = mTopPadding;
		float groupStart = groupEnd;
		for (i = 0; i < mItemsLayout.size(); ++i) {
			groupEnd += mItemsLayout.get(i).getContentLength();
			// Both bounds are inclusive, and earlier groups are checked first. A y that falls
			// exactly on a shared border therefore resolves to the upper group.
			if (groupStart <= y && groupEnd >= y) {
				outpoint.groupIndex = i;
				break;
			}
			groupStart = groupEnd;
		}

		if (outpoint.groupIndex != -1) {
			// The probe x is half the width of slot 0 in the first group. The y is relative to the
			// found group's top.
			outpoint.itemIndexInGroup = mItemsLayout.get(i).getMaxItemIndexByPosition(mItemsLayout.get(0).getSlotWidth(0) / 2.0f, y - groupStart);
		} else {
			// A y above the padding or below all groups falls back to the first slot of the first
			// group.
			outpoint.set(0, 0);
		}
		if (outpoint.itemIndexInGroup == -1)
			outpoint.itemIndexInGroup = 0;
	}

	private void getEndPosition(float y, SlotView.ItemPoint outpoint) {
		if (mItemsLayout.size() <= 0)
			return;
		outpoint.set(-1, -1);
		int i;
		float groupEnd = mTopPadding;
		float groupStart = groupEnd;
		for (i = 0; i < mItemsLayout.size(); ++i) {
			groupEnd += mItemsLayout.get(i).getContentLength();
			if (groupStart <= y && groupEnd >= y) {
				outpoint.groupIndex = i;
				break;
			}
			groupStart = groupEnd;
		}

		if (outpoint.groupIndex != -1) {
			// The probe x sits near the right edge: the width minus RIGHT_GAP minus both
			// horizontal paddings.
			outpoint.itemIndexInGroup = mItemsLayout.get(i).getMaxItemIndexByPosition(mItemsLayout.get(0).getWidth() - RIGHT_GAP - mItemsLayout.get(0).getHorizontalPadding() * 2, (y - groupStart));
		} else {
			// A y above mTopPadding matches neither branch, so the result ends as (-1, 0) after
			// the clamp below.
			if (y > groupEnd) {
				// Past the end: clamp to the last slot of the last group.
				outpoint.set(mItemsLayout.size() - 1, mItemsLayout.get(mItemsLayout.size() - 1).getSlotCount() - 1);
			}
		}
		if (outpoint.itemIndexInGroup == -1)
			outpoint.itemIndexInGroup = 0;
	}

	@Override
	public SlotView.ItemPoint getSlotIndexByPosition(float x, float y) {
		SlotView.ItemPoint tempItemPoint = new SlotView.ItemPoint(-1, -1);
		if (mItemsLayout.size() == 0) {
			tempItemPoint = SlotView.ItemPoint.INVALID_ITEM_POINT;
		} else {
			float xx = x;
			// The incoming y is view-relative and the scroll offset turns it into a content
			// position. The group receives this absolute yy, not an offset within the group.
			float yy = y + mScrollPosition;
			int i;
			float groupEnd = mTopPadding;
			float groupStart = groupEnd;
			tempItemPoint.set(-1, -1);
			for (i = 0; i < mItemsLayout.size(); ++i) {
				groupEnd += mItemsLayout.get(i).getContentLength();
				if (groupStart <= yy && groupEnd >= yy) {
					tempItemPoint.groupIndex = i;
					break;
				}
				groupStart = groupEnd;
			}
			if (tempItemPoint.groupIndex == -1) {
				tempItemPoint = SlotView.ItemPoint.INVALID_ITEM_POINT;
			} else {
				tempItemPoint = mItemsLayout.get(i).getSlotIndexByPosition(xx, yy);
			}
		}
		return tempItemPoint;
	}

	public float getContentHeightFromTop2CurrentPos(SlotView.ItemPoint curItemPoint) {
		float retvalue = 0;
		// An out-of-range group gives 0.
		if (curItemPoint.groupIndex >= mItemsLayout.size()) {
			retvalue = 0;
		} else {
			float contentTop = mTopPadding;
			float groupStart = contentTop;
			for (int i = 0; i < mItemsLayout.size(); ++i) {
				if (i >= curItemPoint.groupIndex)
					break;
				groupStart += mItemsLayout.get(i).getContentLength();
			}
			int xrow = mItemsLayout.get(curItemPoint.groupIndex).getRowByIndex(curItemPoint.itemIndexInGroup);
			int ctotalrow = mItemsLayout.get(curItemPoint.groupIndex).getTotalRow();
			// The offset within the group is row over total rows, times the group's length. For
			// example, row 2 of 8 in a group 400 long adds 100. The 0f forces float division.
			float xchgm = xrow / (ctotalrow + 0f);
			xchgm *= mItemsLayout.get(curItemPoint.groupIndex).getContentLength();
			groupStart += xchgm;
			retvalue = groupStart;
		}
		return retvalue;
	}

	@Override
	public int getSlotCount() {
		int i = 0;
		for (int j = 0; j < mItemsLayout.size(); ++j) {
			i += mItemsLayout.get(j).getSlotCount();
		}
		return i;
	}

	public boolean isScroll2End() {
		return mScrollPosition >= getScrollLimit();
	}

	public void setPlaceTitleWidth(float width) {
		mPlaceTitleWidth = width;
	}

	public void setTimeTitleWidth(float width) {
		mTimeTitleWidth = width;
	}

	@Override
	public RectF getSlotRect(int index) {
		RectF tmpRectF = new RectF();
		for (int i = 0; i < mItemsLayout.size(); i++) {
			// The index is reduced by each group's count. For example, with counts 4 and 6, index
			// 7 becomes index 3 in group 1. The last group takes whatever remains. With no groups
			// an empty RectF is returned.
			if (index < mItemsLayout.get(i).getSlotCount() || i == mItemsLayout.size() - 1) {
				tmpRectF = mItemsLayout.get(i).getSlotRect(index);
				break;
			} else {
				index -= mItemsLayout.get(i).getSlotCount();
			}
		}
		return tmpRectF;
	}

	public void destroy() {
		for (GroupLayout item : mItemsLayout) {
			item.destroy();
		}
	}

	public void setListener(SlotView.Listener mListener) {
		for (GroupLayout item : mItemsLayout) {
			item.setListener(mListener);
		}
	}
}

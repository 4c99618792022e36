/*
 * Keeps a cache of display items for slots around the visible range and feeds new ones to a
 * background decode service. setActiveWindow receives the visible start and end points, widens
 * them by QUEUE_SIZE / 4 slots on each side, and passes the result to setContentWindow. That
 * method compares the new range with the previous one, frees items that fell out and prepares
 * items that came in. Each prepared item is stored in mData and queued for decoding. The view is
 * held weakly, and most operations return early once it is gone.
 */
package com.miui.gallery.ui.timeline;

import android.os.Handler;

import com.miui.gallery.app.AlbumDataAdapter;
import com.miui.gallery.app.TimeLineMode;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.ui.AlbumDisplayItem;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.DecodeBitmapForMediaItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimelineViewSlidingWindow implements DecodeBitmapForMediaItem.AlbumDataProvider {

	/**
	 * The key comes from formKey, so lookup, insert and removal must all build the key the same
	 * way.
	 */
	private HashMap<Integer, AlbumDisplayItem> mData = new HashMap<Integer, AlbumDisplayItem>();
	private SlotView.ItemPoint mContentStartPos = SlotView.ItemPoint.produceOneItem();
	private SlotView.ItemPoint mContentEndPos = SlotView.ItemPoint.produceOneItem();
	private SlotView.ItemPoint mActiveStartPos = SlotView.ItemPoint.produceOneItem();
	private SlotView.ItemPoint mActiveEndPos = SlotView.ItemPoint.produceOneItem();
	/**
	 * A scratch point reused across loops, which is why prepareSlotContent copies it before
	 * storing.
	 */
	private SlotView.ItemPoint mTempPoint = SlotView.ItemPoint.produceOneItem();
	private DecodeBitmapForMediaItem mDecodeService = null;
	protected AlbumDataAdapter mSourceTest;
	protected TimeLineMode mSource;
	/**
	 * 160 entries. It sizes the decode queue, gives a 40-slot margin on each side of the visible
	 * range, and is the cache-size threshold used when windows do not overlap.
	 */
	private final int QUEUE_SIZE = 32 * 5;
	private WeakReference<TimelineViewBase> mSlotViewRef;

	public TimelineViewSlidingWindow(TimelineViewBase slotView, TimeLineMode source) {
		mSource = source;
		// Every method fetches the view again and stops if it has been cleared, so this window
		// does not keep the view alive.
		mSlotViewRef = new WeakReference<TimelineViewBase>(Utils.checkNotNull(slotView));
		// A no-argument Handler binds to the constructing thread's looper. The decode service is
		// started right away.
		mDecodeService = new DecodeBitmapForMediaItem(QUEUE_SIZE, this, new Handler());
		mDecodeService.start();
	}

	public static boolean isPointABeforeB(SlotView.ItemPoint pointA, SlotView.ItemPoint pointB) {
		// Lexicographic order: group first, then item. Equal points are not "before", so (1,3) vs
		// (1,3) is false, and (0,9) is before (1,0).
		if ((pointA.groupIndex < pointB.groupIndex) || (pointA.groupIndex == pointB.groupIndex && pointA.itemIndexInGroup < pointB.itemIndexInGroup)) {
			return true;
		}
		return false;
	}

	public AlbumDisplayItem getAlbumData(SlotView.ItemPoint x) {
		MediaItem temp = getItem(x);
		if (temp != null) {
			return mData.get(formKey(temp, x));
		}
		return null;
	}

	public MediaItem getItem(SlotView.ItemPoint x) {
		// In test mode only the group index selects the item.
		return TimelineView.USE_TRUE_DATA_NOT_TEST ? mSource.getItem(x) : mSourceTest.get(x.groupIndex);
	}

	public MediaItem getItem(int x) {
		return TimelineView.USE_TRUE_DATA_NOT_TEST ? mSource.get(x) : mSourceTest.get(x);
	}

	public static int formKey(MediaItem x, SlotView.ItemPoint y) {
		// With real data the item's hash is the key, so the key follows the item, not its slot.
		if (TimelineView.USE_TRUE_DATA_NOT_TEST && x != null) {
			return x.hashCode();
		} else {
			// Group index in the high bits, item index in the low 13 bits; e.g. (1, 2) gives
			// 8192 + 2 = 8194.
			return (y.groupIndex << 13) + y.itemIndexInGroup;
		}
	}

	private SlotView.ItemPoint tempContentStart = SlotView.ItemPoint.produceOneItem();
	private SlotView.ItemPoint tempContentEnd = SlotView.ItemPoint.produceOneItem();

	private void setContentWindow(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos) {

		// An unchanged range does nothing.
		if (startPos.equals(mContentStartPos))
			if (endPos.equals(mContentEndPos))
				return;
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView == null)
			return;
		// The ranges are disjoint when the old end is before the new start or the new end is
		// before the old start. The old range is freed here only if the cache holds more than
		// QUEUE_SIZE entries.
		if (isPointABeforeB(mContentEndPos, startPos) || isPointABeforeB(endPos, mContentStartPos)) {
			// No overlap with the current window: drop the old range and load the new one.
			if (mData.size() > QUEUE_SIZE) {
				freeSlotContentFrom(mContentStartPos, mContentEndPos);
				Log.v("ERROR", "dddd1");
			}
			if (TimelineView.USE_TRUE_DATA_NOT_TEST) {
				mSource.setActiveWindow(startPos, endPos);
			}
			prepareSlotContentFrom(startPos, endPos);
		} else {
			if (TimelineView.USE_TRUE_DATA_NOT_TEST) {
				mSource.setActiveWindow(startPos, endPos);
			}
			// The free calls skip both endpoints, so the old boundary slots are freed separately,
			// and only when they lie outside the new range. The new boundary slots are kept.
			freeSlotContentFrom(mContentStartPos, startPos);
			freeSlotContentFrom(endPos, mContentEndPos);
			if (isPointABeforeB(mContentStartPos, startPos))
				freeSlotContent(mContentStartPos);
			if (isPointABeforeB(endPos, mContentEndPos))
				freeSlotContent(mContentEndPos);
			// Preparation includes both ends, but prepareSlotContent skips slots already cached.
			// Overlapping boundaries are therefore not created twice.
			prepareSlotContentFrom(startPos, mContentStartPos);
			prepareSlotContentFrom(mContentEndPos, endPos);
		}
		// The window is recorded only after freeing and preparing, because both steps compare
		// against the old bounds.
		mContentStartPos.set(startPos.groupIndex, startPos.itemIndexInGroup);
		mContentEndPos.set(endPos.groupIndex, endPos.itemIndexInGroup);
	}

	public void setActiveWindow(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos) {
		if (startPos.equals(mActiveStartPos))
			if (endPos.equals(mActiveEndPos))
				return;
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView == null)
			return;
		// The result goes into tempContentStart and tempContentEnd, which the next call reads, so
		// this order is required.
		computeProperWindow(startPos, endPos);
		setContentWindow(tempContentStart, tempContentEnd);
		mActiveStartPos.set(startPos.groupIndex, startPos.itemIndexInGroup);
		mActiveEndPos.set(endPos.groupIndex, endPos.itemIndexInGroup);

	}

	// Widens the active range by QUEUE_SIZE / 4 slots on each side into tempContentStart/tempContentEnd.
	private void computeProperWindow(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos) {
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView == null)
			return;
		int startPosT = QUEUE_SIZE / 4;

		boolean lrundone = true;
		int iii = 0;
		// The walk goes backward from the start, counting slots including the start itself. The
		// 41st slot counted, which is 40 before the start, becomes the window start. If fewer
		// slots exist, the start is (0,0).
		for (int i = startPos.groupIndex; i >= 0; --i) {
			if (!lrundone)
				break;
			int startItem = 0;
			if (i == startPos.groupIndex) {
				startItem = startPos.itemIndexInGroup;
			} else {
				startItem = slotView.getLayout().mItemsLayout.get(i).getSlotCount() - 1;
			}
			for (int j = startItem; j >= 0; --j) {
				iii++;
				if (iii > startPosT) {
					lrundone = false;
					tempContentStart.set(i, j);
					break;
				}
			}
		}
		if (lrundone) {
			tempContentStart.set(0, 0);
		}
		lrundone = true;
		iii = 0;
		int i, j, z;
		// The walk goes forward in the same way from the end point.
		for (i = endPos.groupIndex; lrundone && (i < slotView.getLayout().mItemsLayout.size()); ++i) {
			z = 0;
			if (i == endPos.groupIndex) {
				z = endPos.itemIndexInGroup;
			}
			for (j = z; j < slotView.getLayout().mItemsLayout.get(i).getSlotCount(); ++j) {
				iii++;
				if (iii > startPosT) {
					lrundone = false;
					tempContentEnd.set(i, j);
					break;
				}
			}
		}

		// If the margin runs past the data, the end is set in the last group at an index equal to
		// its slot count.
		if (lrundone) {
			z = slotView.getLayout().mItemsLayout.size() - 1;
			j = slotView.getLayout().mItemsLayout.get(z).getSlotCount();
			tempContentEnd.set(z, j);
		}
	}

	// Frees the slots strictly between startPos and endPos.
	protected void freeSlotContentFrom(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos) {
		if (!TimelineViewSlidingWindow.isPointABeforeB(startPos, endPos))
			return;
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView == null)
			return;
		int i, j, lastGroup;
		// Groups strictly between the two points are freed whole, bounded by the list size.
		i = startPos.groupIndex + 1;
		lastGroup = endPos.groupIndex - 1;
		for (; i <= lastGroup && i < slotView.getLayout().mItemsLayout.size(); ++i) {
			for (j = 0; j < slotView.getLayout().mItemsLayout.get(i).getSlotCount(); ++j) {
				mTempPoint.set(i, j);
				freeSlotContent(mTempPoint);
			}
		}
		// Within a single group, only the indices strictly between the two points are freed.
		// Otherwise the tail of the start group and the head of the end group are freed.
		if (startPos.groupIndex == endPos.groupIndex || startPos.groupIndex >= slotView.getLayout().mItemsLayout.size()) {
			for (j = startPos.itemIndexInGroup + 1; j < endPos.itemIndexInGroup; ++j) {
				mTempPoint.set(startPos.groupIndex, j);
				freeSlotContent(mTempPoint);
			}
		} else {
			for (j = startPos.itemIndexInGroup + 1; j < slotView.getLayout().mItemsLayout.get(startPos.groupIndex).getSlotCount(); ++j) {
				mTempPoint.set(startPos.groupIndex, j);
				freeSlotContent(mTempPoint);
			}
			for (j = 0; j < endPos.itemIndexInGroup; ++j) {
				mTempPoint.set(endPos.groupIndex, j);
				freeSlotContent(mTempPoint);
			}
		}
	}

	private void freeSlotContent(SlotView.ItemPoint index) {
		// The key is rebuilt from the item now at that slot. The removed entry's bitmap is
		// invalidated.
		AlbumDisplayItem tempdelete = mData.remove(formKey(getItem(index), index));
		if (tempdelete != null) {
			tempdelete.invalidateBitmap();
		}
	}

	// Prepares the slots from startPos to endPos, both inclusive.
	private void prepareSlotContentFrom(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos) {
		// Both ends are included. Equal points prepare one slot, and a reversed range prepares
		// nothing.
		if (TimelineViewSlidingWindow.isPointABeforeB(endPos, startPos))
			return;
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView == null)
			return;
		int i, j, lastGroup;
		i = startPos.groupIndex + 1;
		lastGroup = endPos.groupIndex - 1;
		for (; i <= lastGroup && i < slotView.getLayout().mItemsLayout.size(); ++i) {
			for (j = 0; j < slotView.getLayout().mItemsLayout.get(i).getSlotCount(); ++j) {
				mTempPoint.set(i, j);
				prepareSlotContent(mTempPoint);
			}
		}
		if (startPos.groupIndex == endPos.groupIndex || startPos.groupIndex >= slotView.getLayout().mItemsLayout.size()) {
			for (j = startPos.itemIndexInGroup; j <= endPos.itemIndexInGroup; ++j) {
				mTempPoint.set(startPos.groupIndex, j);
				prepareSlotContent(mTempPoint);
			}
		} else {
			for (j = startPos.itemIndexInGroup; j < slotView.getLayout().mItemsLayout.get(startPos.groupIndex).getSlotCount(); ++j) {
				mTempPoint.set(startPos.groupIndex, j);
				prepareSlotContent(mTempPoint);
			}
			for (j = 0; j <= endPos.itemIndexInGroup; ++j) {
				mTempPoint.set(endPos.groupIndex, j);
				prepareSlotContent(mTempPoint);
			}
		}
	}

	protected void prepareSlotContent(SlotView.ItemPoint index) {
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView == null)
			return;
		if (slotView.getLayout().mItemsLayout.size() == 0)
			return;
		// Every item is sized from slot 0 of the first group.
		float w = slotView.getLayout().mItemsLayout.get(0).getSlotWidth(0);
		float h = slotView.getLayout().mItemsLayout.get(0).getSlotHeight(0);
		AlbumDisplayItem curItem = getAlbumData(index);
		// Slots already cached, or with no item, are skipped. Only new entries are queued for
		// decoding.
		if (curItem == null) {
			MediaItem item = getItem(index);
			if (item != null) {
				curItem = new AlbumDisplayItem();
				curItem.cacheItem = item;
				curItem.mWidth = w;
				curItem.mHeight = h;
				curItem.mCacheType = 3;
				// A fresh point is stored because the incoming point may be the reused mTempPoint.
				curItem.slotPoint = new SlotView.ItemPoint(index.groupIndex, index.itemIndexInGroup);
				mData.put(formKey(item, index), curItem);
				putToQueue(curItem.slotPoint);
			}
		}
	}

	private void putToQueue(SlotView.ItemPoint point) {
		mDecodeService.putData2Decode(point);
	}

	public void updateSlotContent(AlbumDisplayItem displayItem) {
		putToQueue(displayItem.slotPoint);
	}

	public void resume() {
		// After a pause the cache is empty, so every slot in the recorded window is rebuilt and
		// queued again.
		prepareSlotContentFrom(mContentStartPos, mContentEndPos);
	}

	public void pause() {
		// The positions are kept so that resume can rebuild the same window.
		freeSlotContentFrom(mContentStartPos, mContentEndPos);
		mData.clear();
		mDecodeService.clear();
	}

	@Override
	public void invalidate() {
		TimelineViewBase slotView = mSlotViewRef.get();
		if (slotView != null) {
			slotView.invalidate();
		}
	}

	@Override
	public AlbumDisplayItem getAlbumItem(SlotView.ItemPoint index) {
		return getAlbumData(index);
	}

	public void resetData() {
		Iterator<Map.Entry<Integer, AlbumDisplayItem>> iter = mData.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, AlbumDisplayItem> entry = iter.next();

			AlbumDisplayItem tempdelete = entry.getValue();
			if (tempdelete != null) {
				tempdelete.invalidateBitmap();
			}

		}
		mData.clear();
		// Because the positions are reset to (-1,-1), the next window counts as disjoint from the
		// old one and is fully prepared.
		resetPositionOnly();
		mDecodeService.clear();
	}

	public void resetPositionOnly() {
		if (mContentStartPos != null)
			mContentStartPos.set(-1, -1);
		if (mContentEndPos != null)
			mContentEndPos.set(-1, -1);
		if (mActiveStartPos != null)
			mActiveStartPos.set(-1, -1);
		if (mActiveEndPos != null)
			mActiveEndPos.set(-1, -1);
	}

}

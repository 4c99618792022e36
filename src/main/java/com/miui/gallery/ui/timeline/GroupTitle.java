/*
 * Lays out, draws and hit-tests a group's header: an optional time label at the left and up to
 * three place labels packed from the right edge, with their bottoms on one line. With over three
 * places, the rightmost slot becomes a DisplayItemMore that holds the rest in a popup. layout must
 * run before render, hit tests or touch calls, since they all read the entries it builds.
 * Positions are relative to the layout's left-top corner; relativeToTitleTop and
 * getPlaceLabelBottomToScreenTop convert to and from other coordinates, and a subclass overrides
 * them. Touch events find their label by matching extra data.
 */
package com.miui.gallery.ui.timeline;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.ui.DisplayItem;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.RegularLayout;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.List;

public class GroupTitle extends DisplayItem {
    protected LabelEntry mTimeLabelEntry;
    /**
     * Kept in right-to-left order: index 0 is the rightmost label. The hit test and getLabel
     * depend on this order.
     */
    protected List<LabelEntry> mPlaceLabelEntries = Lists.newArrayList();
    protected RegularLayout mLayout;
    protected ScrollYProvider mScrollYProvider;
    protected int mGroupIndex;

    public GroupTitle(ScrollYProvider scrollYProvider, RegularLayout layout, int groupIndex) {
        mScrollYProvider = scrollYProvider;
        mLayout = layout;
        mGroupIndex = groupIndex;
    }

    public SlotView.ItemPoint getLabelIndexByPosition(float x, float y) {
        x -= mLayout.getLeftTopPosition().x;
        float titleY = relativeToTitleTop(y);

        SlotView.ItemPoint ret = SlotView.ItemPoint.produceOneItem();

        // Starts at the same right edge as layoutPlaceLabel and steps left by the same margins, so
        // the hit boxes match the drawn labels.
        float prevLabelLeft = mLayout.getWidth() - mLayout.getHorizontalPadding();
        float labelTop = mLayout.getTopPadding()
                - Config.TimelineViewConfig.get().mPlaceLabelMarginBottom;

        for (LabelEntry label : mPlaceLabelEntries) {
            LabelDisplayItemWithBackground item = (LabelDisplayItemWithBackground) label.item;
            float width = item.getLabelWidth();
            float height = item.getLabelHeight();

            float labelLeft = prevLabelLeft - width;
            float labelBottom = labelTop - height;
            // The vertical test covers the whole band from the title top to the top padding, not
            // just the label's own height.
            if (labelLeft <= x && x <= prevLabelLeft
                    && 0 <= titleY && titleY <= mLayout.getTopPadding()) {
                ret = SlotView.ItemPoint.createForPlace(mGroupIndex, item.getExtraData());
                break;
            } else {
                prevLabelLeft = labelLeft - Config.TimelineViewConfig.get().mPlaceLabelMarginLR;
            }
        }
        return ret;
    }

    public void layout(Activity activity, String title, String[] placeNames, Object[] extraDatas, SlotView.Listener l) {
        layoutTimeLabel(title);
        layoutPlaceLabel(activity, placeNames, extraDatas, l);
    }

    private void layoutTimeLabel(String title) {
        // Cleared first so an empty or null title leaves no stale label, and allocWidth then
        // reserves no width for it.
        mTimeLabelEntry = null;
        if (!TextUtils.isEmpty(title)) {
            TimelineView.LabelDisplayItem item = new TimelineView.LabelDisplayItem(
                    1.0737418E09F, GalleryAppImpl.sGetAndroidContext());
            item.updateContent(title);
            // The bottom of the time label lands where the place labels' bottoms are: top padding
            // minus the place label bottom margin.
            float top = mLayout.getTopPadding()
                    - Config.TimelineViewConfig.get().mPlaceLabelMarginBottom - item.getContentHeight();
            mTimeLabelEntry = new LabelEntry(item,
                    new PositionRepository.Position(
                            mLayout.getHorizontalPadding() + Config.TimelineViewConfig.get().leftMargin,
                            top, 0));
        }
    }

    private void layoutPlaceLabel(Activity activity, String[] placeNames, Object[] extraDatas,
                                  SlotView.Listener l) {
        // Cleared on every layout so the hit tests and touch events never reach labels from an
        // earlier layout.
        mPlaceLabelEntries.clear();
        if (placeNames == null || placeNames.length == 0) {
            return;
        }

        float bottom = mLayout.getTopPadding() - Config.TimelineViewConfig.get().mPlaceLabelMarginBottom;
        float right = mLayout.getWidth() - mLayout.getHorizontalPadding();

        // at most 3 labels are shown because of the space; the rest go into a "more" popup
        int displayNum = placeNames.length > 3 ? 3 : placeNames.length;
        final float titleViewHeight = Config.HomePageConfig.get(activity).getTitleViewHeight(activity);

        LabelDisplayItemWithBackground labels[] = new LabelDisplayItemWithBackground[displayNum];
        int startLayoutIndex = 0;
        // Example with five places A to E: limit 2 puts C, D and E in the popup, labels[0] is the
        // more item at the far right, and the loop below fills labels[1] with B and labels[2] with
        // A.
        if (placeNames.length > 3) {
            final float placeRight = right;
            final float placeBottom = bottom;
            //create more display item
            int limit = 2;
            String[] subItems = Lists.newArrayList(placeNames).subList(limit, placeNames.length).
                    toArray(new String[placeNames.length - limit]);
            String[] subItemExtraDatas = Lists.newArrayList(extraDatas).subList(limit, placeNames.length).
                    toArray(new String[placeNames.length - limit]);

            DisplayItemMore textItemViewForPlace = new DisplayItemMore(
                    1.0737418E09F, mGroupIndex,
                    activity, subItems, subItemExtraDatas, l, new DisplayItemMore.LayoutProvider() {
                @Override
                public float getBottom() {
                    // Computed on each call, not captured now, so the popup anchor follows the
                    // current scroll.
                    return getPlaceLabelBottomToScreenTop(placeBottom, titleViewHeight);
                }

                @Override
                public float getRight() {
                    return placeRight;
                }
            });
            textItemViewForPlace.updateContent("");
            startLayoutIndex++;
            labels[0] = textItemViewForPlace;
        }

        for (int i = startLayoutIndex; i < displayNum; i++) {
            // Names are filled in reverse because placement below runs right to left; with three
            // places A, B, C the array is C, B, A, so A ends up leftmost.
            int posIndex = displayNum - i - 1;
            labels[i] = new LabelDisplayItemWithBackground(
                    1.0737418E09F, activity, extraDatas[posIndex]);
            labels[i].updateContent(placeNames[posIndex]);
        }

        // Widths are set before positions are taken, because the positions come from each label's
        // width.
        allocWidth(labels);

        for (int i = 0; i < labels.length; i++) {
            float left = right - labels[i].getLabelWidth();
            float top = bottom - labels[i].getLabelHeight();
            mPlaceLabelEntries.add(new LabelEntry(labels[i], new PositionRepository.Position(left, top, 0)));
            // The next label's right edge is this label's left edge minus the margin.
            right = left - Config.TimelineViewConfig.get().mPlaceLabelMarginLR;
        }
    }

    private void allocWidth(LabelDisplayItemWithBackground[] labels) {
        // The budget is the inner width minus the time label and one margin per place label.
        float totalWidthGiven = mLayout.getWidth() - mLayout.getHorizontalPadding() * 2 -
                // the time label may be absent
                (mTimeLabelEntry == null ? 0 : mTimeLabelEntry.item.getContentWidth()) -
                labels.length * Config.TimelineViewConfig.get().mPlaceLabelMarginLR;
        float totalWidthWanted = 0;
        // 计算平均宽度, 加入wanted的计算
        int numWanted2Alloc = 0;
        boolean[] kept = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++) {
            float widthWanted = labels[i].getLabelWidth();
            // The fair share is the shrinking budget over the fixed label count; a label that fits
            // keeps its width and leaves the budget.
            if (widthWanted <= totalWidthGiven / labels.length) {
                labels[i].setBoxWidth(widthWanted);
                kept[i] = true;
                totalWidthGiven -= widthWanted;
            } else {
                numWanted2Alloc++;
                totalWidthWanted += widthWanted;
            }
        }
        // 按照各自该分的进行调整
        for (int i = 0; i < labels.length; i++) {
            float widthWanted = labels[i].getLabelWidth();
            if (!kept[i]) {
                // Half the leftover budget is split evenly and half in proportion to wanted width.
                // Example: budget 600 and wants 100, 300, 400: the first label keeps 100, leaving
                // 500; the others get 125 + 250*300/700 ≈ 232 and 125 + 250*400/700 ≈ 268.
                float widthGiven = totalWidthGiven / (2 * numWanted2Alloc) +
                        totalWidthGiven / 2 * widthWanted / totalWidthWanted;

                labels[i].setBoxWidth(widthGiven);
            }
        }
    }

    protected float getPlaceLabelBottomToScreenTop(float placeBottomToTitleTop, float titleViewHeight) {
        // Example: layout top 2000, label bottom 80, scroll 1500 and title view height 100 give
        // 680.
        return mLayout.getLeftTopPosition().y + placeBottomToTitleTop - mScrollYProvider.getScrollY() + titleViewHeight;
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        if (ApplicationHelper.isBig()) {
            canvas.save(8);
            canvas.disableTransparentTitle();
        }
        // Returns the first non-zero result, with the time label checked first.
        int moreRet = 0;
        LabelEntry entry;
        if (mTimeLabelEntry != null) {
            moreRet = renderEntry(canvas, pass, mTimeLabelEntry);
        }
        for (LabelEntry placeLabel : mPlaceLabelEntries) {
            entry = placeLabel;
            int more = renderEntry(canvas, pass, entry);
            if (moreRet == 0) {
                moreRet = more;
            }
        }
        if (ApplicationHelper.isBig()) {
            canvas.restore();
        }
        return moreRet;
    }

    private int renderEntry(GLCanvas canvas, int pass, LabelEntry entry) {
        canvas.save();
        canvas.translate(entry.pos.x, entry.pos.y, entry.pos.z);
        int more = entry.item.render(canvas, pass);
        canvas.restore();
        return more;
    }

    @Override
    public long getIdentity() {
        return System.identityHashCode(this);
    }

    public void onDown(SlotView.ItemPoint indexInTitle) {
        // Touch events reach the place label whose extra data equals the point's; if no label
        // matches, nothing happens.
        LabelDisplayItemWithBackground item = getLabel(indexInTitle.getExtraData());
        if (item != null) {
            item.onDown();
        }
    }

    public void onUp(SlotView.ItemPoint indexInTitle) {
        LabelDisplayItemWithBackground item = getLabel(indexInTitle.getExtraData());
        if (item != null) {
            item.onUp();
        }
    }

    public void onSingleTapUp(SlotView.ItemPoint indexInTitle) {
        LabelDisplayItemWithBackground item = getLabel(indexInTitle.getExtraData());
        if (item != null) {
            item.onSingleTapUp();
        }
    }

    private LabelDisplayItemWithBackground getLabel(Object extraData) {
        LabelDisplayItemWithBackground item = null;
        // The first match wins, so with duplicate extra data the rightmost label is chosen; labels
        // with null extra data never match.
        for (LabelEntry entry : mPlaceLabelEntries) {
            if (!(entry.item instanceof LabelDisplayItemWithBackground)) {
                continue;
            }
            LabelDisplayItemWithBackground i = (LabelDisplayItemWithBackground) entry.item;
            if (i.getExtraData() != null && i.getExtraData().equals(extraData)) {
                item = i;
                break;
            }
        }
        return item;
    }

    protected float relativeToTitleTop(float y) {
        return y - mLayout.getLeftTopPosition().y;
    }

    protected static class LabelEntry {
        public TimelineView.LabelDisplayItem item;
        public PositionRepository.Position pos;

        public LabelEntry(TimelineView.LabelDisplayItem item, PositionRepository.Position pos) {
            this.item = item;
            this.pos = pos;
        }
    }

    public interface ScrollYProvider {
        int getScrollY();
    }

    /**
     * Only the more item holds a popup, so only it needs teardown or a new listener.
     */
    public void destroy() {
        for (LabelEntry placeLabel : mPlaceLabelEntries) {
            if (placeLabel.item instanceof DisplayItemMore) {
                ((DisplayItemMore) placeLabel.item).destroy();
            }
        }
    }

    public void setListener(SlotView.Listener l) {
        for (LabelEntry placeLabel : mPlaceLabelEntries) {
            if (placeLabel.item instanceof DisplayItemMore) {
                ((DisplayItemMore) placeLabel.item).setListener(l);
            }
        }
    }
}

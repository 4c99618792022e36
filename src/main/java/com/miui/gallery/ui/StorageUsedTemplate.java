/*
 * Supplies cell layout rules for the storage banner inside a flexible cell layout. Two static
 * tables map each area id to preset layout parameters: one is used when the template level is 1,
 * the other for any other level. Before the view tree is built, each direct child's gravity,
 * margin and priority are copied from the chosen preset. Areas without a preset keep their own
 * parameters.
 */
package com.miui.gallery.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.util.assistant.CommonUtil;

import miuix.flexible.template.AbstractMarkTemplate;
import miuix.flexible.view.HyperCellLayout;

public class StorageUsedTemplate extends AbstractMarkTemplate {

    /**
     * Keyed by area id. Filled once in the static block and shared by every instance, so changing
     * an entry affects all banners.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();

    static {
        NORMAL_PARAMS.put(R.id.area_head, generateLayoutParams(
                2,
                0, 0,
                16,
                0).setMargin(0,
                0,
                0,
                0));

        NORMAL_PARAMS.put(R.id.area_content, generateLayoutParams(
                3,
                1.0F, 1.0F,
                16,
                1).setMargin(0,
                CommonUtil.dpToPx(2),
                0,
                0));

        NORMAL_PARAMS.put(R.id.area_content2, generateLayoutParams(
                3,
                0, 0,
                16,
                2).setMargin(0,
                0,
                0,
                0).setPriority(1));

        NORMAL_PARAMS.put(R.id.area_comment, generateLayoutParams(
                2,
                0, 0,
                16,
                3));

        // Item 1 and item 2 use mirrored horizontal margins, 10 and 3 dp swapped, with the same 8
        // dp top margin.
        NORMAL_PARAMS.put(R.id.area_item1, generateLayoutParams(
                3,
                1.0F, 1.0F,
                17,
                4)
                .setMargin(CommonUtil.dpToPx(10), CommonUtil.dpToPx(8),
                        CommonUtil.dpToPx(3), 0));

        NORMAL_PARAMS.put(R.id.area_item2, generateLayoutParams(
                3,
                1.0F, 1.0F,
                17,
                5).setMargin(CommonUtil.dpToPx(3), CommonUtil.dpToPx(8),
                CommonUtil.dpToPx(10), 0));

        LARGE_PARAMS.put(R.id.area_head, generateLayoutParams(
                2,
                0, 0,
                0,
                0));

        LARGE_PARAMS.put(R.id.area_content, generateLayoutParams(
                2,
                0, 0,
                0,
                1).setMargin(0, 0,
                16, 0));

        LARGE_PARAMS.put(R.id.area_content2, generateLayoutParams(
                2,
                0, 1.0F,
                0,
                2).setMargin(0,
                0,
                0,
                0));

        // In the large table, area_comment gets priority 1, whereas the normal table gives
        // priority 1 to area_content2 instead.
        LARGE_PARAMS.put(R.id.area_comment, generateLayoutParams(
                2,
                0, 0,
                0,
                3).setMargin(0,
                4,
                0,
                0).setPriority(1));

        LARGE_PARAMS.put(R.id.area_item1, generateLayoutParams(
                2,
                0, 0,
                0,
                4).setMargin(0,
                10,
                0,
                0));

        LARGE_PARAMS.put(R.id.area_item2, generateLayoutParams(
                2,
                0, 0,
                0,
                5).setMargin(0,
                10,
                0,
                0));
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup parent) {
        super.onAddAuxiliaryViews(parent);
        addAuxiliaryView(parent, mContext, R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup parent) {
        super.onPreBuildViewTree(parent);

        final int childCount = parent.getChildCount();
        HyperCellLayout.LayoutParams lp, childLp;
        // Only direct children are visited. For a child without a preset, getLayoutParams returns
        // the child's own parameters, so the copy goes from and to the same object.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            childLp = getChildViewLayoutParamsSafe(child);
            lp = getLayoutParams(child);
            setGravity(childLp, lp);
            setMargin(childLp, lp);
            setPriority(childLp, lp);
        }
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        // Looks up the preset by the child's area id: the normal table at level 1, the large table
        // otherwise. For example, an area_item2 child at level 2 gets the large preset with top
        // margin 10. An area id missing from the chosen table falls back to the child's own
        // parameters.
        HyperCellLayout.LayoutParams lp, childLp = getChildViewLayoutParamsSafe(child);
        final int areaId = childLp.getAreaId();
        if (getLevel() == 1) {
            lp = NORMAL_PARAMS.get(areaId);
        } else {
            lp = LARGE_PARAMS.get(areaId);
        }
        return lp != null ? lp : childLp;
    }
}

/*
 * Applies one fixed table of per-area layout params whatever the level. Before the view tree is
 * built, it adds an auxiliary view, then copies gravity and margins from each child's table entry
 * onto that child's own params.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;
import miuix.hybrid.R;

/**
 * Standard template without line feed.
 */
public class StandardTemplateWithNoLineFeed extends AbstractMarkTemplate {
    /**
     * Shared static table keyed by area view id, with the same entries as the button gallery
     * template's normal table. Entries are returned directly, so changing one affects every
     * instance.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS =
            new SparseArray<>();

    static {
        NORMAL_PARAMS.put(R.id.area_head, generateLayoutParams(1,
                0F, 0F, Gravity.CENTER, 0, 0, 0, 16, 0));
        NORMAL_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0F, 1F,
                Gravity.CENTER_VERTICAL, 1));
        NORMAL_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(1, 0F, 0F,
                0, 2));
        NORMAL_PARAMS.put(R.id.area_comment, generateLayoutParams(1, 0F, 0F,
                Gravity.CENTER_VERTICAL, 3, 0, 0, 8, 0));
        NORMAL_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0F, 0F,
                Gravity.CENTER_VERTICAL, 4, 0, 0, 0, 0));
    }


    @Override
    public void onAddAuxiliaryViews(final ViewGroup root) {
        super.onAddAuxiliaryViews(root);
        addAuxiliaryView(root, mContext, R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup root) {
        super.onPreBuildViewTree(root);

        int childCount = root.getChildCount();
        // Each child must carry HyperCellLayout.LayoutParams or the cast throws. Table objects are
        // only read, never attached to views.
        for (int i = 0; i < childCount; i++) {
            View view = root.getChildAt(i);
            HyperCellLayout.LayoutParams lp =
                    (HyperCellLayout.LayoutParams) view.getLayoutParams();
            HyperCellLayout.LayoutParams resultParams = getLayoutParams(view);
            lp.setGravity(resultParams.getGravity());
            setMargin(lp, resultParams);
        }
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        HyperCellLayout.LayoutParams paramsFromXml =
                (HyperCellLayout.LayoutParams) child.getLayoutParams();
        int areaId = paramsFromXml.getAreaId();
        // getLevel is never consulted, so level changes leave the params as they are. Unknown area
        // ids fall back to the child's XML params.
        HyperCellLayout.LayoutParams paramsForLevel = NORMAL_PARAMS.get(areaId);
        return paramsForLevel != null ? paramsForLevel : paramsFromXml;
    }

}

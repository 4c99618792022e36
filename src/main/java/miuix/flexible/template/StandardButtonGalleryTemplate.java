/*
 * Chooses per-area layout params from one of two fixed tables keyed by area view id: NORMAL_PARAMS
 * when getLevel() is 1, and LARGE_PARAMS for any other level. Before the view tree is built, it
 * adds an auxiliary view after the superclass's own. It then copies gravity and margins from the
 * chosen entry onto each child's existing params. Areas missing from the table keep their XML
 * params.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;
import miuix.hybrid.R;

public class StandardButtonGalleryTemplate extends AbstractMarkTemplate {

    /**
     * Filled once in a static initializer and shared by every instance. getLayoutParams returns
     * these objects directly, so modifying one would change it for all templates.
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

    /**
     * Covers the same area ids as NORMAL_PARAMS with different values; used whenever the level is
     * not 1.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS =
            new SparseArray<>();

    static {
        LARGE_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(1,
                0F, 1F, 0, 0));
        LARGE_PARAMS.put(R.id.area_head, generateLayoutParams(1, 0F, 0F,
                Gravity.CENTER_VERTICAL, 1, 0, 0, 16, 0));
        LARGE_PARAMS.put(R.id.area_title, generateLayoutParams(2, 0F, 1F,
                Gravity.CENTER_VERTICAL, 2));
        LARGE_PARAMS.put(R.id.area_comment, generateLayoutParams(2, 0F, 0F, 16, 3,
                0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0F, 0F,
                Gravity.CENTER, 4, 10, 0, 0, 0));
    }


    @Override
    public void onAddAuxiliaryViews(final ViewGroup root) {
        super.onAddAuxiliaryViews(root);
        // Gives view_auxiliary a real view, so its entries in both tables have a child to apply
        // to.
        addAuxiliaryView(root, mContext, R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup root) {
        super.onPreBuildViewTree(root);

        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = root.getChildAt(i);
            HyperCellLayout.LayoutParams lp =
                    (HyperCellLayout.LayoutParams) view.getLayoutParams();
            HyperCellLayout.LayoutParams resultParams = getLayoutParams(view);
            // The child keeps its own params object, and only gravity and the values setMargin
            // transfers change. The shared table entries are read but never attached to a view.
            lp.setGravity(resultParams.getGravity());
            setMargin(lp, resultParams);
        }
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        HyperCellLayout.LayoutParams paramsFromXml =
                (HyperCellLayout.LayoutParams) child.getLayoutParams();
        int areaId = paramsFromXml.getAreaId();
        HyperCellLayout.LayoutParams paramsForLevel = null;
        // Only level 1 selects NORMAL_PARAMS; every other value, including 0 or negatives, selects
        // LARGE_PARAMS.
        if (getLevel() == 1) {
            paramsForLevel = NORMAL_PARAMS.get(areaId);
        } else {
            paramsForLevel = LARGE_PARAMS.get(areaId);
        }
        // An area id with no table entry falls back to the child's own XML params unchanged.
        return paramsForLevel != null ? paramsForLevel : paramsFromXml;
    }
}

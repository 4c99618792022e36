package miuix.flexible.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.template.level.FontLevelSupplier;
import miuix.flexible.template.level.LevelSupplier;
import miuix.flexible.view.HyperCellLayout;

/**
 * Stand-in for the vendor UI SDK's table template: once the cell is inflated it adds its auxiliary views
 * (onAddAuxiliaryViews), then sets each child's params for the current level (onPreBuildViewTree, getLayoutParams).
 */
public abstract class AbstractMarkTemplate implements IHyperCellTemplate {
    protected Context mContext;

    private LevelSupplier mLevelSupplier;

    public static HyperCellLayout.LayoutParams generateLayoutParams(int sizeMode, float minWeight, float weight,
            int gravity, int order) {
        return new HyperCellLayout.LayoutParams(sizeMode, minWeight, weight, gravity, order);
    }

    public static HyperCellLayout.LayoutParams generateLayoutParams(int sizeMode, float minWeight, float weight,
            int gravity, int order, int marginStart, int marginTop, int marginEnd, int marginBottom) {
        return generateLayoutParams(sizeMode, minWeight, weight, gravity, order)
                .setMargin(marginStart, marginTop, marginEnd, marginBottom);
    }

    @Override
    public void init(ViewGroup parent, Context context, AttributeSet attrs) {
        mContext = context;
        mLevelSupplier = new FontLevelSupplier(context);
    }

    @Override
    public int getLevel() {
        return mLevelSupplier.getLevel();
    }

    @Override
    public void onFinishInflate(ViewGroup root) {
        onAddAuxiliaryViews(root);
        onPreBuildViewTree(root);
    }

    public void onAddAuxiliaryViews(ViewGroup root) {
    }

    /** Sets each child's weight for the current level; subclasses copy gravity and margins. */
    public void onPreBuildViewTree(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            getChildViewLayoutParamsSafe(child).setWeight(getLayoutParams(child).getWeight());
        }
    }

    /** The params that the child's area takes at the current level. */
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        return getChildViewLayoutParamsSafe(child);
    }

    /** Adds an empty view filling the area id, unless root has one already. */
    public void addAuxiliaryView(ViewGroup root, Context context, int areaId) {
        if (root instanceof HyperCellLayout && ((HyperCellLayout) root).findViewByAreaId(areaId) != null) {
            return;
        }
        View view = new View(context);
        view.setId(areaId);
        HyperCellLayout.LayoutParams lp = new HyperCellLayout.LayoutParams(0, 0);
        lp.setAreaId(areaId);
        root.addView(view, lp);
    }

    /** The child's params, replaced by cell params first when it has others. */
    public HyperCellLayout.LayoutParams getChildViewLayoutParamsSafe(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof HyperCellLayout.LayoutParams) {
            return (HyperCellLayout.LayoutParams) lp;
        }
        HyperCellLayout.LayoutParams params = lp == null
                ? new HyperCellLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                : new HyperCellLayout.LayoutParams(lp);
        child.setLayoutParams(params);
        return params;
    }

    public void setGravity(HyperCellLayout.LayoutParams target, HyperCellLayout.LayoutParams source) {
        target.setGravity(source.getGravity());
    }

    public void setMargin(HyperCellLayout.LayoutParams target, HyperCellLayout.LayoutParams source) {
        target.setMargin(source.getMarginStart(), source.topMargin, source.getMarginEnd(), source.bottomMargin);
    }

    public void setPriority(HyperCellLayout.LayoutParams target, HyperCellLayout.LayoutParams source) {
        target.setPriority(source.getPriority());
    }
}

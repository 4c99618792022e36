/*
 * Inflates a template layout once in init, then moves each child of the host ViewGroup into the
 * template area whose view id equals that child's HyperCellLayout area id. The viewStub attribute
 * decides where the inflated root goes. When it is false, the root is nested inside the host at
 * onFinishInflate. When it is true or absent, the root replaces the host in the host's parent at
 * onAttachedToWindow. Calls must run in the order init, onFinishInflate, onAttachedToWindow. A
 * LevelSupplier built in init answers getLevel. The measure and layout helpers stack the children
 * at the top-start padding corner.
 */
package miuix.flexible.template;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewParent;

import miuix.flexible.R;
import miuix.flexible.template.level.FontLevelSupplier;
import miuix.flexible.template.level.LevelSupplier;
import miuix.flexible.view.HyperCellLayout;

public abstract class AbstractAreaMappingTemplate implements IHyperCellTemplate {
    /**
     * Root inflated in init from getTemplateResId(). It contains the area views that receive the
     * host's children, and it is null until init has run.
     */
    private ViewGroup mRoot;

    /**
     * Stays true unless the viewStub attribute is present and false. True means mRoot replaces the
     * host when attached; false means mRoot is added inside the host.
     */
    private boolean mIsViewStub = true;

    protected Context mContext;

    /**
     * Assigned in init, so calling getLevel before init throws NullPointerException.
     */
    private LevelSupplier mLevelSupplier;

    private HyperCellLayout.LevelCallback mLevelCallback;

    /**
     * Layout inflated as the template root; its top view must be a ViewGroup because init casts
     * it.
     */
    public abstract int getTemplateResId();

    @Override
    public void init(ViewGroup parent, Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HyperCellLayout);
            int index = ta.getIndexCount();
            for (int i = 0; i < index; i ++) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.HyperCellLayout_viewStub) {
                    mIsViewStub = ta.getBoolean(attr, false);
                }
            }
            ta.recycle();
        }
        // Runs after mContext is set but before mRoot exists, so an overriding createLevelSupplier
        // may use the context but not the inflated template.
        mLevelSupplier = createLevelSupplier();
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(getTemplateResId(), parent, false);
    }

    @Override
    public int getLevel() {
        return mLevelSupplier.getLevel();
    }

    /**
     * Empty hook, called after a level callback is stored and at the end of onFinishInflate, so
     * subclasses can reapply level-dependent settings.
     */
    public void applyLevel() {

    }

    public LevelSupplier createLevelSupplier() {
        return new FontLevelSupplier(mContext);
    }

    @Override
    public void setLevelCallback(HyperCellLayout.LevelCallback callback) {
        mLevelCallback = callback;
        applyLevel();
    }

    /**
     * Hook called once mRoot is in the hierarchy. It receives the host when mRoot is nested, or
     * the host's former parent when mRoot replaced the host.
     */
    public void onFinishLayoutMapping(ViewGroup viewGroup) {

    }

    @Override
    public void onConfigurationChanged(ViewGroup parent, Configuration newConfig) {

    }

    @Override
    public void onViewAdded(ViewGroup parent, View child) {

    }

    @Override
    public void onViewRemoved(ViewGroup parent, View child) {

    }

    @Override
    public void onFinishInflate(ViewGroup viewGroup) {
        // Children are copied to an array first because moving them into areas removes them from
        // viewGroup, which would shift indexes during a direct loop.
        int childCount = viewGroup.getChildCount();
        final View[] children = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = viewGroup.getChildAt(i);
        }

        for (View view : children) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each child must carry HyperCellLayout.LayoutParams or the cast throws. A child whose
            // area id matches no view in mRoot is left in the host.
            int areaId = ((HyperCellLayout.LayoutParams) layoutParams).getAreaId();
            ViewGroup area = mRoot.findViewById(areaId);
            if (area == null) {
                continue;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clearing the area keeps at most one child per area. If two children map to the same
            // area, the later one replaces the earlier.
            area.removeAllViews();
            area.addView(view, layoutParams);

        }
        if (!mIsViewStub) {
            viewGroup.addView(mRoot);
            onFinishLayoutMapping(viewGroup);
        }
        applyLevel();
    }

    @Override
    public void onAttachedToWindow(ViewGroup viewGroup) {
        // Stub mode swaps the host out for mRoot in its parent, which must be a ViewGroup. The
        // mapping hook then receives that parent, because the host is no longer in the tree.
        if (mIsViewStub) {
            ViewParent parent = viewGroup.getParent();
            final ViewGroup parentViewGroup = (ViewGroup) parent;
            replaceSelfWithView(mRoot, viewGroup, parentViewGroup);
            onFinishLayoutMapping(parentViewGroup);
        }
    }

    /**
     * The host's layout params are still readable after removal, so mRoot takes over the host's
     * index and size params. removeViewInLayout skips the layout request that addView issues right
     * after.
     */
    private void replaceSelfWithView(View view, ViewGroup self, ViewGroup parent) {
        final int index = parent.indexOfChild(self);
        parent.removeViewInLayout(self);
        final ViewGroup.LayoutParams layoutParams = self.getLayoutParams();
        if (layoutParams != null) {
            parent.addView(view, index, layoutParams);
        } else {
            parent.addView(view, index);
        }
    }

    @Override
    public void onDetachedFromWindow(ViewGroup viewGroup) {

    }

    @Override
    public int[] onMeasure(ViewGroup root, int widthMeasureSpec, int heightMeasureSpec) {
        int inWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int inHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = root.getChildCount();

        int childMaxWidth = 0;
        int childMaxHeight = 0;

        int withoutPaddingWidth = inWidthSize - root.getPaddingStart() - root.getPaddingEnd();
        int withoutPaddingHeight = inHeightSize - root.getPaddingTop() - root.getPaddingBottom();

        for (int i = 0; i < childCount; i ++) {
            View child = root.getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(withoutPaddingWidth, wMode),
                    MeasureSpec.makeMeasureSpec(withoutPaddingHeight, hMode));

            childMaxWidth = Math.max(childMaxWidth, child.getMeasuredWidth());
            childMaxHeight = Math.max(childMaxHeight, child.getMeasuredHeight());
        }

        int outWidthSize = wMode == MeasureSpec.EXACTLY ? inWidthSize : childMaxWidth + root.getPaddingStart() + root.getPaddingEnd();
        int outHeightSize = hMode == MeasureSpec.EXACTLY ? inHeightSize : childMaxHeight + root.getPaddingTop() + root.getPaddingBottom();

        return new int [] {outWidthSize, outHeightSize};
    }

    @Override
    public void onLayout(ViewGroup root, boolean changed, int left, int top, int right, int bottom) {
        // Every child is placed at the top-start padding corner, so children overlap.
        int childCount = root.getChildCount();
        boolean isRtl = root.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? true : false;
        int width = right - left;
        for (int i = 0; i < childCount; i ++) {
            int childPaddingLeft = root.getPaddingStart();
            int childPaddingTop = root.getPaddingTop();
            View child = root.getChildAt(i);
            layoutChildView(child, isRtl, width, childPaddingLeft, childPaddingTop, childPaddingLeft + child.getMeasuredWidth(),
                    childPaddingTop + child.getMeasuredHeight());
        }

    }

    private void layoutChildView(View child, boolean isRTL, int width, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // RTL mirrors the span across the root width. A child spanning 16 to 216 in a 400-wide
        // root is placed at 184 to 384.
        int leftStart = isRTL ? width - paddingRight : paddingLeft;
        int leftEnd = isRTL ? width - paddingLeft : paddingRight;
        child.layout(leftStart, paddingTop, leftEnd, paddingBottom);
    }

	/**
	 * Delegates only when root is a HyperCellLayout; any other ViewGroup returns null.
	 */
	public View findViewByAreaId(ViewGroup root, int areaId) {
        if (root instanceof HyperCellLayout) {
            return ((HyperCellLayout)root).findViewByAreaId(areaId);
        }
        return null;
    }
}

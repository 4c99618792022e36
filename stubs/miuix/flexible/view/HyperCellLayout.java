package miuix.flexible.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import miuix.flexible.template.IHyperCellTemplate;
import miuix.flexible.template.TemplateFactory;

/**
 * Stand-in for the vendor UI SDK's cell layout: a horizontal LinearLayout whose children name the area they fill
 * (app:areaId). The template named by app:template (registered in TemplateFactory) adds its auxiliary views and sets
 * each child's gravity, margins and weight for the current level once the layout is inflated; LinearLayout places
 * them, unless the template measures and lays them out itself (its onMeasure answers the size). Window, child and
 * configuration events go to the template too.
 */
public class HyperCellLayout extends LinearLayout {
    private IHyperCellTemplate mTemplate;

    public HyperCellLayout(Context context) {
        this(context, null);
    }

    public HyperCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, generated.resources.R.styleable.HyperCellLayout);
            String name = ta.getString(generated.resources.R.styleable.HyperCellLayout_template);
            ta.recycle();
            mTemplate = TemplateFactory.createTemplate(name);
            if (mTemplate != null) {
                mTemplate.init(this, context, attrs);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mTemplate != null) {
            mTemplate.onFinishInflate(this);
        }
    }

    private boolean mTemplateMeasured;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = mTemplate != null ? mTemplate.onMeasure(this, widthMeasureSpec, heightMeasureSpec) : null;
        mTemplateMeasured = size != null;
        if (mTemplateMeasured) {
            setMeasuredDimension(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mTemplateMeasured) {
            mTemplate.onLayout(this, changed, l, t, r, b);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTemplate != null) {
            mTemplate.onAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTemplate != null) {
            mTemplate.onDetachedFromWindow(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTemplate != null) {
            mTemplate.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mTemplate != null) {
            mTemplate.onViewAdded(this, child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (mTemplate != null) {
            mTemplate.onViewRemoved(this, child);
        }
    }

    public IHyperCellTemplate getTemplate() {
        return mTemplate;
    }

    /** The first child that fills the given area, or null. */
    public View findViewByAreaId(int areaId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams && ((LayoutParams) lp).getAreaId() == areaId) {
                return child;
            }
        }
        return null;
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams ? new LayoutParams((LayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Told when the template's level changes. */
    public interface LevelCallback {
        void onLevelChanged(int level);
    }

    /** A child's area and the template's settings for it: gravity and margins, weight, order and priority. */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        private int mAreaId = View.NO_ID;
        private int mPriority;
        private int mOrder;
        private int mSizeMode;
        private float mMinWeight;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray ta = c.obtainStyledAttributes(attrs, generated.resources.R.styleable.HyperCellLayout_Layout);
            mAreaId = ta.getResourceId(generated.resources.R.styleable.HyperCellLayout_Layout_areaId, View.NO_ID);
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            mAreaId = source.mAreaId;
            mPriority = source.mPriority;
            mOrder = source.mOrder;
            mSizeMode = source.mSizeMode;
            mMinWeight = source.mMinWeight;
        }

        /** Params as a template's table holds them: size mode, weights, gravity and order. */
        public LayoutParams(int sizeMode, float minWeight, float weight, int gravity, int order) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
            mSizeMode = sizeMode;
            mMinWeight = minWeight;
            this.gravity = gravity;
            mOrder = order;
        }

        public int getAreaId() {
            return mAreaId;
        }

        public void setAreaId(int areaId) {
            mAreaId = areaId;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public int getPriority() {
            return mPriority;
        }

        public LayoutParams setPriority(int priority) {
            mPriority = priority;
            return this;
        }

        public int getOrder() {
            return mOrder;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public LayoutParams setMargin(int start, int top, int end, int bottom) {
            setMarginStart(start);
            topMargin = top;
            setMarginEnd(end);
            bottomMargin = bottom;
            return this;
        }
    }
}

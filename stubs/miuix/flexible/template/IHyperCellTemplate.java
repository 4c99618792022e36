package miuix.flexible.template;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;

/**
 * Stand-in for the vendor UI SDK's cell template: what a HyperCellLayout hands its inflation, its window and
 * child events, and (where the template measures) its measuring and layout to. The defaults are what the layout
 * does with a template that takes no part: onMeasure answers null and the layout measures and lays out its
 * children itself.
 */
public interface IHyperCellTemplate {
    void init(ViewGroup parent, Context context, AttributeSet attrs);

    int getLevel();

    void onFinishInflate(ViewGroup viewGroup);

    default void setLevelCallback(HyperCellLayout.LevelCallback callback) {
    }

    default void onConfigurationChanged(ViewGroup parent, Configuration newConfig) {
    }

    default void onViewAdded(ViewGroup parent, View child) {
    }

    default void onViewRemoved(ViewGroup parent, View child) {
    }

    default void onAttachedToWindow(ViewGroup viewGroup) {
    }

    default void onDetachedFromWindow(ViewGroup viewGroup) {
    }

    /** The measured width and height of the layout, or null where the layout measures itself. */
    default int[] onMeasure(ViewGroup root, int widthMeasureSpec, int heightMeasureSpec) {
        return null;
    }

    default void onLayout(ViewGroup root, boolean changed, int left, int top, int right, int bottom) {
    }
}

package miuix.flexible.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for the vendor UI SDK's cell template: what a HyperCellLayout hands its inflation to.
 */
public interface IHyperCellTemplate {
    void init(ViewGroup parent, Context context, AttributeSet attrs);

    int getLevel();

    void onFinishInflate(ViewGroup viewGroup);
}

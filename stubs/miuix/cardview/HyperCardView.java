package miuix.cardview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import miuix.core.util.MaterialConfig;

/**
 * Stand-in for the vendor UI SDK's card view: an AndroidX CardView. The frosted material that the vendor's
 * renderer draws behind it is not there: the card keeps its own background and {@link #isApplyBlur()} says so.
 */
public class HyperCardView extends CardView {
    private MaterialConfig mMaterial;

    public HyperCardView(Context context) {
        super(context);
    }

    public HyperCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HyperCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isApplyBlur() {
        return false;
    }

    public void setMaterial(MaterialConfig config) {
        mMaterial = config;
    }

    public MaterialConfig getMaterial() {
        return mMaterial;
    }
}

package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the vendor UI SDK's progress seek bar: a plain {@link SeekBar} whose played part takes the
 * foreground colour. A drag up off the bar (precise seeking) is drawn by the vendor's widget only: the two
 * distances and the drag scale are kept, and the range listener is told of no height change.
 */
public class HyperProgressSeekBar extends SeekBar {
    private OnRangeChangedListener mOnRangeChangedListener;
    private float mDistanceScale = 1f;
    private int mFirstDistance;
    private int mSecondDistance;

    public HyperProgressSeekBar(Context context) {
        super(context);
    }

    public HyperProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HyperProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The colour of the played part of the bar. */
    public void setForegroundPrimaryColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    /** How far the progress moves for a finger's move (1 normal, less in precise seeking). */
    public void setDistanceScale(float scale) {
        mDistanceScale = scale;
    }

    public float getDistanceScale() {
        return mDistanceScale;
    }

    /** The drag heights (dp) above the bar at which the middle and the high precision start. */
    public void setFirstDistance(int distance) {
        mFirstDistance = distance;
    }

    public void setSecondDistance(int distance) {
        mSecondDistance = distance;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mOnRangeChangedListener = listener;
    }

    public interface OnRangeChangedListener {
        void onNormalHeightReached();

        void onMiddleHeightReached();

        void onHighHeightReached();
    }
}

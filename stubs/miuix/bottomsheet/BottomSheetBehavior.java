package miuix.bottomsheet;

import android.view.View;

/**
 * Stand-in for the vendor UI SDK's bottom sheet behaviour: the state and the drag settings of a
 * {@link BottomSheetModal}'s sheet (3 expanded, 4 collapsed, 5 hidden, 6 half expanded).
 */
public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    private int mState = STATE_EXPANDED;
    private boolean mDraggable = true;
    private boolean mForceFullHeight;
    private boolean mSkipHalfExpanded;
    private boolean mSkipCollapsed;
    private int mModeConfig;
    private int mBottomModeMaxWidth;
    private OnModeChangeListener mOnModeChangeListener;

    /** Told when the sheet changes between its bottom and floating modes. */
    public interface OnModeChangeListener {
        void onModeChange(int newMode, View modeView);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (state == STATE_HALF_EXPANDED && mSkipHalfExpanded || state == STATE_COLLAPSED && mSkipCollapsed) {
            state = STATE_EXPANDED;
        }
        mState = state;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public boolean isForceFullHeight() {
        return mForceFullHeight;
    }

    public void setForceFullHeight(boolean forceFullHeight) {
        mForceFullHeight = forceFullHeight;
    }

    public boolean isSkipHalfExpanded() {
        return mSkipHalfExpanded;
    }

    public boolean isSkipCollapsed() {
        return mSkipCollapsed;
    }

    public void setSkipHalfExpanded(boolean skipHalfExpanded) {
        mSkipHalfExpanded = skipHalfExpanded;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        mSkipCollapsed = skipCollapsed;
    }

    public void setModeConfig(int modeConfig) {
        mModeConfig = modeConfig;
    }

    /** The sheet shows in one mode on this build (no floating mode), so the listener is kept and never called. */
    public void setOnModeChangeListener(OnModeChangeListener listener) {
        mOnModeChangeListener = listener;
    }

    public int getModeConfig() {
        return mModeConfig;
    }

    public void setBottomModeMaxWidth(int width) {
        mBottomModeMaxWidth = width;
    }

    public int getBottomModeMaxWidth() {
        return mBottomModeMaxWidth;
    }

    private boolean mFixedHeightRatioEnabled;

    public boolean isFixedHeightRatioEnabled() {
        return mFixedHeightRatioEnabled;
    }

    public void setFixedHeightRatioEnabled(boolean enabled) {
        mFixedHeightRatioEnabled = enabled;
    }
}

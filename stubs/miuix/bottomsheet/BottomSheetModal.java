package miuix.bottomsheet;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor UI SDK's modal bottom sheet: a sheet laid over the activity's content (in the activity's
 * own window, so that fragments added to a container in the sheet find it), at the bottom, as wide as the window,
 * on the theme's background colour over a dimmed layer; its {@link BottomSheetBehavior} keeps its state. A touch on
 * the dimmed layer (outside the sheet) cancels it when asked.
 */
public class BottomSheetModal {
    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnShowListener {
        void onShow();
    }

    private final Activity mActivity;
    private final FrameLayout mLayer;
    private final FrameLayout mSheet;
    private boolean mCancelOnTouchOutside;
    private boolean mShowing;
    private final BottomSheetBehavior<FrameLayout> mBehavior = new BottomSheetBehavior<>();
    private boolean mDragHandleViewEnabled;
    private boolean mShowAndDismissWithAnimation;
    private OnDismissListener mOnDismissListener;
    private OnShowListener mOnShowListener;

    public BottomSheetModal(Activity activity) {
        this(activity, true);
    }

    public BottomSheetModal(Activity activity, boolean cancelOnTouchOutside) {
        mActivity = activity;
        mCancelOnTouchOutside = cancelOnTouchOutside;
        mLayer = new FrameLayout(activity);
        mLayer.setBackgroundColor(0x66000000);
        mLayer.setOnClickListener(v -> {
            if (mCancelOnTouchOutside) {
                dismiss();
            }
        });
        mSheet = new FrameLayout(activity);
        mSheet.setClickable(true);
        TypedArray ground = activity.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        mSheet.setBackgroundColor(ground.getColor(0, Color.WHITE));
        ground.recycle();
    }

    /** The sheet that holds the content view. */
    public View getBottomSheetView() {
        return mSheet;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return mBehavior;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCancelOnTouchOutside = cancel;
    }

    public void setDragHandleViewEnabled(boolean enabled) {
        mDragHandleViewEnabled = enabled;
    }

    public void setShowAndDismissWithAnimation(boolean animated) {
        mShowAndDismissWithAnimation = animated;
    }

    public void setContentView(int layoutRes) {
        mSheet.removeAllViews();
        LayoutInflater.from(mActivity).inflate(layoutRes, mSheet, true);
    }

    public void setContentView(View view) {
        mSheet.removeAllViews();
        mSheet.addView(view);
    }

    public View getRootView() {
        return mSheet;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setOnOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (mLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer.setVisibility(View.VISIBLE);
        mLayer.removeAllViews();
        mLayer.addView(mSheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mBehavior.isForceFullHeight() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        content.addView(mLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mShowing = true;
        if (mOnShowListener != null) {
            mOnShowListener.onShow();
        }
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        // The sheet leaves the window once the current frame is done (the vendor's sheet slides out first), so
        // that fragment transactions already queued for a container in it still find their container.
        mLayer.setVisibility(View.GONE);
        mLayer.post(() -> {
            if (!mShowing && mLayer.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLayer.getParent()).removeView(mLayer);
            }
        });
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * Drops what the sheet holds on to; subclasses drop their own references.
     */
    public void release() {
    }
}

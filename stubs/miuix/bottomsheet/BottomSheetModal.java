package miuix.bottomsheet;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Stand-in for the vendor UI SDK's modal bottom sheet: an AndroidX dialog at the bottom of the window, as wide
 * as the window, holding the content in a sheet whose {@link BottomSheetBehavior} keeps its state. A touch
 * outside cancels it when asked.
 */
public class BottomSheetModal {
    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnShowListener {
        void onShow();
    }

    private final Activity mActivity;
    private final AppCompatDialog mDialog;
    private final FrameLayout mSheet;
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
        mDialog = new AppCompatDialog(activity);
        mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        mSheet = new FrameLayout(activity);
        mDialog.setContentView(mSheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setOnDismissListener(d -> {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        });
        mDialog.setOnShowListener(d -> {
            if (mOnShowListener != null) {
                mOnShowListener.onShow();
            }
        });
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
        mDialog.setCanceledOnTouchOutside(cancel);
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
        return mDialog.isShowing();
    }

    public void show() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    mBehavior.isForceFullHeight() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Drops what the sheet holds on to; subclasses drop their own references.
     */
    public void release() {
    }
}

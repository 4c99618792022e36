package miuix.popupwidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI SDK's guide popup: a framework PopupWindow with a line of guide text, shown under
 * (or, by its arrow mode, over) its anchor. It closes by itself after the show duration when auto dismiss is
 * on.
 */
public class GuidePopupWindow extends PopupWindow {
    private static final int DEFAULT_SHOW_DURATION = 5000;

    private final Context mContext;
    private final TextView mText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismissRunnable = this::dismiss;
    private int mArrowMode;
    private boolean mAutoDismiss = true;
    private int mShowDuration = DEFAULT_SHOW_DURATION;

    public GuidePopupWindow(Context context) {
        super(context);
        mContext = context;
        mText = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        mText.setPadding(padding, padding, padding, padding);
        mText.setTextColor(Color.WHITE);
        mText.setBackgroundColor(0xE6202020);
        setContentView(mText);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void setGuideText(int resId) {
        mText.setText(resId);
    }

    public void setGuideText(CharSequence text) {
        mText.setText(text);
    }

    /**
     * The side of the anchor the guide points at; the vendor's modes 8..15 put the guide over the anchor,
     * the others under it.
     */
    public void setArrowMode(int arrowMode) {
        mArrowMode = arrowMode;
    }

    public void setWrapContent(boolean wrapContent) {
        setWidth(wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setShowDuration(int duration) {
        mShowDuration = duration;
    }

    public void setAlphaAnimationEnabled(boolean enabled) {
        setAnimationStyle(enabled ? android.R.style.Animation_Dialog : 0);
    }

    public void enableOutSideWindowTouchDismiss(boolean enable) {
        setOutsideTouchable(enable);
    }

    public void show(View anchor, boolean animate) {
        show(anchor, 0, 0, animate);
    }

    public void show(View anchor, int xOffset, int yOffset, boolean animate) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        setAlphaAnimationEnabled(animate);
        if (mArrowMode >= 8 && mArrowMode < 16) {
            mText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            showAsDropDown(anchor, xOffset, yOffset - anchor.getHeight() - mText.getMeasuredHeight(), Gravity.START);
        } else {
            showAsDropDown(anchor, xOffset, yOffset, Gravity.START);
        }
        mHandler.removeCallbacks(mDismissRunnable);
        if (mAutoDismiss && mShowDuration > 0) {
            mHandler.postDelayed(mDismissRunnable, mShowDuration);
        }
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mDismissRunnable);
        super.dismiss();
    }

    public Context getContext() {
        return mContext;
    }
}

/*
 * Shows a line of tip text followed by an inline icon that sits just after the text's last
 * character, and a guide popup anchored to that icon. setTextContent stores the text, and
 * updateTextContent sets it and, after the next layout pass, moves the icon and picks the popup's
 * arrow mode. A size or configuration change dismisses any open popup and runs that placement
 * again. Clicking the icon either opens an external activity or posts mShowTipPop. mShowTipPop
 * shows the popup and schedules mDissTipPop, which closes it. Each of the two runnables, and the
 * popup's dismiss listener, cancels both pending callbacks, so at most one show or dismiss waits
 * at a time.
 */
package com.miui.gallery.ui.featured.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Layout;
import android.text.TextDirectionHeuristic;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.popupwidget.widget.GuidePopupWindow;

public class AiProgressTipView extends FrameLayout {

    private static final String TAG = "AiProgressTipView";
    public TextView mText;
    public ImageView mIcon;
    public Context mContext;
    public GuidePopupWindow mPopWindow;
    /**
     * Time in milliseconds, passed to the popup's show duration once in initPopWindow and used as
     * the delay before mDissTipPop runs; a later change affects only that delay.
     */
    public int mPopWindowShowTime = 3000;
    public String textContent;
    /**
     * Wall-clock time of the last show, read only to log how long the popup stayed up.
     */
    public long mShowSystemTime = 0;
    /**
     * Set in initView and used both as the text's start and end margins and as the gap between the
     * last text character and the icon.
     */
    public int marginValue;
    /**
     * When true, icon clicks launch the external progress activity instead of showing the popup.
     */
    public boolean mShowMIAIDialog = false;

    public AiProgressTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setTextContent(String text) {
        this.textContent = text;
        updateTextContent();
    }

    public void setShowMIAIDialog(boolean showMIAIDialog) {
        mShowMIAIDialog = showMIAIDialog;
    }

    public final void initView() {
        mContext = getContext();
        // The popup is built before the layout is inflated, so it already exists when the first
        // click or placement runs.
        initPopWindow();
        addView(LayoutInflater.from(mContext).inflate(R.layout.layout_ai_progress_tip, null));
        mText = findViewById(R.id.text);
        //设置ForegroundGravity将其垂直居中
        setForegroundGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams layoutParams = (LayoutParams)mText.getLayoutParams();
        marginValue = getResources().getDimensionPixelSize(R.dimen.ai_progress_tip_margin);
        layoutParams.setMarginStart(marginValue);
        layoutParams.setMarginEnd(marginValue);
        mText.setLayoutParams(layoutParams);

        mIcon = findViewById(R.id.icon);
        mIcon.setContentDescription(getResources().getString(R.string.ai_progress_click_talkback_show));
        mIcon.setOnClickListener(v->{
            // Clicks within 800 ms of the previous one are dropped, so a double tap cannot queue
            // two shows.
            if (ClickUtils.isDoubleClick(800L)) return;
            if (!mShowMIAIDialog) {
                if (mPopWindow != null) {
                    DefaultLogger.d(TAG, "mIcon click and show PopWindow");
                    // Clearing both pending runnables before posting means a scheduled dismiss
                    // cannot close the popup that is about to open.
                    removeCallbacks(mDissTipPop);
                    removeCallbacks(mShowTipPop);
                    post(mShowTipPop);
                } else {
                    DefaultLogger.w(TAG, "mPopWindow is null");
                }
            } else {
                DefaultLogger.d(TAG, "mIcon click and start aicr Activity");
                Intent intent = new Intent();
                intent.setAction("com.xiaomi.aicr.SEARCH_DB_PROGRESS");
                // No activity may handle this implicit action; that case is caught and logged
                // rather than crashing the click.
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DefaultLogger.e(TAG, "SEARCH_DB_PROGRESS activity not found");
                }
            }
        });
    }

    public final void initPopWindow() {
        // popWindow 初始化
        if (mPopWindow == null) {
            mPopWindow = new GuidePopupWindow(mContext);
            mPopWindow.setArrowMode(16);
            mPopWindow.setWrapContent(false);
            mPopWindow.setGuideText(R.string.ai_progress_grogress_tip_guide);
            mPopWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.ai_progress_tip_window_width));
            // Auto-dismiss is turned off here; closing is driven by the delayed mDissTipPop posted
            // from mShowTipPop.
            mPopWindow.setAutoDismiss(false);
            mPopWindow.setAlphaAnimationEnabled(false);
            mPopWindow.setShowDuration(mPopWindowShowTime);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Whether the popup closes by timer or by other means, any show or dismiss
                    // still queued is cancelled so it cannot act on a closed popup.
                    removeCallbacks(mDissTipPop);
                    removeCallbacks(mShowTipPop);
                }
            });
        }
    }

    public final void updateTextContent() {
        // Null or empty text leaves the previous text and icon position unchanged.
        if (mText != null && !TextUtils.isEmpty(textContent)) {
            mText.setText(textContent);
            // 设置Icon位置
            mText.post(()->{
                mIcon.setVisibility(View.VISIBLE);
                Layout layout = mText.getLayout();
                // getLayout is null until the TextView has been laid out; the icon is already made
                // visible before this check, so it may show at its old position.
                if (layout == null || mIcon == null) {
                    DefaultLogger.e(TAG, "layout is null " + (layout == null));
                    return;
                }

                // Text is non-empty here, so length minus one is a valid offset; this gives the
                // line holding the last character and the x where that line ends.
                int lastLineIndex = layout.getLineForOffset(mText.getText().length() - 1);
                int lastLineEndX = (int) layout.getPrimaryHorizontal(layout.getLineEnd(lastLineIndex));
                float lastLineTop = layout.getLineTop(lastLineIndex);
                float lastLineBottom = layout.getLineBottom(lastLineIndex);

                int iconSize = getResources().getDimensionPixelSize(R.dimen.ai_progress_tip_icon_size);

                FrameLayout.LayoutParams params = (LayoutParams) mIcon.getLayoutParams();
                // Centres the icon on the last line, for example a top of 40, a bottom of 80 and
                // an icon size of 24 give 40 + (40 - 24) / 2 = 48.
                params.topMargin = (int) (lastLineTop + (lastLineBottom - lastLineTop - iconSize) / 2);
                int marginStart = lastLineEndX + marginValue;
                // In an RTL layout the start margin is measured from the right, so the x offset is
                // mirrored against the text width. For example, a width of 600, an end x of 200
                // and a margin of 16 give 416. For LTR text in that layout, the icon's own width
                // is also subtracted.
                if (ScreenUtils.isRtl(getContext())) {
                    TextDirectionHeuristic textDirectionHeuristic = mText.getTextDirectionHeuristic();
                    char[] chars = mText.getText().toString().toCharArray();
                    boolean rightToLeft = textDirectionHeuristic.isRtl(chars, 0, chars.length);
                    if (rightToLeft) {
                        marginStart = mText.getMeasuredWidth() - lastLineEndX + marginValue ;
                    } else {
                        marginStart = mText.getMeasuredWidth() - lastLineEndX + marginValue - mIcon.getMeasuredWidth();
                    }
                }
                params.setMarginStart(marginStart);
                mIcon.setLayoutParams(params);

                //设置pop方向
                if (mPopWindow == null) {
                    // 如果popWindow为空，重新初始化
                    initPopWindow();
                }
                // Uses the horizontal centre of the icon, for example a start margin of 300 plus
                // half of a 24 icon gives 312.
                int iconStart =  params.getMarginStart() + iconSize / 2;
                int screenWidth = ScreenUtils.getCurScreenWidth();
                boolean onScreenTop = true;
                // 在surfaceView下获取当前View的位置坐标
                int[] pos = new int[2];
                mIcon.getLocationInSurface(pos);
                // The icon counts as near the top only when its surface y is above a quarter of
                // the screen height.
                if (pos[1] >= ScreenUtils.getScreenHeight() / 4) {
                    onScreenTop = false;
                }
                // The screen is split into a left quarter, a right quarter and the middle half,
                // each crossed with top or not, to pick one of six arrow modes. With a width of
                // 1080 the bounds are 270 and 810, so 312 falls in the middle.
                if (iconStart < screenWidth / 4) {
                    // 在左 4/1里面
                    if (onScreenTop) {
                        // 下对齐
                        mPopWindow.setArrowMode(9);
                    } else {
                        // 上对齐
                        mPopWindow.setArrowMode(18);
                    }
                } else if (iconStart > (screenWidth / 4 * 3)) {
                    // 在右4/1里面
                    if (onScreenTop) {
                        // 右下对齐
                        mPopWindow.setArrowMode(10);
                    } else {
                        // 右上对齐
                        mPopWindow.setArrowMode(17);
                    }
                } else {
                    //中间时
                    if (onScreenTop) {
                        // 居中下对齐
                        mPopWindow.setArrowMode(8);
                    } else {
                        // 居中上对齐
                        mPopWindow.setArrowMode(16);
                    }
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLocation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocation();
    }

    public final void updateLocation() {
        // An open popup would stay anchored to the old icon position, so it is closed before the
        // icon is placed again.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        updateTextContent();
    }

    public Runnable mShowTipPop = new Runnable() {
        @Override
        public void run() {
            DefaultLogger.d(TAG, "show PopWindow");
            removeCallbacks(mShowTipPop);
            removeCallbacks(mDissTipPop);
            // Showing needs the icon attached to a window, since it is the anchor; otherwise
            // nothing is shown and no dismiss is scheduled.
            if (getContext() != null && mIcon != null &&  mIcon.isAttachedToWindow()) {
                try {
                    mShowSystemTime = System.currentTimeMillis();
                    mPopWindow.show(mIcon, false);
                    postDelayed(mDissTipPop, mPopWindowShowTime);
                } catch (Exception e) {
                    DefaultLogger.e(TAG, "show PopWindow error: " + e.getMessage());
                }
            }

        }
    };

    public Runnable mDissTipPop = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(mDissTipPop);
            removeCallbacks(mShowTipPop);
            // Checking isShowing first avoids dismissing a popup that was already closed; the
            // dismiss listener then clears the callbacks again.
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
            DefaultLogger.d(TAG, "dismiss PopWindow stayTime:" +
                    (System.currentTimeMillis() - mShowSystemTime));
        }
    };
}

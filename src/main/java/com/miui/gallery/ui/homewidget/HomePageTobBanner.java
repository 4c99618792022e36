/*
 * A panel item view that shows one top banner. It inflates its layout, fills it from a
 * BannerUIModel and forwards close, negative and positive taps to HomeTobBannerManager along with
 * the bound action. It reports itself shown when data is bound and dismissed when it is detached
 * from the window, both through the manager. setManager must be called before bindUiData;
 * otherwise the show report and click forwarding are skipped. Its panel priority depends on
 * whether Google Photos is the prioritised backup.
 */
package com.miui.gallery.ui.homewidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.util.anim.FolmeUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.PanelItem;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.widget.Button;

public class HomePageTobBanner extends FrameLayout implements PanelItem, View.OnClickListener {
    public ImageView mIcon;
    public ImageView mCloseIcon;
    public TextView mTitle;
    public TextView mSummary;
    public TextView mNegativeBtn;
    public Button mPositiveBtn;
    public String mAction;
    public int mEntryPoint;

    public AppCompatActivity mActivity;
    public HomeTobBannerManager mHomeTobBannerManager;

    public HomePageTobBanner(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        mActivity = (AppCompatActivity) getContext();
        // Inflating with a null parent means the layout root's layout params are not applied
        // before addView.
        addView(LayoutInflater.from(mActivity).inflate(R.layout.homepage_opbanner_view, null));
        // Applies the same horizontal margin on both sides and a top padding, with no bottom
        // padding; the manager compares the drawer scroll offset against this top padding.
        setPadding(getResources().getDimensionPixelOffset(R.dimen.homepage_opbanner_margin),
                getResources().getDimensionPixelOffset(R.dimen.homepage_opbanner_padding_top),
                getResources().getDimensionPixelOffset(R.dimen.homepage_opbanner_margin),
                0
                );
        mIcon = findViewById(R.id.icon);
        mCloseIcon = findViewById(R.id.close_btn);
        mTitle = findViewById(R.id.title);
        mSummary = findViewById(R.id.summary);
        mNegativeBtn = findViewById(R.id.negative_btn);
        mPositiveBtn = findViewById(R.id.positive_btn);
        // All three views share one onClick, which branches on the view id.
        mNegativeBtn.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);
        mCloseIcon.setOnClickListener(this);
        // The touch animation goes on the two buttons only, not on the close icon.
        FolmeUtil.setDefaultTouchAnim(mNegativeBtn, null, true);
        FolmeUtil.setDefaultTouchAnim(mPositiveBtn, null, true);
    }

    public void setManager(HomeTobBannerManager homeTobBannerManager) {
        mHomeTobBannerManager = homeTobBannerManager;
    }

    public void bindUiData(BannerUIModel data){
        DefaultLogger.d("HomePageTobBanner", "bindUiData");
        // Null data keeps the old content and sends no show report.
        if(data == null){
            return;
        }
        mTitle.setText(data.getTitle());
        mSummary.setText(data.getSummary());
        mNegativeBtn.setText(data.getNegativeButtonText());
        mPositiveBtn.setText(data.getPositiveButtonText());
        mIcon.setImageResource(data.getIcon());
        // The action and entry point are stored on the view so that onClick can report which
        // banner was tapped.
        mAction = data.getAction();
        mEntryPoint = data.getEntryPoint();
        mCloseIcon.setVisibility(data.isNeedShowCloseBtn() ?  VISIBLE : GONE);
        // The show report is sent only after mAction is set, because the dispatch skips a null
        // action.
        dispatchBannerShowStatus(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.close_btn){
            // Taps that come before setManager or bindUiData are logged but not forwarded.
            if(mHomeTobBannerManager != null && mAction != null){
                mHomeTobBannerManager.closeBtnClick(mAction);
            }
            DefaultLogger.d("HomePageTobBanner", "close_btn click");
        }else if(id == R.id.negative_btn){
            if(mHomeTobBannerManager != null && mAction != null){
                // Passes true when the close icon is hidden; in that case the manager removes the
                // banner from the panel.
                mHomeTobBannerManager.negativeClick(mAction, (mCloseIcon.getVisibility() != VISIBLE));
            }
            DefaultLogger.d("HomePageTobBanner", "negative_btn click");
        }else if(id == R.id.positive_btn){
            if(mHomeTobBannerManager != null && mAction != null){
                mHomeTobBannerManager.positiveClick(mAction, mEntryPoint);
            }
            DefaultLogger.d("HomePageTobBanner", "positive_btn click");
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching, for example when the panel removes the banner, reports the banner as
        // dismissed.
        dispatchBannerShowStatus(false);
    }

    @Override
    public int getPriority() {
        // Returns 4 when Google Photos has priority and 1 otherwise.
        return GlobalBackupDisplayHelper.getInstance().isGooglePhotosPriorityDisplay() ? 4 : 1;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEnable(boolean enable) {
        // Disables the child views as well as the frame so a disabled banner ignores taps; their
        // accessibility importance follows the same flag.
        this.getView().setEnabled(enable);
        mNegativeBtn.setEnabled(enable);
        mPositiveBtn.setEnabled(enable);
        mCloseIcon.setEnabled(enable);
        setViewsAccessibility(new View[]{mCloseIcon, mTitle, mSummary, mNegativeBtn, mPositiveBtn}, enable);
    }

    private void setViewsAccessibility(View[] views, boolean enable) {
        for (View v : views) {
            // Skips any view that findViewById did not find.
            if (v != null) {
                v.setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    public final void dispatchBannerShowStatus (boolean isShow) {
        if (mHomeTobBannerManager != null && mAction != null) {
            mHomeTobBannerManager.onShowOrDismiss(mAction, isShow);
        }
    }
}

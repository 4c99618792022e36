/*
 * Shows the OCR action bar as a PopupWindow above the selected text, with buttons for search,
 * call, link, email, copy, select all, extract, translation and share. The layout is inflated and
 * measured once in the constructor so that its height is known before placement. show reads a flag
 * and the selected text, shows at most one of the link, call, email or translation buttons, and
 * positions the window above the selection. Each button is wired to a doOnX handler that calls the
 * OCREditor handler and then does its own work, such as opening a dialer or mail intent, and hides
 * the window.
 */
package com.miui.gallery.ui.photoPage.ocr.view;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ui.photoPage.ocr.OCRUtils;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * @Description : 自定义的文本编辑器
 */
public class EditorCustomization extends OCREditor {

    private static final String TAG = "EditorCustomization";

    /** 编辑框视窗 */
    public PopupWindow mWindow;

    /** 视窗的界面布局 */
    public final View mContentView;

    /**
     * Natural height of the inflated layout, measured without constraints; show uses it to place
     * the window just above the selection.
     */
    public final int mPopWindowHeight;

    /** 左上角的坐标 */
    public int mTopOffsetX;
    /**
     * Top of the last selection, saved by show and passed on to the translation handler.
     */
    public int mTopOffsetY;

    public FrameLayout mCall;

    public FrameLayout mLink;

    public FrameLayout mEmail;

    public TextView mTranslation;

    public EditorCustomization(View anchorView, OnEditCallback onEditCallback) {
        super(anchorView, onEditCallback);
        DefaultLogger.d(TAG, "use EditorCustomization");
        mContentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.ocr_popup_window, null);
        // UNSPECIFIED specs let the layout report its full wrap-content size before it is attached
        // to any window.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopWindowHeight = mContentView.getMeasuredHeight();
        mWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup extend past the screen edges instead of being clipped to them.
        mWindow.setClippingEnabled(false);

        initItem();
    }

    /**
     * 初始化所有按钮，并为其添加监听器
     */
    public final void initItem() {
        View searchArea = mContentView.findViewById(R.id.ocr_search_area);
        mCall = mContentView.findViewById(R.id.ocr_call_area);
        mLink = mContentView.findViewById(R.id.ocr_link_area);
        mEmail = mContentView.findViewById(R.id.ocr_email_area);
        View copy = mContentView.findViewById(R.id.ocr_copy);
        View selectAll = mContentView.findViewById(R.id.ocr_select_all);
        View extract = mContentView.findViewById(R.id.ocr_editor_extract);
        mTranslation = mContentView.findViewById(R.id.ocr_translation);
        View share = mContentView.findViewById(R.id.ocr_share_area);

        searchArea.setOnClickListener(view -> doOnSearch());
        mCall.setOnClickListener(view -> doOnCall());
        mLink.setOnClickListener(view -> doOnClickLink());
        mEmail.setOnClickListener(view -> doOnClickEmail());
        copy.setOnClickListener(view -> doOnCopy());
        selectAll.setOnClickListener(view -> doOnSelectAll());
        extract.setOnClickListener(view -> doOnExtract());
        // The lambda reads the offsets at click time, so it uses the position stored by the most
        // recent show call.
        mTranslation.setOnClickListener(view -> doOnTranslation(mTopOffsetX, mTopOffsetY));
        share.setOnClickListener(view -> doOnShare());
    }

    @Override
    public boolean isShow() {
        return mWindow != null && mWindow.isShowing();
    }

    @Override
    public void show(RectF rectF, Pair<Integer, String> result) {
        if (rectF == null) {
            return;
        }

        mTopOffsetX = (int) rectF.left;
        mTopOffsetY = (int) rectF.top;
        // result is used without a null check; first is the content type flag and second is the
        // text the actions will use.
        mSelectedText = result.second;
        final int showFlag = result.first;

        // The four type-specific buttons are hidden first so that no button from an earlier show
        // stays visible.
        mCall.setVisibility(View.GONE);
        mEmail.setVisibility(View.GONE);
        mLink.setVisibility(View.GONE);
        mTranslation.setVisibility(View.GONE);
        switch (showFlag) {
            // 链接
            case 0:
                mLink.setVisibility(View.VISIBLE);
                break;
            // 电话
            case 1:
                mCall.setVisibility(View.VISIBLE);
                break;
            // 邮箱
            case 2:
                mEmail.setVisibility(View.VISIBLE);
                break;
            default:
                // The translation button appears only for text of other types, and only when
                // OCRUtils.hasAiasstVision reports support.
                mTranslation.setVisibility(OCRUtils.hasAiasstVision() ? View.VISIBLE : View.GONE);
                break;
        }

        // Places the window so that its bottom edge meets the selection top, but never above the
        // status bar. For example, a top of 300 and a height of 120 give 180, while a top of 150
        // gives 30, which is raised to a status bar height of 80.
        int popY = mTopOffsetY - mPopWindowHeight;
        int statusBarHeight = MiscUtil.getStatusBarHeight(mAnchorView.getContext());
        if (popY <= statusBarHeight) {
            popY = statusBarHeight;
        }
        mWindow.setAnimationStyle(R.style.Gallery_Widget_PopUpWindow_PopUp);
        mWindow.showAtLocation(mAnchorView, Gravity.TOP, 0, popY);
    }

    @Override
    public boolean hide() {
        mWindow.dismiss();
        return true;
    }

    @Override
    public void doOnSearch() {
        super.doOnSearch();
        OCRUtils.onGlobalSearch(mAnchorView.getContext(), mSelectedText);
        hide();
    }

    @Override
    public void doOnCall() {
        super.doOnCall();
        hide();
        // The window is already hidden at this point, so an empty selection or a missing anchor
        // closes the popup without dialing.
        if (TextUtils.isEmpty(mSelectedText) || mAnchorView == null) {
            return;
        }
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            String engineString = "tel:" + mSelectedText;
            Uri callUri = Uri.parse(engineString);
            callIntent.setData(callUri);
            // NEW_TASK is needed when the anchor's context is not an Activity; any launch failure,
            // for example no app able to handle the intent, is only logged.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAnchorView.getContext().startActivity(callIntent);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "doOnCall Error e = " + e.getMessage());
        }
    }

    @Override
    public void doOnClickEmail() {
        super.doOnClickEmail();
        hide();
        if (TextUtils.isEmpty(mSelectedText) || mAnchorView == null) {
            return;
        }
        try {
            // SENDTO with a mailto: URI opens a mail app addressed to the selected text.
            Intent intent = new Intent("android.intent.action.SENDTO");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("mailto:");
            stringBuilder.append(mSelectedText);
            String engineString = stringBuilder.toString();
            Uri callUri = Uri.parse(engineString);
            intent.setData(callUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAnchorView.getContext().startActivity(intent);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "doOnClickEmail Error e = " + e.getMessage());
        }
    }

    @Override
    public void doOnTranslation(int topOffsetX, int topOffsetY) {
        super.doOnTranslation(topOffsetX, topOffsetY);
        OCRUtils.onTranslation(mAnchorView.getContext(), mSelectedText,topOffsetX, topOffsetY);
        hide();
    }
}

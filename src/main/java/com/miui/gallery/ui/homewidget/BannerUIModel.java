/*
 * Holds the content one banner displays: title, summary, text for both buttons, an icon resource
 * id, an action string, an entry point and whether the close button is visible. HomePageTobBanner
 * copies these into its views in bindUiData.
 */
package com.miui.gallery.ui.homewidget;

// 定义banner内View的内容
public class BannerUIModel {
    /**
     * Kept by the banner and passed with the action to positiveClick when the positive button is
     * tapped.
     */
    public int mEntryPoint;
    public String mTitle;
    public String mSummary;
    /**
     * Drawable resource id handed to ImageView.setImageResource, so it must name an existing
     * resource.
     */
    public int mIcon;
    public String mNegativeButtonText;
    public String mPositiveButtonText;
    /**
     * Key that identifies the banner to the manager and operate handle; while it is null, the
     * banner forwards no clicks and no show or dismiss reports.
     */
    public String mAction;

    /**
     * When false, the close icon is GONE, and a negative tap then makes the manager remove the
     * banner from the panel.
     */
    public boolean mIsNeedShowCloseBtn;

    public int getEntryPoint() {
        return mEntryPoint;
    }

    public void setEntryPoint(int entryPoint) {
        mEntryPoint = entryPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public String getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
    }

    public String getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        mPositiveButtonText = positiveButtonText;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public boolean isNeedShowCloseBtn() {
        return mIsNeedShowCloseBtn;
    }

    public void setIsNeedShowCloseBtn(boolean isNeedShowCloseBtn) {
        this.mIsNeedShowCloseBtn = isNeedShowCloseBtn;
    }
}

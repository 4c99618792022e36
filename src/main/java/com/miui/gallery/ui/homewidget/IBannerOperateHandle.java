/*
 * Banner actions and show checks carried out by a cloud-specific handle. HomeTobBannerManager
 * forwards to one and handles the panel around close and negative taps.
 */
package com.miui.gallery.ui.homewidget;

import com.miui.gallery.ui.homewidget.onedrive.IBannerStateCallBack;

public interface IBannerOperateHandle {
    /**
     * Called when the banner is not shown, for the handle's follow-up checks.
     */
    void checkOthers();
    // banner是否在可显示次数和时间内
    boolean isBannerInShowTimes(String action);
    // 关闭按钮点击
    void closeBtnClick(String action);
    // 左按钮点击
    void negativeClick(String action, boolean closeBtnIsGone);
    //右按钮点击
    void positiveClick(String action, int entryPoint);
    //banner显示和消失
    void onShowOrDismiss(String action, boolean isShow);
    // 获取banner数据状态
    void getBannerDataState(IBannerStateCallBack callBack);
}

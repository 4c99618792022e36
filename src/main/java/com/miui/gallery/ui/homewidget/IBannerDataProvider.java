/*
 * Asynchronous source of banner content; the manager moves results to the main thread itself.
 */
package com.miui.gallery.ui.homewidget;

// 数据源impl抽象
public interface IBannerDataProvider {
    void getBannerData(IBannerDataCallBack callBack);

}

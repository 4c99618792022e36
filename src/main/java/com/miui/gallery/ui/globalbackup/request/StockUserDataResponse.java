/*
 * The Gson-mapped response body. Its only field, galleryUsedQuota, carries the stock-user answer,
 * and a missing field leaves it false.
 */
package com.miui.gallery.ui.globalbackup.request;

import com.google.gson.annotations.SerializedName;

/**
 * 云备份space服务端接口返回
 */
public class StockUserDataResponse {

    /**
     * 是否原生用户 是否原生用户(true:原生用户,false:非原生用户)
     */
    @SerializedName("galleryUsedQuota")
    public boolean galleryUsedQuota;

    @Override
    public String toString() {
        return "StockUserDataResponse{" +
                "galleryUsedQuota = " + galleryUsedQuota +
                '}';
    }
}

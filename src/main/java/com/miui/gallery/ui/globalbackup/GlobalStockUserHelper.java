/*
 * Keeps a three-state stock-user flag in preferences under STOCK_USER_TAG and caches it in memory:
 * 0 is unknown, 1 is stock and 2 is not stock. isStockUser and isNeedRequest load the cache lazily
 * while it is 0. saveStockUserSetting writes only the preference.
 */
package com.miui.gallery.ui.globalbackup;

import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * 国际化原生用户判断帮助类
 */
public class GlobalStockUserHelper {

    // 0: 未知, 1: 原生用户, 2: 非原生用户
    public int isStockUserCache = 0;

    public static final class Holder {
        public static final GlobalStockUserHelper INSTANCE = new GlobalStockUserHelper();
    }

    public static GlobalStockUserHelper getInstance() {
        return Holder.INSTANCE;
    }
    /**
     * 保存原生用户标签
     *
     * @param isStockUser true 原生、false 非原生
     */
    public void saveStockUserSetting(boolean isStockUser) {
        DefaultLogger.d("GlobalStockUserHelper", "saveStockUserSetting isStockUser=" + isStockUser);
        PreferenceHelper.putInt("STOCK_USER_TAG", isStockUser ? 1 : 2);
    }

    /**
     * 判断是否原生用户
     */
    public boolean isStockUser() {
        // Only a cache of 0 triggers a preference read; a nonzero cache is kept as it is.
        if (isStockUserCache == 0){
            isStockUserCache = PreferenceHelper.getInt("STOCK_USER_TAG", 0);
        }
        return isStockUserCache == 1;
    }

    /**
     * 是否需要请求接口
     */
    public boolean isNeedRequest(){
        if (isStockUserCache == 0){
            isStockUserCache = PreferenceHelper.getInt("STOCK_USER_TAG", 0);
        }
        // This is true only while no answer has been stored, and it is what gates
        // doStockUserRequest.
        return isStockUserCache == 0;
    }
}

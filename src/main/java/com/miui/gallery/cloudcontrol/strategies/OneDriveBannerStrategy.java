/*
 * Serves OneDrive banner texts by locale from cloud config. Gson fills mData from the "data"
 * array, doAdditionalProcessing then indexes it into mDataMap by locale, and getData looks banners
 * up in that map. Lookups therefore return null until the indexing step has run on a non-empty
 * list.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.List;

/**
 * {@link Data}
 * <pre>
 *     {
 *       "data":[
 *         {
 *           "local": "pt-BR",
 *           "bannerData": [
 *           {
 *               "title": "面板标题（cn）",
 *               "text": "图片到OneDrive，上云，需开启云服务。",
 *               "leftBtn": "暂不开启",
 *               "rightBtn": "立即开启",
 *               "action": "actions://playcatchhouse"
 *           }
 *           ]
 *         }
 *       ]
 *     }
 * </pre>
 */
public class OneDriveBannerStrategy extends BaseStrategy {

    @SerializedName("data")
    private List<Data> mData;

    /**
     * Maps each locale to its banners. It is transient, so Gson neither reads nor writes it, and
     * only doAdditionalProcessing builds it.
     */
    public transient HashMap<String, List<Data.BannerData>> mDataMap;

    public static class Data {
        @SerializedName("local")
        public String mLocal;

        @SerializedName("bannerData")
        public List<BannerData> mBannerData;

        public static class BannerData {

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("leftBtn")
            public String leftBtn;


            @SerializedName("rightBtn")
            public String rightBtn;

            @SerializedName("action")
            public String action;

            @Override
            public String toString() {
                return "BannerData{"
                        + "title='" + title + '\''
                        + ", text='" + text + '\''
                        + ", leftBtn='" + leftBtn + '\''
                        + ", rightBtn='" + rightBtn + '\''
                        + ", action='" + action + '\''
                        + '}';
            }
        }

        @Override
        public String toString() {
            return "Data{"
                    + "local='" + mLocal + '\''
                    + ", bannerData=" + mBannerData
                    + '}';
        }
    }

    @Override
    public void doAdditionalProcessing() {
        try {
            // A null or empty mData leaves any existing map unchanged. Otherwise an existing map
            // is cleared and reused, or a new one is created, sized to the list.
            if (BaseMiscUtil.isValid(mData)) {
                if (mDataMap == null) {
                    mDataMap = new HashMap<>(mData.size());
                } else {
                    mDataMap.clear();
                }
                // An entry that shares a locale with an earlier one overwrites it, so the last one
                // wins. If an exception occurs, it is logged and the map may be left partly
                // filled.
                mData.forEach(data -> mDataMap.put(data.mLocal, data.mBannerData));
            }
        } catch (Exception e) {
            DefaultLogger.e("OneDriveBannerStrategy", e);
        }
    }

    /**
     * Matches the locale as an exact string, such as "pt-BR". A null locale, a missing or empty
     * map, or an unknown locale gives null.
     */
    public List<OneDriveBannerStrategy.Data.BannerData> getData(String local) {
        if (local == null || mDataMap == null || mDataMap.isEmpty()) {
            return null;
        }
        return mDataMap.get(local);
    }
}

/*
 * Builds the OneDrive home banner content on the work thread. It picks an action code from the
 * OneDrive backup, upgrade and storage state, or an A/B variant when backup is off. It then loads
 * the locale's banner list from cloud control, matches an entry to that code and converts it to a
 * BannerUIModel for the callback. The A/B variant is kept in preferences and flipped on each cold
 * start, and building the icon records group A or B in OneDriveDataHelper.
 */
package com.miui.gallery.ui.homewidget.onedrive;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.cloudcontrol.strategies.OneDriveBannerStrategy;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.ui.homewidget.BannerUIModel;
import com.miui.gallery.ui.homewidget.IBannerDataCallBack;
import com.miui.gallery.ui.homewidget.IBannerDataProvider;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.Locale;

public class OneDriveBannerDataProvider implements IBannerDataProvider {
    public final OneDriveDataHelper mDataHelper = OneDriveDataHelper.getInstance();

    @Override // com.miui.gallery.ui.homewidget.IBannerDataProvider
    public void getBannerData(final IBannerDataCallBack callBack) {
        // Preference and cloud-config reads all run on the work handler, so the callback is
        // invoked on that thread, not the caller's.
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveBannerDataProvider.this.loadBannerData(callBack);
            }
        });
    }

    public final void loadBannerData(IBannerDataCallBack callBack) {
        // With backup off, an upgrade-needed full storage gives "4", otherwise the A/B type "1" or
        // "2". With backup on and an upgrade needed, full storage gives "4" over near-full "3".
        // With backup on and no upgrade needed, the code stays "0". For example, backup on with
        // near full and full both true ends at "4".
        String actionType = "4";
        String resolvedType = "0";
        if (!this.mDataHelper.isBackupOn()) {
            resolvedType = this.mDataHelper.isNeedUpgrade() && this.mDataHelper.isStorageFull() ? actionType : getCurAbTestType();
        }
        if (this.mDataHelper.isBackupOn() && this.mDataHelper.isNeedUpgrade()) {
            resolvedType = this.mDataHelper.isStorageNearFull() ? "3" : resolvedType;
            if (this.mDataHelper.isStorageFull()) {
                resolvedType = actionType;
            }
        }
        requestDataFromCloud(resolvedType, callBack);
    }

    public final void requestDataFromCloud(String action, IBannerDataCallBack callBack) {
        DefaultLogger.d("OneDriveBannerDataProvider", "load Banner Data from loud.");
        // The config is keyed by language and country, e.g. "en_US"; an empty or invalid list ends
        // the load without calling back.
        List<OneDriveBannerStrategy.Data.BannerData> bannerData = CloudControlStrategyHelper.getOneDriveBannerData(String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()));
        if (!BaseMiscUtil.isValid(bannerData)) {
            return;
        }
        BannerUIModel exchangeUiData = exchangeUiData(bannerData, action);
        // No match or no callback also ends silently, so the callback only ever receives a
        // non-null model.
        if (exchangeUiData == null || callBack == null) {
            return;
        }
        callBack.onDataPrepareSuccess(exchangeUiData);
    }

    public final String getCurAbTestType() {
        // The stored "0", which is also the default, means no variant yet.
        // Math.round(Math.random()) yields 0 or 1 with about even odds, mapped to "1" or "2" and
        // saved. Otherwise the saved value is reused until the next cold start.
        String string = PreferenceHelper.getString("ONE_DRIVE_BANNER_LAST_TYPE", "0");
        if (StringUtils.equalsIgnoreCase(string, "0")) {
            String pickedType = ((int) Math.round(Math.random())) == 0 ? "1" : "2";
            PreferenceHelper.putString("ONE_DRIVE_BANNER_LAST_TYPE", pickedType);
            return pickedType;
        } else if (!GalleryApp.mIsColdStartup) {
            return string;
        } else {
            // Alternate between the two test types on each cold start
            GalleryApp.mIsColdStartup = false;
            // A saved "1" becomes "2" and any other saved value becomes "1"; the static flag is
            // cleared first, so later calls in the same run reuse the result.
            String nextType = !StringUtils.equalsIgnoreCase(string, "1") ? "1" : "2";
            PreferenceHelper.putString("ONE_DRIVE_BANNER_LAST_TYPE", nextType);
            return nextType;
        }
    }

    public final BannerUIModel exchangeUiData(List<OneDriveBannerStrategy.Data.BannerData> bannerData, String action) {
        if (!BaseMiscUtil.isValid(bannerData)) {
            DefaultLogger.e("OneDriveBannerDataProvider", "exchangeUiData bannerData is null");
            return null;
        } else if (bannerData.size() < 4) {
            for (int i = 0; i < bannerData.size(); i++) {
                OneDriveBannerStrategy.Data.BannerData entry = bannerData.get(i);
                if (entry != null) {
                    if ((StringUtils.equalsIgnoreCase(action, "1") || StringUtils.equalsIgnoreCase(action, "2")) && (StringUtils.equalsIgnoreCase("1", entry.action) || StringUtils.equalsIgnoreCase("2", entry.action))) {
                        return getUiData(entry);
                    }
                    if (StringUtils.equalsIgnoreCase(action, entry.action)) {
                        return getUiData(entry);
                    }
                }
            }
            return null;
        } else {
            for (int i = 0; i < bannerData.size(); i++) {
                OneDriveBannerStrategy.Data.BannerData entry = bannerData.get(i);
                if (entry != null && StringUtils.equalsIgnoreCase(action, entry.action)) {
                    return getUiData(entry);
                }
            }
            return null;
        }
    }

    public final BannerUIModel getUiData(OneDriveBannerStrategy.Data.BannerData bannerData) {
        BannerUIModel bannerUIModel = new BannerUIModel();
        bannerUIModel.setTitle(bannerData.title);
        bannerUIModel.setSummary(bannerData.text);
        bannerUIModel.setNegativeButtonText(bannerData.leftBtn);
        bannerUIModel.setPositiveButtonText(bannerData.rightBtn);
        bannerUIModel.setAction(bannerData.action);
        // The icon follows the entry's own action, which can differ from the requested one after
        // the A/B fallback above.
        bannerUIModel.setIcon(getIconResourceByAction(bannerData.action));
        return bannerUIModel;
    }

    public final int getIconResourceByAction(String action) {
        char c;
        // Switches on the hash codes of the one-character strings "1" to "4" and confirms with
        // equals, so action must be non-null. "1" records group A and gives the near-full icon,
        // and "2" records group B and gives the OneDrive icon. "3" gives near-full, "4" gives
        // storage-full, and anything else gives the OneDrive icon.
        switch (action.hashCode()) {
            case 49:
                if (action.equals("1")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 50:
                if (action.equals("2")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 51:
                if (action.equals("3")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 52:
                if (action.equals("4")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        if (c != 0) {
            if (c != 1) {
                return c != 2 ? c != 3 ? R.drawable.onedrive_icon : R.drawable.storage_full_icon : R.drawable.storage_near_full_icon;
            } else {
                this.mDataHelper.setAbTest("B");
            }
        } else {
            this.mDataHelper.setAbTest("A");
            return R.drawable.storage_near_full_icon;
        }
        return R.drawable.onedrive_icon;
    }
}

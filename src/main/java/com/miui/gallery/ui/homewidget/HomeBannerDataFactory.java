/*
 * Builds the OneDrive or the Google implementation of the banner data provider and of the operate
 * handle, depending on which cloud service GlobalBackupDisplayHelper currently prioritises.
 */
package com.miui.gallery.ui.homewidget;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.ui.homewidget.google.GoogleBannerDataProvider;
import com.miui.gallery.ui.homewidget.google.GoogleHandleImpl;
import com.miui.gallery.ui.homewidget.onedrive.OneDriveBannerDataProvider;
import com.miui.gallery.ui.homewidget.onedrive.OneDriveHandleImpl;

// 根据当前优先显示的云盘，创建对应的数据和操作 impl
public class HomeBannerDataFactory {
    /**
     * Each call returns a new provider; HomeTobBannerManager calls this together with
     * createBannerOperateImpl so both follow the same setting.
     */
    public static IBannerDataProvider createBannerDataSource(){
        IBannerDataProvider impl;
        if(GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay()){
            impl  = new OneDriveBannerDataProvider();
        }else{
            impl = new GoogleBannerDataProvider();
        }
        return impl;
    }

    /**
     * The activity is passed on to the constructor of the chosen handle.
     */
    public static IBannerOperateHandle createBannerOperateImpl(FragmentActivity activity){
        IBannerOperateHandle impl;
        if(GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay()){
            impl  = new OneDriveHandleImpl(activity);
        }else{
            impl = new GoogleHandleImpl(activity);
        }
        return impl;
    }
}

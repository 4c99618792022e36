/*
 * Shows one backup source's status inside a settings screen. It gets a data source from
 * BackupStateSourceFactory using the source type, and creates it the first time it is needed.
 * onBindViewHolder keeps the bound BackupSelectItemView, registers this preference as its button
 * listener and fills in the UI data. refreshBackupStatus reads the backup status on the io
 * scheduler and hands the result to doRefreshBackupStatus on the main thread. Pending loads are
 * held in compositeDisposable until onDestroy. Button clicks are dropped when
 * GoogleSyncUtils.isFastClick reports a rapid repeat, and the rest go to the data source along
 * with the activity.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.ui.globalbackup.BackUpItemInfo;
import com.miui.gallery.ui.globalbackup.BackupSelectItemView;
import com.miui.gallery.ui.globalbackup.BackupStateSourceFactory;
import com.miui.gallery.ui.globalbackup.IBackUpDataSource;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import miuix.appcompat.app.AppCompatActivity;

public class BackupSelectItemPreference extends Preference implements BaseBackupStatusPreference, BackupSelectItemView.ItemButtonClickListener {
    private static final String TAG = "GoogleBackupStatusPreference";

    public final AppCompatActivity mActivity;
    public int mSourceType;
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    public IBackUpDataSource mBackupDataSource;
    public BackupSelectItemView mSelectItemView;

    public  BackupSelectItemPreference(Context context, int sourceType){
        super(context);
        // The context must be an AppCompatActivity, or this cast throws ClassCastException; the
        // activity is later passed to the banner click handlers.
        mActivity = (AppCompatActivity) context;
        mSourceType = sourceType;
        setLayoutResource(R.layout.global_backup_item_preference);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The view is kept until the next bind, and refreshBackupStatus does nothing until a bind
        // has set it.
        mSelectItemView = (BackupSelectItemView) holder.findViewById(R.id.backup_select_item_view);
        mSelectItemView.setItemButtonClickListener(this);
        updateItemView();
    }

    public final void updateItemView() {
        checkInitDataSource();
        if(mBackupDataSource != null) {
            BackUpItemInfo itemInfo = mBackupDataSource.getUiData();
            doUpdateView(itemInfo);
        }
    }

    @Override
    public void refreshBackupStatus() {
        if(mSelectItemView == null){
            DefaultLogger.w(TAG, "mSelectItemView is null");
            return;
        }

        checkInitDataSource();
        if(mBackupDataSource != null) {
            // Errors are logged and mapped to false, so the subscriber always gets a value and a
            // failed load is shown as status false.
            Disposable disposable = Single.fromCallable(() -> {
                        return mBackupDataSource.getBackupStatus();
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        DefaultLogger.e(TAG, "Error loading backup status", throwable);
                    })
                    .onErrorReturnItem(false)
                    .subscribe(status -> doRefreshBackupStatus(status));
            // Keeping the subscription here lets onDestroy cancel a load that is still running.
            compositeDisposable.add(disposable);
        }
    }

    public final void checkInitDataSource() {
        if(mBackupDataSource == null) {
            // Callers check for a null result, so every use of mBackupDataSource is guarded.
            mBackupDataSource = BackupStateSourceFactory.createBackupDataSource(mSourceType);
        }
    }

    public final void doUpdateView(BackUpItemInfo info) {
        if(mSelectItemView != null && info != null) {
            mSelectItemView.setUIData(info);
        }
    }


    public final void doRefreshBackupStatus(boolean backupStatus) {
        if(mSelectItemView != null) {
            // Only a true return from setBackupStatus passes the status to trackBackupStatus.
            if(mSelectItemView.setBackupStatus(backupStatus)) {
                mBackupDataSource.trackBackupStatus(backupStatus);
            }
        }
    }

    @Override
    public void onResume() {
        // The UI data is set right away, the status arrives later through its own async load, and
        // then the banner-shown call is made.
        updateItemView();
        refreshBackupStatus();
        if(mBackupDataSource != null) {
            mBackupDataSource.backupSettingBannerBannerShow();
        }
    }

    @Override
    public void onPause() {
        // No-op for this implementation
    }

    @Override
    public void onDestroy() {
        // Once disposed, an RxJava CompositeDisposable disposes anything added later at once, so a
        // refresh after destroy never delivers its result.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void setGallerySettingsFragment(GallerySettingsFragment fragment) {
        // No-op for this implementation
    }

    @Override
    public void updateConfiguration(Configuration newConfig) {
        // No-op for this implementation
    }

    @Override
    public void setPreferenceVisible(boolean visible) {
        // Delegates to Preference.setVisible.
        super.setVisible(visible);
    }

    @Override
    public void onTurnOnBtnClick() {
        if(GoogleSyncUtils.isFastClick()){
            return;
        }
        if(mBackupDataSource != null) {
            mBackupDataSource.bannerTurnOnClick(mActivity);
        }
    }

    @Override
    public void onManagerBtnClick() {
        if(GoogleSyncUtils.isFastClick()){
            return;
        }
        if(mBackupDataSource != null) {
            mBackupDataSource.bannerManagerClick(mActivity);
        }
    }

}

/*
 * Runs a download worker thread that keeps calling download until it returns 2, throws, or cannot
 * start. Before each pass it fills in a missing account or auth token and checks storage. A
 * still-missing account or token, or storage that is not ready, ends the thread. Subclasses supply
 * the actual work by overriding download.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.miui.gallery.app.GalleryAppImpl;

import miui.accounts.ExtraAccountManager;
import miui.net.ExtendedAuthToken;

public class DownloadFromServerThreadBase extends Thread {

    private Context mContext;
    private Account mAccount;
    private ExtendedAuthToken mExtToken;
    private SyncStateManager mSyncStateManager;
    private boolean mIsShareItem;
    
    public DownloadFromServerThreadBase(Context context, Account account, ExtendedAuthToken extToken, boolean isShareItem) {
        mContext = context;
        mAccount = account;
        mExtToken = extToken;
        mSyncStateManager = SyncStateManager.instance();
        mIsShareItem = isShareItem;
    }

    @Override
    public void run() {
        while (true) {
            // The account and token are fetched only while null; once set, they are reused on
            // every later pass.
            if (mAccount == null) {
                mAccount = ExtraAccountManager.getXiaomiAccount(mContext);
            }

            if (mExtToken == null) {
                mExtToken = CloudUtils.getExtToken(mContext, mAccount);
            }

            if (mAccount == null || mExtToken == null) {
                return;
            }

            if (!GalleryAppImpl.sIsStorageReady()) {
                Log.e("DownloadFromServerThreadBase", "sd card is not ready");
                return;
            }

            try {
                Log.v("DownloadFromServerThreadBase", "thread is started");
                // a result of 2 ends the thread, any other result downloads again
                if (download(mContext, mAccount, mExtToken, mSyncStateManager, mIsShareItem) == 2) {
                    return;
                }
            } catch (Exception e) {
                Log.e("DownloadFromServerThreadBase", "download error: " + e.toString());
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * The base returns 0, which does not end run's loop, so only a subclass's result can stop it.
     */
    protected int download(Context context, Account account, ExtendedAuthToken extToken, SyncStateManager syncStateManager, boolean isShareItem) throws Exception {
        return 0;
    }

}

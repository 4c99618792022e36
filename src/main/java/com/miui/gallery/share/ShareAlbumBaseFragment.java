/*
 * Base preference screen for one shared cloud album. onCreate pulls the share path from the
 * launching intent, derives the album name, ids and server id from its media set, and finishes the
 * activity if the path is absent; subclasses then inflate their XML in onCreatePreferences and
 * fill it in initPreferences after the view exists. Cache listeners forward sharer changes
 * straight to updateSharers and home changes to updateHome through a main-thread handler that
 * onDestroy clears.
 */
package com.miui.gallery.share;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.app.fragment.MiuiPreferenceFragment;
import com.miui.gallery.share.homebean.CloudSettingsCacheItem;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public abstract class ShareAlbumBaseFragment extends MiuiPreferenceFragment {
    public Path mPath;
    public CloudSharerMediaSet mCloudSingleMediaSet;

    public String mAlbumName;
    /**
     * Stays null if neither saved state nor intent extras exist; otherwise defaults to false.
     */
    public Boolean mIsFirstEnter;
    public String mAlbumId;
    public String mAlbumlocalId;
    public String mAlbumServerId;
    public String mCreatorId;
    public String mServerId;

    public boolean mIsSharedToTv;
    /**
     * Calls updateSharers on whatever thread delivers the change, unlike the home observer, which
     * posts to the main thread.
     */
    public final DBCache.OnDBCacheChangedListener<String, UserInfo> mUserInfoCacheListener = new DBCache.OnDBCacheChangedListener<String, UserInfo>() {
        @Override
        public void onChanged(DBCache<String, UserInfo> cache) {
            updateSharers();
        }
    };
    public final DBCache.OnDBCacheChangedListener<String, List<CloudUserCacheEntry>> mAlbumUserCacheListener = new DBCache.OnDBCacheChangedListener<String, List<CloudUserCacheEntry>>() {
        @Override
        public void onChanged(DBCache<String, List<CloudUserCacheEntry>> cache) {
            updateSharers();
        }
    };

    public DBCache.OnDBCacheChangedListener<String, CloudSettingsCacheItem> mHomeInfoObserver = new DBCache.OnDBCacheChangedListener<String, CloudSettingsCacheItem>() {
        @Override
        public void onChanged(DBCache<String, CloudSettingsCacheItem> cache) {
            DefaultLogger.i("ShareAlbumBaseFragment", "mHomeInfoObserver onChanged");
            // Posting puts updateHome on the main thread; onDestroy removes any post still
            // pending.
            mHandler.post(() -> updateHome());
        }
    };

    public abstract int getPreferencesResourceId();

    public abstract void initPreferences();

    public Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(getPreferencesResourceId(), s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh creation reads the intent extras; a recreated fragment reads first_enter from its
        // saved bundle instead.
        Bundle args = savedInstanceState == null ? getActivity().getIntent().getExtras() : savedInstanceState;
        if (args != null) {
            mIsFirstEnter = args.getBoolean("first_enter", false);
        }
        // The path always comes from the intent, even on restore, although onSaveInstanceState
        // also stores it.
        mPath = getActivity().getIntent().getParcelableExtra("share_path");
        if (mPath == null) {
            DefaultLogger.e("ShareAlbumBaseFragment", "album path is empty");
            getActivity().finish();
            return;
        }

        mCloudSingleMediaSet = mPath.getMediaSet();

        mAlbumName = getActivity().getIntent().getStringExtra("album_name");
        if (TextUtils.isEmpty(mAlbumName)) {
            mAlbumName = mCloudSingleMediaSet.getDisplayName();
        }

        mAlbumId = mCloudSingleMediaSet.getAlbumId();
        mAlbumlocalId = mCloudSingleMediaSet.getAlbumLocalId();
        mCreatorId = mCloudSingleMediaSet.getCreatorId();

        if (mCloudSingleMediaSet.isOtherSharerAlbum()) {
            mAlbumServerId = mCloudSingleMediaSet.getAlbumServerId();
        } else {
            // Own albums get the creator id prefixed, so creator u1 and server id 42 give u1-42;
            // another sharer's id is taken as is.
            mAlbumServerId = mCreatorId + "-" + mCloudSingleMediaSet.getAlbumServerId();
        }

        if (!TextUtils.isEmpty(mAlbumServerId)) {
            // The second dash segment is the server id: u1-42 gives 42, while a value with no
            // dash, such as 42, is used whole.
            String [] ar = mAlbumServerId.split("-");
            if (ar.length >= 2) {
                mServerId = ar[1];
            } else {
                mServerId = mAlbumServerId;
            }
        }

        // Missing ids only raise a toast and a warning; the screen still opens.
        if (TextUtils.isEmpty(mAlbumId) || TextUtils.isEmpty(mAlbumServerId) || TextUtils.isEmpty(mServerId)) {
            ToastUtils.makeText(getContext(), R.string.album_jump_failed);
            DefaultLogger.w("ShareAlbumBaseFragment", "invalid albumId/albumServerId/serverId");
        }
        mIsSharedToTv = mCloudSingleMediaSet.isSharedToTv();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreatePreferences has inflated the XML, so subclasses can look up
        // preferences and use the fields set in onCreate.
        initPreferences();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("share_path", mPath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleOrientationConfiguration(newConfig);
    }

    public final void handleOrientationConfiguration(Configuration config) {

    }

    public void updateSharers() {

    }

    public void updateHome() {

    }
}

package com.miui.gallery.biz.albumpermission;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miui.gallery.biz.albumpermission.data.PermissionAlbum;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The album permission page's state: every album that has a folder, with whether the gallery may write into its
 * folder(s) (granted) and whether the user can grant it (applicable), again after each change of the albums and
 * of the storage grants.
 */
public class AlbumPermissionViewModel extends ViewModel {
    private static final String TAG = "AlbumPermissionViewModel";

    /** Makes the page's view model (the fragment's injected factory). */
    public interface AssistedVMFactory {
        AlbumPermissionViewModel create(Context context);
    }

    /** The factory that the fragment gets when nothing injected one. */
    public static final AssistedVMFactory FACTORY = AlbumPermissionViewModel::new;

    private final Context mContext;
    private final MutableLiveData<List<PermissionAlbum>> mAlbums = new MutableLiveData<>();
    private final ContentObserver mPermissionObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };
    private List<Album> mLastAlbums;
    private Disposable mDisposable;

    public AlbumPermissionViewModel(Context context) {
        mContext = context.getApplicationContext();
        AbstractAlbumRepository repository = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        mDisposable = repository.queryAlbums(new QueryFlagsBuilder().build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    mLastAlbums = results.getResult();
                    refresh();
                }, t -> DefaultLogger.e(TAG, "query albums failed", t));
        FileOperation.registerPermissionObserver(mPermissionObserver);
    }

    public LiveData<List<PermissionAlbum>> getAlbums() {
        return mAlbums;
    }

    /** Checks the grants of the albums again. */
    public void refresh() {
        if (mLastAlbums != null) {
            mAlbums.setValue(toPermissionAlbums(mContext, mLastAlbums));
        }
    }

    /** Asks for the write grant of the album's folders; false when the user can't grant it. */
    public boolean requestPermission(androidx.fragment.app.FragmentActivity activity, PermissionAlbum album) {
        if (album.getGranted() || !album.getApplicable()) {
            return false;
        }
        for (String path : album.getLocalPaths()) {
            FileOperation.requestPermission(activity, path, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY);
        }
        return true;
    }

    /** The albums that have a folder, each granted when every folder of it may be written, applicable when any may be asked for. */
    static List<PermissionAlbum> toPermissionAlbums(Context context, List<Album> albums) {
        List<PermissionAlbum> result = new ArrayList<>(albums.size());
        for (Album album : albums) {
            if (TextUtils.isEmpty(album.getLocalPath())) {
                continue;
            }
            String[] paths = StorageUtils.getAbsolutePath(context, album.getLocalPath());
            if (paths == null || paths.length == 0) {
                continue;
            }
            boolean granted = true;
            boolean applicable = false;
            for (IStoragePermissionStrategy.PermissionResult permission
                    : FileOperation.checkPermission(java.util.Arrays.asList(paths), IStoragePermissionStrategy.Permission.INSERT_DIRECTORY)) {
                granted &= permission.granted;
                applicable |= permission.applicable;
            }
            result.add(new PermissionAlbum(album.getAlbumId(), album.getDisplayedAlbumName(), album.getDirectoryPath(),
                    album.getCoverPath(), album.getServerId(), granted, applicable, new ArrayList<>(), paths));
        }
        return result;
    }

    @Override
    protected void onCleared() {
        FileOperation.unregisterPermissionObserver(mPermissionObserver);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onCleared();
    }
}

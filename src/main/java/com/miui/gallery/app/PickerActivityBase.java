/*
 * Activity that hosts a PickerPage so a caller can pick pictures or one album, then returns the
 * choice as the activity result. create adjusts the intent, copies its extras with picker flags
 * added, and starts PickerPage. Pages record choices through addSelectedPath and removePath in a
 * map keyed by parent set path. pickFinish gathers the unique paths and either returns content
 * URIs at once or, when originals are wanted, waits for DownloaderForPicker to call back. In
 * single-picture mode the first addition finishes the pick, and onResume drops selections tied to
 * albums that should now be hidden.
 */
package com.miui.gallery.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;

import com.google.android.collect.Lists;
import com.miui.gallery.R;
import com.miui.gallery.cloud.CloudMediaSetBase;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryAnalyticsUtils;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;
import com.miui.gallery.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PickerActivityBase extends AbstractGalleryActivityWithBar {
    /**
     * Keys are parent set path strings and values are the paths chosen under them; the same path
     * can sit under more than one key.
     */
    private HashMap<String, HashSet<Path>> mAlbumToSelectedPathsMap = new HashMap<String, HashSet<Path>>();

    /**
     * Created by pickFinish at most once, when originals are requested; it follows this activity's
     * pause, resume and destroy.
     */
    private DownloaderForPicker mDownloader;

    protected ActionMode mActionMode;

    @Override
    protected void create() {
        super.create();

        // The subclass starts its action mode before the picker state starts, so mActionMode can
        // be set by then.
        startActionMode();
        Intent intent = getIntent();
        if (Intent.ACTION_PICK.equalsIgnoreCase(intent.getAction())) {
            Log.w("PickerActivityBase", "action PICK is not supported");
            String type = Utils.ensureNotNull(intent.getType());
            if (type.startsWith("vnd.android.cursor.dir/")) {
                if (type.endsWith("/image"))
                    intent.setType("image/*");
                if (type.endsWith("/video"))
                    intent.setType("video/*");
            }
        }

        Bundle data = intent.getExtras();
        if (data == null) {
            data = new Bundle();
        } else {
            // A copy is made so the flags below do not change the launching intent's extras.
            data = new Bundle(data);
        }
        // PageBase.onCreate reads get-content and get-album to choose the background.
        if (isPickPicture()) {
            data.putBoolean("get-content", true);
            data.putBoolean("get-multiple-pictures", isMultiplePicturesWanted());
        } else {
            data.putBoolean("get-album", true);
        }

        int typeBits = GalleryUtils.determineTypeBits(this, intent);
        data.putInt("type-bits", typeBits);

        data.putString(" album-set-page-media-path", getDataManager().getAllMediaSetsPath());

        data.putString("album-page-media-path", MediaSetUtils.createHomeMediaSet().getPath().toString());

        getStateManager().startState(PickerPage.class, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden selections are removed before the title is updated, so the count shown excludes
        // them.
        removeHiddenAlbum();
        ActionModeHandler.setEditModeTitle(getSelectedCount(), this, mActionMode, isPickAlbum());
        if (mDownloader != null) {
            mDownloader.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDownloader != null) {
            mDownloader.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloader != null) {
            mDownloader.destroy();
        }
    }

    private void removeHiddenAlbum() {
        // Entries are removed through the iterators to avoid ConcurrentModificationException.
        Iterator<Map.Entry<String, HashSet<Path>>> iterator = mAlbumToSelectedPathsMap.entrySet().iterator();
        // In picture mode a whole entry is dropped when its parent set is hidden; in album mode
        // each hidden path inside the sets is removed.
        if (isPickPicture()) {
            while (iterator.hasNext()) {
                String key = iterator.next().getKey();
                if (checkAlbumHidden(Path.fromString(key))) {
                    iterator.remove();
                }
            }
        } else {
            while (iterator.hasNext()) {
                HashSet<Path> pathSet = iterator.next().getValue();
                if (pathSet != null && pathSet.size() > 0) {
                    Iterator<Path> pathIterator = pathSet.iterator();
                    while (pathIterator.hasNext()) {
                        Path path = pathIterator.next();
                        if (checkAlbumHidden(path)) {
                            pathIterator.remove();
                        }
                    }
                }
            }
        }
    }

    private boolean checkAlbumHidden(Path path) {
        MediaObject mediaObject = getDataManager().getMediaObject(path);
        // Missing objects, objects that are not media sets, and cloud sets never count as hidden.
        if (mediaObject != null && (mediaObject instanceof MediaSet)) {
            if (!(mediaObject instanceof CloudMediaSetBase)) {
                String key = ((MediaSet) mediaObject).getAlbumKey();
                if (AlbumUtils.shouldHideAlbum(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isMultiplePicturesWanted() {
        Bundle bundle = getIntent().getExtras();
        return bundle != null ? bundle.getBoolean("pick-multiple", false) : false;
    }

    private boolean isOriginWanted() {
        Bundle bundle = getIntent().getExtras();
        return bundle != null ? bundle.getBoolean("pick-need-origin", false) : false;
    }

    private boolean isPickPicture() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, or without pick-album set to true, the activity picks pictures.
        return bundle == null || !bundle.getBoolean("pick-album", false);
    }

    public boolean isPickAlbum() {
        return !isPickPicture();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Returns the mode already held in mActionMode rather than starting a new one;
        // callSuperStartActionMode reaches the inherited behaviour.
        return mActionMode;
    }

    protected ActionMode callSuperStartActionMode(ActionMode.Callback callback) {
        return super.startActionMode(callback);
    }

    public void addSelectedPath(Path superSetPath, Path aPath) {
        HashSet<Path> pathSet = getSelectedPaths(superSetPath);
        pathSet.add(aPath);
        // In single-picture mode the first addition ends the pick at once.
        if (!isMultiplePicturesWanted()) {
            pickFinish();
        }
    }

    public HashSet<Path> getSelectedPaths(Path superSetPath) {
        String superSetPathString = superSetPath.toString();
        // A missing entry is created and stored, so even a read-only call adds an empty set under
        // that key.
        HashSet<Path> pathSet = mAlbumToSelectedPathsMap.get(superSetPathString);
        if (pathSet == null) {
            pathSet = new HashSet<Path>();
            mAlbumToSelectedPathsMap.put(superSetPathString, pathSet);
        }
        return pathSet;
    }

    public void removePath(Path superSetPath, Path aPath) {
        String superSetPathString = superSetPath.toString();
        HashSet<Path> pathSet = mAlbumToSelectedPathsMap.get(superSetPathString);
        // Does nothing when the parent set has no entry.
        if (pathSet != null) {
            pathSet.remove(aPath);
        }
    }

    public void removePathsInASet(Path superSetPath) {
        String superSetPathString = superSetPath.toString();
        mAlbumToSelectedPathsMap.remove(superSetPathString);
    }

    public void clearAllPath() {
        mAlbumToSelectedPathsMap.clear();
    }

    public int getSelectedCount() {
        int count = 0;
        // Counts per parent set: with A holding p1 and p2 and B holding p2, this returns 3, while
        // getAllUniqueSelectedPaths returns 2 paths.
        for (HashSet<Path> pathSet : mAlbumToSelectedPathsMap.values()) {
            count += pathSet.size();
        }
        return count;
    }

    public HashSet<Path> getAllUniqueSelectedPaths() {
        HashSet<Path> outputSet = new HashSet<Path>();

        for (HashSet<Path> pathSet : mAlbumToSelectedPathsMap.values()) {
            for (Path eachPath : pathSet) {
                outputSet.add(eachPath);
            }
        }

        return outputSet;
    }

    protected void pickFinish() {
        final HashSet<Path> selectedPathsSet = getAllUniqueSelectedPaths();
        // With nothing selected the user is shown a hint and the activity stays open.
        if (selectedPathsSet.size() <= 0) {
            UIHelper.toast(isPickPicture() ? R.string.pick_select_at_least_one_picture_hint : R.string.pick_select_at_least_one_album_hint);
        } else {
            final Intent data = new Intent();
            Bundle extras = getIntent().getExtras();
            if (isPickPicture()) {
                if (isOriginWanted()) {
                    // While a downloader exists, further calls start nothing new; the result is
                    // set only when the download listener fires.
                    if (mDownloader == null) {
                        List<Path> paths = Lists.newArrayList();
                        paths.addAll(selectedPathsSet);
                        mDownloader = new DownloaderForPicker(this, getDataManager(), paths, new DownloaderForPicker.OnDownloadCompletedListener() {
                            @Override
                            public void onDownloadCompleted(List<Uri> uriList) {
                                processPickedPicture(data, uriList);
                                GalleryAnalyticsUtils.trackEvent("picker_request_origin");
                            }
                        });
                        mDownloader.requestOrigin();
                    }
                } else {
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    for (Path aPath : selectedPathsSet) {
                        MediaObject mObj = getDataManager().getMediaObject(aPath);
                        // Paths whose objects cannot be resolved are skipped, so the URI list can
                        // be shorter than the selection.
                        if (mObj != null) {
                            Uri mUri = mObj.getContentUriForExternal();
                            uriList.add(mUri);
                        }
                    }
                    processPickedPicture(data, uriList);
                }
            } else {
                // Album mode returns the first path in the set's iteration order, plus its display
                // name when it resolves to a media set.
                String result = selectedPathsSet.toArray()[0].toString();
                data.putExtra("pick-result-data", result);
                MediaObject mObj = getDataManager().getMediaObject((Path) selectedPathsSet.toArray()[0]);
                if (mObj != null && (mObj instanceof MediaSet)) {
                    String resultDisplayName = ((MediaSet) mObj).getDisplayName();
                    data.putExtra("pick-result-display-name", resultDisplayName);
                }
                // An analytics event carrying the chosen path is sent only when the caller asked
                // for a screensaver album.
                if (extras != null && extras.getBoolean("pick-album-for-screensaver")) {
                    getXiaomiAnalytics().trackEvent("\u8bbe\u7f6e\u5c4f\u4fdd\u8def\u5f84_picker", result);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void processPickedPicture(Intent data, List<Uri> uriList) {
        // Multiple mode returns a copy of the whole URI list; single mode uses only the first URI,
        // handing it to the crop flow when a crop extra is present or otherwise setting it as the
        // result's data and type.
        if (isMultiplePicturesWanted()) {
            data.putExtra("pick-result-data", new ArrayList<Uri>(uriList));
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getString("crop") != null) {
                GalleryUtils.processCrop(this, extras, uriList.get(0));
            } else {
                GalleryUtils.setViewIntentDataAndType(data, uriList.get(0));
            }
        }

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called first in create; subclasses set up the action mode here.
     */
    abstract protected void startActionMode();

}

/*
 * Presents all cloud items as one media set with no filter, using its own SQL sentence getter and
 * the cloud URI. newInstance runs the constructor, which sets up change notification and updates
 * the data version, and then calls postConstruct; reload type 1 repeats that update.
 */
package com.miui.gallery.cloud;

import android.net.Uri;

import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.data.ChangeNotifier;
import com.miui.gallery.data.Path;

public class CloudAllItemsMediaSet extends CloudMediaSetBase {
    public static CloudAllItemsMediaSet newInstance(Path path, GalleryApp application) {
        CloudAllItemsMediaSet mediaSet = new CloudAllItemsMediaSet(path, application);
        // postConstruct runs only after the constructor, including its updateSource call, has
        // finished.
        mediaSet.postConstruct();
        return mediaSet;
    }

    private CloudAllItemsMediaSet(Path path, GalleryApp application) {
        super(path, application, new CloudAllItemsMediaSetSqlSentenceGetter());
        updateSource();
    }

    @Override
    protected String[] getWhereArgsToShow() {
        String[] whereAll = getWhereArgsAll();
        return sGetWhereArgsToShow(whereAll);
    }

    @Override
    protected String[] getWhereArgsAll() {
        return new String[0];
    }

    @Override
    protected void internalReloadSource(int type) {
        switch (type) {
            // Only reload type 1 refreshes the source; any other type is ignored.
            case 1:
                updateSource();
                break;
            default:
                break;
        }
    }

    @Override
    protected Uri getBaseItemUri() {
        return GalleryCloudUtils.CLOUD_URI;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getSortName() {
        return "";
    }

    private void updateSource() {
        // The notifier is created only once, so later reloads reuse it and just update the data
        // version.
        if (mNotifier == null) {
            mNotifier = new ChangeNotifier(this, getBaseItemUri(), mApplication);
        }
        updateDataVersion();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected String getFilePath() {
        return "";
    }

    @Override
    public int getSupportedOperations() {
        return 0;
    }
}

package com.miui.gallery.projection;

import com.miui.gallery.model.BaseDataItem;

/**
 * A cast connection as the photo page drives it: the remote view follows the local one, the current photo and the
 * folder that a slideshow walks. NullConnectControllerImpl is the one without a connection.
 */
public interface IConnectController {

    /** The items that a cast walks through (the photo page's folder). */
    interface DataSet {
        int getCount();

        /** The index of the item with the path, looked for first around the possible position. */
        int getIndexOfItem(String path, int possiblePosition);

        BaseDataItem getItem(BaseDataItem reuse, int index);
    }

    void syncRemoteView(float x, float y, float width, float height, float paddingTop, float paddingBottom, float nonSystemUiRatio);

    void updateCurrentPhoto(String path, int rotation);

    void updateCurrentFolder(DataSet dataSet);

    void rotate(float rotation);

    void stop();

    boolean isConnected();

    boolean isPlaying();
}

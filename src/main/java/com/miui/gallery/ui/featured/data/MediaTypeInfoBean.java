/*
 * Bundles a media id, a file path and a server type, optionally tagged with a media type flag.
 */
package com.miui.gallery.ui.featured.data;

import com.miui.gallery.ui.album.common.AlbumConstants;

public class MediaTypeInfoBean {
    public int mediaId;
    public String filePath;
    public int serverType;
    /**
     * Only the four-argument constructor sets this, and there is no getter for it.
     */
    public AlbumConstants.MedidTypeScene.MediaType flag;

    public MediaTypeInfoBean(AlbumConstants.MedidTypeScene.MediaType flag, int mediaId, String filePath, int serverType) {
        this.flag = flag;
        this.mediaId = mediaId;
        this.filePath = filePath;
        this.serverType = serverType;
    }

    /**
     * Leaves flag null, so code reading flag must handle its absence when this constructor was
     * used.
     */
    public MediaTypeInfoBean(int mediaId, String filePath, int serverType) {
        this.mediaId = mediaId;
        this.filePath = filePath;
        this.serverType = serverType;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getServerType() {
        return serverType;
    }
}

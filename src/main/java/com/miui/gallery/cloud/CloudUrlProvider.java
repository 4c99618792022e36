package com.miui.gallery.cloud;

/**
 * The request URLs of one kind of cloud media (written from its callers): the owner's media or a shared album's
 * media, and the thumbnails that the client uploads itself. The media create (upload request), commit, update and
 * download request of an item go to the cloud host's URLs of HostManager, on the server that its setting names.
 * Videos and images share their URLs; the kind of media travels in the request's content.
 */
public abstract class CloudUrlProvider {
    private static final CloudUrlProvider OWNER = new CloudUrlProvider() {
        @Override
        protected String createUrl(String albumId) {
            return HostManager.OwnerMedia.getCreateUrl(albumId);
        }

        @Override
        protected String commitUrl(String id) {
            return HostManager.OwnerMedia.getCommitUrl(id);
        }

        @Override
        protected String updateUrl(String id) {
            return HostManager.OwnerMedia.getUpdateUrl(id);
        }

        @Override
        protected String downloadUrl(String id) {
            return HostManager.OwnerMedia.getDownloadUrl(id);
        }
    };

    private static final CloudUrlProvider SHARE = new CloudUrlProvider() {
        @Override
        protected String createUrl(String albumId) {
            return HostManager.ShareImage.getCreateUrl(albumId);
        }

        @Override
        protected String commitUrl(String id) {
            return HostManager.ShareImage.getCommitUrl(id);
        }

        @Override
        protected String updateUrl(String id) {
            return HostManager.ShareImage.getUpdateUrl(id);
        }

        @Override
        protected String downloadUrl(String id) {
            return HostManager.ShareImage.getMediaDownloadUrl(id);
        }
    };

    private static final CloudUrlProvider THUMBNAIL = new CloudUrlProvider() {
        @Override
        protected String createUrl(String id) {
            return HostManager.OwnerMedia.getThumbnailCreateUrl(id);
        }

        @Override
        protected String commitUrl(String id) {
            return HostManager.OwnerMedia.getThumbnailCommitUrl(id);
        }

        @Override
        protected String updateUrl(String id) {
            return HostManager.OwnerMedia.getThumbnailInfo(id);
        }

        @Override
        protected String downloadUrl(String id) {
            return HostManager.OwnerMedia.getDownloadUrl(id);
        }
    };

    public static CloudUrlProvider getUrlProvider(boolean isShare, boolean isVideo) {
        return isShare ? SHARE : OWNER;
    }

    public static CloudUrlProvider getThumbnailUrlProvider() {
        return THUMBNAIL;
    }

    protected abstract String createUrl(String albumId);

    protected abstract String commitUrl(String id);

    protected abstract String updateUrl(String id);

    protected abstract String downloadUrl(String id);

    /** Where the upload request of a new media of the album goes (the account is the request's cookie). */
    public String getCreateUrl(String accountName, String albumId) {
        return HostManager.resolveServerUrl(createUrl(albumId));
    }

    /** Where the commit of an upload goes, by the id that the upload request gave. */
    public String getCommitUrl(String accountName, String id) {
        return HostManager.resolveServerUrl(commitUrl(id));
    }

    public String getUpdateUrl(String accountName, String id) {
        return HostManager.resolveServerUrl(updateUrl(id));
    }

    /** Where the download request of a media goes, by its server id. */
    public String getRequestDownloadUrl(String accountName, String id) {
        return HostManager.resolveServerUrl(downloadUrl(id));
    }
}

/*
 * Builds every request URL by joining a path to one fixed base, so a change of scheme, host or
 * gallery prefix at the top reaches all the nested groups at once. Methods that take an id or
 * album id append it as a single encoded path segment. resolveServerUrl and isInternalUrl work as
 * a pair: only URLs that isInternalUrl accepts are rewritten onto the server named by the
 * property, and every other URL passes through unchanged. The class keeps no state beyond
 * constants.
 */
package com.miui.gallery.cloud;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The cloud service's request URLs, one group per service area (written from their callers). Each URL is the cloud
 * host (the host i.mi.com that the code already names) with a path made from the member's name; the cloud service
 * itself is not part of this build, so no URL here answers: while signed out (as here) nothing requests them.
 * A page is internal when it is served over http(s) by the cloud host's domain.
 */
public class HostManager {
    /**
     * Host only, with no scheme; BASE_URL and every URL derived from it carry this host until
     * resolveServerUrl swaps scheme, host and port for the configured server.
     */
    private static final String HOST = "i.mi.com";
    private static final String BASE_URL = "https://" + HOST;
    /**
     * Every url() result starts with this prefix, so url("/config") gives BASE_URL +
     * "/gallery/config"; only Cloud.getMemberUrl builds on BASE_URL directly.
     */
    private static final String GALLERY_URL = BASE_URL + "/gallery";

    /**
     * The path must begin with a slash, because it is joined to the prefix with no separator.
     */
    private static String url(String path) {
        return GALLERY_URL + path;
    }

    /**
     * Uri.encode escapes every character outside the unreserved set, so an id holding "/" or "?"
     * cannot add segments or start a query; for the id "a b/c" the tail is "/a%20b%2Fc".
     */
    private static String urlWithId(String path, String id) {
        return url(path) + "/" + Uri.encode(id);
    }

    /**
     * The setting (a system property) that points the cloud requests at another server, given as scheme, host
     * and port (a loopback replacement of the cloud); unset, the requests go to the cloud host.
     */
    public static final String SERVER_PROPERTY = "gallery.cloud.server";

    /** The URL that a cloud request goes to: the cloud host's URL on the set server, as it is when none is set. */
    public static String resolveServerUrl(String url) {
        // System.getProperty reads the process's Java system properties, so the redirect applies
        // only when this process has set gallery.cloud.server.
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty value leaves every URL as given, and a URL on another host is never
        // redirected, even when a server is set.
        if (TextUtils.isEmpty(server) || !isInternalUrl(url)) {
            return url;
        }
        // Only the encoded path and query are kept; the original scheme, host, port and any
        // fragment are dropped in favour of the server string.
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        // With server S and the URL BASE_URL + "/gallery/config?x=1" the result is S +
        // "/gallery/config?x=1"; the path already begins with a slash, so S should not end in one,
        // or the result contains "//".
        return server + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }

    public static boolean isInternalUrl(String url) {
        // A null or empty string is rejected before any parsing.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A relative URL, or one without an authority part, has no host and so fails the next
        // check.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // The scheme is compared case-insensitively; any scheme other than http or https, such as
        // file or content, counts as external.
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        // Locale.ROOT avoids locale-specific case mapping, such as a Turkish locale turning "I"
        // into a dotless "ı", so an upper-case host compares the same on every device.
        host = host.toLowerCase(Locale.ROOT);
        // The domain itself or any subdomain matches, whatever the port; the leading dot in the
        // suffix stops a host that merely ends in the same letters, with no dot before them, from
        // matching.
        return host.equals("mi.com") || host.endsWith(".mi.com");
    }

    public static class Cloud {
        public static String getCloudConfigRequestUrl() {
            return url("/config");
        }

        /**
         * Built on BASE_URL, outside the gallery prefix; appendQueryParameter encodes each value,
         * so a locale or source containing "&" or spaces cannot split into extra parameters.
         */
        public static String getMemberUrl(String locale, String source) {
            return Uri.parse(BASE_URL + "/vip").buildUpon()
                    .appendQueryParameter("locale", locale)
                    .appendQueryParameter("source", source)
                    .build().toString();
        }
    }

    public static class OwnerImage {
        public static String getDownloadUrl(String id) {
            return urlWithId("/user/image/download", id);
        }

        public static String getRequestThumbnailUrl() {
            return url("/user/image/thumbnail");
        }
    }

    public static class OwnerMedia {
        public static String getThumbnailFailureUrl(String id) {
            return urlWithId("/user/media/thumbnail/failure", id);
        }

        public static String getThumbnailInfo(String id) {
            return urlWithId("/user/media/thumbnail/info", id);
        }

        public static String getCreateUrl(String albumId) {
            return urlWithId("/user/media/create", albumId);
        }

        public static String getCommitUrl(String id) {
            return urlWithId("/user/media/commit", id);
        }

        public static String getUpdateUrl(String id) {
            return urlWithId("/user/media/update", id);
        }

        public static String getDownloadUrl(String id) {
            return urlWithId("/user/media/download", id);
        }

        public static String getThumbnailCreateUrl(String id) {
            return urlWithId("/user/media/thumbnail/create", id);
        }

        public static String getThumbnailCommitUrl(String id) {
            return urlWithId("/user/media/thumbnail/commit", id);
        }
    }

    /**
     * Only the download and thumbnail methods use /share/image paths; the create, commit, update
     * and media download URLs go to /share/media paths.
     */
    public static class ShareImage {
        public static String getDownloadUrl(String sha1) {
            return urlWithId("/share/image/download", sha1);
        }

        public static String getRequestThumbnailUrl() {
            return url("/share/image/thumbnail");
        }

        public static String getCreateUrl(String albumId) {
            return urlWithId("/share/media/create", albumId);
        }

        public static String getCommitUrl(String id) {
            return urlWithId("/share/media/commit", id);
        }

        public static String getUpdateUrl(String id) {
            return urlWithId("/share/media/update", id);
        }

        public static String getMediaDownloadUrl(String id) {
            return urlWithId("/share/media/download", id);
        }
    }

    /** The owner's albums. */
    public static class OwnerAlbum {
        public static String getBabyInfoUpdateUrl(String id) {
            return urlWithId("/user/album/babyinfo/update", id);
        }
    }

    /** The owner's story cards. */
    public static class StoryCard {
        public static String getCreateUrl() {
            return url("/user/card/create");
        }

        public static String getDeleteUrl(String id) {
            return urlWithId("/user/card/delete", id);
        }
    }

    /**
     * Every URL in this group has a fixed path with no id segment.
     */
    public static class AlbumShareOperation {
        public static String getFamilyUserInfo() {
            return url("/share/family/user");
        }

        public static String getUserHomeInfo() {
            return url("/share/home/user");
        }

        public static String getAlbumDeviceInfo() {
            return url("/share/album/device");
        }

        public static String getUserInfo() {
            return url("/share/user/info");
        }

        public static String getUserInfoByIdOrPhone() {
            return url("/share/user/search");
        }

        public static String getInviteUser() {
            return url("/share/album/invite");
        }

        public static String getInvitationUrl() {
            return url("/share/album/invitation");
        }

        public static String getKickSharers() {
            return url("/share/album/kick");
        }

        public static String getExitShare() {
            return url("/share/album/exit");
        }

        public static String getCreateShareAlbum() {
            return url("/share/album/create");
        }

        public static String getTipOff() {
            return url("/share/album/tipoff");
        }
    }

    public static class Collections {
        public static String getCreateUrl() {
            return url("/user/collection/create");
        }

        public static String getUpdatePinnedContentUrl() {
            return url("/user/collection/pinned/update");
        }

        public static String getCollectionInfoSingleUrl() {
            return url("/user/collection/info");
        }
    }

    public static class FaceStatus {
        public static String getFaceStatusUrl() {
            return url("/user/face/status");
        }

        public static String getFaceProgressUrl() {
            return url("/user/face/progress");
        }

        public static String getFaceSwitchUrl() {
            return url("/user/face/switch");
        }

        public static String getFacePicTimeUrl() {
            return url("/user/face/time");
        }

        /** Tells the cloud that the device's people are merged and it may stop clustering the old ones. */
        public static String getStopCalculatePeopleUrl() {
            return url("/user/face/people/stop");
        }
    }

    public static class PeopleFace {
        public static String getAddPeopleImageUrl() {
            return url("/user/people/image/add");
        }

        public static String getFaceImageRemoveUrl() {
            return url("/user/people/image/remove");
        }

        public static String getPeopleImageUrl() {
            return url("/user/people/image");
        }

        public static String getAlbumUpdateUrl() {
            return url("/user/people/album/update");
        }

        public static String getPeopleAlbumCreateUrl() {
            return url("/user/people/album/create");
        }

        public static String getAlbumContentUpdateUrl() {
            return url("/user/people/album/content/update");
        }

        public static String getPeopleAlbumUpdateUrl() {
            return url("/user/people/album/info/update");
        }

        public static String getSyncPeopleAlbumInfo() {
            return url("/user/people/album/info");
        }

        /**
         * As with every urlWithId result, the serverId becomes one encoded trailing segment.
         */
        public static String getFaceDeleteUrl(String serverId) {
            return urlWithId("/user/people/face/delete", serverId);
        }

        public static String getPeopleIgnoreUrl(String serverId) {
            return urlWithId("/user/people/ignore", serverId);
        }
    }

    public static class Search {
        public static String getSearchStatusUrl() {
            return url("/user/search/status");
        }
    }
}

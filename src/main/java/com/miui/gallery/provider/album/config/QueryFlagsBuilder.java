package com.miui.gallery.provider.album.config;

/**
 * Builds the query flags of an album query: which albums it returns (the album table's rows, the virtual albums
 * joined in, the ones left out) and which media their counts and covers take. The repository
 * ({@code CommonAlbumModelImpl}) reads them.
 */
public class QueryFlagsBuilder {
    /** Rows of albums hidden by the user (attributes bit 16). */
    public static final long EXCLUDE_HIDDEN_ALBUM = 1L;
    /** Rows of albums that the user marked as rubbish (attributes bit 2048). */
    public static final long EXCLUDE_RUBBISH_ALBUM = 1L << 1;
    /** Albums with no media (after the media filters). */
    public static final long EXCLUDE_EMPTY_ALBUM = 1L << 2;
    /** Third-party folders (neither system nor made by the user) with no media. */
    public static final long EXCLUDE_EMPTY_THIRD_PARTY_ALBUM = 1L << 3;
    /** The real screenshots and screen recorder folders, which the virtual screenshots album holds. */
    public static final long EXCLUDE_REAL_SCREENSHOTS_AND_RECORDERS = 1L << 4;
    /** Only the albums shown under "other albums" (attributes bit 64). */
    public static final long ONLY_OTHER_ALBUMS = 1L << 5;
    /** The albums shown under "other albums" (attributes bit 64) stay out. */
    public static final long EXCLUDE_OTHER_ALBUMS = 1L << 6;
    /** Counts and covers of images only. */
    public static final long ONLY_IMAGE_MEDIA_TYPE = 1L << 7;
    /** Counts and covers of videos only. */
    public static final long ONLY_VIDEO_MEDIA_TYPE = 1L << 8;
    /** GIF images are not counted. */
    public static final long FILTER_GIF_IMAGE = 1L << 9;
    /** RAW (DNG) images are not counted. */
    public static final long FILTER_RAW_IMAGE = 1L << 10;
    /** Virtual albums with no media (after the media filters). */
    public static final long EXCLUDE_EMPTY_VIRTUAL_ALBUM = 1L << 11;
    /** The virtual album of all videos. */
    public static final long JOIN_VIDEO_ALBUM = 32768L;
    /** The virtual album of the screenshots and screen recordings. */
    public static final long JOIN_SCREENSHOTS_RECORDERS_ALBUM = 1L << 16;
    /** Other users' albums shared with this account. */
    public static final long JOIN_OTHER_SHARE_ALBUMS = 1L << 17;
    /** The virtual card licence album (its photos are images: a videos-only query removes it). */
    public static final long JOIN_CARD_LICENSE_ALBUM = 549755813888L;
    /** Every virtual album. */
    public static final long JOIN_ALL_VIRTUAL_ALBUM = JOIN_VIDEO_ALBUM | JOIN_SCREENSHOTS_RECORDERS_ALBUM
            | JOIN_CARD_LICENSE_ALBUM;

    private long mFlags;

    /** Starts with the albums that a user sees: hidden and rubbish albums stay out. */
    public QueryFlagsBuilder() {
        this(EXCLUDE_HIDDEN_ALBUM | EXCLUDE_RUBBISH_ALBUM);
    }

    /** Starts with a scene's flags (see {@code AlbumConstants.QueryScene}). */
    public QueryFlagsBuilder(long flags) {
        mFlags = flags;
    }

    public QueryFlagsBuilder joinAllVirtualAlbum() {
        return addFlags(JOIN_ALL_VIRTUAL_ALBUM);
    }

    public QueryFlagsBuilder joinOtherShareAlbums() {
        return addFlags(JOIN_OTHER_SHARE_ALBUMS);
    }

    public QueryFlagsBuilder excludeRealScreenshotsAndRecorders() {
        return addFlags(EXCLUDE_REAL_SCREENSHOTS_AND_RECORDERS);
    }

    public QueryFlagsBuilder excludeEmptyAlbum() {
        return addFlags(EXCLUDE_EMPTY_ALBUM);
    }

    public QueryFlagsBuilder excludeEmptyThirdPartyAlbum() {
        return addFlags(EXCLUDE_EMPTY_THIRD_PARTY_ALBUM);
    }

    /** Images only: the videos-only flag goes. */
    public QueryFlagsBuilder onlyImageMediaType() {
        mFlags &= ~ONLY_VIDEO_MEDIA_TYPE;
        return addFlags(ONLY_IMAGE_MEDIA_TYPE);
    }

    /** Videos only: the images-only and image filters go. */
    public QueryFlagsBuilder onlyVideoMediaType() {
        mFlags &= ~(ONLY_IMAGE_MEDIA_TYPE | FILTER_GIF_IMAGE | FILTER_RAW_IMAGE);
        return addFlags(ONLY_VIDEO_MEDIA_TYPE);
    }

    public QueryFlagsBuilder filterGifImage() {
        return addFlags(FILTER_GIF_IMAGE);
    }

    public QueryFlagsBuilder filterRawImage() {
        return addFlags(FILTER_RAW_IMAGE);
    }

    public QueryFlagsBuilder addFlags(long flags) {
        mFlags |= flags;
        return this;
    }

    public QueryFlagsBuilder removeFlags(long flags) {
        mFlags &= ~flags;
        return this;
    }

    public long build() {
        return mFlags;
    }
}

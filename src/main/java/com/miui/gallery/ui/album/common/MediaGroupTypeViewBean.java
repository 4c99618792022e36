/*
 * Holds one media-type group: its type and its list of media entries, whose first entry gives the
 * group's cover. A fixed table maps each type to a group id, and that id goes into the group's
 * link as the album page's "media_type" parameter. The title and the cover resource come from
 * SpecialTypeMediaUtils for the type. Equality and the hash depend only on the type, the media
 * count and the cover id, so a list diff sees a change when a medium is added, removed or becomes
 * first.
 */
package com.miui.gallery.ui.album.common;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;
import com.miui.gallery.util.specialtype.SpecialTypeMediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One media group of the albums page and the "more" list: the media of one media type (portraits, GIFs, bursts
 * ...), newest first, the first of them the cover.
 */
public class MediaGroupTypeViewBean {
    /**
     * The id of each media type's group, as the album page that opens it takes it in its "media_type" extra
     * ({@code AlbumBaseFragment.getMediaAlbumName}).
     */
    private static final Map<AlbumConstants.MedidTypeScene.MediaType, Long> GROUP_IDS =
            new EnumMap<>(AlbumConstants.MedidTypeScene.MediaType.class);

    static {
        // Fourteen types are mapped, each to its own distinct id. A type missing from this table
        // gets -1 from getGroupId.
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_BURST, 2131363096L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.VIDEO_CINEMATIC, 2131363097L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.CLONE, 2131363098L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_DOC, 2131363099L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.VIDEO_FAST_MOTION, 2131363100L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_FRONT, 2131363101L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.GIF, 2131363102L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_HD, 2131363103L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.VIDEO_LIVE_VV, 2131363104L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_MOTION, 2131363105L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_PANO, 2131363106L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PORTRAIT, 2131363107L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.PHOTO_RAW, 2131363108L);
        GROUP_IDS.put(AlbumConstants.MedidTypeScene.MediaType.SLOW_MOTION, 2131363109L);
    }

    /**
     * The type is fixed for the bean's life, while the media list can be replaced through
     * setMediaInfos.
     */
    private final AlbumConstants.MedidTypeScene.MediaType mMediaType;
    private List<MediaTypeInfoBean> mMediaInfos;

    public MediaGroupTypeViewBean(AlbumConstants.MedidTypeScene.MediaType mediaType, List<MediaTypeInfoBean> mediaInfos) {
        mMediaType = mediaType;
        // A null list becomes an empty ArrayList, so size and isEmpty below never meet null.
        mMediaInfos = mediaInfos != null ? mediaInfos : new ArrayList<>();
    }

    /**
     * Example: GIF returns its table entry, while a type with no entry returns -1 instead of
     * unboxing a null Long.
     */
    public static long getGroupId(AlbumConstants.MedidTypeScene.MediaType mediaType) {
        Long id = GROUP_IDS.get(mediaType);
        return id != null ? id : -1;
    }

    public long getId() {
        return getGroupId(mMediaType);
    }

    public AlbumConstants.MedidTypeScene.MediaType getMediaType() {
        return mMediaType;
    }

    public String getTitle() {
        int res = SpecialTypeMediaUtils.parseMediaTypeNameRes(mMediaType);
        // A resource of 0 means the type has no name, so an empty title is returned rather than
        // calling getString with 0.
        return res != 0 ? GalleryApp.sGetAndroidContext().getString(res) : "";
    }

    public int getCoverResId() {
        return SpecialTypeMediaUtils.parseSpecialTypeCoverRes(mMediaType);
    }

    /** The page of the group's media: the album page with the group's id. */
    public String getGotoLink() {
        // The only query parameter is the group id, so a type with no table entry yields a link
        // whose media_type is "-1".
        return GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                .appendQueryParameter("media_type", String.valueOf(getId()))
                .build().toString();
    }

    public List<MediaTypeInfoBean> getMediaInfos() {
        return mMediaInfos;
    }

    public void setMediaInfos(List<MediaTypeInfoBean> mediaInfos) {
        // Here null becomes an immutable empty list, whereas the constructor makes a new
        // ArrayList.
        mMediaInfos = mediaInfos != null ? mediaInfos : Collections.emptyList();
    }

    public int getMediaNum() {
        return mMediaInfos.size();
    }

    /** The cover: the group's first (newest) medium; 0 for an empty group. */
    public long getCoverId() {
        // Uses the list's first entry, so the cover follows whatever order the caller supplied. An
        // empty group gives 0, and getCoverPath gives null.
        return mMediaInfos.isEmpty() ? 0 : mMediaInfos.get(0).getMediaId();
    }

    public String getCoverPath() {
        return mMediaInfos.isEmpty() ? null : mMediaInfos.get(0).getFilePath();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaGroupTypeViewBean that = (MediaGroupTypeViewBean) o;
        // Two groups of the same type with equal counts and the same first medium compare equal
        // even if their other media differ.
        return mMediaType == that.mMediaType && getMediaNum() == that.getMediaNum()
                && getCoverId() == that.getCoverId();
    }

    @Override
    public int hashCode() {
        // Built from the same three values as equals, so equal beans always hash alike.
        return Objects.hash(mMediaType, getMediaNum(), getCoverId());
    }
}

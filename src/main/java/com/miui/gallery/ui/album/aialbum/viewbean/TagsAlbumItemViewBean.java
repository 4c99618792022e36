/*
 * Represents one entry of the tags album list, built on the location-and-tags bean. Its media ids
 * are the parent's comma-separated ids merged with any appended media, without duplicates. The
 * media count and the cover are both read from that merged string. Equality and hashing add the
 * icon resource and the media count to the parent's checks.
 */
package com.miui.gallery.ui.album.aialbum.viewbean;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * @desc Tags相册列表页面展示元素
 */
public class TagsAlbumItemViewBean extends LocationAndTagsAlbumItemViewBean {

    public int mIconRes; // 图标资源

    /**
     * Stays null until appendMediaIds is called; while it holds items, getMediaIds adds their ids
     * after the parent's.
     */
    public List<MediaTypeInfoBean> mAppendMedias = null;

    public TagsAlbumItemViewBean(){

    }

    @Override
    public Uri getMoreActionUri() {
        return GalleryContract.Search.URI_TAG_LIST_PAGE;
    }

    /**
     * Counts the comma-separated entries of the merged ids, so "3,7,9" gives 3; an empty or null
     * string gives 0.
     */
    public int getMediaCount(){
        if(!TextUtils.isEmpty(getMediaIds())) {
            String[] array = getMediaIds().split(",");
            if (array != null) {
                return array.length;
            }
        }
        return 0;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
    }


    /**
     * 获取tags知识库标签
     */
    public String getTagKnowledge() {
        return getExtraData();
    }

    /**
     * 获取封面媒体
     */
    public String getCoverId() {
        // The cover is the first merged id, so a parent id comes before any appended one; returns
        // null when there are no ids.
        if(!TextUtils.isEmpty(getMediaIds())) {
            String[] array = getMediaIds().split(",");
            if (array != null) {
                return array[0];
            }
        }
        return null;
    }

    @Override
    public String getMediaIds() {
        if(!BaseMiscUtil.isValid(mAppendMedias)){
            return super.getMediaIds();
        }

        String baseMediaIds = super.getMediaIds();

        List<String> mediaIds = new ArrayList<>();
        if (!TextUtils.isEmpty(baseMediaIds)) {
            mediaIds.addAll(Arrays.asList(baseMediaIds.split(",")));
        }

        for (MediaTypeInfoBean bean : mAppendMedias) {
            mediaIds.add(String.valueOf(bean.getMediaId()));
        }

        // distinct keeps the first occurrence in order, so parent "5,6" with appended ids 6 and 8
        // gives "5,6,8".
        return TextUtils.join(",", mediaIds
                .stream()
                .distinct()
                .collect(Collectors.toList()));
    }

    public void appendMediaIds(List<MediaTypeInfoBean> appendMediaIds) {
        // A null or empty list is replaced by the caller's list itself, not a copy, so later
        // appends add to that same list.
        if(mAppendMedias == null || mAppendMedias.isEmpty()) {
            mAppendMedias = appendMediaIds;
        }
        else {
            mAppendMedias.addAll(appendMediaIds);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        boolean equals = super.equals(o);
        if (equals == true) {
            TagsAlbumItemViewBean viewBean = (TagsAlbumItemViewBean) o;

            // Only the number of merged ids is compared, not the ids themselves.
            equals = mIconRes == viewBean.mIconRes
                    && getMediaCount() == viewBean.getMediaCount();
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Icon and count are summed before hashing, which agrees with equals because equal beans
        // have equal sums.
        return Objects.hash(super.hashCode(), mIconRes + getMediaCount());
    }

}

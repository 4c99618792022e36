/*
 * Builds the grid cover entry that groups "other" albums. setCovers turns the covers' source album
 * names into a comma-separated description without duplicates. mapping then sets a fixed name and
 * id, fits the existing description to the cover width, and builds the Album that provider()
 * returns. The AlbumDetailInfoProvider methods expose the title, the accessibility text, the
 * covers, and the path and URI of the first cover.
 */
package com.miui.gallery.ui.album.main.viewbean;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.model.dto.CoverList;
import com.miui.gallery.model.dto.ExtraSourceProvider;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.DimensionUtils;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class OtherAlbumGridCoverViewBean extends FourPalaceGridCoverViewBean<BaseAlbumCover> implements ExtraSourceProvider<Album>, AlbumDetailInfoProvider {

    public Album mAlbumSource;

    @Override
    public void setCovers(List<BaseAlbumCover> covers) {
        super.setCovers(covers);
        // 更新Description为封面所属相册的名字（去重）
        if (covers != null && !covers.isEmpty()) {
            // A list with contains() keeps the first-seen order of names, so covers from albums A,
            // B, A give the description "A,B".
            List<String> nameList = new ArrayList<>(covers.size());
            getCovers().forEach(new Consumer<BaseAlbumCover>() {
                @Override
                public void accept(BaseAlbumCover albumCover) {
                    String name = albumCover.albumName;
                    if (!nameList.contains(name)) {
                        nameList.add(name);
                    }
                }
            });
            String names = TextUtils.join(",", nameList);
            setAlbumDescription(names);
        }
    }

    @Override
    public boolean isEmpty() {
        // The entry counts as empty only when name and description are both unset and the parent
        // also reports empty, so a description alone keeps the entry visible.
        return getAlbumName() == null && getAlbumDescription() == null && super.isEmpty();
    }

    @Override
    public void mapping(CoverList coverList) {
        super.mapping(coverList);
        setId(2147483641L);
        setAlbumName(ResourceUtils.getString(R.string.other_album));
        setAlbumContentDescription(ResourceUtils.getString(R.string.other_album));
        // Only a non-empty description is passed on, with the grid cover size as the width and the
        // subtitle text size as the font size, so a long joined name list is fitted to one cover's
        // width.
        if (!TextUtils.isEmpty(getAlbumDescription())) {
            setAlbumDescription(ViewUtils.getTextContentExceedMaxWidth(GalleryApp.sGetAndroidContext(),
                    DimensionUtils.getDimension(R.dimen.album_grid_cover_size), getAlbumDescription(),
                    DimensionUtils.getDimension(R.dimen.album_grid_sub_title_text_size)));
        }
        // Built after setId and setAlbumName so that the Album carries the values just set.
        mAlbumSource = new Album(getId());
        mAlbumSource.setAlbumName(getAlbumName());
        mAlbumSource.setSortInfo(GalleryPreferences.Album.getFixedAlbumSortInfo(getId()));
    }

    @Override
    public Album provider() {
        return mAlbumSource;
    }

    @Override
    public String getTitle() {
        return getAlbumName();
    }

    @Override
    public String getContentDescription() {
        return getAlbumContentDescription();
    }

    @Override
    public List<BaseAlbumCover> getAlbumCovers() {
        return getCovers();
    }

    @Override
    public String getCoverPath() {
        // The first cover stands for the whole entry; if the cover list fails isValid, the result
        // is null, and getCoverUri handles it the same way.
        if (BaseMiscUtil.isValid(getCovers())) {
            return getCovers().get(0).coverPath;
        }
        return null;
    }

    @Override
    public Uri getCoverUri() {
        if (BaseMiscUtil.isValid(getCovers())) {
            return getCovers().get(0).coverUri;
        }
        return null;
    }
}

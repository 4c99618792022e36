/*
 * Builds the grid cover entry for the AI album. After the parent maps the cover list, it replaces
 * the name, description and accessibility text with fixed resource strings and assigns a fixed id.
 * It then creates an Album with that id, name and stored sort info, which provider() returns;
 * before mapping runs, provider() gives null.
 */
package com.miui.gallery.ui.album.main.viewbean;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.AIAlbumCover;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.CoverList;
import com.miui.gallery.model.dto.ExtraSourceProvider;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.ResourceUtils;

public class AIAlbumGridCoverViewBean extends FourPalaceGridCoverViewBean<AIAlbumCover> implements ExtraSourceProvider<Album> {

    public Album mAlbumSource;

    @Override
    public void mapping(CoverList coverList) {
        super.mapping(coverList);
        setAlbumName(ResourceUtils.getString(R.string.album_ai_page_title));
        setAlbumDescription(ResourceUtils.getString(R.string.album_ai_description));
        setAlbumContentDescription(ResourceUtils.getString(R.string.album_ai_page_title));
        setId(2147483639L);
        // setId must come first, because both the Album constructor and the sort info lookup read
        // getId().
        mAlbumSource = new Album(getId());
        mAlbumSource.setAlbumName(getAlbumName());
        mAlbumSource.setSortInfo(GalleryPreferences.Album.getFixedAlbumSortInfo(getId()));
    }

    @Override
    public Album provider() {
        return mAlbumSource;
    }
}

/*
 * Answers media-type group queries from the provider's media URI, and runs them again whenever the
 * provider reports a change. Each query builds its selection from the special-type flags of the
 * requested types, then optionally narrows it by server type and MIME types. It sorts newest first
 * and hands the cursor to Utils.groupMediaByType along with the projection's column indexes.
 */
package com.miui.gallery.model.datalayer.repository.photo;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.model.datalayer.repository.AbstractCloudRepository;
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl;
import com.miui.gallery.model.datalayer.repository.photo.datasource.Utils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * The media of the gallery's provider (its media URI: not deleted, outside the hidden and secret albums).
 */
public class CloudModelImpl extends AbstractCloudRepository {
    /**
     * Column order matters: groupMediaByType receives indexes 0 to 7 for these columns in this
     * order, so adding or moving a column means changing those indexes too.
     */
    private static final String[] PROJECTION = {
            "_id", "specialTypeFlags", "mimeType", "title",
            "localFile", "thumbnailFile", "specialTypeFlagsNew", "serverType"};

    private final Context mContext;

    public CloudModelImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Flowable<Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>>> queryMediaTypeGroup(
            AlbumConstants.MedidTypeScene.MediaType[] mediaTypes, int filterType, String[] filterMimeTypes,
            boolean coverOnly) {
        return CommonAlbumModelImpl.providerChanges(mContext)
                .map(change -> query(mediaTypes, filterType, filterMimeTypes, coverOnly));
    }

    private Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> query(
            AlbumConstants.MedidTypeScene.MediaType[] mediaTypes, int filterType, String[] filterMimeTypes,
            boolean coverOnly) {
        // A null selection means no usable type flags, so the empty map is returned without
        // touching the database.
        String typeSelection = SpecialTypeHelper.generateSelectionSqlForSpecialTypeFlags(mediaTypes);
        if (typeSelection == null) {
            return Collections.emptyMap();
        }
        List<String> where = new ArrayList<>();
        where.add(String.format(Locale.US, InternalContract.Media.SELECTION_FORMAT_QUERY_MEDIA_GROUP, typeSelection));
        List<String> args = new ArrayList<>();
        // Only 1 (images) and 2 (videos) narrow by server type; its argument is added before any
        // MIME arguments, which matches the order of the clauses.
        if (filterType == 1 || filterType == 2) {
            where.add("serverType = ?");
            args.add(String.valueOf(filterType));
        }
        if (filterMimeTypes != null && filterMimeTypes.length > 0) {
            where.add("mimeType IN (" + TextUtils.join(",", Collections.nCopies(filterMimeTypes.length, "?")) + ")");
            args.addAll(Arrays.asList(filterMimeTypes));
        }
        Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> groups = SafeDBUtil.safeQuery(mContext,
                GalleryContract.Media.URI, PROJECTION, TextUtils.join(" AND ", where), args.toArray(new String[0]),
                "dateTaken DESC, _id DESC",
                cursor -> Utils.groupMediaByType(cursor, 0, 1, 2, 3, 4, 5, 6, 7, mediaTypes, coverOnly));
        // A null from safeQuery becomes an empty map, so subscribers never receive null.
        return groups != null ? groups : Collections.emptyMap();
    }
}

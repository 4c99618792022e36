package com.miui.gallery.model.datalayer.repository.photo.datasource;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the media queries.
 */
public class Utils {
    private Utils() {
    }

    /**
     * Sorts the cursor's media into the media types of the scene: a medium is of a type when its special types
     * (the old flags and the new ids, {@link SpecialTypeHelper#mergeSpecialTypeFlags}) hold one of the type's ids,
     * a GIF when its MIME type is image/gif; one medium may be of several types. Each type keeps the cursor's
     * order; types with no media are left out, the map keeps the scene's order. With coverOnly, a type keeps its
     * first medium only.
     */
    public static Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> groupMediaByType(
            Cursor cursor, int idIndex, int specialTypeFlagsIndex, int mimeTypeIndex, int titleIndex,
            int localFileIndex, int thumbnailFileIndex, int specialTypeFlagsNewIndex, int serverTypeIndex,
            AlbumConstants.MedidTypeScene.MediaType[] scene, boolean coverOnly) {
        if (cursor == null || scene == null || scene.length == 0 || !cursor.moveToFirst()) {
            return Collections.emptyMap();
        }
        Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> groups = new LinkedHashMap<>();
        for (AlbumConstants.MedidTypeScene.MediaType type : scene) {
            groups.put(type, new ArrayList<>());
        }
        do {
            Long flags = cursor.isNull(specialTypeFlagsIndex) ? null : cursor.getLong(specialTypeFlagsIndex);
            Set<Integer> types = SpecialTypeHelper.mergeSpecialTypeFlags(flags, cursor.getString(specialTypeFlagsNewIndex));
            String mimeType = cursor.getString(mimeTypeIndex);
            String path = cursor.getString(localFileIndex);
            if (TextUtils.isEmpty(path)) {
                path = cursor.getString(thumbnailFileIndex);
            }
            int id = cursor.getInt(idIndex);
            int serverType = cursor.getInt(serverTypeIndex);
            for (AlbumConstants.MedidTypeScene.MediaType type : scene) {
                List<MediaTypeInfoBean> group = groups.get(type);
                if (coverOnly && !group.isEmpty()) {
                    continue;
                }
                if (isOfType(type, types, mimeType)) {
                    group.add(new MediaTypeInfoBean(type, id, path, serverType));
                }
            }
        } while (cursor.moveToNext());
        groups.values().removeIf(List::isEmpty);
        return groups;
    }

    private static boolean isOfType(AlbumConstants.MedidTypeScene.MediaType type, Set<Integer> types, String mimeType) {
        if (type == AlbumConstants.MedidTypeScene.MediaType.GIF) {
            return "image/gif".equalsIgnoreCase(mimeType);
        }
        Set<Integer> ids = AlbumConstants.MedidTypeScene.MEDIA_TYPE_CONVERT_SPECIAL_TYPES.get(type);
        if (ids == null || types.isEmpty()) {
            return false;
        }
        for (Integer id : ids) {
            if (types.contains(id)) {
                return true;
            }
        }
        return false;
    }
}

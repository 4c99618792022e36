package com.miui.gallery.model.datalayer.repository.album.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.R;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * The album repository over the main database: the rows of the album table that are not deleted, each with the
 * number of its media and its cover (its chosen cover, else its newest medium), and the virtual albums that the
 * flags join (all videos, screenshots and screen recordings; a virtual album's server id is its id negated), read
 * the same way, and the albums that others share with the account when the flags join them. A query's selection applies to all of them, on the columns of the album table and
 * {@code photoCount}.
 */
public class CommonAlbumModelImpl extends AbstractAlbumRepository {
    private static final String SCREENSHOTS_AND_RECORDER_FOLDERS = "LOWER(IFNULL(localPath,'')) IN ('"
            + Album.PATH_SCREENSHOTS.toLowerCase() + "','" + Album.PATH_NEW_SCREENSHOTS.toLowerCase() + "','"
            + Album.PATH_SCREEN_RECORDER.toLowerCase() + "')";
    private static final String NOT_HIDDEN_ALBUM = "(localGroupId IN (SELECT _id FROM album WHERE attributes&16=0))";
    private static final String ALBUM_COLUMNS = "localPath, attributes, serverId, dateTaken, dateModified, sortBy,"
            + " extra";
    private static final String VIRTUAL_ALBUM_COLUMNS = "NULL AS localPath, 0 AS attributes, '%d' AS serverId,"
            + " 0 AS dateTaken, 0 AS dateModified, 0 AS sortBy, NULL AS extra";

    private final Context mContext;

    public CommonAlbumModelImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The albums now, then again after each change that the gallery's provider tells of, while subscribed (the
     * latest change wins when the reader is behind).
     */
    @Override
    public Flowable<PageResults<List<Album>>> queryAlbums(long queryFlags, QueryParam queryParam) {
        return providerChanges(mContext)
                .map(change -> new PageResults<>(PageResults.FROM_DATABASE, query(queryFlags, queryParam)));
    }

    /**
     * Emits once now and again on each change under the provider's authority, on the io scheduler (the
     * latest change wins when the reader is behind).
     */
    public static Flowable<Boolean> providerChanges(Context context) {
        return Flowable.<Boolean>create(emitter -> {
            ContentObserver observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    emitter.onNext(Boolean.TRUE);
                }
            };
            context.getContentResolver().registerContentObserver(GalleryContract.AUTHORITY_URI, true, observer);
            emitter.setCancellable(() -> context.getContentResolver().unregisterContentObserver(observer));
            emitter.onNext(Boolean.TRUE);
        }, BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io(), false, 1);
    }

    private List<Album> query(long flags, QueryParam param) {
        List<String> where = new ArrayList<>();
        if (has(flags, QueryFlagsBuilder.EXCLUDE_HIDDEN_ALBUM)) {
            where.add("(attributes & " + Album.ATTR_HIDDEN + ") = 0");
        }
        if (has(flags, QueryFlagsBuilder.EXCLUDE_RUBBISH_ALBUM)) {
            where.add("(attributes & " + Album.ATTR_RUBBISH + ") = 0");
        }
        if (has(flags, QueryFlagsBuilder.ONLY_OTHER_ALBUMS)) {
            where.add("(attributes & " + Album.ATTR_SHOW_IN_OTHER_ALBUMS + ") != 0");
        }
        if (has(flags, QueryFlagsBuilder.EXCLUDE_OTHER_ALBUMS)) {
            where.add("(attributes & " + Album.ATTR_SHOW_IN_OTHER_ALBUMS + ") = 0");
        }
        if (has(flags, QueryFlagsBuilder.EXCLUDE_REAL_SCREENSHOTS_AND_RECORDERS)) {
            where.add("NOT " + SCREENSHOTS_AND_RECORDER_FOLDERS);
        }
        if (has(flags, QueryFlagsBuilder.EXCLUDE_EMPTY_ALBUM)) {
            where.add("photoCount > 0");
        }
        String[] args = null;
        if (param != null && !TextUtils.isEmpty(param.getSelection())) {
            where.add("(" + param.getSelection() + ")");
            args = param.getSelectionArgs();
        }
        SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(table(flags))
                .selection(TextUtils.join(" AND ", where), args)
                .orderBy("_id DESC");
        List<Album> albums = new ArrayList<>();
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(builder.create())) {
            while (cursor.moveToNext()) {
                Album album = Album.fromCursor(cursor);
                if (album.isVirtualAlbum()) {
                    if (album.getPhotoCount() <= 0 && has(flags, QueryFlagsBuilder.EXCLUDE_EMPTY_VIRTUAL_ALBUM)) {
                        continue;
                    }
                    album.setAlbumName(mContext.getString(album.isVideoAlbum()
                            ? R.string.album_videos_name : R.string.album_screenshot_name));
                } else if (has(flags, QueryFlagsBuilder.EXCLUDE_EMPTY_THIRD_PARTY_ALBUM) && album.getPhotoCount() <= 0
                        && !album.isSystemAlbum() && !album.isUserCreateAlbum()) {
                    continue;
                }
                albums.add(album);
            }
        }
        return albums;
    }

    /** The media that counts and covers take, as the flags filter them. */
    private static String media(long flags) {
        StringBuilder media = new StringBuilder(InternalContract.Cloud.ALIAS_MEDIA_TYPE).append(" AND ")
                .append(InternalContract.Cloud.ALIAS_NOT_DELETED).append(" AND ")
                .append(InternalContract.Cloud.ALIAS_NOT_SECRET);
        if (has(flags, QueryFlagsBuilder.ONLY_IMAGE_MEDIA_TYPE)) {
            media.append(" AND serverType=1");
        } else if (has(flags, QueryFlagsBuilder.ONLY_VIDEO_MEDIA_TYPE)) {
            media.append(" AND serverType=2");
        }
        if (has(flags, QueryFlagsBuilder.FILTER_GIF_IMAGE)) {
            media.append(" AND IFNULL(mimeType,'')!='image/gif'");
        }
        if (has(flags, QueryFlagsBuilder.FILTER_RAW_IMAGE)) {
            media.append(" AND IFNULL(mimeType,'')!='image/x-adobe-dng'");
        }
        return media.toString();
    }

    /** The albums with photoCount and cover_id, then the cover's file (cover_path) and sha1 (cover_sha1). */
    private static String table(long flags) {
        String media = media(flags);
        String newest = " ORDER BY " + InternalContract.Cloud.ALIAS_CREATE_TIME + " DESC, _id DESC LIMIT 1";
        StringBuilder albums = new StringBuilder("SELECT _id, name, ").append(ALBUM_COLUMNS)
                .append(", (SELECT COUNT(*) FROM cloud WHERE localGroupId=album._id AND ").append(media)
                .append(") AS photoCount, IFNULL(coverId, (SELECT _id FROM cloud WHERE localGroupId=album._id AND ")
                .append(media).append(newest).append(")) AS cover_id FROM album WHERE ")
                .append(InternalContract.Cloud.ALIAS_NOT_DELETED);
        if (has(flags, QueryFlagsBuilder.JOIN_VIDEO_ALBUM) && !has(flags, QueryFlagsBuilder.ONLY_IMAGE_MEDIA_TYPE)) {
            appendVirtual(albums, Album.ALBUM_ID_VIDEO, media + " AND serverType=2 AND " + NOT_HIDDEN_ALBUM, newest);
        }
        if (has(flags, QueryFlagsBuilder.JOIN_SCREENSHOTS_RECORDERS_ALBUM)) {
            appendVirtual(albums, Album.ALBUM_ID_SCREENSHOTS_RECORDERS, media
                    + " AND localGroupId IN (SELECT _id FROM album WHERE " + SCREENSHOTS_AND_RECORDER_FOLDERS + ")", newest);
        }
        if (has(flags, QueryFlagsBuilder.JOIN_OTHER_SHARE_ALBUMS)) {
            // the albums that others share with the account, among the other albums, under their uniform ids
            albums.append(" UNION ALL SELECT ").append(Album.OTHER_SHARE_ALBUM_ID_BASE).append(" + _id AS _id,")
                    .append(" fileName AS name, NULL AS localPath, ").append(Album.ATTR_SHOW_IN_OTHER_ALBUMS)
                    .append(" AS attributes, albumId AS serverId, 0 AS dateTaken, 0 AS dateModified, 0 AS sortBy,")
                    .append(" NULL AS extra, (SELECT COUNT(*) FROM shareImage WHERE localGroupId=shareAlbum._id AND ")
                    .append(media).append(") AS photoCount, NULL AS cover_id FROM shareAlbum");
        }
        return "(SELECT albums.*, albums.photoCount AS media_count, " + InternalContract.Cloud.ALIAS_CLEAR_FIRST
                + " AS cover_path, cover.sha1 AS cover_sha1 FROM (" + albums + ") AS albums"
                + " LEFT JOIN cloud AS cover ON cover._id = albums.cover_id)";
    }

    private static void appendVirtual(StringBuilder albums, long id, String media, String newest) {
        albums.append(" UNION ALL SELECT ").append(id).append(" AS _id, NULL AS name, ").append(String.format(Locale.US, VIRTUAL_ALBUM_COLUMNS, -id))
                .append(", (SELECT COUNT(*) FROM cloud WHERE ").append(media).append(") AS photoCount,")
                .append(" (SELECT _id FROM cloud WHERE ").append(media).append(newest).append(") AS cover_id");
    }

    private static boolean has(long flags, long flag) {
        return (flags & flag) != 0;
    }
}

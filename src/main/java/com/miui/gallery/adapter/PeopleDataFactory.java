/*
 * Turns face-cluster rows and people-group rows into PeopleAlbum items, then binds those items to
 * list item views. buildAlbumsFromCursor reads each row through FaceCursorHelper with
 * initFromPeople. buildGroupAlbumFromCursor reads named columns with initFromGroup, which may
 * query the group's images to pick and replace a missing cover and looks up a local file with
 * getImageFilePath; it keeps only rows whose cover id is non-null. bindView loads the cover
 * through PeopleDisplayHelper, using either a face-region request built per call or one of two
 * locked Glide option sets built once in the static initializer.
 */
package com.miui.gallery.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.people.PeopleDisplayHelper;
import com.miui.gallery.people.util.PeopleAndPetUtil;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BitmapUtils;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.assistant.CommonUtil;
import com.miui.gallery.util.face.FaceCursorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import miuix.cardview.HyperCardView;

public class PeopleDataFactory {
    public static String TAG = "PeopleDataFactory";
    /**
     * Micro-thumbnail request for group covers, overridden to targetWidth x targetHeight and
     * center-cropped, with the default cover as placeholder, error and fallback; it is locked, so
     * later chained calls cannot alter it.
     */
    public static final RequestOptions sGroupRequestOptions;
    /**
     * Same default-cover fallbacks as the group options but with no size override or crop; used
     * for person covers whose MIME type cannot be region-decoded.
     */
    public static final RequestOptions mPeopleOptions;
    public static int VIEW_TYPE_TITLE = 4;
    /** A person's item (also the people rename dialog's album type of a person), and a people group's. */
    public static final int VIEW_TYPE_PEOPLE = 1;
    public static final int VIEW_TYPE_PEOPLE_GROUP = 2;
    /**
     * Pixel sizes read from the group item dimension resources when the class is initialised; they
     * size sGroupRequestOptions.
     */
    public static final int targetWidth;
    public static final int targetHeight;

    /**
     * Holder for one adapter entry: a list of albums, one album, a text and an int dataType;
     * nothing in this file sets its fields.
     */
    public static class PeopleAlbumAdapterData {
        public List<PeopleAlbum> albumList;
        public PeopleAlbum singleAlbumData;
        public String text;
        public int dataType;
    }

    /**
     * Mutable record for one person, pet or group album. equals and hashCode use the same eleven
     * fields, so itemCount, fileLength, sourceType, faceRegionRectF, mRelationType, mDownloadUri
     * and albumType do not affect equality.
     */
    public static class PeopleAlbum {
        public int mId;
        public String mAlbumName;
        public String mCoverMediaId;
        public String mCoverServerId;
        public int mRelationType;
        public String mRelationText;
        public String mAlbumServerId;
        public String mAlbumGroupId;
        public Uri mDownloadUri;
        public String filePath;
        public int mOrientation;
        /**
         * bindView rotates this rectangle in place by mOrientation and marks it rotated, so it
         * holds rotated coordinates after the first bind.
         */
        public FaceRegionRectF faceRegionRectF;
        public long fileLength;
        public DownloadType sourceType;
        public int itemCount;
        public boolean isIgnore;
        public String mimeType;
        /**
         * Set to 1 for a person, 5 for a pet cluster (see isPetAlbum) and 2 for a group by the
         * factory methods below.
         */
        public int albumType;

        /**
         * Reads the cursor's current row without moving it; the media id and server id are turned
         * into text with String.valueOf.
         */
        public static PeopleAlbum initFromPeople(Cursor cursor, boolean isIgnore) {
            PeopleAlbum album = new PeopleAlbum();
            album.mId = FaceCursorHelper.getId(cursor);
            album.mAlbumName = FaceCursorHelper.getFaceName(cursor);
            album.mCoverMediaId = String.valueOf(FaceCursorHelper.getMediaId(cursor));
            album.mCoverServerId = String.valueOf(FaceCursorHelper.getServerId(cursor));

            album.mRelationText = FaceCursorHelper.getRelationText(cursor);
            album.mAlbumGroupId = FaceCursorHelper.getGroupId(cursor);
            album.mAlbumServerId = FaceCursorHelper.getServerClusterId(cursor);
            album.mDownloadUri = FaceCursorHelper.getThumbnailDownloadUri(cursor);
            // Prefers the thumbnail path and falls back to the local file path, see getFilePath.
            album.filePath = getFilePath(cursor);
            album.mOrientation = FaceCursorHelper.getExifIntOrientation(cursor);
            album.faceRegionRectF = FaceCursorHelper.getFaceRegionRectF(cursor);
            album.fileLength = FaceCursorHelper.getFileSize(cursor);
            album.sourceType = FaceCursorHelper.getThumbnailDownloadType(cursor);
            album.mRelationType = FaceCursorHelper.getRelationType(cursor);
            album.itemCount = FaceCursorHelper.getFaceCount(cursor);
            album.mimeType = FaceCursorHelper.getMimeType(cursor);
            album.isIgnore = isIgnore;
            album.albumType = FaceCursorHelper.isPetCluster(cursor) ? 5 : 1;
            return album;
        }

        /**
         * Reads the current row by column name, so the cursor must expose _id, groupName,
         * coverMediaId, coverServerId, localId and serverId; imageCount is optional. The cover may
         * be replaced by a database query, and the file path always comes from a second query, so
         * this blocks on the database.
         */
        public static PeopleAlbum initFromGroup(Cursor cursor, boolean isIgnore) {
            PeopleAlbum album = new PeopleAlbum();
            album.mId = cursor.getInt(cursor.getColumnIndex("_id"));
            album.mAlbumName = cursor.getString(cursor.getColumnIndex("groupName"));
            album.mCoverMediaId = cursor.getString(cursor.getColumnIndex("coverMediaId"));
            album.mCoverServerId = cursor.getString(cursor.getColumnIndex("coverServerId"));
            album.mAlbumGroupId = cursor.getString(cursor.getColumnIndex("localId"));
            album.albumType = 2;
            // No usable cover: take the first image of the group with a non-zero id as the new cover
            if (album.mCoverMediaId == null || TextUtils.isEmpty(album.mCoverMediaId) || (TextUtils.isDigitsOnly(album.mCoverMediaId) && 0L == Long.parseLong(album.mCoverMediaId))) {
                // The selection is built by concatenating the group id. The handler returns the
                // first row with a non-zero id, or null when no such row exists. A null result
                // leaves mCoverMediaId null, and buildGroupAlbumFromCursor then drops the group.
                album.mCoverMediaId = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI
                    , null, "localGroupId = " + album.mAlbumGroupId, null, null, new SafeDBUtil.QueryHandler<String>() {
                        @Override
                        public String handle(Cursor cursor) {
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    // The projection is null, so columns are read by position and
                                    // depend on the column order of the group image table. This
                                    // inner cursor parameter shadows the outer one.
                                    String startPath = cursor.getString(4);
                                    int id = cursor.getInt(2);
                                    String thumbTempFile = cursor.getString(1);
                                    if (id != 0) {
                                        // A failed cover replacement is only logged; the id is
                                        // still returned as the cover.
                                        try {
                                            ReplaceAlbumCoverUtils.replacePeopleGroupCover(startPath, String.valueOf(id), thumbTempFile);
                                        } catch (Exception e) {
                                            DefaultLogger.w(TAG, "replacePeopleGroupCover failed",e);
                                        }
                                        return String.valueOf(id);
                                    }
                                } while (cursor.moveToNext());
                            }
                            return null;
                        }
                    });
            }

            album.mAlbumServerId = cursor.getString(cursor.getColumnIndex("serverId"));

            // A null or empty cover id leaves id at 0, giving CLOUD_URI/0 as the download URI.
            // Non-numeric text would make Long.parseLong throw NumberFormatException.
            long id = 0L;
            if (!TextUtils.isEmpty(album.mCoverMediaId)) {
                id = Long.parseLong(album.mCoverMediaId);
            }
            album.mDownloadUri = ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, id);
            album.filePath = getImageFilePath(id);
            album.sourceType = DownloadType.THUMBNAIL;
            // When imageCount is absent, itemCount keeps its default of 0.
            if (cursor.getColumnIndex("imageCount") != -1) {
                album.itemCount = cursor.getInt(cursor.getColumnIndex("imageCount"));
            }
            album.isIgnore = isIgnore;
            return album;
        }

        /**
         * Example: an empty thumbnail path "" falls through to the local file path; a non-empty
         * thumbnail path wins even if a local file exists.
         */
        public static String getFilePath(Cursor cursor) {
            String thumbnailPath = FaceCursorHelper.getThumbnailPath(cursor);
            return TextUtils.isEmpty(thumbnailPath) ? FaceCursorHelper.getLocalFilePath(cursor) : thumbnailPath;
        }

        /**
         * Passes viewSize 0, which skips the group layout resizing in the three-argument overload.
         */
        public void bindView(View view, int viewType) {
            bindView(view, viewType, 0);
        }

        /**
         * viewType 1 binds the person layout (name plus face crop); any other value binds the
         * group layout. Both paths then update the optional ignore icon from isIgnore.
         */
        public void bindView(View view, int viewType, int viewSize) {
            HyperCardView layout = view.findViewById(R.id.cover_layout);
            if (viewType == 1) {
                TextView face_name = view.findViewById(R.id.name);
                ImageView face_image = view.findViewById(R.id.face);
                if (BitmapUtils.isRegionDecoderSupported(mimeType)) {
                    // Rotation runs only once per object: the rotated flag stops a rebind of the
                    // same album from rotating the region a second time.
                    if (!faceRegionRectF.isRotated()) {
                        float[] values = FaceRegionRectF.rotate(faceRegionRectF.left, faceRegionRectF.top, faceRegionRectF.right, faceRegionRectF.bottom, mOrientation);
                        faceRegionRectF.left = values[0];
                        faceRegionRectF.top = values[1];
                        faceRegionRectF.right = values[2];
                        faceRegionRectF.bottom = values[3];
                        faceRegionRectF.setRotated(true);
                    }
                    // The region-based request falls back to plain micro-thumbnail options when
                    // there is no file path or the region is invalid.
                    PeopleDisplayHelper.bindImage(face_image, filePath, mDownloadUri, getPeopleImageLoadOption(faceRegionRectF, filePath, fileLength), sourceType);
                } else {
                    PeopleDisplayHelper.bindImage(face_image, filePath, mDownloadUri, mPeopleOptions, sourceType);
                }
                if (!TextUtils.isEmpty(mAlbumName)) {
                    face_name.setVisibility(View.VISIBLE);
                    face_name.setText(mAlbumName);
                    view.setContentDescription(mAlbumName);
                } else {
                    face_name.setVisibility(View.GONE);
                    // With no name, the accessibility text says either no pet name or no person
                    // name, chosen by albumType 5 versus any other value.
                    if (isPetAlbum(albumType)) {
                        view.setContentDescription(ResourceUtils.getString(R.string.no_pet_name));
                    } else {
                        view.setContentDescription(ResourceUtils.getString(R.string.no_people_name));
                    }
                }
                // PNG and WebP covers get the people card background colour; every other MIME type
                // gets a transparent card.
                if (BaseFileMimeUtil.isPngImageFromMimeType(mimeType) || BaseFileMimeUtil.isWebpFromMimeType(mimeType)) {
                    layout.setCardBackgroundColor(GalleryApp.sGetAndroidContext().getColor(R.color.people_page_item_card_bg));
                } else {
                    layout.setCardBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                TextView group_name = view.findViewById(R.id.name);
                if (!TextUtils.isEmpty(mAlbumName)) {
                    group_name.setVisibility(View.VISIBLE);
                    group_name.setText(mAlbumName);
                    view.setContentDescription(mAlbumName);
                } else {
                    group_name.setVisibility(View.GONE);
                    view.setContentDescription(ResourceUtils.getString(R.string.no_group_name));
                }
                ImageView group_cover = view.findViewById(R.id.group_item);
                // A positive viewSize forces the constraint layout to that width and the cover
                // card to a viewSize x viewSize square. Either view may be missing from the
                // layout, so both are null-checked.
                if (viewSize > 0) {
                    ConstraintLayout constraintLayout = view.findViewById(R.id.constraint_pick_group);
                    if (constraintLayout != null) {
                        ViewGroup.LayoutParams params = constraintLayout.getLayoutParams();
                        params.width = viewSize;
                        constraintLayout.setLayoutParams(params);
                    }
                    if (layout != null) {
                        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                        layoutParams.width = viewSize;
                        layoutParams.height = viewSize;
                        layout.setLayoutParams(layoutParams);
                    }
                    group_name.setMinHeight(CommonUtil.dpToPx(38));
                    // Posted so the check runs after layout, once a measured height exists. A name
                    // shorter than 38dp gets a fixed 38dp height; otherwise it wraps its content.
                    group_name.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams lp = group_name.getLayoutParams();
                            if (group_name.getMeasuredHeight() < CommonUtil.dpToPx(38)) {
                                lp.height = CommonUtil.dpToPx(38);
                            } else {
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            group_name.setLayoutParams(lp);
                        }
                    });
                }
                PeopleDisplayHelper.bindImage(group_cover, filePath, mDownloadUri, sGroupRequestOptions, sourceType);
            }
            // Not every item layout has an ignore icon; when it is absent, isIgnore is not shown.
            View ignoreIcon = view.findViewById(R.id.ignore_icon);
            if (ignoreIcon != null) {
                ignoreIcon.setVisibility(isIgnore ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean equals(Object info) {
            if (!(info instanceof PeopleAlbum)) {
                return false;
            }
            PeopleAlbum oldInfo = (PeopleAlbum) info;
            return mId == oldInfo.mId && TextUtils.equals(mAlbumName, oldInfo.mAlbumName)
                    && TextUtils.equals(mCoverMediaId, oldInfo.mCoverMediaId)
                    && TextUtils.equals(mCoverServerId, oldInfo.mCoverServerId)
                    && TextUtils.equals(mRelationText, oldInfo.mRelationText)
                    && TextUtils.equals(mAlbumServerId, oldInfo.mAlbumServerId)
                    && TextUtils.equals(mAlbumGroupId, oldInfo.mAlbumGroupId)
                    && TextUtils.equals(filePath, oldInfo.filePath)
                    && TextUtils.equals(mimeType, oldInfo.mimeType)
                    && mOrientation == oldInfo.mOrientation
                    && isIgnore == oldInfo.isIgnore;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mId, mAlbumName, mCoverMediaId, mCoverServerId, mRelationText, mAlbumServerId, mAlbumGroupId,
                    filePath, isIgnore, mimeType, mOrientation);
        }
    }

    static {
        // Needs the GalleryApp context to be available when the class first loads, because it
        // reads dimension resources.
        Context application = GalleryApp.sGetAndroidContext();
        targetWidth = application.getResources().getDimensionPixelSize(R.dimen.group_item_width);
        targetHeight = application.getResources().getDimensionPixelSize(R.dimen.group_item_height);
        sGroupRequestOptions = GlideOptions.microThumbOf().override(targetWidth, targetHeight).centerCrop().placeholder(R.drawable.image_default_cover)
                .error(R.drawable.image_default_cover).fallback(R.drawable.image_default_cover).lock();

        mPeopleOptions = GlideOptions.microThumbOf().placeholder(R.drawable.image_default_cover).error(R.drawable.image_default_cover)
                .fallback(R.drawable.image_default_cover).lock();
    }

    /**
     * A null, closed or empty cursor gives an empty list. Otherwise the cursor is walked from the
     * first row to past the last row and is not closed here.
     */
    public static List<PeopleAlbum> buildAlbumsFromCursor(Cursor cursor, boolean isIgnore) {
        List<PeopleAlbum> albums = new ArrayList<>();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                PeopleAlbum album = PeopleAlbum.initFromPeople(cursor, isIgnore);
                albums.add(album);
            } while (cursor.moveToNext());
        }
        return albums;
    }

    /**
     * Same walk as buildAlbumsFromCursor, but drops groups whose cover id is still null after
     * initFromGroup, that is, groups where no image with a non-zero id was found.
     */
    public static List<PeopleAlbum> buildGroupAlbumFromCursor(Cursor cursor, boolean isIgnore) {
        List<PeopleAlbum> albums = new ArrayList<>();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                PeopleAlbum album = PeopleAlbum.initFromGroup(cursor, isIgnore);
                if (album.mCoverMediaId != null) {
                    albums.add(album);
                }
            } while (cursor.moveToNext());
        }
        return albums;
    }

    /**
     * Queries the cloud row with this id and returns the first non-empty value of thumbnailFile,
     * localFile and microthumbfile, checked in that order. A missing row gives "". When all three
     * are empty, the microthumbfile value itself is returned, which may be null.
     */
    public static String getImageFilePath(long id) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, new String[]{"thumbnailFile",
                "localFile", "microthumbfile"}, "_id = " + id, null, null, new SafeDBUtil.QueryHandler<String>() {
            @Override
            public String handle(Cursor cursor) {
                String imageFilePath = "";
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        imageFilePath = cursor.getString(i);
                        if (!TextUtils.isEmpty(imageFilePath)) {
                            break;
                        }
                    }
                }
                return imageFilePath;
            }
        });
    }

    /**
     * Always builds the face-region request first. It swaps in a fresh locked micro-thumbnail
     * request with default-cover fallbacks when filePath is empty or the region fails
     * isValidRegion.
     */
    public static RequestOptions getPeopleImageLoadOption(FaceRegionRectF faceRegionRectF, String filePath, long fileLength) {
        RequestOptions options = GlideOptions.peopleFaceOf(PeopleAndPetUtil.resizeFaceRegion(faceRegionRectF), fileLength);
        if (TextUtils.isEmpty(filePath) || !FaceRegionRectF.isValidRegion(faceRegionRectF)) {
            options = GlideOptions.microThumbOf().placeholder(R.drawable.image_default_cover).error(R.drawable.image_default_cover).fallback(R.drawable.image_default_cover).lock();
        }
        return options;
    }

    public static boolean isPetAlbum(int albumType) {
        return 5 == albumType;
    }
}

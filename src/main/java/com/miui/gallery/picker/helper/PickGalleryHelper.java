/*
 * Static helpers for the picker. queryMedia turns the view model's picked items into one gallery
 * query that runs on the io scheduler, then delivers the cursor and an id-ordered map on the main
 * thread. queryMediaUri resolves a file path to a MediaStore image or video URI.
 * processVideoConvert reads duration and title from a cursor laid out by PICKABLE_PROJECTION and
 * configures a Builder. showDolbyVisionVideoDialog shows a confirm dialog; no state is shared
 * beyond the constants.
 */
package com.miui.gallery.picker.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.gallery.R;
import com.miui.gallery.picker.bean.Builder;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.FeatureUtil;
import com.miui.gallery.util.UriUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PickGalleryHelper {

    /**
     * Other code reads these columns by position: processVideoConvert takes the title at index 9
     * and the duration at index 12, so inserting or reordering columns here shifts those reads.
     */
    public static final String[] PICKABLE_PROJECTION = new String[]{
            "_id",
            "sha1",
            "microthumbfile",
            "thumbnailFile",
            "localFile",
            "serverType",
            "size",
            "exifImageLength",
            "exifImageWidth",
            "title",
            "mimeType",
            "specialTypeFlags",
            "duration",
            "specialTypeFlagsNew",
    };
    /**
     * The %s slot receives a comma-joined id list, so ids 5 and 9 give "localGroupId != -1000 AND
     * _id IN (5,9)".
     */
    private static final String QUERY_FORMAT = "localGroupId != -1000 AND _id IN (%s)";

    @SuppressWarnings("unchecked")
    public static <T> Observable<Pair<Cursor, LinkedHashMap<Long, T>>> queryMedia(final Context context, PickViewModel viewModel, final LinkedHashMap<Long, T> preProcessMap) {
        // The list is captured when queryMedia is called, but it is only iterated once the
        // Observable is subscribed.
        final List<BasePickItem> resultList = viewModel.getResultList();
        return Observable.<Pair<Cursor, LinkedHashMap<Long, T>>>create(e -> {
            DefaultLogger.i("PickGalleryHelper", "queryMedia start");
            // Mapping each item both builds the id list and seeds preProcessMap with a null value
            // per id, so the map's key order follows the picked order and the caller can fill in
            // the values later.
            String selection = String.format(QUERY_FORMAT, TextUtils.join(",", resultList.stream().map(mediaItem -> {
                long mediaId = mediaItem.getId();
                preProcessMap.put(mediaId, null);
                return mediaId;
            }).collect(Collectors.toList())));
            long start = System.currentTimeMillis();
            // The URI is Media.URI_ALL with require_full_load set to true, passed through
            // UriUtil.appendGroupBy with _id, and queried with PICKABLE_PROJECTION.
            Cursor tempCursor = context.getContentResolver().query(UriUtil.appendGroupBy(GalleryContract.Media.URI_ALL.buildUpon()
                    .appendQueryParameter("require_full_load", Boolean.TRUE.toString())
                    .build(), "_id", null), PICKABLE_PROJECTION, selection, null, null);
            DefaultLogger.i("PickGalleryHelper", "queryMedia end costs: %dms", System.currentTimeMillis() - start);
            if (tempCursor != null) {
                // Counting the rows here makes the cursor run its query on the io thread, before
                // it is handed to the main thread.
                tempCursor.getCount();
                DefaultLogger.d("PickGalleryHelper",
                        "Picker capacity: %d, result %d items",
                        viewModel.getMCapacity(), viewModel.count());
                // The cursor is emitted open, so the subscriber is responsible for closing it.
                e.onNext(Pair.create(tempCursor, preProcessMap));
            } else {
                // A null cursor is reported through onError instead of emitting a pair.
                e.onError(new Exception("cursor is null"));
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * The positive button runs the given listener, while the negative-button and cancel listeners
     * passed below are empty.
     */
    public static void showDolbyVisionVideoDialog(Activity activity, DialogInterface.OnClickListener onClickListener){
        DialogUtil.showInfoDialog(activity, true, activity.getResources().getString(R.string.send_special_video_duration_more_than_40s, 4), activity.getResources().getString(R.string.title_tip),
                R.string.send_dolby_vision_video_continue, R.string.cancel, onClickListener, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }

    /**
     * Returns null for a null or empty path; otherwise it returns a URI and directory MIME type
     * pair even when no row matches.
     */
    public static Pair<Uri, String> queryMediaUri(Context context, PickViewModel viewModel, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Uri uri;
        String mimeType;
        Cursor tempCursor = null;
        try {
            // Media type 0 queries MediaStore images and any other value queries videos, matching
            // the DATA column against the exact path.
            if (viewModel.getMMediaType() == 0) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                mimeType = "vnd.android.cursor.dir/image";
                tempCursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{filePath}, null);
            } else {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mimeType = "vnd.android.cursor.dir/video";
                tempCursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.VideoColumns._ID}, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{filePath}, null);
            }
            // Only the first matching row is used and its _id is appended, so id 42 gives the
            // images EXTERNAL_CONTENT_URI followed by /42; with no match the bare collection URI
            // is returned.
            if (tempCursor != null && tempCursor.moveToFirst()) {
                uri = uri.buildUpon().appendPath(tempCursor.getString(0)).build();
            }
        } finally {
            // Closing in finally releases the cursor even if the query or read throws.
            if (tempCursor != null) {
                tempCursor.close();
            }
        }
        return new Pair<>(uri, mimeType);
    }

    /**
     * tempCursor must already sit on a row laid out by PICKABLE_PROJECTION. Returns (conversion
     * supported, longer than the limit), and the builder changes only when the first is true and
     * the second false. If the set holds both record types, only the first branch runs.
     */
    public static Pair<Boolean, Boolean> processVideoConvert(Set<Integer> supportedRecordType, Cursor tempCursor, Builder builder){
        boolean result = false;
        boolean moreThanFourMinutes = false;
        // 1058: Dolby Vision record type, 1063: Cinlook HLG record type
        if (supportedRecordType.contains(1058)) {
            // Index 12 is the duration column; the comparison is strict, so a duration exactly
            // equal to the limit does not count as longer.
            moreThanFourMinutes = tempCursor.getLong(12) > FeatureUtil.MORE_THAN_FOUR_MINUTES;
            // Both the device feature check and the auto-convert preference must hold.
            result = FeatureUtil.isSupportConvertDolbyVision() && GalleryPreferences.IncompatibleMedia.isDolbyAutoConvert();
            if (result && !moreThanFourMinutes) {
                builder.setConvertType(2L);
                // Index 9 is the title column.
                builder.setFileTitle(tempCursor.getString(9));
            }
        } else if (supportedRecordType.contains(1063)) {
            moreThanFourMinutes = tempCursor.getLong(12) > FeatureUtil.MORE_THAN_FOUR_MINUTES;
            result = FeatureUtil.isSupportConvertCinlookHLG();
            if (result && !moreThanFourMinutes) {
                builder.setConvertType(4L);
                builder.setFileTitle(tempCursor.getString(9));
            }
        }
        // With neither record type in the set, both values stay false and the builder is
        // untouched.
        return new Pair<>(result, moreThanFourMinutes);
    }
}

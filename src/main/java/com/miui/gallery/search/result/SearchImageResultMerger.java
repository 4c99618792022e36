/*
 * Merges gallery search results into one image list that grows page by page. A result-type query
 * reads the data URL from the first section and turns its query parameters into the "pos"/"num"
 * load parameters. Each later list-type page is appended onto the stored previous result through
 * `appendDataResult`, which re-queries the media provider for the old and new server ids together.
 * The merger keeps one piece of shared state between calls, `mLastResult`, so list pages only work
 * after a result-type query has seeded it.
 */
package com.miui.gallery.search.result;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.SourceResult;
import com.miui.gallery.search.core.SuggestionMerger;
import com.miui.gallery.search.core.impl.SectionedSuggestion;
import com.miui.gallery.search.utils.SearchLog;

import java.util.HashSet;
import java.util.Set;

public class SearchImageResultMerger implements SuggestionMerger<SourceResult, SearchImageResultMerger.ImageMergeResult> {
    private static final String TAG = "SearchResultMerger";
    /**
     * Accumulated result of the previous merge; list pages build on it, and any call with a
     * non-empty input replaces it, even with null.
     */
    private ImageMergeResult mLastResult;
    private Context mContext;

    public SearchImageResultMerger(Context context) {
        mContext = context;
    }

    public void reset() {
        mLastResult = null;
    }

    @Override
    public synchronized ImageMergeResult mergeSuggestions(Iterable<SourceResult> results) {
        ImageMergeResult result = null;
        if (results != null && results.iterator().hasNext()) {
            SourceResult cursor = results.iterator().next();
            if (cursor.getQueryInfo().getSearchType() == SearchConstants.SearchType.SEARCH_TYPE_RESULT) {
                result = createSectionDataResult(cursor);
            } else if (cursor.getQueryInfo().getSearchType() == SearchConstants.SearchType.SEARCH_TYPE_RESULT_LIST) {
                if (cursor instanceof DataListSourceResult && mLastResult != null) {
                    DataListSourceResult dataListCursor = (DataListSourceResult) cursor;
                    result = appendDataResult(mLastResult, dataListCursor);
                    // Copy last page load params first
                    result.getNextLoadParams().putAll(mLastResult.getNextLoadParams());
                    if (result.isInvalid()) {
                        // This result could not be append, reset pos, do reload
                        result.getNextLoadParams().put("pos", "0");
                        result.getNextLoadParams().put("num", String.valueOf(dataListCursor.getNextPosition()));
                    } else if (!SearchConstants.isErrorStatus(result.getErrorCode())) {
                        // Update load params for next page
                        result.getNextLoadParams().put("pos", String.valueOf(dataListCursor.getNextPosition()));
                        // Pages hold 68 items, so a next position of 68 asks for items 68 to 135
                        // next.
                        result.getNextLoadParams().put("num", String.valueOf(68));
                    }
                }
            }
            mLastResult = result;
            return result;
        } else {
            return result;
        }
    }

    private ImageMergeResult createSectionDataResult(SourceResult cursor) {
        // Builds the first page: it loads no images and only prepares the load params that the
        // list pages will use.
        ImageMergeResult result = new ImageMergeResult(cursor.getQueryInfo());
        result.copyExtrasAndErrorInfo(cursor);
        if (cursor.moveToFirst() && cursor.getCurrentSuggestion() instanceof SectionedSuggestion) {
            SectionedSuggestion section = (SectionedSuggestion) cursor.getCurrentSuggestion();
            // Section info shall contains data url
            if (!TextUtils.isEmpty(section.getDataUrl())) {
                if (!TextUtils.isEmpty(section.getSuggestionTitle())) {
                    result.setTitle(section.getSuggestionTitle());
                }
                // Defaults go in before the URL's own parameters, so a "pos" or "num" in the data
                // URL overrides them.
                result.getNextLoadParams().put("pos", "0");
                result.getNextLoadParams().put("num", String.valueOf(68));
                Uri dataUri = Uri.parse(section.getDataUrl());
                for (String key : dataUri.getQueryParameterNames()) {
                    result.getNextLoadParams().put(key, dataUri.getQueryParameter(key));
                }
                result.setLoadCompleted(false);
                return result;
            }
        }
        // Reached when the first suggestion is not a section or has no data URL; code 8 is set
        // only if the source reported -1 itself.
        if (cursor.getErrorCode() == -1) {
            SearchLog.e(TAG, "Error result data, no data url found in section!");
            result.setErrorCode(8);
        }
        return result;
    }

    private ImageMergeResult appendDataResult(ImageMergeResult lastResult, DataListSourceResult incomingData) {
        // Returns a new result object each time, so `lastResult` is never changed.
        ImageMergeResult result = new ImageMergeResult(lastResult.getQueryInfo());
        result.copyExtrasAndErrorInfo(lastResult);
        result.copyExtrasAndErrorInfo(incomingData);
        result.setTitle(lastResult.getTitle());
        // 拷贝上一次的页加载信息
        result.getNextLoadParams().putAll(lastResult.getNextLoadParams());
        result.setLoadCompleted(lastResult.loadCompleted());
        if (SearchConstants.isErrorStatus(incomingData.getErrorCode())) {
            // On a failed page the already loaded images, ids and hash are carried over unchanged,
            // so the list stays as it was.
            result.addSuggestions(lastResult.getSuggestions());
            result.setIndexHash(lastResult.getIndexHash());
            result.getImageIds().addAll(lastResult.getImageIds());
            result.getImageServerIds().addAll(lastResult.getImageServerIds());
            return result;
        } else {
            // 检查查询条件是否一致，不一致的时候，中断整个查询
            if (lastResult.getIndexHash() == null) {
                // The first list page fixes the hash; every later page must report the same value.
                result.setIndexHash(String.valueOf(incomingData.getIndexHash()));
            } else if (!lastResult.getIndexHash().equals(String.valueOf(incomingData.getIndexHash()))) {
                result.setInvalid(true);
                // An invalid result has no suggestions; `mergeSuggestions` then resets the load
                // params to reload from the start.
                return result;
            }

            // 正确的加载数据返回数据
            int lastPos = Integer.parseInt(lastResult.getNextLoadParams().get("pos"));
            if (lastPos > 0 && Integer.parseInt(incomingData.getQueryInfo().getParam("pos")) < lastPos) {
                // 往回重新加载数据
                SearchLog.d(TAG, "Reload old datas");
            }

            // The query covers the previous server ids as well as the new ones, so the cursor
            // holds the whole list again, not just the new page, and previous suggestions are not
            // copied here.
            Cursor datas = getImages(mContext, incomingData, lastResult.getImageServerIds());
            if (datas != null) {
                try {
                    if (datas.moveToFirst()) {
                        do {
                            ImageSuggestion suggestion = ImageSuggestion.from(datas);
                            result.addSuggestion(suggestion);
                            result.getImageIds().add(suggestion.getCloudId());
                            result.getImageServerIds().add(suggestion.getServerId());
                        } while (datas.moveToNext());

                        result.getExtras().putAll(datas.getExtras());
                        // Stores an `_id IN (...)` filter over every cloud id collected so far.
                        result.getExtras().putString("extra_image_id_selection", getImageIdSelection(result.getImageIds()));
                        // Update load params for next page
                        result.getNextLoadParams().put("pos", String.valueOf(incomingData.getNextPosition()));
                        // 设置当前加载页是否为最后一页
                        result.setLoadCompleted(incomingData.isLastPage());
                    }
                } finally {
                    datas.close();
                }
            }

            result.setLoadCompleted(incomingData.isLastPage());
        }
        return result;
    }

    /**
     * Joins the ids with commas and wraps them, e.g. {3, 7} gives "_id IN (3,7)" in set order; an
     * empty set gives an empty string.
     */
    private String getImageIdSelection(Set<Long> imageIds) {
        StringBuilder imageIdsSelect = new StringBuilder();
        for (long id : imageIds)
            imageIdsSelect.append(id).append(",");
        if (imageIdsSelect.length() > 1) {
            imageIdsSelect.deleteCharAt(imageIdsSelect.length() - 1);
            imageIdsSelect.insert(0, "_id IN (").append(")");
        }
        return imageIdsSelect.toString();
    }

    /**
     * Builds a `serverId IN (...)` selection from the earlier ids plus the "serverId" query
     * parameter of each incoming suggestion's intent URI, each escaped as an SQL string literal;
     * e.g. earlier {a} and new b give "serverId IN ('a','b')".
     */
    private Cursor getImages(Context context, DataListSourceResult filterCursor, Set<String> lastGroupServerId) {
        StringBuilder selectionBuilder = new StringBuilder();
        if (lastGroupServerId != null) {
            for (String lastServerId : lastGroupServerId) {
                selectionBuilder.append(DatabaseUtils.sqlEscapeString(lastServerId)).append(",");
            }
        }

        // serverId的格式: 'id1','id2','id3'...
        if (filterCursor.moveToFirst()) {
            do {
                Uri uri = Uri.parse(filterCursor.getIntentActionURI());
                String serverId = uri.getQueryParameter("serverId");
                // Rows whose URI has no "serverId" are left out of the selection.
                if (serverId != null)
                    selectionBuilder.append(DatabaseUtils.sqlEscapeString(serverId)).append(",");
            } while (filterCursor.moveToNext());
        }

        if (selectionBuilder.length() > 0) {
            // Drops the trailing comma before wrapping the list.
            selectionBuilder.deleteCharAt(selectionBuilder.length() - 1);
            selectionBuilder.insert(0, "serverId IN (").append(")");
        } else {
            // no selected images
            return null;
        }

        // Results come back newest first by `alias_create_time`, with the provider asked to
        // generate headers.
        Uri uri = GalleryContract.Media.URI.buildUpon().appendQueryParameter("generate_headers", String.valueOf(true)).build();
        String sortOrder = "alias_create_time DESC ";
        Cursor cursor = context.getContentResolver().query(uri, ImageSuggestion.PROJECTION,
                selectionBuilder.toString(), null, sortOrder);
        // Some requested images may be missing from the query result
        int filteredCount = filterCursor.getCount() + (lastGroupServerId != null ? lastGroupServerId.size() : 0) - cursor.getCount();
        if (filteredCount > 0) {
            // Rebuild as the list of server ids actually found
            SearchLog.w(TAG, "%d of image result was filtered, serverIds before:%s", filteredCount, selectionBuilder.toString());
            selectionBuilder.delete(0, selectionBuilder.length());
            selectionBuilder.append("(");
            if (cursor.moveToFirst()) {
                do {
                    selectionBuilder.append(cursor.getString(12)).append(",");
                } while (cursor.moveToNext());
            }
            selectionBuilder.append(")");
            SearchLog.w(TAG, "serverIds after:%s", selectionBuilder.toString());
        }
        return cursor;
    }

    public static class ImageMergeResult extends ResultPageMergeResult<ImageSuggestion> {
        /**
         * Server ids of every image merged so far; fed back into `getImages` for the next page.
         */
        private Set<String> mImageServerIds = new HashSet<String>();
        /**
         * Cloud ids of every image merged so far, used to build the `_id` selection extra.
         */
        private Set<Long> mImageIds = new HashSet<Long>();

        public ImageMergeResult(QueryInfo queryInfo) {
            super(queryInfo);
        }

        public Set<Long> getImageIds() {
            return mImageIds;
        }

        public Set<String> getImageServerIds() {
            return mImageServerIds;
        }

        @Override
        public String[] getColumnNames() {
            return ImageSuggestion.PROJECTION;
        }

        @Override
        public long getLong(int columnIndex) {
            // Returns the current suggestion's cloud id whatever column index is passed.
            return getCurrentSuggestion().getCloudId();
        }
    }
}

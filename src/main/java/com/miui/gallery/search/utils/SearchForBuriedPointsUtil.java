/*
 * Builds analytics event maps for the gallery search screens and hands them to TrackController as
 * expose, view, click or stats events. Each tracking method fills a fresh HashMap with a fixed
 * "tip" code and its event fields, usually including the current id from SearchSessionIdCreator,
 * then sends it in one call. Several result-page methods derive the same three counts from a
 * suggestion list: banner albums unpacked from a leading banner FlatDataSuggestion, items whose
 * section is in SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS, and MediaItemSuggestions with mime
 * "video/mp4". Two listener installers send events when a list settles idle, reading that list's
 * data through getSearchRecycleViewData. The class keeps no static state; scroll state lives
 * inside each listener.
 */
package com.miui.gallery.search.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.SearchGuideWord;
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper;
import com.miui.gallery.search.core.source.local.LocalAiSearchHelper;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion;
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.guideword.utils.WordTypeUtils;
import com.miui.gallery.search.resultpage.SuggestionResultAdapter;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 搜索埋点
 */

public class SearchForBuriedPointsUtil {

    /**
     * Sends an exposure event for recommended queries. count is capped at five while count_plus
     * keeps the full size, so 8 bundles give count 5 and count_plus 8, and 3 bundles give 3 and 3.
     * The startTime argument goes out unchanged under duration. contents must be non-null because
     * size() is called directly.
     */
    public static void trackRecommendation(List<Bundle> contents, String query, long startTime) {
        Map<String, Object> params = new HashMap<>();
        int contentsCount = contents.size();

        params.put("tip", "403.20.0.1.43839");
        params.put("duration", startTime);
        params.put("search_query_text", query);
        params.put("count_plus", contentsCount);
        params.put("count", Math.min(5, contentsCount));
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());

        addLevelParam(contents, params);

        TrackController.trackExpose(params);
    }

    /**
     * Writes suggest_query_list as one map per bundle, in list order, pairing the bundle's
     * suggest_query string with its queryLevel int. A bundle lacking queryLevel yields
     * Bundle.getInt's default 0, and one lacking suggest_query yields null. An empty list still
     * writes an empty list under the key, replacing any earlier value.
     */
    public static void addLevelParam(List<Bundle> contents, Map<String, Object> params) {
        List<Map<String, Object>> suggestQueryList = new ArrayList<>();
        int contentsCount = contents.size();
        for (int i = 0; i < contentsCount; i++) {
            Bundle bundle = contents.get(i);
            Map<String, Object> param = new HashMap<>();
            param.put("suggest_query", bundle.getString("suggest_query"));
            param.put("level", bundle.getInt("queryLevel"));
            suggestQueryList.add(param);
        }
        params.put("suggest_query_list", suggestQueryList);
    }

    /**
     * Sends a view event for guide words. When currentShowCount is 0, count falls back to the
     * whole list size, so 10 words with 0 shown report count 10. Otherwise the shown count is
     * reported, while count_plus holds the full size in both cases.
     */
    public static void trackGuideWordView(List<SearchGuideWord> dataList, int currentShowCount) {
        Log.i("SearchForTrack","trackGuideWordView: data count is "+dataList.size() + " show item count is "+currentShowCount);
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.0.1.11265");
        params.put("count", currentShowCount == 0 ? dataList.size() : currentShowCount);
        params.put("count_plus", dataList.size());

        addGuideWordListParams(dataList, params);

        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        TrackController.trackView(params);
    }

    /**
     * Has the same shape as addLevelParam, but reads the display name and level from each
     * SearchGuideWord.
     */
    public static void addGuideWordListParams(List<SearchGuideWord> dataList, Map<String, Object> params) {
        List<Map<String, Object>> suggestQueryList = new ArrayList<>();

        int itemNum = dataList.size();
        for (int i = 0; i < itemNum; i++) {
            SearchGuideWord guideWord = dataList.get(i);
            Map<String, Object> param = new HashMap<>();
            param.put("suggest_query", guideWord.getShowWordName());
            param.put("level", guideWord.getLevel());
            suggestQueryList.add(param);
        }

        params.put("suggest_query_list", suggestQueryList);
    }

    /**
     * Exposes history entries only when BaseMiscUtil.isValid accepts the list; otherwise nothing
     * is sent. element_name joins the titles with underscores, so "cat" and "dog" give "cat_dog",
     * and a title that itself contains "_" cannot be told apart from a boundary.
     */
    public static void exposeSearchHistory(List<? extends BaseSuggestion> data) {
        if (!BaseMiscUtil.isValid(data)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.0.1.44151");
        params.put("count", data.size());
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        String contents = data.stream().map(BaseSuggestion::getSuggestionTitle).collect(Collectors.joining("_"));
        params.put("element_name", contents);
        TrackController.trackExpose(params);
    }

    /**
     * Tracks a click on one history entry. element_name is the clicked item, while count and
     * contents describe every visible entry, joined as in exposeSearchHistory. visibleItems is not
     * checked for null.
     */
    public static void trackClickHistoryItem(String elementName, List<BaseSuggestion> visibleItems) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.0.1.33376");
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("element_name", elementName);

        params.put("count", visibleItems.size());
        String contents = visibleItems.stream().map(BaseSuggestion::getSuggestionTitle).collect(Collectors.joining("_"));
        params.put("contents", contents);
        TrackController.trackClick(params);
    }

    /**
     * Sends a click event for the swap control; element_name is a fixed literal.
     */
    public static void trackClickSwapGuideWord() {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.5.1.43841");
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("element_name", "换一换");
        TrackController.trackClick(params);
    }

    /**
     * page_type chooses between two fixed labels, depending on whether the cancel happened on the
     * result page.
     */
    public static void trackCancelSearch(boolean isResultPage, String elementName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.0.1.43842");
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("page_type", isResultPage ? "搜索结果页" : "搜索页");
        params.put("element_name", elementName);
        TrackController.trackClick(params);
    }

    /**
     * Sends a stats event for a finished search, or returns without tracking when the list is
     * null. clickText selects new_source through SearchTrackTextUtil and gates the example fields.
     * update_date is sent unchanged as duration.
     */
    public static void searchResultPage(List<Suggestion> suggestionList,
                                        SearchGuideWord guideWord,
                                        int clickText,
                                        String searchQuery,
                                        boolean isHotSearch,
                                        long update_date,
                                        Bundle singleExtra) {
        if (suggestionList == null) {
            return;
        }

        List<Suggestion> albumList = new ArrayList<>();
        // When the first element is in the banner section, it must be a FlatDataSuggestion whose
        // flat data are Suggestions, or the cast throws. Its entries become the album list.
        if (!suggestionList.isEmpty()
                && suggestionList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
            albumList.addAll((List<Suggestion>) ((FlatDataSuggestion) suggestionList.get(0)).getFlatData());
        }

        List<Suggestion> videoItems = new ArrayList<>();
        // Unlike the other methods here, this counts videos across the whole list, not only within
        // media-item sections.
        for (Suggestion suggestion : suggestionList) {
            if (suggestion instanceof MediaItemSuggestion) {
                if ("video/mp4".equals(((MediaItemSuggestion) suggestion).getMimeType())) {
                    videoItems.add(suggestion);
                }
            }
        }

        // A guide word that comes from history turns a type-1 click into type 2 before anything
        // else reads clickText. Such a click therefore gets the type-2 source and neither example
        // nor example_label.
        if (guideWord != null && clickText == 1 && guideWord.getHistoricalRecords()) {
            clickText = 2;
        }

        String exampleValue = "";
        // example is filled only for a type-1 click with a non-empty query; an empty value is left
        // out of the map below rather than sent.
        if (!TextUtils.isEmpty(searchQuery) && clickText == 1) {
            exampleValue = searchQuery;
        }
        String newSourceKey = SearchTrackTextUtil.getSearchSourceByType(clickText);

        List<Suggestion> mediaItemsWithoutAlbum = new ArrayList<>();
        // count excludes banner albums and any section outside MEDIA_ITEM_SECTIONS.
        for (Suggestion suggestion : suggestionList) {
            if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(suggestion.getSectionType())) {
                mediaItemsWithoutAlbum.add(suggestion);
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.50.0.1.28367");
        // isHotSearch maps to "from_local"; otherwise the value is "from_server".
        params.put("type", isHotSearch ? "from_local" : "from_server");
        params.put("duration", update_date);
        params.put("count", mediaItemsWithoutAlbum.size());
        params.put("search_query_text", searchQuery);
        params.put("new_source", newSourceKey);
        if (!TextUtils.isEmpty(exampleValue)) {
            params.put("example", exampleValue);
        }
        if (clickText == 1 && guideWord != null && guideWord.getWordType() != null) {
            params.put("example_label", WordTypeUtils.Companion.getJoinWordLabel(guideWord.getWordType()));
        }
        params.put("album_num", albumList.size());
        addAlbumFiles(albumList, params);
        params.put("video_count", videoItems.size());
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("is_ai_request", LocalAiSearchHelper.INSTANCE.isQueryFromCore());
        // result_duration is the wall-clock gap since the stamp in singleExtra, so a stamp of 1500
        // and a current time of 1800 give 300. Without the key, 0 is sent. A stamp ahead of the
        // clock produces a negative value.
        if (singleExtra != null && singleExtra.containsKey("resultTimeStamp")) {
            long currentTimeMillis = System.currentTimeMillis();
            long resultTimeStamp = singleExtra.getLong("resultTimeStamp");
            long duration = currentTimeMillis - resultTimeStamp;
            Log.i("SearchForBuriedPointsUtil", "searchResultPage: result duration is " + duration);
            params.put("result_duration", duration);
        } else {
            params.put("result_duration", 0);
        }
        TrackController.trackStats(params);
    }

    /**
     * Writes album_files with one entry per non-null album, holding its list position and a label
     * from SearchTrackTextUtil. Null entries are skipped but positions are not renumbered, so [a,
     * null, b] yields indices 0 and 2. When isValid rejects the list, an empty list is still
     * written, so both paths set the key.
     */
    public static void addAlbumFiles(List<Suggestion> dataList, Map<String, Object> params) {
        List<Map<String, Object>> albumFiles = new ArrayList<>();
        if (!BaseMiscUtil.isValid(dataList)) {
            params.put("album_files", albumFiles);
            return;
        }

        int dataSize = dataList.size();
        for (int i = 0; i < dataSize; i++) {
            Map<String, Object> param = new HashMap<>();
            Suggestion suggestion = dataList.get(i);
            if (suggestion != null) {
                param.put("albumIndex", i);
                String albumSection = SearchTrackTextUtil.getBannerItemTrackText(suggestion);
                param.put("albumSection", albumSection);
                albumFiles.add(param);
            }
        }
        params.put("album_files", albumFiles);
    }

    /**
     * Sends a stats event for a query that comes from another app, tagged with the caller's
     * package under apk. Unlike most methods here it carries no session id. startTime is sent
     * unchanged as duration.
     */
    public static void trackExternalQuery(long startTime, String query, int itemCount, int videoCount, String callingPkg) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.0.1.43837");
        params.put("duration", startTime);
        params.put("search_query_text", query);
        params.put("count", itemCount);
        params.put("video_count", videoCount);
        params.put("apk", callingPkg);
        TrackController.trackStats(params);
        DefaultLogger.i("SearchForBuriedPointsUtil", "track external query");
    }

    /**
     * ref_tip carries AutoTracking's current reference, read at the time of the call.
     */
    public static void trackSuggestionShow() {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.20.0.1.11266");
        params.put("ref_tip", AutoTracking.getRef());
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        TrackController.trackExpose(params);
    }

    /**
     * Sends a click event for opening a result in the large-image view. suggestion must be
     * non-null, because its section is read before anything else.
     */
    public static void viewLargeImagePage(List<Suggestion> suggestionList, Suggestion suggestion, int clickText, String searchQuery) {
        if (suggestionList == null) {
            return;
        }

        // The guide section gives "from_guide", the AI search section overrides to
        // "from_ai_suggestion", and any other section gives "from_suggestion".
        String type = suggestion.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_GUIDE
                ? "from_guide" : "from_suggestion";

        if (suggestion.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH) {
            type = "from_ai_suggestion";
        }

        // location is the position in the full list, banner row included, and is -1 when the item
        // is absent. indexOf uses equals, so the first equal item wins.
        int location = suggestionList.indexOf(suggestion);

        List<Suggestion> mediaItemsWithoutAlbum = new ArrayList<>();
        for (Suggestion item : suggestionList) {
            if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.getSectionType())) {
                mediaItemsWithoutAlbum.add(item);
            }
        }

        List<Suggestion> videoItems = new ArrayList<>();
        // Videos are counted only among media-section items, so a video outside those sections is
        // not counted.
        for (Suggestion item : mediaItemsWithoutAlbum) {
            if (item instanceof MediaItemSuggestion) {
                if ("video/mp4".equals(((MediaItemSuggestion) item).getMimeType())) {
                    videoItems.add(item);
                }
            }
        }

        List<Suggestion> albums = new ArrayList<>();
        if (!suggestionList.isEmpty()
                && suggestionList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
            albums.addAll((List<Suggestion>) ((FlatDataSuggestion) suggestionList.get(0)).getFlatData());
        }

        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.50.0.1.34169");
        // example follows the same rule as in searchResultPage, except that no history override of
        // clickText happens here.
        if (!TextUtils.isEmpty(searchQuery) && clickText == 1) {
            params.put("example", searchQuery);
        }
        params.put("new_source", SearchTrackTextUtil.getSearchSourceByType(clickText));
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("type", type);
        params.put("count", mediaItemsWithoutAlbum.size());
        params.put("album_num", albums.size());
        params.put("video_count", videoItems.size());
        params.put("location", location);
        params.put("search_query_text", searchQuery);
        params.put("search_type", suggestion.getSectionType().getName());
        TrackController.trackClick(params);
    }


    /**
     * Tracks a click on an entry of the banner's album row. Its counts are derived as in
     * viewLargeImagePage.
     */
    public static void viewTVSeries(List<Suggestion> suggestionList, Suggestion suggestion, int clickText, String searchQuery) {
        if (suggestionList == null) {
            return;
        }

        List<Suggestion> albums = new ArrayList<>();
        if (!suggestionList.isEmpty()
                && suggestionList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
            albums.addAll((List<Suggestion>) ((FlatDataSuggestion) suggestionList.get(0)).getFlatData());
        }

        List<Suggestion> mediaItemsWithoutAlbum = new ArrayList<>();
        for (Suggestion item : suggestionList) {
            if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.getSectionType())) {
                mediaItemsWithoutAlbum.add(item);
            }
        }

        List<Suggestion> videoItems = new ArrayList<>();
        for (Suggestion item : mediaItemsWithoutAlbum) {
            if (item instanceof MediaItemSuggestion) {
                if ("video/mp4".equals(((MediaItemSuggestion) item).getMimeType())) {
                    videoItems.add(item);
                }
            }
        }

        // location is the index in the banner album list, not in the full list. It is -1 when
        // there is no banner row or the suggestion is not in it.
        int location = albums.indexOf(suggestion);

        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(searchQuery) && clickText == 1) {
            params.put("example", searchQuery);
        }
        params.put("tip", "403.50.1.1.37899");
        params.put("album_num", albums.size());
        params.put("count", mediaItemsWithoutAlbum.size());
        params.put("video_count", videoItems.size());
        params.put("location", location);
        params.put("search_query_text", searchQuery);
        params.put("new_source", SearchTrackTextUtil.getSearchSourceByType(clickText));
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("search_type", suggestion.getSectionType().getName());
        TrackController.trackClick(params);
    }

    /**
     * Sends a click event when the user leaves the result page, with the page's album, media and
     * video counts. isViewDetail is sent as is_click_content.
     */
    public static void badFeedback(ArrayList<Suggestion> suggestionList, boolean isViewDetail, int type) {
        if (suggestionList == null) {
            return;
        }

        List<Suggestion> albums = new ArrayList<>();
        if (!suggestionList.isEmpty()
                && suggestionList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
            albums.addAll((List<Suggestion>) ((FlatDataSuggestion) suggestionList.get(0)).getFlatData());
        }

        List<Suggestion> mediaItemsWithoutAlbum = new ArrayList<>();
        for (Suggestion item : suggestionList) {
            if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.getSectionType())) {
                mediaItemsWithoutAlbum.add(item);
            }
        }

        List<Suggestion> videoItems = new ArrayList<>();
        for (Suggestion item : mediaItemsWithoutAlbum) {
            if (item instanceof MediaItemSuggestion) {
                if ("video/mp4".equals(((MediaItemSuggestion) item).getMimeType())) {
                    videoItems.add(item);
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.50.0.1.37900");
        params.put("album_num", albums.size());
        params.put("count", mediaItemsWithoutAlbum.size());
        params.put("video_count", videoItems.size());
        params.put("is_click_content", isViewDetail);
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        // type 1 selects the first label; every other value, including 0, selects the second.
        String key = type == 1 ? "取消返回" : "手势返回";
        params.put("element_name", key);
        TrackController.trackClick(params);
    }

    /**
     * Installs a listener that sends one scrollNegativeFeedback event each time the result list
     * settles after a scroll whose last step had a positive dy and whose adapter data resolve.
     * Each call adds another listener, so calling it twice on one view doubles the events.
     */
    public static void setRecyclerViewOnScrollListener(GalleryRecyclerView galleryRecyclerView) {
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals; the array lets the listener change the value.
        final float[] startY = new float[1];
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the sum of dy since the last idle state. Steps in opposite directions cancel,
            // so scrolling 300 down and 100 up gives 200.
            public int totalDistance;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps only the latest delta, not a sum, so the idle check below looks at the
                // direction of the final step.
                startY[0] = dy;
                totalDistance += dy;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (startY[0] > 0) {
                        ArrayList<Suggestion> allData = getSearchRecycleViewData(recyclerView);
                        if (allData != null) {
                            SearchForBuriedPointsUtil.scrollNegativeFeedback(allData, startY[0], totalDistance);
                        }
                    }
                    // Resets on every idle state, whether or not an event was sent, so each
                    // gesture starts from zero.
                    totalDistance = 0;
                    startY[0] = 0;
                }
            }
        });

    }

    /**
     * Returns the data of a SuggestionResultAdapter set directly or wrapped once in a
     * SimpleWrapperAdapter. Any other adapter, deeper wrapping, or no adapter gives null.
     */
    public static ArrayList<Suggestion> getSearchRecycleViewData(RecyclerView recyclerView) {
        ArrayList<Suggestion> allData = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SuggestionResultAdapter) {
            allData = ((SuggestionResultAdapter) adapter).getAllData();
        } else if (adapter instanceof SimpleWrapperAdapter) {
            RecyclerView.Adapter wrappedAdapter = ((SimpleWrapperAdapter) adapter).getWrappedAdapter();
            if (wrappedAdapter instanceof SuggestionResultAdapter) {
                allData = ((SuggestionResultAdapter) wrappedAdapter).getAllData();
            }
        }
        return allData;
    }

    /**
     * Sends a click event for an upward swipe on the result page, with end_px carrying the
     * accumulated scroll distance. Returns without tracking on a null list.
     */
    public static void scrollNegativeFeedback(ArrayList<Suggestion> suggestionList, float startY, float totalDistance) {
        if (suggestionList == null) {
            return;
        }

        List<Suggestion> albums = new ArrayList<>();
        if (!suggestionList.isEmpty()
                && suggestionList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
            albums.addAll((List<Suggestion>) ((FlatDataSuggestion) suggestionList.get(0)).getFlatData());
        }

        List<Suggestion> mediaItemsWithoutAlbum = new ArrayList<>();
        for (Suggestion item : suggestionList) {
            if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.getSectionType())) {
                mediaItemsWithoutAlbum.add(item);
            }
        }

        List<Suggestion> videoItems = new ArrayList<>();
        for (Suggestion item : mediaItemsWithoutAlbum) {
            if (item instanceof MediaItemSuggestion) {
                if ("video/mp4".equals(((MediaItemSuggestion) item).getMimeType())) {
                    videoItems.add(item);
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.50.0.1.37901");
        params.put("album_num", albums.size());
        params.put("count", mediaItemsWithoutAlbum.size());
        params.put("video_count", videoItems.size());
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        params.put("element_name", "上划");
        params.put("end_px", totalDistance);
        TrackController.trackClick(params);
    }


    /**
     * Installs a listener on the horizontal banner row that sends trackBanner when the row settles
     * after a last step with positive dx.
     */
    public static void initBannerTrack(RecyclerView bannerRecyclerView) {
        // scrollDx keeps its last value across idle states; only a new onScrolled call changes it.
        int[] scrollDx = new int[]{0};
        bannerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollDx[0] > 0) {
                    initBannerRecyclerView(recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDx[0] = dx;
            }
        });
    }

    /**
     * Looks up the enclosing result list. The list's data are read and tracked only when the
     * banner's direct parent is a GalleryRecyclerView; otherwise nothing happens.
     */
    public static void initBannerRecyclerView(RecyclerView banner) {
        ViewParent parent = banner.getParent();
        if (!(parent instanceof GalleryRecyclerView)) {
            return;
        }
        ArrayList<Suggestion> suggestionList = getSearchRecycleViewData((RecyclerView) parent);
        if (suggestionList != null) {
            trackBanner(suggestionList);
        }
    }

    /**
     * Sends a click event for a banner swipe, carrying the result page's album, media and video
     * counts.
     */
    public static void trackBanner(ArrayList<Suggestion> suggestionList) {
        if (suggestionList == null) {
            return;
        }

        List<Suggestion> albums = new ArrayList<>();
        if (!suggestionList.isEmpty()
                && suggestionList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
            albums.addAll((List<Suggestion>) ((FlatDataSuggestion) suggestionList.get(0)).getFlatData());
        }

        List<Suggestion> mediaItemsWithoutAlbum = new ArrayList<>();
        for (Suggestion item : suggestionList) {
            if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.getSectionType())) {
                mediaItemsWithoutAlbum.add(item);
            }
        }

        List<Suggestion> videoItems = new ArrayList<>();
        for (Suggestion item : mediaItemsWithoutAlbum) {
            if (item instanceof MediaItemSuggestion) {
                if ("video/mp4".equals(((MediaItemSuggestion) item).getMimeType())) {
                    videoItems.add(item);
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.50.1.1.37926");
        params.put("album_num", albums.size());
        params.put("count", mediaItemsWithoutAlbum.size());
        params.put("video_count", videoItems.size());
        params.put("session_uuid", SearchSessionIdCreator.INSTANCE.getSessionId());
        TrackController.trackClick(params);
    }

}

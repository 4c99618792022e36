/*
 * Builds location suggestions for gallery search in three ways. If the query carries an NLU
 * location, nluQuery matches it against the cloud table's address column. If the text is empty,
 * the first N location nodes are listed, sorted by Chinese collation. Otherwise, administrative
 * suffixes are stripped from each node's key and the key is fuzzy-matched against the text.
 * Node-based suggestions come from createLocationSuggestion, which picks a cover through
 * getMediaPathByID. Strong text matches and every NLU hit are also recorded in
 * LocalAiSearchHelper.
 */
package com.miui.gallery.search.core.source.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;
import com.miui.gallery.search.core.suggestion.RankInfo;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.guideword.utils.SearchResultUtils;
import com.miui.gallery.search.location.MediaLocationManager;
import com.miui.gallery.search.location.MediaLocationNode;
import com.miui.gallery.search.utils.MatchUtils;
import com.miui.gallery.search.utils.SearchUtils;
import com.miui.gallery.util.ArrayUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 地点
 */
public class LocationSource extends LocalMergeAILocationDailySource {
    /**
     * Added to the parent's search types only when the cloud AI album is not in use.
     */
    public static final SearchConstants.SearchType[] SUPPORT_SEARCH_TYPE = new SearchConstants.SearchType[]{
            SearchConstants.SearchType.SEARCH_TYPE_LOCATION_RESULT_LIST,
            SearchConstants.SearchType.SEARCH_TYPE_LOCATION_RESULT,
            SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_FULL,
            SearchConstants.SearchType.SEARCH_TYPE_PRELOAD
    };

    /**
     * Column order is relied on by position: index 0 is the id, and indexes 1 to 3 are tried in
     * turn as cover paths in getMediaPathByID and nluQuery.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "localFile",
            "thumbnailFile",
            "microthumbfile"
    };

    public LocationSource(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "local_map_source";
    }

    @Override
    public SearchConstants.SectionType getSectionType() {
        return SearchConstants.SectionType.SECTION_TYPE_LOCATION;
    }

    @Override
    public SearchConstants.SearchType[] getSupportSearchTypes() {

        // With the cloud AI album on, only the parent's types are reported; otherwise the four
        // types above are appended to them.
        return SearchUtils.useCloudAIAlbum() ?
                super.getSupportSearchTypes()
                : ArrayUtils.concatSafe(super.getSupportSearchTypes(), SUPPORT_SEARCH_TYPE);
    }

    @Override
    public boolean match(QueryInfo queryInfo) {
        return super.match(queryInfo);
    }

    /**
     * Title and suggestion id are both the node's location key, and the media ids are joined with
     * commas. Returns null when no cover can be found, so callers must skip null results.
     */
    public final Suggestion createLocationSuggestion(MediaLocationNode mediaLocationNode) {
        long createStartTime = System.currentTimeMillis();
        BaseSuggestion suggestion = new BaseSuggestion();
        suggestion.setSuggestionSource(this);
        suggestion.setSuggestionTitle(mediaLocationNode.getLocationKey());
        suggestion.setSuggestionSubTitle(mContext.getString(R.string.search_title_location));
        suggestion.setSectionTypeString(getSectionType().getName());
        suggestion.setSuggestionId(mediaLocationNode.getLocationKey());
        suggestion.setSuggestionMediaIds(TextUtils.join(",", mediaLocationNode.getMediaIds()));

        //创建跳转到图库的intentation
        Uri.Builder builder = GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
            .appendQueryParameter("query", mediaLocationNode.getLocationKey())
            .appendQueryParameter("media_ids", TextUtils.join(",", mediaLocationNode.getMediaIds()))
            .appendQueryParameter("id", String.valueOf(2147383644))
            .appendQueryParameter("search_location_album", "true");
        // The node's own cover path is used only if the file exists on disk.
        if (mediaLocationNode.getCoverPath() != null && new File(mediaLocationNode.getCoverPath()).exists()) {
            //如果coverPath可用,优先选coverPath作为封面展示
            suggestion.setSuggestionIcon(Scheme.FILE.wrap(mediaLocationNode.getCoverPath()));
        } else {
            //遍历整个mediaId找到第一个可以作为封面展示的媒体
            for (int i = 0; i < mediaLocationNode.getMediaIds().size(); i++) {
                // Each call is a separate database query, so a node whose first media have no
                // stored path costs one query per id until a path turns up. The returned path is
                // not checked for existence.
                String bestMediaPath = getMediaPathByID(mediaLocationNode.getMediaIds().get(i));
                if (bestMediaPath != null) {
                    suggestion.setSuggestionIcon(Scheme.FILE.wrap(bestMediaPath));
                    break;
                }
            }
        }
        //如果所有的媒体集合都没有可以作为封面的,那么就不需要这个联想建议了
        if (suggestion.getSuggestionIcon() == null) {
            // The prepared intent builder is dropped here, so nodes without a cover never reach
            // the result list.
            return null;
        }

        suggestion.setIntentActionURI(builder.build().toString());
        DefaultLogger.d("LocationSource", "createLocationSuggestion cost : [%s]ms", System.currentTimeMillis() - createStartTime);
        return suggestion;
    }

    /**
     * Looks up a media row by _id and returns its first non-empty path in the order localFile,
     * thumbnailFile, microthumbfile. Returns null when no row matches or all three are empty. If
     * several rows came back, a later row's path would overwrite an earlier one, while a row with
     * no path leaves the previous value.
     */
    public static String getMediaPathByID(String mediaId) {
        String url = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext()
                , GalleryContract.Media.URI,
                PROJECTION,
                "_id = ?", new String[]{mediaId}, null,
                cursor -> {
                    String path = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            if (!TextUtils.isEmpty(cursor.getString(1))) {
                                path = cursor.getString(1);
                            } else if (!TextUtils.isEmpty(cursor.getString(2))) {
                                path = cursor.getString(2);
                            } else if (!TextUtils.isEmpty(cursor.getString(3))) {
                                path = cursor.getString(3);
                            }
                        } while (cursor.moveToNext());
                    }
                    return path;
                });
        return url;
    }

    @Override
    public List<Suggestion> querySuggestion(String text, QueryInfo queryInfo) {
        long startTime = System.currentTimeMillis();
        List<Suggestion> suggestions = new ArrayList<>();
        // The NLU path returns early, without consulting MediaLocationManager, and reports its
        // cost under the same monitor key as the text path.
        if (queryInfo.getParams().containsKey("query_nlu_flag")) {
            Suggestion nluSuggestion = nluQuery(text, queryInfo);
            if (nluSuggestion != null) {
                suggestions.add(nluSuggestion);
            }

            long cost = System.currentTimeMillis() - startTime;
            DefaultLogger.i("LocationSource", "time cost: " + cost);
            TrackController.trackTimeMonitor("403.50.0.1.28339", cost);
            return suggestions;
        }

        List<MediaLocationNode> mediaLocationNodes = MediaLocationManager.getInstance().getAllVisibleLocationMediaItems();
        Collections.sort(mediaLocationNodes, new Comparator<MediaLocationNode>() {
            @Override
            public int compare(MediaLocationNode o1, MediaLocationNode o2) {
                String locationKeyO1 = o1.getLocationKey();
                String locationKeyO2 = o2.getLocationKey();
                // Orders keys by Chinese collation rules rather than by raw character codes, so
                // empty-text results come out in that order.
                Collator instance = Collator.getInstance(Locale.CHINESE);
                return instance.compare(locationKeyO1, locationKeyO2);
            }
        });
        // No visible location nodes means an empty list for both the empty-text and the keyword
        // cases.
        if (mediaLocationNodes == null || mediaLocationNodes.size() <= 0) {
            return suggestions;
        }

        //没有输入的时候也需要提供一些推荐的结果
        if (text == null || text.isEmpty()) {
            //设定默认返回10个
            int itemNums = 10;
            // The "num" value is parsed as an int, so it has to be a decimal number string.
            if (queryInfo.getParams().containsKey("num")) {
                itemNums = Integer.parseInt(queryInfo.getParam("num"));
            }
            //当前统计已经加入的搜索完整想结果总数量
            int currentItemNum = 1;
            // currentItemNum starts at 1 and is raised only when a suggestion is actually added.
            // With itemNums 10, ten suggestions go in and the eleventh node fails the test. Nodes
            // without a cover do not count toward the limit, and itemNums 0 means no limit.
            for (MediaLocationNode mediaLocationNode : mediaLocationNodes) {
                //如果统计数量尚不超过输出总数上限，那么将联想建议加入列表
                if (currentItemNum <= itemNums || itemNums == 0) {
                    Suggestion suggestion = createLocationSuggestion(mediaLocationNode);
                    if (suggestion != null) {
                        suggestions.add(suggestion);
                        currentItemNum++;
                    }
                } else {//否则，直接退出循环，不将联想加入列表
                    break;
                }
            }
        } else {//基于输入的关键字做联想
            for (MediaLocationNode mediaLocationNode : mediaLocationNodes) {
                //当前联想地点
                String tempStr = mediaLocationNode.getLocationKey();
                //去除地点名中的一些无关字符，使之与输入的关键字尽量只剩下城市名，以方便匹配
                if (tempStr.length() > 2) {
                    if (tempStr.endsWith("市")) {
                        tempStr = tempStr.substring(0, tempStr.length() - "市".length());
                    }
                    if (tempStr.endsWith("特别行政区")) {
                        tempStr = tempStr.substring(0, tempStr.length() - "特别行政区".length());
                    }
                    if (tempStr.endsWith("区")) {
                        tempStr = tempStr.substring(0, tempStr.length() - "区".length());
                    }
                    if (tempStr.endsWith("县")) {
                        tempStr = tempStr.substring(0, tempStr.length() - "县".length());
                    }
                    if (tempStr.endsWith("自治州")) {
                        tempStr = tempStr.substring(0, tempStr.length() - "自治州".length());
                    }
                }
                //相似度
                float addressScore = MatchUtils.isSimilarStr(tempStr, text, MatchUtils.isAllChinese(text));
                //相似度超过阈值时，输出推荐结果
                if (addressScore >= 0.79F) {
                    // Nodes whose media all fail the availability filter produce neither a
                    // suggestion nor depend data, though the log line below still runs for them.
                    if (!SearchResultUtils.filterAvailableMedias(mediaLocationNode.getMediaIds()).isEmpty()) {
                        Suggestion suggestion = createLocationSuggestion(mediaLocationNode);
                        //如果相似度大于阈值就加入到命中记录列表里面
                        if (addressScore > 0.8F && tempStr.length() <= text.length()) {
                            // Recording happens before the null check, so a matching node without
                            // a cover is still recorded.
                            LocalAiSearchHelper.INSTANCE.addDependSearchText(tempStr);
                            LocalAiSearchHelper.INSTANCE.addDependData(tempStr, mediaLocationNode.getMediaIds());
                        }
                        if (suggestion != null) {
                            // The similarity score becomes the rank, so better matches can be
                            // ordered ahead of weaker ones.
                            suggestion.setRankInfo(RankInfo.createDefaultRankInfo(addressScore));
                            suggestions.add(suggestion);
                        }
                    }
                    DefaultLogger.d("LocationSource", "id is [%s], Location is [%s]", mediaLocationNode.getMediaIds(), mediaLocationNode.getLocationKey());
                }
            }
        }
        TrackController.trackTimeMonitor("403.50.0.1.28339", System.currentTimeMillis() - startTime);
        DefaultLogger.d("LocationSource", "querySuggestion cost : [%s]ms", System.currentTimeMillis() - startTime);
        return suggestions;
    }

    /**
     * Builds a single suggestion from the NLU location parameter, or returns null when that
     * parameter is empty or no cloud row matches.
     */
    public final Suggestion nluQuery(String text, QueryInfo query) {
        String nluLocation = query.getParam("query_nlu_location");
        DefaultLogger.i("LocationSource", "query with nlu, location: " + nluLocation);
        if (TextUtils.isEmpty(nluLocation)) return null;

        String showLocationTitle;
        // A leading slash causes both the first and the last character to be dropped, which
        // assumes a trailing slash is present too. For example, "/A/B/" becomes "A/B".
        if (nluLocation.startsWith("/")) nluLocation = nluLocation.substring(1, nluLocation.length() - 1);
        StringBuilder folderPath = new StringBuilder(nluLocation);
        // Slashes become SQL wildcards for the LIKE pattern and are removed entirely for the
        // display title. "A/B" gives the pattern part "A%B" and the title "AB".
        String locationPath = folderPath.toString().replace("/", "%");
        showLocationTitle = locationPath.replace("%", "");

        final String finalShowLocationTitle = showLocationTitle;
        // The filter requires a sha1 and excludes rows by group id, local flag and server status.
        // It also drops rows whose album is at DCIM/ScreenRecorder or has attribute bit 16 or 2048
        // set.
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                "address LIKE ? AND sha1 NOT NULL"
                        + " AND localGroupId != -1000"
                        + " AND localFlag NOT IN(-1,2,11,15,19)"
                        + " AND (serverStatus IS NULL OR serverStatus = '' OR "
                        + "serverStatus = 'custom')"
                        + " AND localGroupId NOT IN ( SELECT _id FROM album WHERE localPath IS \"DCIM/ScreenRecorder\" OR attributes & 16 = 16 OR attributes & 2048 = 2048)",
                new String[]{"%\"" + locationPath + "%"}, null, new SafeDBUtil.QueryHandler<Suggestion>() {
                    @Override
                    public Suggestion handle(Cursor cursor) {
                        List<String> mediaIds = new ArrayList<>();
                        String id = null;
                        if (cursor != null) {
                            DefaultLogger.i("LocationSource", "cursor count: " + cursor.getCount());
                            // The cursor is moved to the first row before the count check, and
                            // zero rows end the query with null.
                            cursor.moveToFirst();
                            if (cursor.getCount() == 0) {
                                return null;
                            }
                            do {
                                //查找匹配过滤的mediaId
                                mediaIds.add(cursor.getString(0));
                                // Every row's id is collected, but the icon path comes from the
                                // earliest row that has any non-empty path, using the same column
                                // order as getMediaPathByID.
                                if (id == null && !TextUtils.isEmpty(cursor.getString(1))) {
                                    id = cursor.getString(1);
                                } else if (id == null && !TextUtils.isEmpty(cursor.getString(2))) {
                                    id = cursor.getString(2);
                                } else if (id == null && !TextUtils.isEmpty(cursor.getString(3))) {
                                    id = cursor.getString(3);
                                }
                            } while (cursor.moveToNext());
                        }
                        BaseSuggestion suggestion = new BaseSuggestion();
                        suggestion.setSuggestionSource(LocationSource.this);
                        suggestion.setSuggestionTitle(finalShowLocationTitle);
                        suggestion.setSuggestionSubTitle(mContext.getString(R.string.search_title_location));
                        suggestion.setSectionTypeString(getSectionType().getName());
                        suggestion.setSuggestionId(finalShowLocationTitle);
                        suggestion.setSuggestionMediaIds(TextUtils.join(",", mediaIds));

                        // Unlike the text path, an NLU hit is always recorded as depend data, with
                        // no score threshold.
                        LocalAiSearchHelper.INSTANCE.addDependSearchText(finalShowLocationTitle);
                        LocalAiSearchHelper.INSTANCE.addDependData(finalShowLocationTitle, mediaIds);

                        //创建跳转到图库的intent
                        Uri.Builder builder = GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                                .appendQueryParameter("query", finalShowLocationTitle)
                                .appendQueryParameter("media_ids", TextUtils.join(",", mediaIds))
                                .appendQueryParameter("media_cache_ids", text + "_" + finalShowLocationTitle)
                                .appendQueryParameter("id", String.valueOf(2147383644))
                                .appendQueryParameter("search_location_album", "true");
                        // When the path is missing or not on disk the suggestion is still
                        // returned, only without an icon, whereas createLocationSuggestion returns
                        // null in that case.
                        if (id != null && new File(id).exists()) {
                            suggestion.setSuggestionIcon(Scheme.FILE.wrap(id));
                        }
                        suggestion.setIntentActionURI(builder.build().toString());
                        return suggestion;
                    }
                });
    }
}

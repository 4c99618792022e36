/*
 * Builds an in-memory index from place names to the gallery media taken there, for location
 * search. The constructor, reached through the lazily created singleton, runs one cloud-table
 * query. It turns each row into a city-level name and a prefecture-level name, sorts all entries
 * newest first and groups them into MediaLocationNode objects keyed by name. formatLocation
 * memoizes its regex-derived names in mExistLocationList for the life of the instance. After
 * indexing, a stored preference flag can trigger clearing and asynchronous regeneration of
 * location data.
 */
package com.miui.gallery.search.location;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.card.scenario.time.LocationScenario;
import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.guideword.utils.SearchResultUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaLocationManager {
    /**
     * getInstance uses double-checked creation, which depends on this field being volatile so
     * other threads see a fully built instance.
     */
    public static volatile MediaLocationManager INSTANCE = null;
    public ArrayMap<String, MediaLocationNode> mMediaLocationNodes;
    /**
     * The order matters because the cursor code reads by index: 0 is the id, 1 the location, 2 to
     * 4 the candidate cover files, 5 and 6 the two timestamps and 7 the address.
     */
    public static final String[] FIND_PROJECTION = new String[]{"_id", "location", "localFile", "thumbnailFile", "microthumbfile", "mixedDateTime", "realDateModified", "address"};
    /**
     * Cache from a raw location string to the name that formatLocation produced through its regex
     * path.
     */
    public ArrayMap<String, String> mExistLocationList = new ArrayMap<>();

    public static MediaLocationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (MediaLocationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MediaLocationManager();
                }
            }
        }
        return INSTANCE;
    }

    public MediaLocationManager() {
        initMediaLocationNodes();
    }

    public void initMediaLocationNodes() {
        List<LocationTimeSortMedia> mLocationTimeSortMedia;
        long start = System.currentTimeMillis();
        // A row qualifies only if it passes the localFlag/serverStatus filter, lies outside group
        // -1000 and every hidden album, has no source_pkg, and carries a location and both GPS
        // coordinates.
        String selection = String.format(Locale.US, "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND localGroupId != -1000  AND source_pkg IS NULL AND location NOT NULL AND exifGPSLatitude NOT NULL AND exifGPSLongitude NOT NULL AND localGroupId NOT IN (%s)", TextUtils.join(",", SearchResultUtils.Companion.queryHideAlbumIdList()));
        Uri uri = GalleryContract.Cloud.CLOUD_URI;
        mLocationTimeSortMedia = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), uri, FIND_PROJECTION, selection, null, "dateModified DESC", cursor -> {
            List<LocationTimeSortMedia>sortMedias = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // A row whose formatted name is empty is skipped entirely and adds no entry at
                    // either level.
                    String t = formatLocation(cursor.getString(7), cursor.getString(1));
                    if (t.isEmpty()) {
                        continue;
                    }
                    // The cover path falls back from localFile to thumbnailFile to microthumbfile,
                    // and stays null when all three are empty.
                    String path = null;
                    if (!TextUtils.isEmpty(cursor.getString(2))) {
                        path = cursor.getString(2);
                    } else if (!TextUtils.isEmpty(cursor.getString(3))) {
                        path = cursor.getString(3);
                    } else if (!TextUtils.isEmpty(cursor.getString(4))) {
                        path = cursor.getString(4);
                    }
                    long mediaId = cursor.getLong(0);
                    // Each row can add two entries that share the same id, path and times: this
                    // city-level one flagged true, and a prefecture-level one flagged false.
                    sortMedias.add(new LocationTimeSortMedia(t, "" + mediaId, path, cursor.getLong(5), cursor.getLong(6), mediaId, true));
                    // The prefecture entry is added only when its name is non-empty.
                    t = LocationScenario.getPrefectureName(cursor.getString(7), cursor.getString(1));
                    if (t.isEmpty()) {
                        continue;
                    }
                    sortMedias.add(new LocationTimeSortMedia(t, "" + mediaId, path, cursor.getLong(5), cursor.getLong(6), mediaId, false));
                }
            }
            return sortMedias;
        });
        // The map is rebuilt from scratch on each call, so a null or empty query result leaves an
        // empty map rather than stale nodes.
        mMediaLocationNodes = new ArrayMap<>();
        if (mLocationTimeSortMedia != null && !mLocationTimeSortMedia.isEmpty()) {
            // Sorts newest first: by mixTime descending, then modifyDate descending, then
            // longMediaId descending. Example: two entries with mixTime 100 and modifyDates 5 and
            // 9 compare to -1, which is negated to 1, so the entry modified at 9 comes first.
            mLocationTimeSortMedia.sort((o1, o2) -> {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                int compare = Long.compare(o1.mixTime, o2.mixTime);
                if (compare == 0 && o1.modifyDate != o2.modifyDate) {
                    compare = Long.compare(o1.modifyDate, o2.modifyDate);
                    return -compare;
                }
                if (compare == 0) {
                    compare = Long.compare(o1.longMediaId, o2.longMediaId);
                }
                return -compare;
            });
            // Because the list is sorted, the first entry seen for a name is the newest, and it
            // alone sets the node's cover path and guide-word flag. Later entries only append
            // their ids, which keeps the ids in newest-first order.
            for (LocationTimeSortMedia node : mLocationTimeSortMedia) {
                MediaLocationNode mediaLocationNode = mMediaLocationNodes.get(node.location);
                if (mediaLocationNode == null) {
                    mediaLocationNode = new MediaLocationNode(node.location, node.path, node.isSupportGuideWord);
                    mMediaLocationNodes.put(node.location, mediaLocationNode);
                }
                mediaLocationNode.addMediaId(node.mediaId);
            }
        }
        DefaultLogger.d("MediaLocationManager", "initData cost : [%s]ms", System.currentTimeMillis() - start);
        // This runs after the index is built. The flag is cleared before generateAsync starts, so
        // regeneration is requested once each time the flag is set.
        if (PreferenceHelper.getBoolean("updateFlag", false)) {
            LocationGenerator.Companion.getInstance().clearLocation();
            PreferenceHelper.putBoolean("updateFlag", false);
            LocationGenerator.Companion.getInstance().generateAsync(GalleryApp.sGetAndroidContext());
        }
    }

    public ArrayList<MediaLocationNode> getAllVisibleLocationMediaItems() {
        // Returns a new list on each call, but the nodes inside are the same objects the map
        // holds.
        return new ArrayList<>(mMediaLocationNodes.values());
    }

    /**
     * Resolution order is: a blank location gives an empty string, then the cache is checked, then
     * LocationScenario.getCityName, and only then the regex, whose result is cached. The location
     * must be non-null because trim is called on it.
     */
    public String formatLocation(String address, String location) {
        if (TextUtils.isEmpty(location.trim())) {
            return "";
        }
        if (mExistLocationList.containsKey(location)) {
            return mExistLocationList.get(location);
        }
        String cityName = LocationScenario.getCityName(address, location);
        if (!TextUtils.isEmpty(cityName)) {
            return cityName;
        }
        // Splits an administrative address into province, city, county, town and village groups;
        // only the city group is used.
        Pattern compile = Pattern.compile("(?<province>[^省]+自治区|.*?省|.*?行政区|.*?市|.*?国)(?<city>[^市]+自治州|.*?地区|.*?行政单位|.+盟|市辖区|.*?市|.*?县)(?<county>[^县]+县|.+区|.+市|.+旗|.+海域|.+岛)?(?<town>[^区]+区|.+镇)?(?<village>.*)");
        Matcher matcher = compile.matcher(location);
        // If there are several matches, the city group of the last one wins.
        while (matcher.find()) {
            cityName = matcher.group("city");
        }
        String m;
        // Reached when cityName is still null after the loop. A location longer than three
        // characters is kept as is, and a shorter one gets the 市 suffix, so a two-character name
        // becomes three characters.
        if (cityName == null) {
            m = location.length() > 3 ? location : location + "市";
            m = m.replace("/", "");
            mExistLocationList.put(location, m);
        } else {
            m = cityName.replace("/", "");
            // cache the formatted result so the regex is skipped next time
            mExistLocationList.put(location, m);
        }
        return m;
    }

    /**
     * One entry derived from a row. mediaId is the string form of longMediaId, which is also kept
     * as a number for the final sort tie-break.
     */
    public static class LocationTimeSortMedia {
        public long longMediaId;
        public boolean isSupportGuideWord;
        public String location;
        public String mediaId;
        public String path;
        public long mixTime;
        public long modifyDate;

        public LocationTimeSortMedia(String location, String id, String filePath, long mixedDateTime, long modifyDate, long longMediaId, boolean isSupportGuideWord) {
            this.location = location;
            mediaId = id;
            path = filePath;
            mixTime = mixedDateTime;
            this.longMediaId = longMediaId;
            this.modifyDate = modifyDate;
            this.isSupportGuideWord = isSupportGuideWord;
        }
    }
}

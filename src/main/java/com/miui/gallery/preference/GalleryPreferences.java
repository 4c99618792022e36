/*
 * Each nested group reads and writes single values through the inherited sp() and edit(), and
 * builds every key from its own prefix plus a name. Some keys also append an album id, account,
 * path or type, so one group can hold a separate value for each item. Getters return a fixed
 * default when a key is absent, and a few checks use contains() to tell a key that was never
 * written from one that was written with the default. Setters call apply(), so a read right after
 * a write already sees the new value in memory. The inc methods store the caller's value plus one,
 * or plus a duration, instead of reading the stored value. A few counters are read and written
 * back in two separate steps.
 */
package com.miui.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.gallery.GalleryApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The gallery's settings and bookkeeping values, in groups, kept in the app's preferences file
 * ({@link BaseGalleryPreferences#PREFERENCES_NAME}); each group's keys start with the group's name.
 */
public class GalleryPreferences extends BaseGalleryPreferences {

    /**
     * The only member is a setter, which keeps the analysis progress under
     * AIAnalysePref_aIAnalyseProgress.
     */
    public static class AIAnalysePref {
        private static final String PREFIX = "AIAnalysePref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static void setAIAnalyseProgress(int value) {
            edit().putInt(key("aIAnalyseProgress"), value).apply();
        }

    }

    /**
     * Holds the clip analysis bookkeeping: a media-id water level, total and processed counts, a
     * progress value, a create count, the summed duration and an unprocessed video count. Every
     * getter returns 0 or 0L until its setter has run.
     */
    public static class AIClipPref {
        private static final String PREFIX = "AIClipPref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static int getAIClipAllCount() {
            return sp().getInt(key("aIClipAllCount"), 0);
        }

        public static int getAIClipAnalyseProgress() {
            return sp().getInt(key("aIClipAnalyseProgress"), 0);
        }

        public static int getAIClipCreateTimes() {
            return sp().getInt(key("aIClipCreateTimes"), 0);
        }

        public static int getAIClipProcessedCount() {
            return sp().getInt(key("aIClipProcessedCount"), 0);
        }

        public static int getAIClipUnprocessedVideoCount() {
            return sp().getInt(key("aIClipUnprocessedVideoCount"), 0);
        }

        /**
         * The water level is stored as an int under AIClipPref_clipMediaIdWaterLevel and reads 0
         * before setClipMediaIdWaterLevel is first called.
         */
        public static int getClipMediaIdWaterLevel() {
            return sp().getInt(key("clipMediaIdWaterLevel"), 0);
        }

        public static long getClipTotalDuration() {
            return sp().getLong(key("clipTotalDuration"), 0L);
        }

        /**
         * Stores the argument plus one, not the stored count plus one, so the caller passes the
         * value it read from getAIClipCreateTimes; for example, times 4 stores 5.
         */
        public static void incAIClipCreateTimes(int times) {
            edit().putInt(key("aIClipCreateTimes"), times + 1).apply();
        }

        /**
         * Stores the sum of its two arguments without reading the stored total; with totalTime
         * 1200 read from getClipTotalDuration and a run of 300, it writes 1500.
         */
        public static void incClipTotalDuration(long totalTime, long singleTime) {
            edit().putLong(key("clipTotalDuration"), totalTime + singleTime).apply();
        }

        /**
         * Removes progress, water level and both counts in one apply, so the next reads of these
         * four return 0. The create count, the total duration and the unprocessed video count are
         * kept.
         */
        public static void resetAIClipAnalyse() {
            edit().remove(key("aIClipAnalyseProgress")).remove(key("clipMediaIdWaterLevel")).remove(key("aIClipAllCount")).remove(key("aIClipProcessedCount")).apply();
        }

        public static void setAIClipAnalyseProgress(int value) {
            edit().putInt(key("aIClipAnalyseProgress"), value).apply();
        }

        /**
         * Both counts go through one editor and one apply, so a reader never sees a new total next
         * to an old processed count.
         */
        public static void setAIClipCount(int all, int processed) {
            edit().putInt(key("aIClipAllCount"), all).putInt(key("aIClipProcessedCount"), processed).apply();
        }

        public static void setAIClipUnprocessedVideoCount(int value) {
            edit().putInt(key("aIClipUnprocessedVideoCount"), value).apply();
        }

        public static void setClipMediaIdWaterLevel(int value) {
            edit().putInt(key("clipMediaIdWaterLevel"), value).apply();
        }

    }

    /**
     * Per-album values append the album id to the key name; for example, album 42's detail sort is
     * stored under Album_albumDetailSort_42.
     */
    public static class Album {
        private static final String PREFIX = "Album_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The caller supplies the value that is returned when this album has no stored sort.
         */
        public static int getAlbumDetailSort(long albumId, int def) {
            return sp().getInt(key("albumDetailSort_" + albumId), def);
        }

        public static boolean getAlbumSystemAlbumResort() {
            return sp().getBoolean(key("albumSystemAlbumResort"), false);
        }

        /**
         * Returns null when putTempAlbumInfos has never stored a value.
         */
        public static String getTempAlbumInfos() {
            return sp().getString(key("tempAlbumInfos"), null);
        }

        /**
         * Returns null until setVirtualAlbumSortPosition has stored a position for this album id.
         */
        public static String getVirtualAlbumSortPosition(long albumId) {
            return sp().getString(key("virtualAlbumSortPosition_" + albumId), null);
        }

        public static void setVirtualAlbumSortPosition(long albumId, String sortInfo) {
            edit().putString(key("virtualAlbumSortPosition_" + albumId), sortInfo).apply();
        }

        /** The sort info kept for a fixed album of the album pages (such as "other albums"); null before any. */
        public static String getFixedAlbumSortInfo(long albumId) {
            return sp().getString(key("fixedAlbumSortInfo_" + albumId), null);
        }

        /**
         * Screenshots show by default; the switch reads false only after
         * setIsShowScreenshot(false).
         */
        public static boolean isShowScreenshot() {
            return sp().getBoolean(key("showScreenshot"), true);
        }

        public static void putTempAlbumInfos(String value) {
            edit().putString(key("tempAlbumInfos"), value).apply();
        }

        /**
         * Removes this album's detail sort and its virtual sort position in one apply; the key
         * read by getFixedAlbumSortInfo is left alone.
         */
        public static void removeUserCreateAlbumSort(long albumId) {
            edit().remove(key("albumDetailSort_" + albumId)).remove(key("virtualAlbumSortPosition_" + albumId)).apply();
        }

        /** The sort settings of each of these (deleted) albums go, in one write. */
        public static void removeUserCreateAlbumSort(java.util.List<Long> albumIds) {
            // One editor collects the removals for every id, and the single apply below writes
            // them together; an empty list applies an editor with no changes.
            android.content.SharedPreferences.Editor editor = edit();
            for (Long albumId : albumIds) {
                editor.remove(key("albumDetailSort_" + albumId)).remove(key("virtualAlbumSortPosition_" + albumId));
            }
            editor.apply();
        }

        /**
         * The last selected album id is stored as a long.
         */
        public static void setAddToAlbumPageLastSelectedAlbumId(long value) {
            edit().putLong(key("addToAlbumPageLastSelectedAlbumId"), value).apply();
        }

        public static void setAlbumSystemAlbumResort(boolean value) {
            edit().putBoolean(key("albumSystemAlbumResort"), value).apply();
        }

        public static void setIsShowScreenshot(boolean value) {
            edit().putBoolean(key("showScreenshot"), value).apply();
        }

    }

    /**
     * Keys start with Assistant_. The creativity, story and today-of-year switches read true when
     * never stored; the other flags read false.
     */
    public static class Assistant {
        private static final String PREFIX = "Assistant_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Copies the stored string set into a new list, so the caller can change the list without
         * touching the set held by the preferences. The list's order follows the set's iteration
         * order, not the order in which the strings were saved, and an absent key gives an empty
         * list.
         */
        public static List<String> getAssistantHeatmapCalculated() {
            return new ArrayList<>(sp().getStringSet(key("assistantHeatmapCalculated"), new HashSet<>()));
        }

        /**
         * The last trigger time reads 0L before setLastTriggerTime has run.
         */
        public static long getLastTriggerTime() {
            return sp().getLong(key("lastTriggerTime"), 0L);
        }

        public static boolean hasTriggeredNewScenario() {
            return sp().getBoolean(key("triggeredNewScenario"), false);
        }

        /**
         * Keeps one flag per algorithm id; for example, id 7 uses
         * Assistant_algorithmForceRefreshDone_7, which reads false when unset.
         */
        public static boolean isAlgorithmForceRefreshDone(int algorithmId) {
            return sp().getBoolean(key("algorithmForceRefreshDone_" + algorithmId), false);
        }

        public static boolean isCreativityFunctionOn() {
            return sp().getBoolean(key("creativityFunctionOn"), true);
        }

        public static boolean isStoryFunctionOn() {
            return sp().getBoolean(key("storyFunctionOn"), true);
        }

        public static boolean isTodayOfYearFunctionOn() {
            return sp().getBoolean(key("todayOfYearFunctionOn"), true);
        }

        /**
         * A null list becomes a null set, which removes the key, so the next read returns an empty
         * list. Otherwise the strings go into a HashSet, and duplicates are stored once.
         */
        public static void setAssistantHeatmapCalculated(List<String> value) {
            edit().putStringSet(key("assistantHeatmapCalculated"), value == null ? null : new HashSet<>(value)).apply();
        }

        public static void setLastTriggerTime(long value) {
            edit().putLong(key("lastTriggerTime"), value).apply();
        }

        public static void setTriggeredNewScenario(boolean value) {
            edit().putBoolean(key("triggeredNewScenario"), value).apply();
        }

    }

    public static class Baby {
        private static final String PREFIX = "Baby_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Removes the key Baby_babyAlbumShortcut_ plus the album id, so a later read finds no
         * value for that album.
         */
        public static void removeBabyAlbumShortcut(String albumId) {
            edit().remove(key("babyAlbumShortcut_" + albumId)).apply();
        }

    }

    public static class BabyLock {
        private static final String PREFIX = "BabyLock_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Builds one part of a key from whose album it is: id 12 gives owner_12, or other_12 when
         * isOther is true.
         */
        public static String createPathSuffix(long id, boolean isOther) {
            return (isOther ? "other_" : "owner_") + id;
        }

        /**
         * Keeps one flag for each path string, under BabyLock_babyAlbumForLockWallpaper_ followed
         * by the path.
         */
        public static void setBabyAlbumForLockWallpaper(String path, boolean value) {
            edit().putBoolean(key("babyAlbumForLockWallpaper_" + path), value).apply();
        }

    }

    /**
     * Uses the same CTA_ prefix and canConnectNetwork key as BaseGalleryPreferences.CTA, so both
     * classes read and write one stored value, which is false until set.
     */
    public static class CTA {
        private static final String PREFIX = "CTA_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean canConnectNetwork() {
            return sp().getBoolean(key("canConnectNetwork"), false);
        }

        public static void setCanConnectNetwork(boolean value) {
            edit().putBoolean(key("canConnectNetwork"), value).apply();
        }

    }

    /**
     * Keys start with CardLicense_. The flags read false and the hint flag reads 0 until they are
     * written.
     */
    public static class CardLicense {
        private static final String PREFIX = "CardLicense_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean getCardLicenseAlbumOpenToast() {
            return sp().getBoolean(key("cardLicenseAlbumOpenToast"), false);
        }

        public static boolean getDeleteBankCardAndIdCardState() {
            return sp().getBoolean(key("deleteBankCardAndIdCardState"), false);
        }

        public static boolean getMyCardLicenseEnableState() {
            return sp().getBoolean(key("myCardLicenseEnableState"), false);
        }

        /**
         * Reads featuredCardLicenseHintFlag, the key that setFeaturedCardLicenseHintFlag writes,
         * and returns 0 when that key is unset.
         */
        public static int getShowCardLicenseHintFlag() {
            return sp().getInt(key("featuredCardLicenseHintFlag"), 0);
        }

        public static boolean needShowCardLicenseHint() {
            return sp().getBoolean(key("needShowCardLicenseHint"), false);
        }

        /**
         * The create and update time indexes are longs, each stored under its own key.
         */
        public static void setCardLicenseAlbumCreateTimeIndex(long value) {
            edit().putLong(key("cardLicenseAlbumCreateTimeIndex"), value).apply();
        }

        public static void setCardLicenseAlbumOpenToast(boolean value) {
            edit().putBoolean(key("cardLicenseAlbumOpenToast"), value).apply();
        }

        public static void setCardLicenseAlbumUpdateTimeIndex(long value) {
            edit().putLong(key("cardLicenseAlbumUpdateTimeIndex"), value).apply();
        }

        public static void setDeleteBankCardAndIdCardState(boolean value) {
            edit().putBoolean(key("deleteBankCardAndIdCardState"), value).apply();
        }

        public static void setFeaturedCardLicenseHintFlag(int value) {
            edit().putInt(key("featuredCardLicenseHintFlag"), value).apply();
        }

        public static void setMyCardLicenseEnableState(boolean value) {
            edit().putBoolean(key("myCardLicenseEnableState"), value).apply();
        }

    }

    /**
     * Tracks slim notifications: whether the result was ever notified, whether a notification was
     * clicked, and how many were shown.
     */
    public static class CloudGuide {
        private static final String PREFIX = "CloudGuide_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean getEverNotifySlimResult() {
            return sp().getBoolean(key("everNotifySlimResult"), false);
        }

        public static boolean getSlimNotificationClicked() {
            return sp().getBoolean(key("slimNotificationClicked"), false);
        }

        public static int getSlimNotificationTimes() {
            return sp().getInt(key("slimNotificationTimes"), 0);
        }

        /**
         * Reads the current count and writes it back plus one, starting from 0: the first call
         * stores 1 and the third stores 3. The read and the write are separate steps.
         */
        public static void increaseSlimNotificationTimes() {
            edit().putInt(key("slimNotificationTimes"), sp().getInt(key("slimNotificationTimes"), 0) + 1).apply();
        }

        /**
         * This setter and setSlimNotificationClicked take no argument and always store true.
         */
        public static void setEverNotifySlimResult() {
            edit().putBoolean(key("everNotifySlimResult"), true).apply();
        }

        public static void setSlimNotificationClicked() {
            edit().putBoolean(key("slimNotificationClicked"), true).apply();
        }

    }

    public static class DynamicFeaturePref {
        private static final String PREFIX = "DynamicFeaturePref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Removing the key, instead of writing 0, makes any later read return its default.
         */
        public static void resetDynamicFeatureSoMoveTime() {
            edit().remove(key("dynamicFeatureSoMoveTime")).apply();
        }

        public static void setDynamicFeatureInstall(boolean value) {
            edit().putBoolean(key("dynamicFeatureInstall"), value).apply();
        }

    }

    /**
     * Keys start with Face_. Sync tokens are kept separately for each account; the flags and times
     * default to false and 0L.
     */
    public static class Face {
        private static final String PREFIX = "Face_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean allOldPeopleSynced() {
            return sp().getBoolean(key("allOldPeopleSynced"), false);
        }

        /**
         * Account a uses Face_groupSyncToken_a. Null means no group token has been stored for that
         * account yet.
         */
        public static String getGroupSyncToken(String account) {
            return sp().getString(key("groupSyncToken_" + account), null);
        }

        /**
         * Reads resetFaceTimeWhenFeatureLoad, the key that setResetFaceTimeWhenFeatureLoad writes,
         * and returns 0L when unset.
         */
        public static long getLastResetStateTime() {
            return sp().getLong(key("resetFaceTimeWhenFeatureLoad"), 0L);
        }

        /**
         * Reads trackFaceClusterCountTime, the key written by setTrackFaceClusterCountTime.
         */
        public static long getLastTrackFaceClusterTime() {
            return sp().getLong(key("trackFaceClusterCountTime"), 0L);
        }

        public static boolean getOldPeopleSyncedFlag() {
            return sp().getBoolean(key("oldPeopleSyncedFlag"), false);
        }

        /**
         * Returns an empty string, not null, when no title has been stored.
         */
        public static String getPeopleAndPetTitle() {
            return sp().getString(key("peopleAndPetTitle"), "");
        }

        /**
         * The people-image token and the people token are kept per account in the same way, and
         * each reads null until its setter runs.
         */
        public static String getPeopleImageSyncToken(String account) {
            return sp().getString(key("peopleImageSyncToken_" + account), null);
        }

        public static String getPeopleSyncToken(String account) {
            return sp().getString(key("peopleSyncToken_" + account), null);
        }

        public static boolean hasNewPeopleSynced() {
            return sp().getBoolean(key("hasNewPeopleSynced"), false);
        }

        public static boolean hasOldPeople() {
            return sp().getBoolean(key("hasOldPeople"), false);
        }

        public static boolean isOldPeopleHasStopCalculated() {
            return sp().getBoolean(key("oldPeopleStopCalculateState"), false);
        }

        public static void setGroupSyncToken(String account, String value) {
            edit().putString(key("groupSyncToken_" + account), value).apply();
        }

        public static void setHasNewPeopleSynced(boolean value) {
            edit().putBoolean(key("hasNewPeopleSynced"), value).apply();
        }

        public static void setHasOldPeople(boolean value) {
            edit().putBoolean(key("hasOldPeople"), value).apply();
        }

        public static void setOldPeopleStopCalculateState(boolean value) {
            edit().putBoolean(key("oldPeopleStopCalculateState"), value).apply();
        }

        public static void setOldPeopleSyncedFlag(boolean value) {
            edit().putBoolean(key("oldPeopleSyncedFlag"), value).apply();
        }

        public static void setPeopleAndPetTitle(String value) {
            edit().putString(key("peopleAndPetTitle"), value).apply();
        }

        public static void setPeopleImageSyncToken(String account, String value) {
            edit().putString(key("peopleImageSyncToken_" + account), value).apply();
        }

        /**
         * The merged flag is stored as a boolean under Face_peopleMerged.
         */
        public static void setPeopleMerged(boolean value) {
            edit().putBoolean(key("peopleMerged"), value).apply();
        }

        public static void setPeopleSyncToken(String account, String value) {
            edit().putString(key("peopleSyncToken_" + account), value).apply();
        }

        public static void setResetFaceTimeWhenFeatureLoad(long value) {
            edit().putLong(key("resetFaceTimeWhenFeatureLoad"), value).apply();
        }

        public static void setTrackFaceClusterCountTime(long value) {
            edit().putLong(key("trackFaceClusterCountTime"), value).apply();
        }

    }

    public static class Favorites {
        private static final String PREFIX = "Favorites_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Returns null when putTempFavoritePaths has never stored paths.
         */
        public static String getTempFavoritePaths() {
            return sp().getString(key("tempFavoritePaths"), null);
        }

        public static void putTempFavoritePaths(String value) {
            edit().putString(key("tempFavoritePaths"), value).apply();
        }

    }

    /**
     * Holds the same kind of analysis bookkeeping as AIClipPref, under its own prefix, plus a flag
     * for whether the algorithm has run.
     */
    public static class GalleryFacePref {
        private static final String PREFIX = "GalleryFacePref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean getGalleryFaceAlgoExecuted() {
            return sp().getBoolean(key("galleryFaceAlgoExecuted"), false);
        }

        public static int getGalleryFaceAllCount() {
            return sp().getInt(key("galleryFaceAllCount"), 0);
        }

        public static int getGalleryFaceAnalyseProgress() {
            return sp().getInt(key("galleryFaceAnalyseProgress"), 0);
        }

        public static int getGalleryFaceCreateTimes() {
            return sp().getInt(key("galleryFaceCreateTimes"), 0);
        }

        /**
         * Reads galleryFaceMediaIdWaterLevel, the key that setGalleryFaceMediaIdWaterLevel writes.
         */
        public static int getGalleryFaceMediaWaterLevel() {
            return sp().getInt(key("galleryFaceMediaIdWaterLevel"), 0);
        }

        public static int getGalleryFaceProcessedCount() {
            return sp().getInt(key("galleryFaceProcessedCount"), 0);
        }

        public static long getGalleryFaceTotalDuration() {
            return sp().getLong(key("galleryFaceTotalDuration"), 0L);
        }

        /**
         * Writes times + 1, so the caller passes the count it just read; on a first run, 0 stores
         * 1.
         */
        public static void incGalleryFaceCreateTimes(int times) {
            edit().putInt(key("galleryFaceCreateTimes"), times + 1).apply();
        }

        /**
         * Writes totalTime + singleTime without reading the stored total, so the caller passes the
         * total in, for example from getGalleryFaceTotalDuration.
         */
        public static void incGalleryFaceTotalDuration(long totalTime, long singleTime) {
            edit().putLong(key("galleryFaceTotalDuration"), totalTime + singleTime).apply();
        }

        public static void setGalleryFaceAlgoExecuted(boolean value) {
            edit().putBoolean(key("galleryFaceAlgoExecuted"), value).apply();
        }

        public static void setGalleryFaceAnalyseProgress(int value) {
            edit().putInt(key("galleryFaceAnalyseProgress"), value).apply();
        }

        /**
         * The total and processed counts share one editor and one apply.
         */
        public static void setGalleryFaceCount(int all, int processed) {
            edit().putInt(key("galleryFaceAllCount"), all).putInt(key("galleryFaceProcessedCount"), processed).apply();
        }

        public static void setGalleryFaceMediaIdWaterLevel(int value) {
            edit().putInt(key("galleryFaceMediaIdWaterLevel"), value).apply();
        }

    }

    /**
     * Uses the same analysis bookkeeping shape under GalleryScenePref_, with every value read as 0
     * until written.
     */
    public static class GalleryScenePref {
        private static final String PREFIX = "GalleryScenePref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static int getGallerySceneAllCount() {
            return sp().getInt(key("gallerySceneAllCount"), 0);
        }

        public static int getGallerySceneAnalyseProgress() {
            return sp().getInt(key("gallerySceneAnalyseProgress"), 0);
        }

        public static int getGallerySceneCreateTimes() {
            return sp().getInt(key("gallerySceneCreateTimes"), 0);
        }

        /**
         * Reads gallerySceneMediaIdWaterLevel, the key that setGallerySceneMediaIdWaterLevel
         * writes.
         */
        public static int getGallerySceneMediaWaterLevel() {
            return sp().getInt(key("gallerySceneMediaIdWaterLevel"), 0);
        }

        public static int getGallerySceneProcessedCount() {
            return sp().getInt(key("gallerySceneProcessedCount"), 0);
        }

        public static long getGallerySceneTotalDuration() {
            return sp().getLong(key("gallerySceneTotalDuration"), 0L);
        }

        /**
         * Stores the argument plus one; the stored count is not read here.
         */
        public static void incGallerySceneCreateTimes(int times) {
            edit().putInt(key("gallerySceneCreateTimes"), times + 1).apply();
        }

        /**
         * Stores the sum of the caller's total and one run's duration; for example, 500 plus 120
         * writes 620.
         */
        public static void incGallerySceneTotalDuration(long totalTime, long singleTime) {
            edit().putLong(key("gallerySceneTotalDuration"), totalTime + singleTime).apply();
        }

        public static void setGallerySceneAnalyseProgress(int value) {
            edit().putInt(key("gallerySceneAnalyseProgress"), value).apply();
        }

        /**
         * Writes both counts with a single apply.
         */
        public static void setGallerySceneCount(int all, int processed) {
            edit().putInt(key("gallerySceneAllCount"), all).putInt(key("gallerySceneProcessedCount"), processed).apply();
        }

        public static void setGallerySceneMediaIdWaterLevel(int value) {
            edit().putInt(key("gallerySceneMediaIdWaterLevel"), value).apply();
        }

    }

    public static class GlobalBackUp {
        private static final String PREFIX = "GlobalBackUp_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Returns null while no display type has been stored.
         */
        public static String getBackupDisplayType() {
            return sp().getString(key("backupDisplayType"), null);
        }

        public static void setBackupDisplayType(String value) {
            edit().putString(key("backupDisplayType"), value).apply();
        }

    }

    public static class Guide {
        private static final String PREFIX = "Guide_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Uses contains, so it tells whether any value was ever stored. shouldShowCollectionGuide
         * alone cannot tell this, since it returns true both when unset and when set true.
         */
        public static boolean isEverSetShouldShowCollectionGuide() {
            return sp().contains(key("shouldShowCollectionGuide"));
        }

        public static void setShouldShowCollectionGuide(boolean value) {
            edit().putBoolean(key("shouldShowCollectionGuide"), value).apply();
        }

        public static boolean shouldShowCollectionGuide() {
            return sp().getBoolean(key("shouldShowCollectionGuide"), true);
        }

    }

    public static class HDRPref {
        private static final String PREFIX = "HDRPref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Both HDR flags read false until their setters store true.
         */
        public static boolean isHDRShowSwitchOpen() {
            return sp().getBoolean(key("hDRShowSwitchOpen"), false);
        }

        public static boolean isXDRSwitchStatusReset() {
            return sp().getBoolean(key("xDRSwitchStatusReset"), false);
        }

        public static void setHDRShowSwitchOpen(boolean value) {
            edit().putBoolean(key("hDRShowSwitchOpen"), value).apply();
        }

        public static void setXDRSwitchStatusReset(boolean value) {
            edit().putBoolean(key("xDRSwitchStatusReset"), value).apply();
        }

    }

    public static class HiddenAlbum {
        private static final String PREFIX = "HiddenAlbum_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The hidden-album switch is written here; its key is HiddenAlbum_showHiddenAlbum.
         */
        public static void setShowHiddenAlbum(boolean value) {
            edit().putBoolean(key("showHiddenAlbum"), value).apply();
        }

    }

    public static class HomePage {
        private static final String PREFIX = "HomePage_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Reads customOrder, a key separate from customOrderList, which is the key that
         * setCustomOrderList writes. Both read null when unset.
         */
        public static String getCustomOrder() {
            return sp().getString(key("customOrder"), null);
        }

        public static String getCustomOrderList() {
            return sp().getString(key("customOrderList"), null);
        }

        /**
         * 0 latest additions first, 1 latest shots first (the timeline's order until the user picks another).
         */
        public static int getHomePageSortType() {
            return sp().getInt(key("homePageSortType"), 1);
        }

        /**
         * The view way reads 0 until setHomePageViewWay stores another value.
         */
        public static int getHomePageViewWay() {
            return sp().getInt(key("homePageViewWay"), 0);
        }

        /**
         * Only some photos are shown until setHomePageShowAllPhotos(true) is called.
         */
        public static boolean isHomePageShowAllPhotos() {
            return sp().getBoolean(key("homePageShowAllPhotos"), false);
        }

        public static void setCustomOrderList(String value) {
            edit().putString(key("customOrderList"), value).apply();
        }

        public static void setHomePageSortType(int sortType) {
            edit().putInt(key("homePageSortType"), sortType).apply();
        }

        public static void setHomePageViewWay(int viewWay) {
            edit().putInt(key("homePageViewWay"), viewWay).apply();
        }

        public static void setHomePageShowAllPhotos(boolean showAll) {
            edit().putBoolean(key("homePageShowAllPhotos"), showAll).apply();
        }

    }

    public static class ImageFeaturePref {
        private static final String PREFIX = "ImageFeaturePref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The start id reads 0 until setImageFeatureStartId stores one.
         */
        public static int getImageFeatureStartId() {
            return sp().getInt(key("imageFeatureStartId"), 0);
        }

        public static void setImageFeatureStartId(int value) {
            edit().putInt(key("imageFeatureStartId"), value).apply();
        }

    }

    public static class IncompatibleMedia {
        private static final String PREFIX = "IncompatibleMedia_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Both auto-convert switches read false when they were never stored.
         */
        public static boolean isDolbyAutoConvert() {
            return sp().getBoolean(key("dolbyAutoConvert"), false);
        }

        public static boolean isHeifAutoConvert() {
            return sp().getBoolean(key("heifAutoConvert"), false);
        }

    }

    public static class LocalMode {
        private static final String PREFIX = "LocalMode_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Reads false unless the local-only mode was stored as true.
         */
        public static boolean isOnlyShowLocalPhoto() {
            return sp().getBoolean(key("onlyShowLocalPhoto"), false);
        }

    }

    public static class LocationMapGeoPref {
        private static final String PREFIX = "LocationMapGeoPref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The authorization flags read false until written.
         */
        public static boolean isLocationGeoAuthorized() {
            return sp().getBoolean(key("locationGeoAuthorized"), false);
        }

        public static boolean isLocationGeoAuthorizedDisagreeIgnore() {
            return sp().getBoolean(key("locationGeoAuthorizedDisagreeIgnore"), false);
        }

        public static boolean isLocationGeoForceRefreshed() {
            return sp().getBoolean(key("locationGeoForceRefreshed"), false);
        }

        /**
         * Takes no argument and stores true.
         */
        public static void setLocationGeoForceRefreshed() {
            edit().putBoolean(key("locationGeoForceRefreshed"), true).apply();
        }

    }

    public static class MediaScanner {
        private static final String PREFIX = "MediaScanner_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The image and video generations and scan times are separate longs, each 0L before its
         * setter runs.
         */
        public static long getLastImagesGeneration() {
            return sp().getLong(key("lastImagesGeneration"), 0L);
        }

        public static long getLastImagesScanTime() {
            return sp().getLong(key("lastImagesScanTime"), 0L);
        }

        public static long getLastVideosGeneration() {
            return sp().getLong(key("lastVideosGeneration"), 0L);
        }

        public static long getLastVideosScanTime() {
            return sp().getLong(key("lastVideosScanTime"), 0L);
        }

        /**
         * Zeroes both scan times only while firstInstallGallery is unset or true. After
         * setIsFirstInstallGallery(false), calling this changes nothing.
         */
        public static void resetScannerTimeIfNeed() {
            if (sp().getBoolean(key("firstInstallGallery"), true)) {
                edit().putLong(key("lastImagesScanTime"), 0L).putLong(key("lastVideosScanTime"), 0L).apply();
            }
        }

        /**
         * Reads true until setIsFirstInstallGallery(false) is called.
         */
        public static boolean isFirstInstallGallery() {
            return sp().getBoolean(key("firstInstallGallery"), true);
        }

        public static void setIsFirstInstallGallery(boolean value) {
            edit().putBoolean(key("firstInstallGallery"), value).apply();
        }

        public static void setIsScannerSecItemFinished(boolean value) {
            edit().putBoolean(key("scannerSecItemFinished"), value).apply();
        }

        public static void setLastImagesGeneration(long value) {
            edit().putLong(key("lastImagesGeneration"), value).apply();
        }

        public static void setLastImagesScanTime(long value) {
            edit().putLong(key("lastImagesScanTime"), value).apply();
        }

        public static void setLastVideosGeneration(long value) {
            edit().putLong(key("lastVideosGeneration"), value).apply();
        }

        public static void setLastVideosScanTime(long value) {
            edit().putLong(key("lastVideosScanTime"), value).apply();
        }

    }

    public static class MiCloud {
        private static final String PREFIX = "MiCloud_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Returns null until setCloudConfig has stored a config string.
         */
        public static String getCloudConfig() {
            return sp().getString(key("cloudConfig"), null);
        }

        /**
         * The tip count reads 0 before it is set; setCloudSpaceAlmostFullTipLastPopped stores the
         * time as a separate long.
         */
        public static int getCloudSpaceAlmostFullTipCounts() {
            return sp().getInt(key("cloudSpaceAlmostFullTipCounts"), 0);
        }

        /**
         * True only when a value was stored for this account and that value is false. If nothing
         * was set, both this and isPrivacyPolicyAgreed return false. If false was set, this
         * returns true. If true was set, it returns false.
         */
        public static boolean isPrivacyPolicyRejected(String account) {
            return sp().contains(key("privacyPolicyAgreed_" + account)) && !sp().getBoolean(key("privacyPolicyAgreed_" + account), false);
        }

        public static void setCloudConfig(String value) {
            edit().putString(key("cloudConfig"), value).apply();
        }

        public static void setCloudSpaceAlmostFullTipCounts(int value) {
            edit().putInt(key("cloudSpaceAlmostFullTipCounts"), value).apply();
        }

        public static void setCloudSpaceAlmostFullTipLastPopped(long value) {
            edit().putLong(key("cloudSpaceAlmostFullTipLastPopped"), value).apply();
        }

        /**
         * Keeps one flag per account, under MiCloud_privacyPolicyAgreed_ followed by the account
         * string.
         */
        public static void setPrivacyPolicyAgreed(String account, boolean value) {
            edit().putBoolean(key("privacyPolicyAgreed_" + account), value).apply();
        }

        public static boolean isPrivacyPolicyAgreed(String account) {
            return sp().getBoolean(key("privacyPolicyAgreed_" + account), false);
        }

    }

    /**
     * Holds OCR analysis bookkeeping in the same shape as the other analysis groups, under
     * OCRPref_.
     */
    public static class OCRPref {
        private static final String PREFIX = "OCRPref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static int getOCRAllCount() {
            return sp().getInt(key("oCRAllCount"), 0);
        }

        public static int getOCRAnalyseCreateTimes() {
            return sp().getInt(key("oCRAnalyseCreateTimes"), 0);
        }

        public static int getOCRAnalyseProgress() {
            return sp().getInt(key("oCRAnalyseProgress"), 0);
        }

        public static int getOCRMediaIdWaterLevel() {
            return sp().getInt(key("oCRMediaIdWaterLevel"), 0);
        }

        public static int getOCRProcessedCount() {
            return sp().getInt(key("oCRProcessedCount"), 0);
        }

        public static long getOCRTotalDuration() {
            return sp().getLong(key("oCRTotalDuration"), 0L);
        }

        /**
         * Stores times + 1; pass in the value just read from getOCRAnalyseCreateTimes.
         */
        public static void incOCRAnalyseCreateTimes(int times) {
            edit().putInt(key("oCRAnalyseCreateTimes"), times + 1).apply();
        }

        /**
         * Stores totalTime + singleTime; for example, 2000 and 450 give 2450.
         */
        public static void incOCRTotalDuration(long totalTime, long singleTime) {
            edit().putLong(key("oCRTotalDuration"), totalTime + singleTime).apply();
        }

        public static void setOCRAnalyseProgress(int value) {
            edit().putInt(key("oCRAnalyseProgress"), value).apply();
        }

        /**
         * The total and processed counts go in one apply.
         */
        public static void setOCRCount(int all, int processed) {
            edit().putInt(key("oCRAllCount"), all).putInt(key("oCRProcessedCount"), processed).apply();
        }

        public static void setOCRMediaIdWaterLevel(int value) {
            edit().putInt(key("oCRMediaIdWaterLevel"), value).apply();
        }

        /**
         * Takes no argument and stores true under OCRPref_ocrTaskFinished.
         */
        public static void setOcrTaskFinished() {
            edit().putBoolean(key("ocrTaskFinished"), true).apply();
        }

    }

    public static class PhotoEditor {
        private static final String PREFIX = "PhotoEditor_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Stored as a float, which reads 0f until setDoodleColorLocation runs.
         */
        public static float getDoodleColorLocation() {
            return sp().getFloat(key("doodleColorLocation"), 0f);
        }

        public static void setDoodleColorLocation(float value) {
            edit().putFloat(key("doodleColorLocation"), value).apply();
        }

    }

    /**
     * Keys start with PinnedSync_. The need-create flag defaults to true, the push flag to false,
     * the tag to the string "0" and the time to 0L.
     */
    public static class PinnedSync {
        private static final String PREFIX = "PinnedSync_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean getPinnedCanPushTag() {
            return sp().getBoolean(key("pinnedCanPushTag"), false);
        }

        /**
         * Reads true until setPinnedSyncNeedCreate(false) is called.
         */
        public static boolean getPinnedSyncNeedCreate() {
            return sp().getBoolean(key("pinnedSyncNeedCreate"), true);
        }

        /**
         * Returns "0" as a string, not null, when no tag has been stored.
         */
        public static String getPinnedSyncTag() {
            return sp().getString(key("pinnedSyncTag"), "0");
        }

        public static long getPinnedSyncTime() {
            return sp().getLong(key("pinnedSyncTime"), 0L);
        }

        public static void setPinnedCanPushTag(boolean value) {
            edit().putBoolean(key("pinnedCanPushTag"), value).apply();
        }

        /**
         * The id is stored as a string under PinnedSync_pinnedSyncId.
         */
        public static void setPinnedSyncId(String value) {
            edit().putString(key("pinnedSyncId"), value).apply();
        }

        public static void setPinnedSyncNeedCreate(boolean value) {
            edit().putBoolean(key("pinnedSyncNeedCreate"), value).apply();
        }

        public static void setPinnedSyncTag(String value) {
            edit().putString(key("pinnedSyncTag"), value).apply();
        }

        public static void setPinnedSyncTime(long value) {
            edit().putLong(key("pinnedSyncTime"), value).apply();
        }

    }

    public static class Sdcard {
        private static final String PREFIX = "Sdcard_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Removes every stored key that starts with Sdcard_, whatever its name, by scanning all
         * keys in the file. The removals go to the editor, not to the map from getAll, and take
         * effect together on apply.
         */
        public static void reset() {
            SharedPreferences.Editor e = edit();
            for (String k : sp().getAll().keySet()) {
                if (k.startsWith(PREFIX)) {
                    e.remove(k);
                }
            }
            e.apply();
        }

    }

    public static class Search {
        private static final String PREFIX = "Search_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The expire time and the last request time are stored as longs.
         */
        public static void setExpireTime(long value) {
            edit().putLong(key("expireTime"), value).apply();
        }

        public static void setIsCloudSearchEnable(boolean value) {
            edit().putBoolean(key("cloudSearchEnable"), value).apply();
        }

        public static void setLastRequestTime(long value) {
            edit().putLong(key("lastRequestTime"), value).apply();
        }

        /**
         * Cloud search reads false unless it was stored true.
         */
        public static boolean isCloudSearchEnable() {
            return sp().getBoolean(key("cloudSearchEnable"), false);
        }

    }

    public static class SecretOpPres {
        private static final String PREFIX = "SecretOpPres_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean getSecretCorrectLoc() {
            return sp().getBoolean(key("secretCorrectLoc"), false);
        }

        /**
         * Takes no argument and stores true, so the flag reads true from then on unless it is
         * written elsewhere.
         */
        public static void setSecretCorrectLoc() {
            edit().putBoolean(key("secretCorrectLoc"), true).apply();
        }

    }

    public static class ShareAlbum {
        private static final String PREFIX = "ShareAlbum_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Reads false until agreement is stored.
         */
        public static boolean isShareAlbumPrivacyPolicyAgreed() {
            return sp().getBoolean(key("shareAlbumPrivacyPolicyAgreed"), false);
        }

        public static void setIsShareAlbumPrivacyPolicyAgreed(boolean value) {
            edit().putBoolean(key("shareAlbumPrivacyPolicyAgreed"), value).apply();
        }

    }

    public static class ShowTimeControl {
        private static final String PREFIX = "ShowTimeControl_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Uses one key per type; for example, type x uses ShowTimeControl_showTimeCount_x. The int
         * is boxed, so the result is never null, and it is 0 when unset.
         */
        public static Integer getShowTimeCount(String type) {
            return sp().getInt(key("showTimeCount_" + type), 0);
        }

        /**
         * The timestamp is boxed from a long and is 0L when this type has none.
         */
        public static Long getShowTimeTimestamp(String type) {
            return sp().getLong(key("showTimeTimestamp_" + type), 0L);
        }

        public static void setShowTimeCount(String type, int value) {
            edit().putInt(key("showTimeCount_" + type), value).apply();
        }

        public static void setShowTimeTimestamp(String type, long value) {
            edit().putLong(key("showTimeTimestamp_" + type), value).apply();
        }

    }

    public static class SlideShow {
        private static final String PREFIX = "SlideShow_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The interval is stored as an int under SlideShow_slideShowInterval.
         */
        public static void setSlideShowInterval(int value) {
            edit().putInt(key("slideShowInterval"), value).apply();
        }

    }

    public static class SoundSearchPref {
        private static final String PREFIX = "SoundSearchPref_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Reads 0 until setAloginVersion stores a value.
         */
        public static int getAloginVersion() {
            return sp().getInt(key("aloginVersion"), 0);
        }

        public static void setAloginVersion(int value) {
            edit().putInt(key("aloginVersion"), value).apply();
        }

        /**
         * The update time reads 0L and supportSed reads false until their setters run.
         */
        public static long getSedSupportUpdateTime() {
            return sp().getLong(key("sedSupportUpdateTime"), 0L);
        }

        public static boolean isSupportSed() {
            return sp().getBoolean(key("supportSed"), false);
        }

        public static void setIsSupportSed(boolean value) {
            edit().putBoolean(key("supportSed"), value).apply();
        }

        public static void setSedSupportUpdateTime(long value) {
            edit().putLong(key("sedSupportUpdateTime"), value).apply();
        }

        /**
         * Both counts are written with one apply, under soundSearchAllCount and
         * soundSearchProcessedCount.
         */
        public static void setSoundSearchCount(int all, int processed) {
            edit().putInt(key("soundSearchAllCount"), all).putInt(key("soundSearchProcessedCount"), processed).apply();
        }

    }

    public static class SwitchViewGuide {
        private static final String PREFIX = "SwitchViewGuide_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Uses contains on the configured key, so even a stored false counts as configured.
         */
        public static boolean isEverConfigured() {
            return sp().contains(key("configured"));
        }

        /**
         * Reads false until setSwitchViewGuideShow stores true.
         */
        public static boolean isSwitchViewGuideShowed() {
            return sp().getBoolean(key("switchViewGuideShow"), false);
        }

        public static void setConfigured(boolean value) {
            edit().putBoolean(key("configured"), value).apply();
        }

        public static void setSwitchViewGuideShow(boolean value) {
            edit().putBoolean(key("switchViewGuideShow"), value).apply();
        }

    }

    public static class Sync {
        private static final String PREFIX = "Sync_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The plugged flag reads false, while powerCanSync and slimTextLinkShouldShow read true
         * when unset.
         */
        public static boolean getIsPlugged() {
            return sp().getBoolean(key("plugged"), false);
        }

        public static boolean getPowerCanSync() {
            return sp().getBoolean(key("powerCanSync"), true);
        }

        public static boolean getSlimAfterBackuped() {
            return sp().getBoolean(key("slimAfterBackuped"), false);
        }

        public static void setSlimAfterBackuped(boolean value) {
            edit().putBoolean(key("slimAfterBackuped"), value).apply();
        }

        public static boolean getSlimTextLinkShouldShow() {
            return sp().getBoolean(key("slimTextLinkShouldShow"), true);
        }

        /**
         * The slimmable size reads 0L before it is stored.
         */
        public static long getSlimableSize() {
            return sp().getLong(key("slimableSize"), 0L);
        }

        public static boolean isAutoDownload() {
            return sp().getBoolean(key("autoDownload"), false);
        }

        public static boolean isEverDownloadedThumbnailBackground() {
            return sp().getBoolean(key("everDownloadedThumbnailBackground"), false);
        }

        /**
         * Turns slimAfterBackuped off only when backupOnlyInWifi is stored as false. An unset key
         * reads true, so the slim switch stays as it is.
         */
        public static void resetSlimSwitchIfNeeded() {
            if (!sp().getBoolean(key("backupOnlyInWifi"), true)) {
                edit().putBoolean(key("slimAfterBackuped"), false).apply();
            }
        }

        public static void setAutoDownload(boolean value) {
            edit().putBoolean(key("autoDownload"), value).apply();
        }

        public static void setBackupOnlyInWifi(boolean value) {
            edit().putBoolean(key("backupOnlyInWifi"), value).apply();
        }

        /**
         * Stores the enum constant's name(), so value must not be null.
         */
        public static void setDownloadType(com.miui.gallery.sdk.download.DownloadType value) {
            edit().putString(key("downloadType"), value.name()).apply();
        }

        /**
         * Takes no argument and stores true.
         */
        public static void setEverDownloadedThumbnailBackground() {
            edit().putBoolean(key("everDownloadedThumbnailBackground"), true).apply();
        }

        public static void setNeedCleanMicroThumb(boolean value) {
            edit().putBoolean(key("needCleanMicroThumb"), value).apply();
        }

        public static void setNeedShowAutoDownloadDialog(boolean value) {
            edit().putBoolean(key("needShowAutoDownloadDialog"), value).apply();
        }

        public static void setPowerCanSync(boolean value) {
            edit().putBoolean(key("powerCanSync"), value).apply();
        }

        public static void setIsPlugged(boolean value) {
            edit().putBoolean(key("plugged"), value).apply();
        }

        public static void setSlimTextLinkShouldShow(boolean value) {
            edit().putBoolean(key("slimTextLinkShouldShow"), value).apply();
        }

        /**
         * The timestamp is stored as a long under Sync_slimTextLinkShowedTimestamp.
         */
        public static void setSlimTextLinkShowedTimestamp(long value) {
            edit().putLong(key("slimTextLinkShowedTimestamp"), value).apply();
        }

    }

    public static class TopBarCloudSpaceNotice {
        private static final String PREFIX = "TopBarCloudSpaceNotice_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Reads 0L until a show time has been stored.
         */
        public static long getCloudSpaceLowShowTime() {
            return sp().getLong(key("cloudSpaceLowShowTime"), 0L);
        }

    }

    public static class Trash {
        private static final String PREFIX = "Trash_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean getGlobalMigrateCloudDone() {
            return sp().getBoolean(key("globalMigrateCloudDone"), false);
        }

        /**
         * The result is boxed from a primitive, so it is never null and is false when unset.
         */
        public static Boolean getIsSizeHigh() {
            return sp().getBoolean(key("sizeHigh"), false);
        }

        public static void setGlobalMigrateCloudDone(boolean value) {
            edit().putBoolean(key("globalMigrateCloudDone"), value).apply();
        }

        public static void setIsSizeHigh(boolean value) {
            edit().putBoolean(key("sizeHigh"), value).apply();
        }

    }

    public static class TripTimeLine {
        private static final String PREFIX = "TripTimeLine_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The local stamp reads 0L before setTripTimeLineStampLocal runs.
         */
        public static long getTripTimeLineStampLocal() {
            return sp().getLong(key("tripTimeLineStampLocal"), 0L);
        }

        public static void setTripTimeLineStampLocal(long value) {
            edit().putLong(key("tripTimeLineStampLocal"), value).apply();
        }

    }

    public static class UUID {
        private static final String PREFIX = "UUID_";

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * The first call finds no stored id, creates a random UUID string and stores it; later
         * calls return that same string.
         */
        public static String get() {
            String id = sp().getString(key("uuid"), null);
            if (id == null) {
                id = java.util.UUID.randomUUID().toString();
                // apply puts the new id in memory at once, so a call right after this returns it
                // even before the disk write finishes.
                edit().putString(key("uuid"), id).apply();
            }
            return id;
        }

    }

    public static class Widget {
        private static final String PREFIX = "Widget_";

        /** Segment recommendations offered before the widget stops offering more. */
        public static final int RECOMMEND_SEGMENT_LIMIT = 3;

        private static String key(String name) {
            return PREFIX + name;
        }

        /**
         * Reads the count and writes it back plus one in two separate steps; it starts from 0 when
         * unset.
         */
        public static void addRecommendSegmentCount() {
            edit().putInt(key("recommendSegmentCount"), sp().getInt(key("recommendSegmentCount"), 0) + 1).apply();
        }

        /**
         * True once the count reaches the limit; after three addRecommendSegmentCount calls the
         * count is 3, and 3 >= 3 gives true.
         */
        public static boolean isSegmentLimit() {
            return sp().getInt(key("recommendSegmentCount"), 0) >= RECOMMEND_SEGMENT_LIMIT;
        }

    }

}

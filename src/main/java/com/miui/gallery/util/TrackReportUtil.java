/*
 * Builds key-value maps of analytics fields and sends them through TrackController as view, click,
 * status or stats events. Most methods fill a fresh HashMap with a fixed tip id plus the caller's
 * values and send it straight away. A few work out fields first, such as an album status label
 * from a photo count, per-kind totals over pinned collections, or a content type from media item
 * flags. Face and pet cluster counts are queried from PeopleDBUtils and reported one after the
 * other. getPhotoPageParams only builds and returns a map without sending it.
 */
package com.miui.gallery.util;

import android.text.TextUtils;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.pinned.PinnedUtils;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackReportUtil {

    /**
     * Any count of 0 or below, including a negative one, gives the empty-album label.
     */
    public static String getAlbumStatus(int photoNum) {
        if (photoNum > 0) {
            return "正常";
        }
        return "空白";
    }

    /**
     * execute People set relation finish
     * @param albumName
     * @param albumKey
     */
    public static void trackAfterSetPeopleRelation(String albumName, String albumKey) {
        // Only album_name is defaulted: a null or empty name is sent as "". The status label is
        // fixed and does not come from a photo count.
        Map<String, Object> params = new HashMap();
        params.put("tip", "403.135.4.1.37885");
        params.put("album_type", "人物");
        params.put("album_status", "正常");
        params.put("album_name", TextUtils.isEmpty(albumName) ? "" : albumName);
        params.put("album_group", albumKey);
        TrackController.trackStatus(params);
    }

    /**
     * track status after stop counting Old People
     * @param isSuccess
     * @param isMerge
     * @param isDownload
     */
    public static void trackStopCountingOldPeopleStatus(boolean isSuccess, boolean isMerge, boolean isDownload) {
        // Goes through trackStats rather than trackStatus, with the three flags sent as boolean
        // values.
        Map<String, Object> params = new HashMap();
        params.put("tip", "403.0.0.0.49147");
        params.put("status",isSuccess);
        params.put("is_merge", isMerge);
        params.put("is_download_data", isDownload);
        TrackController.trackStats(params);
    }

    /**
     * view people detail page
     * @param type
     * @param tip
     * @param photoNum
     */
    public static void trackPeopleDetailView(String type, String tip, int photoNum) {
        // The status label is derived from photoNum, so a count of 0 reports the empty-album label
        // next to photo_num 0.
        Map<String, Object> params = new HashMap();
        params.put("tip", "403.135.2.1.37881");
        params.put("album_type", type);
        params.put("album_name", tip);
        params.put("album_status", getAlbumStatus(photoNum));
        params.put("photo_num", photoNum);
        TrackController.trackView(params);
    }

    /**
     * click people  detail page element
     * @param uniqueId
     * @param type
     * @param tip
     * @param photoNum
     * @param elementName
     */
    public static void trackPeopleDetailClick(String uniqueId, String type, String tip, int photoNum, String elementName) {
        // Unlike the other people-page reports, the tip comes from the caller rather than being
        // fixed here.
        Map<String, Object> params = new HashMap();
        params.put("tip", uniqueId);
        params.put("album_type", type);
        params.put("album_name", tip);
        params.put("album_status", getAlbumStatus(photoNum));
        params.put("photo_num", photoNum);
        params.put("element_name", elementName);
        TrackController.trackClick(params);
    }

    /**
     * check people  detail page element
     * @param type
     * @param tip
     * @param photoNum
     * @param element_name
     */
    public static void trackPeopleDetailSettingStatus(String type, String tip, int photoNum, String element_name) {
        // Same fields as the detail click report, but with a fixed tip and sent as a status event.
        Map<String, Object> params = new HashMap();
        params.put("tip", "403.135.3.1.37884");
        params.put("album_type", type);
        params.put("album_name", tip);
        params.put("album_status", getAlbumStatus(photoNum));
        params.put("photo_num", photoNum);
        params.put("element_name", element_name);
        TrackController.trackStatus(params);
    }

    /**
     * view  album tab page
     * @param numberOfAlbum
     * @param amountOfPhotos
     */
    public static void trackAlbumTabView(int numberOfAlbum, int amountOfPhotos) {
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.137.0.1.37889");
        params.put("module", "相册");
        params.put("album_num", numberOfAlbum);
        params.put("photo_num", amountOfPhotos);
        TrackController.trackView(params);
    }

    /**
     * click  album tab element
     * @param tip
     * @param groupPosition
     * @param numberOfAlbum
     * @param numberOfPhotos
     * @param type
     */
    public static void trackAlbumTabClick(String tip, int groupPosition, int numberOfAlbum, int numberOfPhotos, String type) {
        // element_name is fixed to the same label as module. groupPosition is sent as
        // album_location.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.137.1.1.37890");
        params.put("module", "相册");
        params.put("album_name", tip);
        params.put("album_location", groupPosition);
        params.put("album_num", numberOfAlbum);
        params.put("photo_num", numberOfPhotos);
        params.put("album_type", type);
        params.put("element_name", "相册");
        TrackController.trackClick(params);
    }

    /**
     * click people  element
     * @param faceName
     * @param type
     * @param positon
     * @param numberOfPhotos
     */
    public static void trackPeoplePageItemClick(String faceName, String type, int positon, int numberOfPhotos) {
        // faceName is sent as album_type and type as album_name. positon fills album_num and also
        // drives the status label, while numberOfPhotos fills album_location. So positon 0 reports
        // the empty-album label whatever numberOfPhotos is.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.135.1.1.37880");
        params.put("album_type", faceName);
        params.put("album_name", type);
        params.put("album_num", positon);
        params.put("album_location", numberOfPhotos);
        params.put("album_status", getAlbumStatus(positon));
        params.put("element_name", "点击影集");
        TrackController.trackClick(params);
    }

    /**
     * click  ignore people  element
     * @param faceName
     * @param elementName
     */
    public static void trackIgnorePeopleClick(String faceName, String elementName) {
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.47.2.1.11259");
        params.put("album_name", faceName);
        params.put("element_name", elementName);
        TrackController.trackClick(params);
    }

    /**
     * view people page
     * @param photoNum
     * @param groupAlbumPhotoNum
     * @param peopleAlbumPhotoNum
     * @param petAlbumPhotoNum
     */
    public static void trackPeoplePageView(int photoNum, int groupAlbumPhotoNum, int peopleAlbumPhotoNum, int petAlbumPhotoNum) {
        // The four counts are sent as given, with photoNum under album_num.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.135.0.1.37879");
        params.put("album_num", photoNum);
        params.put("group_album_num", groupAlbumPhotoNum);
        params.put("people_album_num", peopleAlbumPhotoNum);
        params.put("pet_album_num", petAlbumPhotoNum);
        TrackController.trackView(params);
    }

    /**
     * view  album detail page
     * @param albumName
     * @param amountOfPhotos
     * @param albumType
     */
    public static void trackAlbumDetailView(String albumName, int amountOfPhotos, String albumType) {
        // The status label comes from amountOfPhotos, as in the click report below, which shares
        // these fields but uses a different tip and a fixed element name.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.137.2.1.37891");
        params.put("module", "相册");
        params.put("album_name", albumName);
        params.put("album_status", getAlbumStatus(amountOfPhotos));
        params.put("photo_num", amountOfPhotos);
        params.put("album_type", albumType);
        TrackController.trackView(params);
    }

    /**
     * click  album detail page
     * @param albumName
     * @param amountOfPhotos
     * @param albumType
     */
    public static void trackAlbumDetailClick(String albumName, int amountOfPhotos, String albumType) {
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.137.2.1.37892");
        params.put("module", "相册");
        params.put("album_name", albumName);
        params.put("album_status", getAlbumStatus(amountOfPhotos));
        params.put("photo_num", amountOfPhotos);
        params.put("album_type", albumType);
        params.put("element_name", "点击查看大图页");
        TrackController.trackClick(params);
    }

    /**
     * click "year today" page  album element
     * @param groupPosition
     * @param numberOfPhotos
     * @param elementName
     */
    public static void trackThatYearDayDetailClick(int groupPosition, int numberOfPhotos, String elementName) {
        // The album name and status label are fixed, so numberOfPhotos only fills photo_num.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.75.1.1.37898");
        params.put("album_name", "那年今日");
        params.put("album_location", groupPosition);
        params.put("photo_num", numberOfPhotos);
        params.put("album_status", "正常");
        params.put("element_name", elementName);
        TrackController.trackClick(params);
    }

    /**
     * Album type 2, 5 and 1 map to three fixed labels. Any other value, 0 included, gives an empty
     * string.
     */
    public static String getPeoPleTrackType(int albumType) {
        if (albumType == 2) {
            return "群组";
        } else if (albumType == 5) {
            return "宠物";
        } else if (albumType == 1) {
            return "人物";
        } else {
            return "";
        }
    }

    /**
     * Despite being a long-click report, it goes through trackStatus. Every field is supplied by
     * the caller.
     */
    public static void trackCardLongClick(String tip, String moduleName, String mediaType, String albumName, String elementName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", tip);
        params.put("module", moduleName);
        params.put("album_type", mediaType);
        params.put("album_name", albumName);
        params.put("element_name", elementName);

        TrackController.trackStatus(params);
    }

    /**
     * view sticky page
     * @param globalSyncedAlbumList
     */
    public static void trackStickyDetailView(List<PinnedCollections> globalSyncedAlbumList) {
        // A null list sends nothing, while an empty list sends all zeros. Each collection counts
        // toward the totals exactly once. It goes to the system side when isSystemAlbum accepts
        // its id parsed as a long, and to the other side otherwise. An id that is not a number
        // counts as other. Example: a system album with 10 photos, id "abc" with 5, and a
        // non-system album with 2 give albumNum 3, photoNum 17, count 1, photoNumSys 10, countPlus
        // 2, photoNumUp 7.
        if (globalSyncedAlbumList  != null) {
            long photoNumUp = 0;
            long photoNumSys = 0;
            long photoNum = 0;
            int count = 0;
            int countPlus = 0;
            int albumNum = 0;

            for (PinnedCollections data : globalSyncedAlbumList) {
                Boolean aBoolean = false;
                try {
                    aBoolean = PinnedUtils.INSTANCE.isSystemAlbum(Long.parseLong(data.getLocalCollectionId()));
                } catch (NumberFormatException e) {/*do nothing*/}
                if (aBoolean) {
                    count++;
                    photoNumSys = photoNumSys + data.getPhotoCount();
                } else {
                    countPlus++;
                    photoNumUp = photoNumUp + data.getPhotoCount();
                }
                albumNum++;
                photoNum = photoNum + data.getPhotoCount();
            }
            // The long totals are boxed to the Long parameters of the overload below, which builds
            // and sends the map.
            trackStickyDetailView(albumNum, photoNum, count, photoNumSys, countPlus, photoNumUp);
        }
    }

    /**
     * view sticky page
     * @param bindedSystemAlbum
     */
    public static void trackStickyDetailView(int numberOfAlbum, Long amountOfPhotos, int bindedSystemAlbum, Long amountOfBindSystem, int numberOfBindOthers, Long amountOfBindOthers) {
        // System-album figures go to count and photo_num_sys; the other albums go to count_plus
        // and photo_num_up.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.136.0.1.37886");
        params.put("album_num", numberOfAlbum);
        params.put("photo_num", amountOfPhotos);
        params.put("count_plus", numberOfBindOthers);
        params.put("photo_num_up", amountOfBindOthers);
        params.put("count", bindedSystemAlbum);
        params.put("photo_num_sys", amountOfBindSystem);
        TrackController.trackView(params);
    }

    /**
     * click sticky page
     * @param tip
     * @param attribute
     * @param numberOfAlbum
     */
    public static void trackStickyDetailClick(String tip, String attribute, int numberOfAlbum) {
        // tip is sent as album_type, attribute as album_name and numberOfAlbum as album_location.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.136.1.1.37887");
        params.put("album_type", tip);
        params.put("album_name", attribute);
        params.put("album_location", numberOfAlbum);
        TrackController.trackClick(params);
    }


    /**
     * click shift out
     * @param tip
     * @param moduleName
     * @param mediaType
     * @param amount
     */
    public static void trackShiftOutClick(String tip, String moduleName, String mediaType, int amount) {
        // tip is sent as module and moduleName as album_name. The count uses the key photo_number
        // rather than photo_num.
        HashMap<String, Object> params = new HashMap();
        params.put("tip", "403.15.3.1.46237");
        params.put("module", tip);
        params.put("album_name", moduleName);
        params.put("album_type", mediaType);
        params.put("photo_number", amount);
        TrackController.trackClick(params);
    }

    /**
     * Two separate stats events, each with its own tip. Each event also stamps the time
     * preference, so the stored time ends at the pet report.
     */
    public static void trackClusterDBCountNormal() {
        int faceCount = PeopleDBUtils.INSTANCE.queryFaceClusterCount();
        trackClusterDBCount(faceCount, "403.142.0.1.43226");
        int petCount = PeopleDBUtils.INSTANCE.queryPetClusterCount();
        trackClusterDBCount(petCount, "403.144.0.1.46236");
    }

    /**
     * The current time is written to the face preferences after every report, whichever count it
     * was.
     */
    public static void trackClusterDBCount(int count, String key) {
        DefaultLogger.i("TrackReportUtil", "trackClusterDBCount: cluster count is " + count);
        Map<String, Object> params = new HashMap();
        params.put("tip", key);
        params.put("count", count);
        TrackController.trackStats(params);
        GalleryPreferences.Face.setTrackFaceClusterCountTime(System.currentTimeMillis());
    }

    /**
     * The threshold is 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms. A stamp four days old gives
     * false, and exactly five days gives true because the test is >=. A clock set back before the
     * stamp gives a negative difference and so false.
     */
    public static boolean shouldTrackNow() {
        long lastTrackFaceClusterTime = GalleryPreferences.Face.getLastTrackFaceClusterTime();
        return System.currentTimeMillis() - lastTrackFaceClusterTime >= 5 * 24 * 60 * 60 * 1000L;
    }

    public static Map<String, Object> getPhotoPageParams(BaseDataItem item, String tip) {
        // Uses the current reference from AutoTracking and no type.
        return getPhotoPageParams(item, tip, AutoTracking.getRef(), null);
    }

    /**
     * A null refTip or type leaves that key out. A null item leaves only tip and whichever of
     * those two were given.
     */
    public static Map<String, Object> getPhotoPageParams(BaseDataItem item, String tip, String refTip, String type) {
        Map<String, Object> params = new HashMap();
        params.put("tip", tip);
        if (refTip != null) {
            params.put("ref_tip", refTip);
        }
        if (type != null) {
            params.put("type", type);
        }
        if (item != null) {
            params.put("content_type", getContentType(item));
            params.put("image_format", item.getMimeType());
            if (item.isVideo()) {
                params.put("page_type", "video_preview");
            } else {
                params.put("page_type", "photo_preview");
            }
        }
        return params;
    }

    /**
     * The first matching flag wins, so the order decides overlaps. A secret Dolby video reports
     * dolbyVideo. A burst screenshot reports burstPhoto. A raw portrait photo reports
     * portraitPhoto, because raw is tested late. A null item gives an empty string.
     */
    public static String getContentType(BaseDataItem item) {
        String contentType = "";
        if (item == null) {
            return contentType;
        }
        if (item.isVideo()) {
            if (item.isDolbyVideo()) {
                contentType = "dolbyVideo";
            } else if (item.isSecret()) {
                contentType = "secretVideo";
            } else if (item.isSupportSubtitle()) {
                contentType = "subtitleVideo";
            } else if (item.is8KVideo()) {
                contentType = "8kVideo";
            } else if (item.isCinelookVideo()){
                contentType = "cinelook";
            } else if (item.isSupportTags()) {
                contentType = "tagVideo";
            } else if (item.isHdr10VideoRecognized()) {
                contentType = "hdrVideo";
            } else if (item.isMovieVideo()) {
                contentType = "movieVideo";
            } else if (item.isRaw()) {
                contentType = "rawVideo";
            } else if (item.hasAIModeTypes()) {
                contentType = "aiVideo";
            } else {
                contentType = "normalVideo";
            }
        } else {
            if (item.isMotionPhoto()) {
                contentType = "motionPhoto";
            } else if (item.isSecret()) {
                contentType = "secretPhoto";
            } else if (item.isGif()) {
                contentType = "gif";
            } else if (item.isDocPhoto()) {
                contentType = "docPhoto";
            } else if (item.isHdrPhotoRecognized()) {
                contentType = "hdrPhoto";
            } else if (item.isBurstItem() || item.isTimeBurstItem()){
                contentType = "burstPhoto";
            } else if (item.isScreenshot()) {
                contentType = "screenShot";
            } else if (item.isPhotoPortrait()) {
                contentType = "portraitPhoto";
            } else if (item.isWatermarked()) {
                contentType = "watermarked";
            } else if (item.isRaw()) {
                contentType = "rawPhoto";
            } else if (item.hasAIModeTypes()) {
                contentType = "aiPhoto";
            } else {
                contentType = "normalPhoto";
            }
        }
        return contentType;
    }
}

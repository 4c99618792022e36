/*
 * Parses the downloaded JSON list from a stream that a subclass supplies and keeps the results for
 * lookup. The parsed data is album attributes keyed by lowercase name, camera entries matched by
 * name regex, sync and cloud-guide configs, share components and unmodifiable albums. reload()
 * first resets every table to its empty default, reads the whole stream and then fills each table
 * from its top-level key. The getters then answer from memory until the next reload. Missing
 * sections keep their defaults, but a malformed album or camera entry stops the parse at that
 * point.
 */
package com.miui.gallery.util;

import com.miui.gallery.common.Utils;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.discovery.slim.CloudGuideConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerControlledListParser {
    protected static final String SERVER_CONTROLLED_LIST_FILE_NAME = "server_controlled_list.txt";

    private static final String TAG = "ServerControlledListParser";

    private static final String JSON_TAG_NAMES = "names";
    private static final String JSON_TAG_ALBUM_LIST = "album-list";
    private static final String JSON_TAG_YUNYI_CAMERA = "yunyi-camera-list";
    private static final String JSON_TAG_THIRD_PARTY_DATA = "third-party-data";
    private static final String JSON_TAG_URL = "url";
    private static final String JSON_TAG_NAME_PATTERN = "name-pattern";
    private static final String JSON_TAG_ATTRIBUTES = "attributes";
    private static final String JSON_TAG_AUTO_UPLOAD = "auto-upload";
    private static final String JSON_TAG_SHOW_IN_PHOTOS_TAB = "show-in-photos-tab";
    private static final String JSON_TAG_HIDE = "hide";
    private static final String JSON_TAG_IN_WHITELIST = "in-whitelist";
    private static final String JSON_TAG_GALLERY_CONFIG = "gallery-config";
    private static final String JSON_TAG_SYNC_CONFIG = "sync-config";
    private static final String JSON_TAG_CLOUD_GUIDE_CONFIG = "cloud-guide-config";
    private static final String JSON_TAG_COMPONENTS_LIST = "components-list";

    private static final String JSON_TAG_SHARE_COMPONENTS = "share-components";
    private static final String JSON_TAG_SHARE_COMPONENTS_INTERNATIONAL = "share-components-international";

    private static final String JSON_ARRAY_TAG_UNMODIFY_ALBUMS = "server-unmodify-albums";


    /**
     * Set once getInputStream returns a non-null stream and parsing has been attempted on it.
     */
    private boolean mInitialized;

    /**
     * Keys are album names lowercased with the default locale, which is what getAlbumData relies
     * on for case-insensitive lookup.
     */
    private HashMap<String, AlbumData> mAlbumDatas;
    private HashSet<YunyiCameraData> mYunyiCameras;
    private SyncConfig mSyncConfig;
    private CloudGuideConfig mCloudGuideConfig;
    private ComponentList.ShareComponents mShareComponents;
    private ServerUnmodifyAlbums mServerUnmodifyAlbums;

    public ServerControlledListParser() {
        reset();
    }

    /**
     * Albums and cameras become empty collections and sync config becomes a default object, so
     * callers get empty results rather than null for them. Share components and unmodifiable
     * albums stay null unless the file contains them.
     */
    protected void reset() {
        mAlbumDatas = Maps.newHashMap();
        mYunyiCameras = Sets.newHashSet();
        mSyncConfig = new SyncConfig();
        mShareComponents = null;
        mServerUnmodifyAlbums = null;
    }

    /**
     * The reset comes first, so a missing stream or an IOException leaves empty defaults instead
     * of data from an earlier load.
     */
    protected void reload() {
        reset();

        InputStream inputStream = null;
        try {
            inputStream = getInputStream();
            if (inputStream != null) {
                reload(inputStream);
                mInitialized = true;
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            Utils.closeSilently(inputStream);
        }
    }

    /**
     * Buffers the whole stream in 5012-byte reads before parsing, and decodes it with the platform
     * default charset. A JSONException partway through keeps any tables already assigned above
     * that point, while later ones keep their reset defaults.
     */
    private boolean reload(InputStream inputStream) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[5012];
        int len = 0;

        try {
            while ((len = inputStream.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            JSONObject root = new JSONObject(os.toString());
            JSONObject albums = root.optJSONObject(JSON_TAG_ALBUM_LIST);
            // A missing album-list gives null here, and getAlbums then returns an empty map.
            mAlbumDatas = getAlbums(albums);

            JSONObject thirdPartyData = root.optJSONObject(JSON_TAG_THIRD_PARTY_DATA);
            if (thirdPartyData != null) {
                JSONArray yunyiCameras = thirdPartyData.optJSONArray(JSON_TAG_YUNYI_CAMERA);
                mYunyiCameras = getYunyiCameras(yunyiCameras);
            }

            JSONObject galleryConfig = root.optJSONObject(JSON_TAG_GALLERY_CONFIG);
            if (galleryConfig != null) {
                // Both configs are built from the optional sub-objects, which may be null when
                // those keys are absent.
                mSyncConfig = SyncConfig.fromJSON(galleryConfig.optJSONObject(JSON_TAG_SYNC_CONFIG));
                mCloudGuideConfig = CloudGuideConfig.fromJSON(galleryConfig.optJSONObject(JSON_TAG_CLOUD_GUIDE_CONFIG));
            }

            JSONObject componentsList = root.optJSONObject(JSON_TAG_COMPONENTS_LIST);
            if (componentsList != null) {
                // International builds read share-components-international, and all other builds
                // read share-components.
                mShareComponents = ComponentList.ShareComponents.from(componentsList.optJSONArray(BuildUtil.isInternational()?JSON_TAG_SHARE_COMPONENTS_INTERNATIONAL:JSON_TAG_SHARE_COMPONENTS));
            }

            JSONArray unmodifyAlbums = root.optJSONArray(JSON_ARRAY_TAG_UNMODIFY_ALBUMS);
            if (unmodifyAlbums != null) {
                mServerUnmodifyAlbums = ServerUnmodifyAlbums.from(unmodifyAlbums);
            }

            return true;
        } catch (IOException e) {
            Log.w(TAG, e);
        } catch (JSONException e) {
            Log.w(TAG, e);
        } finally {
            Utils.closeSilently(os);
        }

        return false;
    }

    /**
     * The "names" object is required: getJSONObject throws when it is missing, which aborts the
     * whole parse.
     */
    protected NameData createNameData(JSONObject jsonObject) throws JSONException {
        JSONObject jsonNamesObject = jsonObject.getJSONObject(JSON_TAG_NAMES);
        HashMap<String, String> names = getNames(jsonNamesObject);
        return new NameData(names);
    }

    /**
     * Copies every key to its string value. NameData later looks keys up in getLanguageCode form,
     * for example "en" or "zh_CN".
     */
    private HashMap<String, String> getNames(JSONObject jsonNamesObject) throws JSONException {
        HashMap<String, String> names = null;
        if (jsonNamesObject != null) {
            names = Maps.newHashMap();
            Iterator<String> nameIter = jsonNamesObject.keys();
            while (nameIter.hasNext()) {
                String key = nameIter.next();
                names.put(key, jsonNamesObject.getString(key));
            }
        }
        return names;
    }

    private HashMap<String, AlbumData> getAlbums(JSONObject albums) throws JSONException {
        HashMap<String, AlbumData> albumDatas = Maps.newHashMap();
        if (albums != null) {
            Iterator<String> iter = albums.keys();
            while (iter.hasNext()) {
                String albumName = iter.next();

                // Each album must have an object value with an "attributes" object, or the parse
                // stops here. Each flag defaults to false when absent.
                JSONObject album = albums.getJSONObject(albumName);
                JSONObject albumAttrsObject = album.getJSONObject(JSON_TAG_ATTRIBUTES);
                // Lowercasing merges names that differ only in case. For example "Camera" and
                // "camera" share one slot, and whichever comes later in key iteration wins.
                albumDatas.put(albumName.toLowerCase(), new AlbumData(createNameData(album),
                        albumAttrsObject.optBoolean(JSON_TAG_AUTO_UPLOAD),
                        albumAttrsObject.optBoolean(JSON_TAG_SHOW_IN_PHOTOS_TAB),
                        albumAttrsObject.optBoolean(JSON_TAG_HIDE),
                        albumAttrsObject.optBoolean(JSON_TAG_IN_WHITELIST)));
            }
        }
        return albumDatas;
    }

    /**
     * Each entry needs a name-pattern array, a url and names. Empty patterns are dropped, so an
     * entry whose patterns are all empty can never match.
     */
    protected HashSet<YunyiCameraData> getYunyiCameras(JSONArray jsonArray) throws JSONException {
        HashSet<YunyiCameraData> yunyiCameras = Sets.newHashSet();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray jsonNamePatterns = jsonObject.getJSONArray(JSON_TAG_NAME_PATTERN);
                if (jsonNamePatterns != null) {
                    List<String> namePatterns = Lists.newArrayList();
                    for (int j = 0; j < jsonNamePatterns.length(); j++) {
                        String namePattern = jsonNamePatterns.getString(j);
                        if (!TextUtils.isEmpty(namePattern)) {
                            namePatterns.add(namePattern);
                        }
                    }
                    yunyiCameras.add(new YunyiCameraData(createNameData(jsonObject),
                            jsonObject.getString(JSON_TAG_URL),
                            namePatterns));
                }
            }
        }
        return yunyiCameras;
    }

    /**
     * Returns null for a null name or for an album the list does not mention.
     */
    public AlbumData getAlbumData(String name) {
        if (name != null) {
            return mAlbumDatas.get(name.toLowerCase());
        }
        return null;
    }

    /**
     * The returned names are the lowercased map keys, not the spelling used in the file.
     */
    public ArrayList<String> getAlbumsInWhitelist() {
        ArrayList<String> result = new ArrayList<String>();
        for (Map.Entry<String, AlbumData> entry : mAlbumDatas.entrySet()) {
            if (entry.getValue().inWhitelist) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Returns the first entry with any pattern that matches the whole album name, since
     * String.matches anchors both ends. For example "abc.*" matches "abc1" but "abc" does not.
     * HashSet order is unspecified, so if several entries match, which one is returned is not
     * fixed.
     */
    public YunyiCameraData getYunyiCameraData(String albumName) {
        YunyiCameraData yunyiCameraData = null;
        if (!TextUtils.isEmpty(albumName)) {
            for (YunyiCameraData data : mYunyiCameras) {
                for (String namePattern : data.namePatterns) {
                    if (albumName.matches(namePattern)) {
                        yunyiCameraData = data;
                        // The inner break stops scanning the patterns, and the check below then
                        // leaves the outer loop.
                        break;
                    }
                }
                if (null != yunyiCameraData) {
                    break;
                }
            }
        }
        return yunyiCameraData;
    }

    public boolean hasInitialized() {
        return mInitialized;
    }

    public SyncConfig getSyncConfig() {
        return mSyncConfig;
    }

    public CloudGuideConfig getCloudGuideConfig() {
        return mCloudGuideConfig;
    }

    public ComponentList.ShareComponents getShareComponents() {
        return mShareComponents;
    }

    public ServerUnmodifyAlbums getServerUnmodifyAlbums() {
        return mServerUnmodifyAlbums;
    }

    public void printAsLog() {
        Log.d(TAG, "\n\n\n===============" + getClass().getSimpleName() + " STARTS===============");
        Log.d(TAG, "mAlbums:\n");
        Log.d(TAG, mAlbumDatas + "");
        Log.d(TAG, "\n\nmYunyiCameras:\n");
        Log.d(TAG, mYunyiCameras + "");
        Log.d(TAG, "\n\nmSyncConfig:\n");
        Log.d(TAG, mSyncConfig + "");
        Log.d(TAG, "\n\nmCloudGuideConfig:\n");
        Log.d(TAG, mCloudGuideConfig + "");
        Log.d(TAG, "\n\nmShareComponents:\n");
        Log.d(TAG, mShareComponents + "");
        Log.d(TAG, "\n\nmServerUnmodifyAlbumInfo:\n");
        Log.d(TAG, mServerUnmodifyAlbums + "");
        Log.d(TAG, "===============" + getClass().getSimpleName() + " ENDS=================\n\n\n");
    }

    /**
     * Returning null means there is no list to load. The stream is closed by reload(), not by the
     * subclass.
     */
    protected abstract InputStream getInputStream() throws IOException;

    static public class AlbumData {
        public NameData nameData;
        public boolean autoUpload;
        public boolean showInPhotosTab;
        public boolean hide;
        public boolean inWhitelist;

        /**
         * Leaves inWhitelist false.
         */
        public AlbumData(NameData nameData, boolean autoUpload, boolean showInPhotosTab, boolean hide) {
            this(nameData, autoUpload, showInPhotosTab, hide, false);
        }

        public AlbumData(NameData nameData, boolean autoUpload, boolean showInPhotosTab, boolean hide, boolean inWhitelist) {
            this.nameData = nameData;
            this.autoUpload = autoUpload;
            this.showInPhotosTab = showInPhotosTab;
            this.hide = hide;
            this.inWhitelist = inWhitelist;
        }

        @Override
        public String toString() {
            return "nameData:" + nameData + ", autoUpload:" + autoUpload + ", showInPhotosTab:" + showInPhotosTab + ", hide:" + hide
                    + ", inWhitelist:" + inWhitelist;
        }
    }

    static public class YunyiCameraData {
        public NameData nameData;
        public String url;
        public List<String> namePatterns;

        public YunyiCameraData(NameData nameData, String url, List<String> namePatterns) {
            this.nameData = nameData;
            this.url = url;
            this.namePatterns = namePatterns;
        }

        @Override
        public String toString() {
            return "nameData:" + nameData + ", url:" + url + ", namePatterns:" + namePatterns;
        }
    }

    static public class NameData {
        /**
         * Maps language codes to display names, and may be null when there was no names object.
         */
        private HashMap<String, String> mNamesMap;

        public NameData (HashMap<String, String> names) {
            mNamesMap = names;
        }

        /**
         * Needs an exact key match, so a "zh_CN" key does not satisfy a locale whose code is just
         * "zh".
         */
        public boolean hasNameForCurrentLanguage() {
            return mNamesMap != null && mNamesMap.containsKey(getLanguageCode());
        }

        public String getName() {
            String name = null;
            if (mNamesMap != null) {
                String languageCode = getLanguageCode();
                if (mNamesMap.containsKey(languageCode)) {
                    name = mNamesMap.get(languageCode);
                } else {
                    // Locale.ENGLISH has no country, so the fallback key is "en". The result is
                    // null when neither key is present.
                    name = mNamesMap.get(getLanguageCode(Locale.ENGLISH));
                }
            }
            return name;
        }

        private String getLanguageCode() {
            Locale locale = GalleryApp.sGetAndroidContext().getResources().getConfiguration().locale;
            return getLanguageCode(locale);
        }

        /**
         * Appends the country when there is one. For example language "zh" with country "CN" gives
         * "zh_CN", and "en" with no country stays "en".
         */
        private String getLanguageCode(Locale locale) {
            String languageCode = locale.getLanguage();
            if (!TextUtils.isEmpty(locale.getCountry())) {
                languageCode += ("_" + locale.getCountry());
            }
            return languageCode;
        }

        @Override
        public String toString() {
            return "mNamesMap:" + mNamesMap;
        }
    }
}

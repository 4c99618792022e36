/*
 * Answers album, whitelist, camera, sync, cloud-guide, share and unmodifiable-album queries by
 * combining a FileParser with a ResourceParser, which reads the bundled raw resource. Most getters
 * call reload(false) first, which creates and loads both parsers only on the first call, while
 * reload(true) loads the existing parsers again. When both parsers have a value, the file parser's
 * value is generally preferred and the resource parser fills gaps. Every public method and reload
 * share the class lock, so the parsers are not replaced or reloaded while a query reads them.
 */
package com.miui.gallery.util;

import android.content.Context;

import com.miui.gallery.discovery.slim.CloudGuideConfig;
import com.miui.gallery.util.ServerControlledListParser.AlbumData;
import com.miui.gallery.util.ServerControlledListParser.NameData;
import com.miui.gallery.util.ServerControlledListParser.YunyiCameraData;

import java.util.ArrayList;

/**
 * 负责管理服务端下发的文件和默认资源文件
 *
 */
public class ServerControlledList {
    private static final String TAG = "ServerControlledList";
    private static ServerControlledListParser sFileParser;
    private static ServerControlledListParser sResourceParser;
    private static boolean sHasEverInit;

    public static synchronized AlbumData getAlbumData(String path) {
        reload(false);
        return merge(sFileParser.getAlbumData(path), sResourceParser.getAlbumData(path));
    }

    public static synchronized ArrayList<String> getAlbumsInWhitelist(Context context) {
        reload(false);
        return mergeWhitelist(sFileParser.getAlbumsInWhitelist(), sResourceParser.getAlbumsInWhitelist());
    }

    /**
     * This getter does not call reload, so it returns null until another call has initialized the
     * parsers.
     */
    public static synchronized String getYunyiCameraUrl(String model) {
        return sHasEverInit ? getBestUrl(sFileParser.getYunyiCameraData(model),
                              sResourceParser.getYunyiCameraData(model)) : null;
    }

    /**
     * Like the URL getter, this skips reload and returns null before initialization. Otherwise it
     * takes nameData from each parser's camera entry and picks one by current-language
     * availability.
     */
    public static synchronized String getYunyiCameraName(String model) {
        return sHasEverInit ? getBestName(sFileParser.getYunyiCameraData(model) == null ? null : sFileParser.getYunyiCameraData(model).nameData,
                               sResourceParser.getYunyiCameraData(model) == null ? null : sResourceParser.getYunyiCameraData(model).nameData) : null;
    }

    public static synchronized SyncConfig getSyncConfig() {
        reload(false);
        // The file parser's config is used whenever it is non-null, and the resource config is
        // only a fallback; the result may still be null.
        return sFileParser.getSyncConfig() != null ? sFileParser.getSyncConfig() : sResourceParser.getSyncConfig();
    }

    public static synchronized CloudGuideConfig getCloudGuideConfig() {
        reload(false);
        return sFileParser.getCloudGuideConfig() != null ?
                sFileParser.getCloudGuideConfig() : sResourceParser.getCloudGuideConfig();
    }

    public static synchronized ComponentList.ShareComponents getShareComponents() {
        reload(false);
        ComponentList.ShareComponents shareComponents = sFileParser.getShareComponents() != null ?
                sFileParser.getShareComponents() :
                sResourceParser.getShareComponents();
        // This getter never returns null: when neither parser has share components, a new empty
        // ShareComponents is returned.
        return shareComponents != null ? shareComponents
                : new ComponentList.ShareComponents();
    }

    public static synchronized ServerUnmodifyAlbums getUnmodifyAlbums() {
        reload(false);
        ServerUnmodifyAlbums unmodifyAlbums = sFileParser.getServerUnmodifyAlbums() != null ?
                sFileParser.getServerUnmodifyAlbums() :
                sResourceParser.getServerUnmodifyAlbums();
        return unmodifyAlbums != null ?
                unmodifyAlbums : new ServerUnmodifyAlbums();
    }

    private static AlbumData merge(AlbumData from, AlbumData to) {
        AlbumData result;
        if (from == null) {
            result = to;
        } else if (to == null){
            result = from;
        } else {
            // When both parsers have the album, only the name is chosen by language. autoUpload,
            // showInPhotosTab and hide always come from the file parser's data.
            result = new AlbumData(getBestNameData(from.nameData, to.nameData), from.autoUpload, from.showInPhotosTab, from.hide);
        }
        return result;
    }

    private static ArrayList<String> mergeWhitelist(ArrayList<String> from, ArrayList<String> to) {
        ArrayList<String> result;
        if (from == null) {
            result = to;
        } else if (to == null) {
            result = from;
        } else {
            // Builds a union in which the file entries come first. Removing and then re-adding the
            // resource entries keeps entries shared by both lists from appearing twice; for
            // example, [A,B] and [B,C] become [A], then [A,B,C].
            ArrayList<String> temp = new ArrayList<>(from);
            temp.removeAll(to);
            temp.addAll(to);
            result = temp;
        }
        return result;
    }

    static synchronized void reload(boolean force) {
        // The first call creates the parsers, while force reloads the existing ones without
        // creating new ones.
        if (!sHasEverInit || force) {
            if (!sHasEverInit) {
                sFileParser = new FileParser();
                sResourceParser = new ResourceParser();
            }

            long startTime = System.currentTimeMillis();
            Log.i(TAG, "FileParser reload: start");
            sFileParser.reload();
            Log.i(TAG, "FileParser reload: end, cost: " + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();
            Log.i(TAG, "ResourceParser reload: start");
            sResourceParser.reload();
            Log.i(TAG, "ResourceParser reload: end, cost: " + (System.currentTimeMillis() - startTime));
            if (ServerControlledListGetter.isInTestMode()) {
                sFileParser.printAsLog();
                sResourceParser.printAsLog();
            }
            // The flag is set only after both loads finish, so if a load throws, the next call
            // creates new parsers and tries again.
            sHasEverInit = true;
        }
    }

    private static String getBestName(NameData fromData, NameData toData) {
        NameData bestData = getBestNameData(fromData, toData);
        return bestData == null ? null : bestData.getName();
    }

    private static NameData getBestNameData(NameData from, NameData to) {
        NameData result;
        if (from == null && to == null) {
            result = null;
        } else if (to == null) {
            result = from;
        } else if (from == null) {
            result = to;
        } else {
            // The file's name data is chosen only when it has a name for the current language;
            // otherwise the resource's data is used, even if it also lacks one.
            result = from.hasNameForCurrentLanguage() ? from : to;
        }
        return result;
    }

    private static String getBestUrl(YunyiCameraData fromData, YunyiCameraData toData) {
        String result;
        // The file parser's URL is returned whenever that parser has camera data for the model,
        // even if the URL is null.
        if (fromData != null) {
            result = fromData.url;
        } else if (toData != null) {
            result = toData.url;
        } else {
            result = null;
        }
        return result;
    }
}

/*
 * Builds fixed path sets during class initialisation and uses them to seed the album table.
 * Lower-cased paths go into blackListAlbums, and each is expanded through StorageUtils into
 * storage paths for defaultHiddenAlbums. Storage paths from StorageUtils fill defaultRecentAlbums.
 * The union of the hidden and recent sets forms defaultAlbums. addDefaultAlbums inserts any
 * default path not yet present in the database, flagging it hidden and/or manually recent, then
 * builds an SQL "in" selection over the recent paths. whiteListDisplayNames maps lower-cased paths
 * to string resource ids.
 */
package com.miui.gallery.util;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.data.AlbumCache;
import com.miui.gallery.data.DBAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DefaultAlbums {
    /**
     * Union of defaultRecentAlbums and defaultHiddenAlbums, filled once in the static block;
     * addDefaultAlbums walks it to find paths missing from the database.
     */
    public static final Set<String> defaultAlbums = new HashSet<String>();
    public static final Set<String> defaultRecentAlbums = new HashSet<String>();
    /**
     * Storage-expanded blacklist paths plus two fixed system media folders; addDefaultAlbums
     * inserts albums on these paths with the hidden flag set to 1.
     */
    public static final Set<String> defaultHiddenAlbums = new HashSet<String>();
    /**
     * Holds lower-cased path suffixes only. Being a HashSet, a path added twice is kept once, so
     * the expansion loop below sees each path a single time.
     */
    public static final Set<String> blackListAlbums = new HashSet<String>();
    /**
     * Keys are lower-cased by addDisplayName, so lookups must lower-case the path first; values
     * are string resource ids.
     */
    public static final HashMap<String, Integer> whiteListDisplayNames = new HashMap<String, Integer>();
    static {
        // These calls must run before the loop that expands blackListAlbums, because that loop
        // reads the set only once during class initialisation.
        addAlbumAsLowerCase("/ganji/actionImage");
        addAlbumAsLowerCase("/ganji/postImage_details");
        addAlbumAsLowerCase("/sina/weibo/weibo_filter");
        addAlbumAsLowerCase("/DomobInterstitial/resources");
        addAlbumAsLowerCase("/androidesk/onekeywallpapers");
        addAlbumAsLowerCase("/burstlyImageCache");
        addAlbumAsLowerCase("/touchtao/games/urbanchaser");
        addAlbumAsLowerCase("/miliao/background/ww");
        addAlbumAsLowerCase("/miliao/background/wh");
        addAlbumAsLowerCase("/miliao/background/thumbnail");
        addAlbumAsLowerCase("/miliao/images");
        addAlbumAsLowerCase("/miliao/apps/icons");
        addAlbumAsLowerCase("/miliao/images/thumbnail");
        addAlbumAsLowerCase("/miliao/icon");
        addAlbumAsLowerCase("/miliao/adver");
        addAlbumAsLowerCase("/miliao/avatars");
        addAlbumAsLowerCase("/yy/image");
        addAlbumAsLowerCase("/Download/ads");
        addAlbumAsLowerCase("/Android/download/ads");
        addAlbumAsLowerCase("/Android/download/kbanner");
        addAlbumAsLowerCase("/download/kbanner");
        addAlbumAsLowerCase("/MIUI/weather");
        addAlbumAsLowerCase("/MIUI/Wallpaper");
        addAlbumAsLowerCase("/MIUI/theme/temp");
        addAlbumAsLowerCase("/download/readmode");
        addAlbumAsLowerCase("/powerword/recommendation/icon");
        addAlbumAsLowerCase("/DopoolTV/ad/image");
        addAlbumAsLowerCase("/QQBrowser/.ImageCache");
        addAlbumAsLowerCase("/diandao/logo/mall");
        addAlbumAsLowerCase("/kbatterydoctor/cache");
        addAlbumAsLowerCase("/netease/vopen/netease_temp_pic");
        addAlbumAsLowerCase("/zzenglish/Tmp");
        addAlbumAsLowerCase("/91PandaReader/covers");
        addAlbumAsLowerCase("/91PandaReader/Images");
        addAlbumAsLowerCase("/KingComic/Theme");
        addAlbumAsLowerCase("/365riliDownload/cache");
        addAlbumAsLowerCase("/QQReader/PlugInImg");
        addAlbumAsLowerCase("/QQReader/cover");
        addAlbumAsLowerCase("/kecheng/images");
        addAlbumAsLowerCase("/tencent/MicroMsg/Camera");
        addAlbumAsLowerCase("/youni/profile_photo");
        addAlbumAsLowerCase("/boyaa_texas_v2");
        addAlbumAsLowerCase("/autohomemain/img");
        addAlbumAsLowerCase("/Baidu_music/image");
        addAlbumAsLowerCase("/baidu/baiduplayer/image");
        addAlbumAsLowerCase("/BaiduMap/cache");
        addAlbumAsLowerCase("/BaiduHi/image/thumbnail");
        addAlbumAsLowerCase("/BaiduHi/image/head");
        addAlbumAsLowerCase("/BaiduHi/image/middle");
        addAlbumAsLowerCase("/KingReader/covers");
        addAlbumAsLowerCase("/wangpiao/images");
        addAlbumAsLowerCase("/wangpiao/posterImages");
        addAlbumAsLowerCase("/appshare.istory/imgs");
        addAlbumAsLowerCase("/youku/offlinedata");
        addAlbumAsLowerCase("/viva2/magazine/cover");
        addAlbumAsLowerCase("/GOWeatherEX/download/themeimg");
        addAlbumAsLowerCase("/haodou/recipe/imagecache");
        addAlbumAsLowerCase("/DopoolTV/cache");
        addAlbumAsLowerCase("/QDReader");
        addAlbumAsLowerCase("/ideashow/project");
        addAlbumAsLowerCase("/Cbox/temp");
        addAlbumAsLowerCase("/weichen");
        addAlbumAsLowerCase("/infzm/image");
        addAlbumAsLowerCase("/360launcher/store");
        addAlbumAsLowerCase("/wandoujia/image");
        addAlbumAsLowerCase("/Joy/Pic");
        addAlbumAsLowerCase("/renren/uploadimage");
        addAlbumAsLowerCase("/RM/res/song");
        addAlbumAsLowerCase("/RM/res/UserIcon");
        addAlbumAsLowerCase("/kuaipai/twocode");
        addAlbumAsLowerCase("/icloudzone/ads_cache");
        addAlbumAsLowerCase("/Camera360/data");
        addAlbumAsLowerCase("/Camera360/Tempdata");
        addAlbumAsLowerCase("/cn.ipostcard");
        addAlbumAsLowerCase("/momark/cache");
        addAlbumAsLowerCase("/Wallpaper/file");
        addAlbumAsLowerCase("/lehe_yy_s/photo");
        addAlbumAsLowerCase("/openfeint/webui/images");
        addAlbumAsLowerCase("/qumi");
        addAlbumAsLowerCase("/Miidi.Download");
        addAlbumAsLowerCase("/momark/cache");
        addAlbumAsLowerCase("/moji/imgNotDeleteCache");
        addAlbumAsLowerCase("/moji/imgLifeCache");
        addAlbumAsLowerCase("/doumob/image");
        addAlbumAsLowerCase("/music_download/pic");
        addAlbumAsLowerCase("/zy_news/newsimg");
        addAlbumAsLowerCase("/Zhidian/Cache");
        addAlbumAsLowerCase("/KuwoMusic/welcome");
        addAlbumAsLowerCase("/system");
        addAlbumAsLowerCase("/cn.ipostcard/card_templates");
        addAlbumAsLowerCase("/Coolwallpaper/cache");
        addAlbumAsLowerCase("/Doreso/shareimage");
        addAlbumAsLowerCase("/Mcache");
        addAlbumAsLowerCase("/panda");
        addAlbumAsLowerCase("/cache/image");
        addAlbumAsLowerCase("/voiceassistant/push/icon");
        addAlbumAsLowerCase("/touchpalv5/webview");
        addAlbumAsLowerCase("/hjapp");
        addAlbumAsLowerCase("/datas");
        addAlbumAsLowerCase("/xiaoi/weather");
        addAlbumAsLowerCase("/com/cmcc/mocam/cache");

        // Only StorageUtils results are added here, so the contents depend on the storage present
        // when the class first loads.
        defaultRecentAlbums.addAll(StorageUtils.getAllSDCardCameraFilePath());
        defaultRecentAlbums.addAll(StorageUtils.getAllSDCardScreenshotsFilePath());
        defaultRecentAlbums.addAll(StorageUtils.getMishopSavedFilePath());
        defaultRecentAlbums.addAll(StorageUtils.getMiliaoFilePath());
        defaultRecentAlbums.addAll(StorageUtils.getMiliaoPaintingFilePath());
        defaultRecentAlbums.addAll(StorageUtils.getMiliaoSavedFilePath());

        // Each lower-cased blacklist entry becomes zero or more storage paths from
        // getNonDataSDCardFilePath, and all of them are marked hidden. A path passed to
        // addAlbumAsLowerCase after class initialisation reaches blackListAlbums but never
        // defaultHiddenAlbums or defaultAlbums.
        for (String blackPath : blackListAlbums) {
            ArrayList<String> blackSDPaths = StorageUtils.getNonDataSDCardFilePath(blackPath);
            for (String oneBlackSDPath : blackSDPaths) {
                defaultHiddenAlbums.add(oneBlackSDPath);
            }
        }
        defaultHiddenAlbums.add("/system/media/wallpaper");
        defaultHiddenAlbums.add("/system/media/lockscreen");

        // This runs after both source sets are complete; a path found in both is stored once and,
        // when missing from the database, gets both flags.
        defaultAlbums.addAll(defaultRecentAlbums);
        defaultAlbums.addAll(defaultHiddenAlbums);

        // Trailing slashes are kept as written, so "/miliao/saved/" and "/miliao/saved" become two
        // separate keys.
        addDisplayName("/Ucdownloads/screenshot", R.string.recent_album_name_screenshot);
        addDisplayName("/Tencent/MobileQQImgSave/", R.string.recent_album_name_mobileqq);
        addDisplayName("/androidesk/wallpapers", R.string.recent_album_name_wallpapers);
        addDisplayName("/dcim/OpaiPic", R.string.recent_album_name_opai);
        addDisplayName("/MTXX", R.string.recent_album_name_mtxx);
        addDisplayName("/miliao/saved/", R.string.recent_album_name_miliao);
        addDisplayName("/Tencent/QQHD_pic/", R.string.recent_album_name_qqhd);
        addDisplayName("/immomo/camera/", R.string.recent_album_name_immomo);
        addDisplayName("/weikan/weikan", R.string.recent_album_name_weikan);
        addDisplayName("/tencent/QzonePic", R.string.recent_album_name_qzone);
        addDisplayName("/qsbk/save", R.string.recent_album_name_qsbk);
        addDisplayName("/sina/weibo/save", R.string.recent_album_name_sinaweibo);
        addDisplayName("/QQBrowser/图片收藏", R.string.recent_album_name_qqbrowser);
        addDisplayName("/Android/Tencent/tencentWeibo", R.string.recent_album_name_tencentwb);
        addDisplayName("/netease/newsreader/netease_down_pic", R.string.recent_album_name_netease);
        addDisplayName("/Renren/image", R.string.recent_album_name_renren);
        addDisplayName("/ppmm_gallery", R.string.recent_album_name_ppmmgallery);
        addDisplayName("/DCIM/100MEDIA/", R.string.recent_album_name_100media);
        addDisplayName("/beautyPhone", R.string.recent_album_name_beautyphone);
        addDisplayName("/DCIM/viva-pics", R.string.recent_album_name_viva_pics);
        addDisplayName("/baidu/flyflow/downloads", R.string.recent_album_name_baidu_flyflow);
        addDisplayName("/MTGIF", R.string.recent_album_name_mtgif);
        addDisplayName("/autohomemain", R.string.recent_album_name_autohomemain);
        addDisplayName("/baidu/bdmobile/downloads", R.string.recent_album_name_baidu_bdmobile);
        addDisplayName("/tieba", R.string.recent_album_name_tieba);

        addDisplayName("/miliao/images", R.string.recent_album_name_miliao_images);
        addDisplayName("/miliao/handwritings", R.string.recent_album_name_miliao_painting);
        addDisplayName("/miliao/saved", R.string.recent_album_name_miliao_saved);
        addDisplayName("/mishop/save", R.string.recent_album_name_mishop_saved);
        addDisplayName("/MIUI/Gallery/DemoVideo", R.string.recent_album_name_demo_video);
        addDisplayName("/MIUI/YellowPage", R.string.recent_album_name_yellow_page);
    }

    /**
     * Lower-casing the key makes the lookup case-insensitive only for callers that lower-case
     * their path too; adding the same path again replaces the earlier id.
     */
    private static void addDisplayName(String path, int stringId) {
        whiteListDisplayNames.put(path.toLowerCase(), Integer.valueOf(stringId));
    }

    /**
     * Public, but once class initialisation is done, calls add only to blackListAlbums and never
     * change the hidden or default sets.
     */
    public static void addAlbumAsLowerCase(String albumAbsolutePath) {
        blackListAlbums.add(albumAbsolutePath.toLowerCase());
    }

    /**
     * Finds which default albums already exist, inserts the rest, then updates the manually-recent
     * flag for the recent set. Existing keys are matched to defaults with equalsIgnoreCase, so a
     * stored path differing only in case counts as found. The hidden and recent checks use
     * case-sensitive contains on the exact default path.
     */
    public static void addDefaultAlbums() {
        GalleryDBHelper dbHelper = GalleryDBHelper.getInstance();
        // Keys are copied to an array once, so the inner loop scans a fixed snapshot; the cost is
        // the number of defaults times the number of existing albums.
        AlbumCache.DBAlbumMap currentDefaultAlbums = dbHelper.findDefaultAlbums(getDefaultAlbumsSelection(defaultAlbums));
        Object[] defaultAlbumArray = currentDefaultAlbums.keySet().toArray();
        for (String defaultPath : defaultAlbums) {
            boolean findAlbum = false;
            for (int i = 0; i < defaultAlbumArray.length; i++) {
                String source = (String) defaultAlbumArray[i];
                if (source.equalsIgnoreCase(defaultPath)) {
                    findAlbum = true;
                    break;
                }
            }
            if (!findAlbum) {
                // The album is built from the default path exactly as stored in the set, not
                // lower-cased.
                DBAlbum album = new DBAlbum(defaultPath);
                if (defaultHiddenAlbums.contains(defaultPath)) {
                    album.setIsHiddenFlag(1);
                }
                if (defaultRecentAlbums.contains(defaultPath)) {
                    album.setIsManuallyRecent(true);
                }
                // Each missing path gets its own InsertAlbum command through executeDbCommand; no
                // insert is issued for paths already found.
                dbHelper.executeDbCommand(dbHelper.new InsertAlbum(album));
            }
        }
        // Runs even when nothing was inserted, using a selection built from the recent set alone.
        dbHelper.initRecentAlbumManuallyRecent(getDefaultAlbumsSelection(defaultRecentAlbums));
    }

    /**
     * Joins every path in double quotes with " , " and wraps the result in the name of column
     * index 2 of mAlbumColumns. Example: {"/a", "/b"} gives `<column> in ("/a" , "/b")`, with
     * order following HashSet iteration. An empty set gives `<column> in ()`. Paths are inserted
     * as-is, so a path holding a double quote changes the SQL text.
     */
    private static String getDefaultAlbumsSelection(Set<String> defaultAlbums) {
        String defaultAlbumString = "";
        int index = 0;
        for (String defaultAlbum : defaultAlbums) {
            // index counts entries already written, so the separator goes before every path except
            // the first.
            if (index > 0) {
                defaultAlbumString = defaultAlbumString + " , ";
            }
            defaultAlbumString = defaultAlbumString + "\"" + defaultAlbum + "\"";
            index++;
        }
        return String.format("%s in (%s)", new Object[]{GalleryDBHelper.mAlbumColumns.get(2).mName, defaultAlbumString});
    }
}
